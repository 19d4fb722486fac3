import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The journey map (screen 4): ten stages on a path; the marker stands at stage a_6, and 10 is
 * the journey's end. The journey is kept in record "h".
 */
public class h {
	public static int a_6;
	public static int c_2;
	public static int d_3;
	public static int b_4;
	public static boolean b_3;
	public static boolean f_5;
	public static Sprite a_11;
	private final static int MOVE_TIME = 2000;
	private static int from;
	// 0 none, 1 pause, 2 fly, 3 start over
	private static int choice;
	private static boolean commandsShown;
	private static int pointX[] = new int[11], pointY[] = new int[11];
	private static String stageLabel, windLabel, pausedLabel;

	public static void b() {
		a_11 = new Sprite(Sprite.frames(new int[] { 131074, 131075 }), true);
		c();
	}

	public static void c() {
		stageLabel = Platform.text(300);
		windLabel = Platform.text(308);
		pausedLabel = Platform.text(310);
	}

	public static void a() {
		a_6 = 0;
		from = 0;
		c_2 = 0;
		for (int k = 0; k < Flight.stagesCleared.length; k++) {
			Flight.stagesCleared[k] = false;
		}
	}

	public static void g_3() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeInt(a_6);
			out.writeInt(c_2);
			for (int k = 0; k < Flight.stagesCleared.length; k++) {
				out.writeBoolean(Flight.stagesCleared[k]);
			}
		} catch (IOException ex) {
		}
		Platform.saveRecord("h", bytes.toByteArray());
	}

	public static void h_3() {
		byte data[] = Platform.loadRecord("h");
		if (data == null) {
			return;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			a_6 = from = in.readInt();
			c_2 = in.readInt();
			for (int k = 0; k < Flight.stagesCleared.length; k++) {
				Flight.stagesCleared[k] = in.readBoolean();
			}
		} catch (IOException ex) {
		}
	}

	public static void a_6(int stage) {
		from = a_6;
		a_6 = stage;
	}

	public static boolean a_3() {
		int w = Platform.width(), h = Platform.height();
		for (int k = 0; k <= 10; k++) {
			if (DCWind.a_9(10 + k * 8)) {
				return (false);
			}
			pointX[k] = w / 12 + k * w * 10 / 120;
			pointY[k] = h / 2 + ((k % 2 == 0) ? -h / 8 : h / 8) + (k % 3 - 1) * h / 10;
		}
		return (true);
	}

	public static void d() {
		g_3();
		d_3 = 0;
		if (a_6 < 10) {
			DCWind.a(54, 303, a_11, 304, 1);
			DCWind.a(stageLabel + " " + (a_6 + 1) + ", " + windLabel + " " + b_5(), false);
		} else {
			DCWind.a(54, 309, a_11, 304, 1);
		}
		f_5 = true;
		commandsShown = false;
	}

	public static void e() {
		if (b_3) {
			a_6 = from = b_4;
			d_3 = MOVE_TIME;
			b_3 = false;
		}
	}

	public static void f_3() {
		choice = 0;
	}

	public static void a_4(int key, int type) {
		if (type == 3 && key == 8) {
			choice = 1;
		} else if (type == 0 && Platform.keypadKey(key) == 53) {
			choice = (a_6 == 10) ? 3 : 2;
		}
	}

	public static int a_5(int dt) {
		if (!commandsShown) {
			commandsShown = true;
			Platform.clearCommands();
			Platform.showCommand(8, 1);
		}
		d_3 = Math.min(d_3 + dt, MOVE_TIME);
		a_11.advance(dt);
		int chosen = choice;
		choice = 0;
		if (chosen == 2) {
			f_5 = false;
		} else if (chosen == 3) {
			a();
			g_3();
		}
		return (chosen);
	}

	public static int a_7() {
		return (a_6);
	}

	public static int b_5() {
		return (1 + a_6);
	}

	public static void a(Graphics g1) {
		int w = Platform.width(), h = Platform.height();
		g1.setColor(0x0060A040);
		g1.fillRect(0, 0, w, h);
		for (int k = 0; k <= 10; k++) {
			g1.setColor(0x00806020);
			if (k < 10) {
				g1.drawLine(pointX[k], pointY[k], pointX[k + 1], pointY[k + 1]);
			}
			g1.setColor(k == 10 ? 0x00C02020 : Flight.stagesCleared[k] ? 0x00FFD020 : 0x00FFFFFF);
			g1.fillArc(pointX[k] - 4, pointY[k] - 4, 9, 9, 0, 360);
		}
		int mx = pointX[from] + (pointX[a_6] - pointX[from]) * d_3 / MOVE_TIME;
		int my = pointY[from] + (pointY[a_6] - pointY[from]) * d_3 / MOVE_TIME;
		g1.setColor(0x00E02020);
		DCWind.a(g1, mx - 5, my - 16, mx + 5, my - 16, mx, my - 5, h, w, 0);
		a_11.paint(g1, mx, my - 24);
		g1.setColor(0x00FFFFFF);
		g1.setFont(Menu.textFont);
		g1.drawString(stageLabel + " " + Math.min(a_6 + 1, 10) + "/10", 2, 2, Graphics.TOP | Graphics.LEFT);
		g1.drawString(pausedLabel + ": " + c_2, 2, h - 2, Graphics.BOTTOM | Graphics.LEFT);
	}
}
