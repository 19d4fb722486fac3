import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;

/**
 * The "more games" link (screen 8). Its question page also serves FullGameLink.
 */
public class MoreGamesLink {
	private static Menu page;
	/**
	 * Shared by both links, so only one question can be open at a time.
	 */
	private static boolean open;

	public static int tick(int time) {
		return (ask(276, 5, time));
	}

	/**
	 * Asks on the first tick; Yes hands the address in JAD property n to the platform. Returns 0
	 * while asking, 1 for No, 2 after the request, 3 when the MIDlet must quit for it.
	 */
	static int ask(int titleId, int property, int time) {
		if (!open) {
			open = true;
			page = new Menu();
			page.init(1, 1, 0);
			page.setTitle(Platform.text(titleId), null, 1);
			page.setItem(0, 1, Platform.text(311), -1);
			page.setCommand(2, 0);
			page.setCommand(7, 1);
			page.layout(Platform.width(), Platform.height());
			page.showCommands();
			return (0);
		}
		int res[] = page.advance(time);
		if (res == null) {
			return (0);
		}
		open = false;
		// res[1] is the command code; only command 2 counts as Yes.
		if (res[1] != 2) {
			return (1);
		}
		try {
			// platformRequest returns true when the MIDlet must exit before the request can be
			// handled.
			return (Engine.instance().platformRequest((String) Platform.property(property)) ? 3 : 2);
		} catch (ConnectionNotFoundException ex) {
			return (2);
		}
	}

	public static void keyEvent(int key, int type) {
		if (page != null) {
			page.keyEvent(key, type);
		}
	}

	public static void paint(Graphics g1) {
		if (page != null) {
			page.paint(g1, 0, 0);
		}
	}
}
