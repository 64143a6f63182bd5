/*
 * Polls a networked device over TCP port 4001 on the host the applet was loaded from, and draws
 * the device's identity text and LED indicators. init reads page parameters, lays out the window
 * and resolves the device address. start launches a thread whose run loop repaints once a second
 * and, on every fifth pass, fetches model data and then a 32-bit LED status word. The draw methods
 * read that word, LedData, bit by bit to choose an LED image. Any failed fetch sets ErrorFlags, so
 * paint shows only the centered ErrorMsg. update paints without clearing first, then draws the
 * blinking ring LEDs.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class ShowStatus extends Applet implements Runnable
{
	// Connection Settings//定义端口号
	static final int SEND_PORT = 4001;//定义TCP端口
	/**
	 * Set by setupConnect: false means connections go to Host, true means they go to Host6.
	 */
	boolean v6Flag = false;//定义网络地址的标志

	// Window Settings //窗口的属性设置
	//为led灯定义显示窗口
	private Point POWER_STATUS_1 = new Point(785, 6);
	private Point POWER_STATUS_2 = new Point(890, 6);
	private Point FAULT_STATUS = new Point(980, 6);
	/**
	 * Top-left corners of the LED images; init shifts the x of MASTER_STATUS and COUPLER_STATUS by
	 * the page-supplied offsets.
	 */
	private Point MASTER_STATUS = new Point(785, 22);
	private Point COUPLER_STATUS = new Point(890, 22);

	private Point CF_STATUS = new Point(980, 22);
	private Point STAT_STATUS = new Point(700, 9);

	// APPLET_LED
	private final int DEFINE_APPLET_LED_PWR1_ON = 0x01;
	/**
	 * Bit masks tested against LedData. For the master, coupler and ring LEDs, the ON bit set
	 * together with its OFF bit means blink: 0x0C for master, 0x30 for coupler, 0x1800 for ring.
	 */
	private final int DEFINE_APPLET_LED_PWR2_ON = 0x02;
	private final int DEFINE_APPLET_LED_MASTER_ON = 0x04;
	private final int DEFINE_APPLET_LED_MASTER_OFF = 0x08;
	private final int DEFINE_APPLET_LED_COUPLER_ON = 0x10;
	private final int DEFINE_APPLET_LED_COUPLER_OFF = 0x20;
	private final int DEFINE_APPLET_LED_STAT_ENABLE = 0x40;
	private final int DEFINE_APPLET_LED_STAT_GREEN = 0x80;
	private final int DEFINE_APPLET_LED_STAT_RED = 0x100;
	private final int DEFINE_APPLET_LED_STAT_BLINK = 0x200;
	private final int DEFINE_APPLET_LED_TRing_ENABLE = 0x400;
	private final int DEFINE_APPLET_LED_TRing_on = 0x800;
	private final int DEFINE_APPLET_LED_TRing_off = 0x1000;
	private final int DEFINE_APPLET_LED_fault_on = 0x2000;
	/**
	 * Last status word read by getEtherDeviceStatus. It starts at 0, so every LED is drawn white
	 * and the STAT and T.RING items stay hidden until the first good reply.
	 */
	private int LedData;
	/**
	 * Set to 0 by init when the ProductRev parameter is absent; the revision label and value are
	 * then never drawn.
	 */
	private int RevData = 1;

	// Thread settings
	ShowStatus theApp;//引入ShowSatus的类
	/**
	 * Polling thread. stop() nulls it, and run and getEtherDeviceModel compare it with the current
	 * thread to know when to quit.
	 */
	Thread theStatus = null;//初始化theStatus线程

	private int Width;//初始化整型变量的窗口宽度
	private int Height;//初始化整型变量窗口的高度
	/**
	 * Blink phase per LED: 0 draws green next, 1 draws white next, flipped on each draw while
	 * blinking.
	 */
	private int ToggleMaster;//主环切换3个变量
	private int ToggleCoup;
	private int ToggleCf;
	/**
	 * Recomputed from LedData on every draw; 1 means both the ON and OFF bits are set.
	 */
	private int ToggleFlagMaster = 0;//主环切换三个标志
	private int ToggleFlagCoup = 0;
	private int ToggleFlagCf = 0;
	private int Type;
	/**
	 * Loop counter shared by draw_system_info and getEtherDeviceModel.
	 */
	private int i;
	// Image Buffer
	Image redLED;
	Image greenLED;
	Image yellowLED;
	Image whiteLED;

	// IP and Status Definition
	InetAddress Host = null;
	Inet6Address Host6 = null;

	// Search Status Command Structure
	private byte deviceType[] = new byte[2];
	private byte deviceSerialNumber[] = new byte[2];
	private byte deviceMACAddress[] = new byte[6];
	private byte deviceFirmVersion[] = new byte[4];
	private byte deviceLocation[] = new byte[80];
	private byte deviceName[] = new byte[40];
	private byte USBString[] = new byte[20];
	private boolean serverFound = false;

	// Get Switch Status Structure
	private byte LEDStatus[] = new byte[4];

	// Switch Information Label
	private String SwitchModelLabel;
	private String SwitchModel;
	private String SwitchIpLabel;
	private String SwitchIP;
	private String SwitchMacLabel;
	private String SwitchMAC;
	private String SwitchFwVerLabel;
	private String SwitchFV;
	private String SwitchSNLabel;
	private String SwitchSN;
	private String SwitchLocLabel;
	private String SwitchNameLabel;
	private String ProductRevisionLabel;
	private String ProductRevision;
	private String USBStatusLabel;
	private String USBStatus;

	// LED settings
	private String MasterLedName;
	private String CouplerLedName;
	private int MasterLedOffset;
	private int CouplerLedOffset;

	// Error settings//设置报错标志
	private Font ErrorFontStyle;
	/**
	 * Set by any failed fetch, and cleared by a good reply or by start.
	 */
	private boolean ErrorFlags = false;
	private String ErrorMsg = "Connecting...";
	/**
	 * 1 makes the next normal paint fill the whole area first, wiping the error text; paint resets
	 * it to 1 after showing an error.
	 */
	private int showflag = 1;
	private int ThreadFlag = 0;
	private int loopCnt = 0;

	// Font Settings
	private Font WordFontStyle;

	/**
	 * setupWindow runs before setupConnect. The two offset parameters must be present decimal
	 * integers, otherwise parseInt throws NumberFormatException and init stops there.
	 */
	public void init()
	{
		theApp = this;

		// window
		setupWindow();//调用window内部方法

		// connect
		setupConnect();//调用connect内部方法

		// set default background color
		setBackground(new Color(0, 118, 96));

		// set leds		
		redLED = getImage(getCodeBase(), "LED-Red.jpg");
		yellowLED = getImage(getCodeBase(), "LED-Yellow.jpg");
		greenLED = getImage(getCodeBase(), "LED-Green.jpg");
		whiteLED = getImage(getCodeBase(), "LED-No.jpg");

		// toggle led state
		ToggleMaster = 0;
		ToggleCoup = 0;
		ToggleCf = 0;
		
		// set switch information
		SwitchModelLabel = getParameter("ModelNameLabel");
		SwitchModel = getParameter("ModelName");
		SwitchNameLabel = getParameter("SwitchNameLabel");
		SwitchLocLabel = getParameter("SwtichLocLabel");
		SwitchIpLabel = getParameter("SwtichIpLabel");
		SwitchIP = getParameter("IPAddress");
		SwitchMacLabel = getParameter("SwtichMacLabel");
		SwitchMAC = getParameter("MACAddress");
		SwitchFwVerLabel = getParameter("SwitchFwLabel");
		SwitchFV = getParameter("FirmVersion");
		SwitchSNLabel = getParameter("SwitchSnLabel");
		SwitchSN = getParameter("SerialNO");
		ProductRevisionLabel = getParameter("ProductRevLabel");
		ProductRevision = getParameter("ProductRev");
		if (ProductRevision == null)
			RevData = 0;
		
		// set led name						
		MasterLedName = getParameter("MasterLEDName");
		CouplerLedName = getParameter("CouplerLEDName");
		
		// set led offset		
		MasterLedOffset = Integer.parseInt(getParameter("MasterLED_offset"));
		CouplerLedOffset = Integer.parseInt(getParameter("CouplerLED_offset"));
		// Each offset is added once per init to the fixed base x.
		MASTER_STATUS.x += MasterLedOffset;
		COUPLER_STATUS.x += CouplerLedOffset;

		// USB Status
		USBStatusLabel = getParameter("USBStatusLabel");
		USBStatus = getParameter("USBStatus");
	}

	/**
	 * Width and Height are read once here; later resizes are not tracked, and the error fill in
	 * paint uses these values.
	 */
	private void setupWindow()//定义窗口
	{
		// set default background color
		setBackground(new Color(0, 118, 96));//设置背景

		// size
		Width = getSize().width;//设置宽度
		Height = getSize().height;//设置高度

		// font//使用Font方法设置字体
		ErrorFontStyle = new Font("TimesRoman", Font.PLAIN, 16);//设置报错字体
		WordFontStyle = new Font("TimesRoman", Font.PLAIN, 10);//设置正常字体
	}

	private void setupConnect()//设置连接地址
	{
		InetAddress host = null;
		//方法InetAddress：getByName(String Host) 在给定主机名的情况下确定主机的IP 地址,然后return result
		String hostname = getCodeBase().toString();//调用 toString 方法:返回该对象的字符串表示
		int index = hostname.indexOf("//");//若存在子串"//"，则返回字符串中第一个"//"的索引。
		String ip = hostname.substring(index + 2);//截取字符串,截取从index+2到最后的所有字符
		index = ip.indexOf("/");//若存在子串"/"，则返回字符串中第一个"/"的索引。
		ip = ip.substring(0, index);
		// Drop a port, as in "host:8080" or "[fe80::1]:8080".
		index = ip.lastIndexOf(":");
		// For "[fe80::1]" the last ':' lies inside the brackets, before ']', so nothing is cut;
		// for "[fe80::1]:8080" it lies after ']' and the port is dropped.
		if (index > ip.indexOf("]"))
			ip = ip.substring(0, index);

		try {
			Host = InetAddress.getByName(ip);//return result
			v6Flag = false;
		} catch( UnknownHostException e) {
			System.out.println("Error : " + e.toString());

			// Fallback: strips the brackets, so "[fe80::1]" becomes "fe80::1", and retries as an
			// IPv6 lookup; v6Flag becomes true whether or not the retry works.
			index = ip.indexOf("[");
			if (index != -1) {
				index++;
				hostname = ip.substring(index);
				index = hostname.indexOf("]");
				ip = hostname.substring(0, index);
			}

			try {
				Host6 = (Inet6Address)Inet6Address.getByName(ip);//按主机名获取IPv6地址
			} catch( UnknownHostException e2 ) {
				System.out.println("Error : " + e2.toString());
			}

			v6Flag = true;
		}		
	}

	//实例化线程类
	public void start()
	{
		//判断theStatus是否存在，若不存在则实例化，并打开线程运行
		if( theStatus == null ) {			
			// A new thread is made only when theStatus is null; stop() nulls it, so a stop
			// followed by a start creates a fresh thread.
			theStatus = new Thread(this);//创建一个新的线程Thread对象
			theStatus.start();//开始线程
			ErrorFlags = false;//标志error为false
		}
	}

	/**
	 * Resets the blink phases and the pass counter each time a thread begins.
	 */
	public void run()
	{
		ToggleMaster = 0;//初始化3个切换主环和终环以及终环的标志
		ToggleCoup = 0;
		ToggleCf = 0;
		loopCnt = 0;
		ThreadFlag = 1;//线程flag被设置为1
		
		// A thread that stop() and start() have replaced ends too, though the new one sets
		// ThreadFlag again.
		while ( ThreadFlag == 1 && theStatus == Thread.currentThread() ) {//判断线程flag是否为1
			try {
				// loopCnt runs 0 to 4, so the network fetch happens on one pass in five. The
				// repaint on every pass advances the blink phases about once a second.
				if( loopCnt == 0 ) {
					getEtherDeviceModel();//调用getEtherDeviceModel的一般步骤
					getEtherDeviceStatus();//调用getEtherDeviceStatus的方法					
				}
				repaint();//调用完成后重绘							
				Thread.sleep(1000);
				loopCnt++;
				
				if (loopCnt == 5 )
					loopCnt = 0;			
			} catch( InterruptedException e ) {//若报错
				System.out.println("Error : " + e.toString());//打印error
			}
		}
	}

	//通过方法stop()对线程进行停止  
	public void stop()//声明一个停止的方法stop
	{
		// The thread is not interrupted; it sees the change after its current sleep or fetch ends.
		ThreadFlag = 0;		
		if( theStatus != null ) {
			theStatus = null;
		}
	}

	/**
	 * Masking each nibble drops sign extension. Example: b1 = 0x12, b2 = (byte)0xAB gives
	 * (1*16+2)*256 + (10*16+11) = 4608 + 171 = 4779 = 0x12AB; results fall in 0 to 65535.
	 */
	public int toInt(byte b1, byte b2)//整型toInt方法，将两个字节组合成一个整数
	{
		//若该数为正，则byte最高位为0，若 byte 为负，则最高位为 1
		return( (((b1 >> 4 ) & 0x0F) * 16 + (b1 & 0x0F)) * 256 + 
				(((b2 >> 4 ) & 0x0F) * 16 + (b2 & 0x0F)) );								
	}
	
	/**
	 * Each area is refilled with the background color before its text is drawn, because update
	 * does not clear between frames.
	 */
	private void draw_system_info(Graphics g) {
		// system information
		g.setColor(new Color(0, 118, 96));
		g.fillRect(68, 4, 150, 16);
		g.setColor(Color.white);
		g.setFont(WordFontStyle);
		g.drawString(SwitchModel, 50, 12);
		g.drawString(SwitchFV, 575, 28);
		g.drawString(SwitchSN, 385, 28);
		g.drawString(SwitchIP, 350, 12);
		g.drawString(SwitchMAC, 555, 12);

		g.setColor(new Color(0, 118, 96));
		g.fillRect(50, 20, 200, 16);
		g.setColor(Color.white);
		g.setFont(WordFontStyle);
		// NUL bytes are overwritten with spaces in the shared buffer itself, so the text is not
		// cut at the first NUL; getEtherDeviceModel zeroes the buffer again before each refill.
		for( i = 0; i < 40; i++ )
			if( deviceName[i] == 0x00 )
				deviceName[i] = 0x20;
		try{
			g.drawString( new String( deviceName, "UTF-8"), 50, 28 );
		} catch(UnsupportedEncodingException e){
		}

		g.setColor(new Color(0, 118, 96));
		g.fillRect(60, 36, 200, 16);
		g.setColor(Color.white);
		g.setFont(WordFontStyle);
		// Carriage returns in the location are turned into spaces as well.
		for( i = 0; i < 80; i++ )
			if( deviceLocation[i] == 0x00 || deviceLocation[i] == 0x0D )
				deviceLocation[i] = 0x20;
		try{
			g.drawString( new String( deviceLocation, "UTF-8"), 60, 44 );
		} catch(UnsupportedEncodingException e){
		}

		// USB Status
		g.setColor(new Color(0, 118, 96));
		g.fillRect(910, 36, 300, 16);
		g.setColor(Color.white);
		g.setFont(WordFontStyle);
		for( i = 0; i < 20; i++ )
			if( USBString[i] == 0x00 )
				USBString[i] = 0x20;
		try{
			g.drawString( new String( USBString, "UTF-8"), 935, 44 );
		} catch(UnsupportedEncodingException e){
		}		
		

		if (RevData != 0)
			g.drawString(ProductRevision, 580, 44);
	}
	
	/**
	 * STAT is drawn only when its enable bit is set, with green taking precedence over red.
	 * Example: LedData 0x2041 gives a white STAT (enabled, neither color bit), a yellow PWR1, a
	 * white PWR2 and a red FAULT.
	 */
	private void draw_system_led(Graphics g){
		// If STATUS LED Enable draw STATUS LED
		if( ( LedData & DEFINE_APPLET_LED_STAT_ENABLE ) == DEFINE_APPLET_LED_STAT_ENABLE ) {
			if( ( LedData & DEFINE_APPLET_LED_STAT_GREEN ) == DEFINE_APPLET_LED_STAT_GREEN )
				g.drawImage( greenLED, STAT_STATUS.x, STAT_STATUS.y, this);
			else if ( ( LedData & DEFINE_APPLET_LED_STAT_RED ) == DEFINE_APPLET_LED_STAT_RED )
				g.drawImage( redLED, STAT_STATUS.x, STAT_STATUS.y, this);
			else
				g.drawImage( whiteLED, STAT_STATUS.x, STAT_STATUS.y, this);
		}	

		// Draw Power 1 LED
		if( ( LedData & DEFINE_APPLET_LED_PWR1_ON ) == DEFINE_APPLET_LED_PWR1_ON )
			g.drawImage( yellowLED, POWER_STATUS_1.x, POWER_STATUS_1.y, this);
		else
			g.drawImage( whiteLED, POWER_STATUS_1.x, POWER_STATUS_1.y, this);

		// Draw Power 2 LED
		if( ( LedData & DEFINE_APPLET_LED_PWR2_ON ) == DEFINE_APPLET_LED_PWR2_ON )
			g.drawImage( yellowLED, POWER_STATUS_2.x, POWER_STATUS_2.y, this);
		else
			g.drawImage( whiteLED, POWER_STATUS_2.x, POWER_STATUS_2.y, this);

		// Draw Fault LED
		if( ( LedData & DEFINE_APPLET_LED_fault_on ) == DEFINE_APPLET_LED_fault_on )
			g.drawImage( redLED, FAULT_STATUS.x, FAULT_STATUS.y, this);
		else
			g.drawImage( whiteLED, FAULT_STATUS.x, FAULT_STATUS.y, this);		
	}
	
	/**
	 * With both master bits set, each call alternates green and white. With only ON set it draws
	 * steady green, and otherwise white.
	 */
	private void draw_turboring_led(Graphics g) {
		// Draw Ring LED
		if( ( LedData & DEFINE_APPLET_LED_MASTER_ON ) == DEFINE_APPLET_LED_MASTER_ON 
				&& ( LedData & DEFINE_APPLET_LED_MASTER_OFF ) == DEFINE_APPLET_LED_MASTER_OFF )
			ToggleFlagMaster = 1;
		else
			ToggleFlagMaster = 0;

		if( ToggleFlagMaster == 1 ) {
			if( ToggleMaster == 0 ) {
				g.drawImage( greenLED, MASTER_STATUS.x, MASTER_STATUS.y, this);
				ToggleMaster = 1;
			} else if( ToggleMaster == 1 ) {
				g.drawImage( whiteLED, MASTER_STATUS.x, MASTER_STATUS.y, this);
				ToggleMaster = 0;
			}
		}
		else if(( LedData & DEFINE_APPLET_LED_MASTER_ON ) == DEFINE_APPLET_LED_MASTER_ON ) {
			if( greenLED != null )
				g.drawImage( greenLED, MASTER_STATUS.x, MASTER_STATUS.y, this);
		}
		else{
			if (whiteLED != null )
				g.drawImage( whiteLED, MASTER_STATUS.x, MASTER_STATUS.y, this);
		}
	}
	
	/**
	 * The ring LED is drawn only when TRing_ENABLE (0x400) is set; its blink bits are 0x800 and
	 * 0x1000.
	 */
	private void draw_cf_led(Graphics g) {
		if( ( LedData & DEFINE_APPLET_LED_TRing_on ) == DEFINE_APPLET_LED_TRing_on 
				&& ( LedData & DEFINE_APPLET_LED_TRing_off ) == DEFINE_APPLET_LED_TRing_off )
			ToggleFlagCf = 1;
		else
			ToggleFlagCf = 0;
				
		// Draw CF LED
		if( ( LedData & DEFINE_APPLET_LED_TRing_ENABLE ) == DEFINE_APPLET_LED_TRing_ENABLE )
		{
			if( ToggleFlagCf == 1 ) {
				if( ToggleCf == 0 ) {
					g.drawImage( greenLED, CF_STATUS.x, CF_STATUS.y, this);
					ToggleCf = 1;
				} else if( ToggleCf == 1 ) {
					g.drawImage( whiteLED, CF_STATUS.x, CF_STATUS.y, this);
					ToggleCf = 0;
				}
			}
			else if( ( LedData & DEFINE_APPLET_LED_TRing_on ) == DEFINE_APPLET_LED_TRing_on ) {
				if( greenLED != null )
					g.drawImage( greenLED, CF_STATUS.x, CF_STATUS.y, this);
			}
			else{
				if (whiteLED != null )
					g.drawImage( whiteLED, CF_STATUS.x, CF_STATUS.y, this);
			}
		}
	}
	
	/**
	 * Works like the master LED, using the coupler bits 0x10 and 0x20.
	 */
	private void draw_coupling_led(Graphics g) {
		if( ( LedData & DEFINE_APPLET_LED_COUPLER_ON ) == DEFINE_APPLET_LED_COUPLER_ON 
				&& ( LedData & DEFINE_APPLET_LED_COUPLER_OFF ) == DEFINE_APPLET_LED_COUPLER_OFF )
			ToggleFlagCoup = 1;
		else
			ToggleFlagCoup = 0;
				
		// Draw Coupling LED
		if( ToggleFlagCoup == 1 ) {
			if( ToggleCoup == 0 ) {
				g.drawImage( greenLED, COUPLER_STATUS.x, COUPLER_STATUS.y, this);
				ToggleCoup = 1;
			} else if( ToggleCoup == 1 ) {
				g.drawImage( whiteLED, COUPLER_STATUS.x, COUPLER_STATUS.y, this);
				ToggleCoup = 0;
			}
		}
		else if( ( LedData & DEFINE_APPLET_LED_COUPLER_ON ) == DEFINE_APPLET_LED_COUPLER_ON ) {
			g.drawImage( greenLED, COUPLER_STATUS.x, COUPLER_STATUS.y, this);
		}				
		else
			g.drawImage( whiteLED, COUPLER_STATUS.x, COUPLER_STATUS.y, this);
				
	}

	/**
	 * Labels are drawn first. In error state the whole area is then filled and only ErrorMsg
	 * remains. In normal state the text fields and fixed LEDs are redrawn over what was there.
	 */
	public void paint(Graphics g)//重写paint方法
	{
		g.setColor(Color.white);//设置颜色
		g.setFont(WordFontStyle);//设置字体
		g.drawString(SwitchModelLabel, 7, 12);
		g.drawString(SwitchNameLabel, 7, 28);
		g.drawString(SwitchLocLabel, 7, 44);
		g.drawString(SwitchIpLabel, 330, 12);
		g.drawString(SwitchSNLabel, 330, 28);
		g.drawString(SwitchMacLabel, 480, 12);
		g.drawString(SwitchFwVerLabel, 480, 28);
		g.drawString(USBStatusLabel, 835, 44);

		// PWR,Fault Label
		g.drawString("PWR1", 735, 12);
		g.drawString("PWR2", 835, 12);
		g.drawString("FAULT", 940, 12);

		// Ring Label
				
		g.drawString(MasterLedName, 735, 28);
		g.drawString(CouplerLedName, 835, 28);
		
		if( ( LedData & DEFINE_APPLET_LED_STAT_ENABLE ) == DEFINE_APPLET_LED_STAT_ENABLE )
			g.drawString("STAT", 665, 15);
			
		
		// If TurboRing Label Enable
		if( ( LedData & DEFINE_APPLET_LED_TRing_ENABLE ) == DEFINE_APPLET_LED_TRing_ENABLE )
			g.drawString("T.RING", 940, 28);

		

		// Revsion
		if( RevData != 0 )
			g.drawString(ProductRevisionLabel, 480, 44);
		
		if( ErrorFlags == true ) {
			g.setColor(new Color(0, 118, 96));
			g.fillRect(0, 0, Width, Height);
			g.setFont(ErrorFontStyle);
			FontMetrics fm = g.getFontMetrics(ErrorFontStyle);
			g.setColor(Color.red);
			// Centers the message. Example: Width 1024 with a 100-pixel string gives x = 512 - 50
			// = 462; y is likewise half the height minus half the font height.
			g.drawString(ErrorMsg, Width / 2 - fm.stringWidth(ErrorMsg) / 2, 
					Height / 2 - fm.getHeight() / 2);
			showflag = 1;
		} else {			
			if( showflag == 1 ) {
				g.setColor(new Color(0, 118, 96));
				g.fillRect(0, 0, Width, Height);
				g.setColor(Color.white);
				g.setFont(WordFontStyle);
				showflag = 0;
			}	

			// system information
			draw_system_info(g);

			// system led
			draw_system_led(g);					
		
		}
	}
	
	/**
	 * Replaces the default update, which would clear to the background before painting. The three
	 * blinking LEDs are drawn only here, so each repaint from run advances their phase, while a
	 * plain paint call leaves them alone.
	 */
	public void update(Graphics g) //重写了update方法
	{
		paint(g);//直接调用paint方法
		// While in error only ErrorMsg is shown.
		if( ErrorFlags == true )
			return;
		// turboring led
		draw_turboring_led(g);
		// coupling led
		draw_coupling_led(g);
		// cf led
		draw_cf_led(g);		
	}

	/**
	 * Sends 0x01 0x00. The reply is one ignored byte, a status byte, and then, if the status is 0,
	 * two skipped bytes followed by type (2), serial (2), MAC (6), firmware (4), location (80),
	 * name (40) and USB text (20) bytes.
	 */
	private void getEtherDeviceModel() {
		Socket socket = null;
		try {
			byte[] cmd = new byte[2];
			cmd[0] = 0x01;
			cmd[1] = 0x00;
			byte[] mac = new byte[2];
			serverFound = false;
			// Repeats with a fresh connection, a second after closing the last, until a reply with a
			// zero status byte arrives or stop() ends this thread. A timeout or other I/O error
			// leaves the loop through the catch instead.
			do {
				if (v6Flag == false)
					socket = new Socket(Host, SEND_PORT);// 创建一个TCP连接
				else
					socket = new Socket(Host6, SEND_PORT);// 创建一个TCP连接
				// The 5-second timeout applies to the reads below; when it expires, a
				// SocketTimeoutException (an IOException) lands in the catch.
				socket.setSoTimeout(5000); // 设置超时
				if (socket == null) {
					System.out.println("Connection error");
				}
				InputStream in = socket.getInputStream();// 创建InputStream类的一个对象
				OutputStream out = socket.getOutputStream();// 创建OutputStream类的一个对象

				// Write data.
				out.write(cmd);// 调用out对象，向TCP连接写数据包
				out.flush();// 当向Socket 输出流写入一些数据后，该数据可能存储在操作系统的缓冲区中。通过flush() 方法，可以强迫操作系统把数据输出到网络中去--调出信息
				// Read data. Bounded by timeout. 读出端口的控制信息
				in.read();
				int n1 = in.read();// 读取TCP连接数据

				if (n1 == 0x00) {
					serverFound = true;
					in.read(mac, 0, 2);
					in.read(deviceType, 0, 2);
					in.read(deviceSerialNumber, 0, 2);
					in.read(deviceMACAddress, 0, 6);
					in.read(deviceFirmVersion, 0, 4);

					// The buffer is zeroed first, so a reply shorter than the buffer leaves
					// trailing zeros, which draw_system_info turns into spaces.
					for (i = 0; i < 80; i++)
						deviceLocation[i] = 0x00;
					in.read(deviceLocation, 0, 80);// read location

					for (i = 0; i < 40; i++)
						deviceName[i] = 0x00;
					in.read(deviceName, 0, 40);// read name

					for (i = 0; i < 20; i++)
						USBString[i] = 0x00;
					in.read(USBString, 0, 20);// read USB status

					ErrorFlags = false;
				} else {
					// On a nonzero status this socket is closed here before the retry makes a new
					// one; the last socket is closed after the loop.
					socket.close();
					Thread.sleep(1000);
				}
			} while (serverFound == false && theStatus == Thread.currentThread());
		} catch (IOException | InterruptedException e) {
			ErrorFlags = true;
			System.out.println("getEtherDeviceModel error :" + e.toString());
		}

		try {
			// Close connection
			if( socket != null )
				socket.close();
		} catch(IOException e) {
			System.out.println("Close socker error!");
		}
	}

	/**
	 * Returns -1 without connecting unless the model request just succeeded. It sends 0x02 0x00
	 * and reads an ignored byte, a status byte, two skipped bytes, then a 4-byte big-endian int
	 * into LedData. A nonzero status leaves LedData and ErrorFlags unchanged.
	 */
	private int getEtherDeviceStatus() {
		Socket socket = null;
		DataInputStream ind;

		if( serverFound == false ) {
			return -1;	// No server found
		}

		byte[] cmd = new byte[2];
		cmd[0] = 0x02;
		cmd[1] = 0x00;
		byte[] mac = new byte[2];

		try {
			if (v6Flag == false)
				socket = new Socket(Host, SEND_PORT);// 创建一个TCP连接
			else
				socket = new Socket(Host6, SEND_PORT);// 创建一个TCP连接
			socket.setSoTimeout(5000);
			if (socket == null) {
				System.out.println("Connection error");
			}

			// Write data. Send Request Command
			ind = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			out.write(cmd);
			out.flush();

			// Read data. Bounded by timeout.
			ind.read();
			int n1 = ind.read();

			if( n1 == 0x00 ) {
				ind.read(mac, 0, 2);
				// readInt throws EOFException, an IOException, if the stream ends before four
				// bytes arrive, which sets ErrorFlags below.
				LedData = ind.readInt();
				ErrorFlags = false;	// Reset error flag
			}
		} catch (IOException e) {
			ErrorFlags = true;
			System.out.println("getEtherDeviceStatus error:" + e.toString());
		}

		try {
			// Close connection
			if( socket != null ) {
				socket.close();
				socket = null;
			}
		} catch(IOException e) {
			System.out.println("Close socker error!");
		}

		// Returns 0 after an attempted request whether or not it succeeded; run ignores the
		// result.
		return 0;
	}
}
