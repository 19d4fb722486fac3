import javax.microedition.lcdui.Graphics;

/**
 * The "full game" link (screen 9): d's question for the address in JAD property 4.
 */
public class j {
	public static int a(int time) {
		return (d.ask(164, 4, time));
	}

	public static void a(int key, int type) {
		d.a(key, type);
	}

	public static void a(Graphics g1) {
		d.a(g1);
	}
}
