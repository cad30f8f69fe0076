/*
 * Holds the strings of a UI skin: nine settings taken in a fixed order from an array, and image
 * names built from a style and a scale. Static helpers send an error report to the applet's code
 * base, map a char to one byte, and clear the shared current bitmap.
 */
import java.io.DataInputStream;
import java.net.URL;

final class UiSkin
{
	final static void reportError(Throwable except, String message, byte dummy)
	{
		// Any Exception raised while reporting is swallowed, so a failed report never reaches the
		// caller.
		try {
			// The report is the formatted stack trace followed by the message, joined by " | "
			// when both are present.
			String report = "";
			if(except != null)
				report = ParticleUpdater.formatStackTrace((byte)-115,except);
	
			if(message != null)
			{
				if(except != null)
					report += " | ";
	
				report = report + message;
			}
	
			Lookup.logMessage(report,(byte) -101);
	
			// Each of ':', '@', '&' and '#' is passed to StringUtil.replaceText together with its
			// percent-escaped form, before the report goes into a query string.
			report = StringUtil.replaceText("%3a",report,":",true);
			report = StringUtil.replaceText("%40",report,"@",true);
			report = StringUtil.replaceText("%26",report,"&",true);
			report = StringUtil.replaceText("%23",report,"#",true);
									
			if(SpriteBase.platform.applet != null)
			{
				LinkedNode request = SpriteBase.platform.openRequest(-31386, new URL(SpriteBase.platform.applet.getCodeBase(),
					"clienterror.ws?c=" + Base64Alphabet.clientId + "&u=" + World.worldId + "&v1=" + Platform.vendorName
					+ "&v2=" + Platform.platformVersion + "&e=" + report));

				if(dummy > -50)
					dirty = false;
	
				// This polls until the request leaves state 0, calling ArchiveLoader.pause between
				// checks.
				while(0 == request.state)
				{
					ArchiveLoader.pause(1L,(byte) -83);
				}
	
				// In state 1, cachedValue holds a DataInputStream. One byte is read and the stream
				// is closed, also when the read fails.
				if(request.state == 1)
				{
					DataInputStream response = (DataInputStream)request.cachedValue;
					try {
						response.read();
					} finally {
						response.close();
					}
				}
	
				return;
			}
		} catch(Exception ignored) { }
	}
	
	public static void clear(byte dummy)
	{
		try {
			if(dummy != -15)
				clear((byte)119);
			UiSkin.current = null;
		} catch(RuntimeException e) {
			throw ResetHelper.wrapException(e, "ua.C(" + dummy + ')');
		}
	}
	
	final static byte toCp1252Byte(int dummy, char c)
	{
		try {
			byte b = (byte)c;
			// Characters 1 to 127 and 160 to 255 keep their low byte. Each listed code point maps
			// to a single byte from -128 to -97, which is 128 to 159 unsigned. Anything else,
			// including char 0, becomes 63.
			if (
			   (c > 0 && c < 128)
			|| (c >= 160 && c <= 255)
			){
			} else if (8364 == c) {
				b = (byte)-128;
			} else if (8218 == c) {
				b = (byte)-126;
			} else if (402 == c) {
				b = (byte)-125;
			} else if (8222 == c) {
				b = (byte)-124;
			} else if (8230 == c) {
				b = (byte)-123;
			} else if (8224 == c) {
				b = (byte)-122;
			} else if (8225 == c) {
				b = (byte)-121;
			} else if (710 == c) {
				b = (byte)-120;
			} else if (8240 == c) {
				b = (byte)-119;
			} else if (352 == c) {
				b = (byte)-118;
			} else if (8249 == c) {
				b = (byte)-117;
			} else if (338 == c) {
				b = (byte)-116;
			} else if (381 == c) {
				b = (byte)-114;
			} else if (8216 == c) {
				b = (byte)-111;
			} else if (8217 == c) {
				b = (byte)-110;
			} else if (8220 == c) {
				b = (byte)-109;
			} else if (8221 == c) {
				b = (byte)-108;
			} else if (8226 == c) {
				b = (byte)-107;
			} else if (8211 == c) {
				b = (byte)-106;
			} else if (8212 == c) {
				b = (byte)-105;
			} else if (732 == c) {
				b = (byte)-104;
			} else if (8482 == c) {
				b = (byte)-103;
			} else if (353 == c) {
				b = (byte)-102;
			} else if (8250 == c) {
				b = (byte)-101;
			} else if (339 == c) {
				b = (byte)-100;
			} else if (382 == c) {
				b = (byte)-98;
			} else if (376 == c) {
				b = (byte)-97;
			} else {
				b = (byte)63;
			}
			// The mapped byte is returned only when dummy is at least 58; otherwise the result is
			// -120.
			if(dummy >= 58)
				return b;
			return -120;
		} catch(RuntimeException e) {
			throw ResetHelper.wrapException(e, "ua.B(" + dummy + ',' + c + ')');
		}
	}

	UiSkin(String[] input, String scale, int style)
	{
		try {
			// ~length != -10 means the length is not 9. The catch below wraps this exception.
			if(-10 != ~input.length)
				throw new RuntimeException();

			skinBase = input[6];
			skinTitle = input[2];
			skinName = input[5];
			skinHost = input[4];
			skinRoot = input[0];
			skinPath = input[1];
			imageSuffix = input[7];
			skinVersion = input[3];
			skinLocale = input[8];
			String suffix = "";
			String prefix = "";
			String color = "";
			
			// Style 2 adds _blue to the box and background names, and style 1 puts jgs_ before
			// every name; the two never combine. Other styles use plain names. For example, style
			// 2 gives box_top_blue.
			if(style == 2)
			{
				color = "_blue";
			} else if(-2 == ~style)
			{
				prefix = "jgs_";
			}
			
			boxLeftPlain = prefix + "box_left_plain" + color;
			// suffix is always empty, so scaled names end in the scale. For example, style 1 with
			// scale "s" gives "jgs_submit_s".
			submitExpanded = prefix + "submit_expanded_" + scale + suffix;
			boxLeftStud = prefix + "box_left_stud" + color;
			boxRightStud = prefix + "box_right_stud" + color;
			submitButton = prefix + "submit_" + scale + suffix;
			backButton = prefix + "back_" + scale + suffix;
			// sealAuth ignores both the scale and the color.
			sealAuth = prefix + "seal_auth" + suffix;
			boxBottom = prefix + "box_bottom" + color;
			background = prefix + "background" + color;
			boxRightPlain = prefix + "box_right_plain" + color;
			boxTop = prefix + "box_top" + color;
			backExpanded = prefix + "back_expanded_" + scale + suffix;
		} catch(RuntimeException e) {
			throw ResetHelper.wrapException(e, "ua.<init>(" + (input != null ? "{...}" : "null") + ','
				+ (scale != null ? "{...}" : "null") + ',' + style + ')');
		}
	}

	String submitExpanded;
	String skinBase;
	String boxTop;
	String skinRoot;
	String skinName;
	String submitButton;
	String sealAuth;
	String backButton;
	String skinHost;
	String skinVersion;
	String skinLocale;
	String skinTitle;
	String imageSuffix;
	String backExpanded;
	String skinPath;
	String boxRightStud;
	String boxRightPlain;
	String boxLeftStud;
	String boxLeftPlain;
	String boxBottom;
	String background;
	static int frameCount = 0;
	static boolean dirty = false;
	static volatile int pressedButton = 0;
	static Bitmap current;
	static int skinCount = 0;
	static boolean skinLoaded;
	static boolean enabled = true;
}
