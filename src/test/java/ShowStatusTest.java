import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Opens the panel from the shipped page through stubs/AppletViewer, with stubs/SwitchStub as the
// switch, as the README runs them, and reads what update() draws into an image of the panel.
class ShowStatusTest
{
	static final String PAGE = "target/classes/ShowStatus.html";
	static final Color BACKGROUND = new Color(0, 118, 96);

	@TempDir
	Path folder;
	ShowStatus panel;
	SwitchStub device;
	BufferedImage screen = new BufferedImage(1100, 52, BufferedImage.TYPE_INT_RGB);

	@AfterEach
	void close() throws IOException
	{
		panel.stop();
		if( device != null )
			device.server.close();
	}

	void open(String page) throws Exception
	{
		panel = (ShowStatus) new AppletViewer(page, "localhost").applet;
	}

	// Writes the switch's values; the stand-in is started on the first call.
	void serve(String name, String led) throws IOException
	{
		Path settings = folder.resolve("switch.properties");
		Files.writeString(settings, "name=" + name + "\nlocation=Server room\nusb=No USB device\nled=" + led + "\n");
		if( device == null ) {
			device = new SwitchStub(settings.toString());
			new Thread(device).start();
		}
	}

	// On the event thread, so as not to race the panel's own repaints.
	void update() throws Exception
	{
		EventQueue.invokeAndWait(() -> panel.update(screen.getGraphics()));
	}

	// Draws until shown holds, for at most 8 s: the panel polls every 5 s.
	boolean until(BooleanSupplier shown) throws Exception
	{
		for( int i = 0; i < 80; i++ ) {
			update();
			if( shown.getAsBoolean() )
				return true;
			Thread.sleep(100);
		}
		return false;
	}

	// Whether text, and nothing right after it, stands at x, y as the panel draws its words: white,
	// TimesRoman 10.
	boolean shows(String text, int x, int y)
	{
		BufferedImage expected = new BufferedImage(1100, 52, BufferedImage.TYPE_INT_RGB);
		Graphics g = expected.getGraphics();
		g.setColor(BACKGROUND);
		g.fillRect(0, 0, 1100, 52);
		g.setColor(Color.white);
		g.setFont(new Font("TimesRoman", Font.PLAIN, 10));
		g.drawString(text, x, y);
		FontMetrics fm = g.getFontMetrics();
		for( int i = x; i < x + fm.stringWidth(text) + 5; i++ )
			for( int j = y - fm.getAscent(); j < y + fm.getDescent(); j++ )
				if( screen.getRGB(i, j) != expected.getRGB(i, j) )
					return false;
		return true;
	}

	boolean connecting()
	{
		for( int i = 450; i < 650; i++ )
			for( int j = 0; j < 52; j++ )
				if( screen.getRGB(i, j) == Color.red.getRGB() )
					return true;
		return false;
	}

	// How many threads run the panel's polling loop.
	static long pollers()
	{
		return Thread.getAllStackTraces().values().stream().filter(stack -> List.of(stack).stream().anyMatch(
				call -> call.getClassName().equals("ShowStatus") && call.getMethodName().equals("run"))).count();
	}

	// The colour of an LED image, as drawn at the middle of an LED point.
	static int led(String colour) throws IOException
	{
		return ImageIO.read(new File("target/classes/LED-" + colour + ".jpg")).getRGB(6, 6);
	}

	@Test
	void drawsThePageAndTheSwitchInformation() throws Exception
	{
		serve("Switch-1", "0");
		panel = (ShowStatus) new AppletViewer(PAGE, "localhost:8080").applet;	// a page served on another port
		assertTrue(until(() -> shows("Switch-1", 50, 28)));
		update();
		assertTrue(shows("Model:", 7, 12));
		assertTrue(shows("192.0.2.1", 350, 12));
		assertTrue(shows("Product Rev:", 480, 44));
		assertTrue(shows("A", 580, 44));
		assertTrue(shows("Server room", 60, 44));
		assertTrue(shows("No USB device", 935, 44));
	}

	@Test
	void drawsNoRevisionWithoutItsParam() throws Exception
	{
		String page = Files.readString(Path.of(PAGE));
		Files.writeString(folder.resolve("ShowStatus.html"), page.replaceAll("<param name=\"ProductRev\".*\n", ""));
		for( String colour : List.of("Red", "Yellow", "Green", "No") )
			Files.copy(Path.of("target/classes/LED-" + colour + ".jpg"), folder.resolve("LED-" + colour + ".jpg"));
		serve("Switch-1", "0");
		open(folder.resolve("ShowStatus.html").toString());
		assertTrue(until(() -> shows("Switch-1", 50, 28)));
		update();
		for( int i = 480; i < 600; i++ )
			assertEquals(BACKGROUND.getRGB(), screen.getRGB(i, 42));
	}

	@Test
	void drawsTheLedStates() throws Exception
	{
		serve("Switch-1", "0x20C1");	// PWR1, FAULT, STAT enable and STAT green
		open(PAGE);
		int yellow = led("Yellow");
		assertTrue(until(() -> screen.getRGB(791, 12) == yellow));
		update();
		assertEquals(led("No"), screen.getRGB(896, 12));
		assertEquals(led("Red"), screen.getRGB(986, 12));
		assertEquals(led("Green"), screen.getRGB(706, 15));
		assertTrue(shows("STAT", 665, 15));
	}

	@Test
	void blinksMasterAndCouplerAndDrawsStatAndRingOnlyWhenEnabled() throws Exception
	{
		serve("Switch-1", "0x8BD");	// PWR1; MSTR and CPLR on and off; STAT green, T.RING on, not enabled
		open(PAGE);
		int yellow = led("Yellow");
		assertTrue(until(() -> screen.getRGB(791, 12) == yellow));
		int master = screen.getRGB(791, 28);
		int coupler = screen.getRGB(896, 28);
		update();
		List<Integer> blink = List.of(led("Green"), led("No"));
		assertTrue(List.of(master, screen.getRGB(791, 28)).containsAll(blink));
		assertTrue(List.of(coupler, screen.getRGB(896, 28)).containsAll(blink));
		assertEquals(BACKGROUND.getRGB(), screen.getRGB(706, 15));
		assertEquals(BACKGROUND.getRGB(), screen.getRGB(986, 28));
	}

	@Test
	void showsConnectingUntilTheSwitchAnswers() throws Exception
	{
		open(PAGE);
		assertTrue(until(this::connecting));
		serve("Switch-1", "0");
		assertTrue(until(() -> !connecting() && shows("Switch-1", 50, 28)));
	}

	@Test
	void pollsAgainAfterStopAndStart() throws Exception
	{
		serve("Switch-1", "0");
		open(PAGE);
		assertTrue(until(() -> shows("Switch-1", 50, 28)));
		panel.stop();
		serve("Switch-2", "0");
		panel.start();
		assertTrue(until(() -> shows("Switch-2", 50, 28)));
		assertTrue(until(() -> pollers() == 1));	// the thread that stop() ended, though start() came at once
	}

	@Test
	void retriesARefusedQueryOnceASecondClosingEachUntilStopped() throws Exception
	{
		// A switch that answers every query with a non-zero status byte.
		List<Socket> queries = new CopyOnWriteArrayList<>();
		try (ServerSocket refusing = new ServerSocket(4001)) {
			new Thread(() -> {
				try {
					while( true ) {
						Socket query = refusing.accept();
						query.getInputStream().readNBytes(2);
						query.getOutputStream().write(new byte[] { 0x01, 0x01 });
						queries.add(query);
					}
				} catch( IOException e ) {
				}
			}).start();
			open(PAGE);
			Thread.sleep(2500);
			panel.stop();
			assertTrue(until(() -> pollers() == 0));
		}
		assertTrue(queries.size() >= 2 && queries.size() <= 4);	// one a second for 2.5 s
		for( Socket query : queries ) {
			query.setSoTimeout(1000);
			assertEquals(-1, query.getInputStream().read());
		}
	}

	@Test
	void toIntReadsTwoBytesAsUnsignedBigEndian() throws Exception
	{
		open(PAGE);
		assertEquals(511, panel.toInt((byte) 0x01, (byte) 0xFF));
		assertEquals(65535, panel.toInt((byte) 0xFF, (byte) 0xFF));
	}
}
