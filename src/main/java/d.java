import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The "more games" link (screen 8). Its question page also serves j.
 */
public class d {
	private static i page;
	private static boolean open;

	public static int a(int time) {
		return (ask(276, 5, time));
	}

	/**
	 * Asks on the first tick; Yes hands the address in JAD property n to the platform. Returns 0
	 * while asking, 1 for No, 2 after the request, 3 when the MIDlet must quit for it.
	 */
	static int ask(int titleId, int property, int time) {
		if (!open) {
			open = true;
			page = new i();
			page.a(1, 1, 0);
			page.a(Platform.text(titleId), (Image) null, 1);
			page.a(0, 1, Platform.text(311), -1);
			page.a(2, 0);
			page.a(7, 1);
			page.b(Platform.width(), Platform.height());
			page.a();
			return (0);
		}
		int res[] = page.a_3(time);
		if (res == null) {
			return (0);
		}
		open = false;
		if (res[1] != 2) {
			return (1);
		}
		try {
			return (Engine.instance().platformRequest((String) Platform.property(property)) ? 3 : 2);
		} catch (ConnectionNotFoundException ex) {
			return (2);
		}
	}

	public static void a(int key, int type) {
		if (page != null) {
			page.c(key, type);
		}
	}

	public static void a(Graphics g1) {
		if (page != null) {
			page.a(g1, 0, 0);
		}
	}
}
