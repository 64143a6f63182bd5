// A plain stand-in for the Ethernet switch, a device that can't be had here. It listens on TCP
// 4001 on all local addresses and answers the panel's two queries, one per connection, in the
// layout that ShowStatus reads, from a properties file read again for every query: name,
// location, usb, and led (the DEFINE_APPLET_LED_* bits, as Integer.decode reads them).
// java stubs/SwitchStub.java stubs/switch.properties
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;

public class SwitchStub implements Runnable
{
	ServerSocket server;
	private Path settings;

	SwitchStub(String settingsName) throws IOException
	{
		server = new ServerSocket(4001);
		settings = Path.of(settingsName);
	}

	public void run()
	{
		while( !server.isClosed() ) {
			try (Socket socket = server.accept()) {
				answer(socket);
			} catch( IOException e ) {
				System.out.println("SwitchStub error : " + e.toString());
			}
		}
	}

	// Reply: the query byte, status 0x00 and 2 bytes that the panel drops; then for 0x01 type,
	// serial, MAC and firmware (zeros, never drawn), location, name and USB status padded with NUL,
	// and for 0x02 the LED bits as a 4-byte big-endian int.
	private void answer(Socket socket) throws IOException
	{
		Properties values = new Properties();
		try (Reader reader = Files.newBufferedReader(settings)) {
			values.load(reader);
		}
		InputStream in = socket.getInputStream();
		int query = in.read();
		in.read();

		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		out.write(query);
		out.write(0x00);
		out.writeShort(0);
		if( query == 0x01 ) {
			out.write(new byte[14]);
			out.write(field(values.getProperty("location"), 80));
			out.write(field(values.getProperty("name"), 40));
			out.write(field(values.getProperty("usb"), 20));
		} else
			out.writeInt(Integer.decode(values.getProperty("led")));
		out.flush();
	}

	private static byte[] field(String text, int size)
	{
		return Arrays.copyOf(text.getBytes(StandardCharsets.UTF_8), size);
	}

	public static void main(String[] args) throws IOException
	{
		new SwitchStub(args[0]).run();
	}
}
