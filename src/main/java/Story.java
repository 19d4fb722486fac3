import javax.microedition.lcdui.Graphics;

/**
 * The story page (screen 6): the text revealed line by line; a key shows all of it, the next key
 * or Back leaves.
 */
public class Story {
	private static String lines[];
	private static int p;
	private static boolean leave;

	public static void open(String text) {
		lines = Menu.wrap(text, Menu.textFont, Platform.width() - 14);
		p = 0;
		leave = false;
		Platform.showCommand(5, 0);
	}

	public static void paint(Graphics g1) {
		g1.setColor(0x00203050);
		g1.fillRect(0, 0, Platform.width(), Platform.height());
		p = DCWind.revealLines(g1, lines, p);
		g1.setClip(0, 0, Platform.width(), Platform.height());
	}

	public static void keyEvent(int key, int type) {
		if (type == 3) {
			leave = true;
		} else if (type == 0) {
			// Each line takes 2500 of p to reveal, so 4 lines are all shown at p = 10000; the
			// first key jumps there, a later key leaves.
			if (p >= lines.length * 2500) {
				leave = true;
			} else {
				p = lines.length * 2500;
			}
		}
	}

	public static int tick(int time) {
		p += time;
		return (leave ? 1 : 0);
	}
}
