// A plain stand-in for the browser, which no longer runs applets: it does the host's part for
// ShowStatus and no more. It reads the page's applet tag (class, size and params), gives the
// applet the code base http://HOST/ (HOST defaults to localhost, where the panel then looks for
// the switch) and the images beside the page, sizes it, calls init() and start(), then shows it
// in a Frame; iconifying calls stop(), restoring start(), closing stop() and destroy().
// java -cp target/classes stubs/AppletViewer.java target/classes/ShowStatus.html [HOST]
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

@SuppressWarnings("removal")
public class AppletViewer implements InvocationHandler
{
	private File page;
	private URL codeBase;
	private Map<String, String> params = new HashMap<>();
	Applet applet;

	AppletViewer(String pageName, String host) throws Exception
	{
		page = new File(pageName).getAbsoluteFile();
		codeBase = new URL("http://" + host + "/");
		String html = Files.readString(page.toPath());
		Matcher tag = Pattern.compile("<applet code=\"(\\w+)\\.class\" width=\"(\\d+)\" height=\"(\\d+)\">").matcher(html);
		tag.find();
		Matcher param = Pattern.compile("<param name=\"(\\w+)\" value=\"([^\"]*)\">").matcher(html);
		while( param.find() )
			params.put(param.group(1), param.group(2));

		applet = (Applet) Class.forName(tag.group(1)).getDeclaredConstructor().newInstance();
		applet.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { AppletStub.class, AppletContext.class }, this));
		applet.setPreferredSize(new Dimension(Integer.parseInt(tag.group(2)), Integer.parseInt(tag.group(3))));
		applet.setSize(applet.getPreferredSize());
		applet.init();
		applet.start();
	}

	// The applet's stub and context in one: answers what the applet asks of its host.
	public Object invoke(Object proxy, Method method, Object[] args) throws Exception
	{
		switch( method.getName() ) {
		case "getCodeBase":
			return codeBase;
		case "getParameter":
			return params.get(args[0]);
		case "getAppletContext":
			return proxy;
		case "getImage":
			return ImageIO.read(new File(page.getParentFile(), ((URL) args[0]).getPath()));
		}
		return null;	// appletResize
	}

	public static void main(String[] args) throws Exception
	{
		Applet applet = new AppletViewer(args[0], args.length > 1 ? args[1] : "localhost").applet;
		Frame frame = new Frame("ShowStatus");
		frame.add(applet);
		frame.addWindowListener(new WindowAdapter() {
			public void windowIconified(WindowEvent e) { applet.stop(); }
			public void windowDeiconified(WindowEvent e) { applet.start(); }
			public void windowClosing(WindowEvent e) { applet.stop(); applet.destroy(); System.exit(0); }
		});
		frame.pack();
		frame.setVisible(true);
	}
}
