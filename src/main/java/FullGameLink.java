import javax.microedition.lcdui.Graphics;

/**
 * The "full game" link (screen 9): MoreGamesLink's question for the address in JAD property 4.
 */
public class FullGameLink {
	public static int tick(int time) {
		// Same question as MoreGamesLink, with title text 164 and JAD property 4.
		return (MoreGamesLink.ask(164, 4, time));
	}

	public static void keyEvent(int key, int type) {
		MoreGamesLink.keyEvent(key, type);
	}

	public static void paint(Graphics g1) {
		MoreGamesLink.paint(g1);
	}
}
