/*
 * Runs the journey map between flights. init and layout prepare the marker and the eleven path
 * points. enter saves the journey and opens an intro overlay, and tick turns the player's last
 * choice into a return code. save and load write and read stage, pauses and Flight.stagesCleared
 * as one record, so both must keep the same field order. paint slides the marker from the previous
 * point to the current one over MOVE_TIME ms.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The journey map (screen 4): ten stages on a path; stage is where the marker stands, and 10 is
 * the journey's end. The journey is kept in record "h".
 */
public class JourneyMap {
	public static int stage;
	public static int pauses;
	public static int markerTime;
	public static int pausedStage;
	public static boolean paused;
	public static boolean anyKeyCloses;
	public static Sprite marker;
	private final static int MOVE_TIME = 2000;
	/**
	 * The point the marker slides from; it equals stage when nothing is moving.
	 */
	private static int from;
	// 0 none, 1 pause, 2 fly, 3 start over
	private static int choice;
	private static boolean commandsShown;
	/**
	 * Eleven points: ten stages plus the journey's end at index 10.
	 */
	private static int pointX[] = new int[11], pointY[] = new int[11];
	private static String stageLabel, windLabel, pausedLabel;

	public static void init() {
		marker = new Sprite(Sprite.frames(new int[] { 131074, 131075 }), true);
		loadLabels();
	}

	public static void loadLabels() {
		stageLabel = Platform.text(300);
		windLabel = Platform.text(308);
		pausedLabel = Platform.text(310);
	}

	public static void reset() {
		stage = 0;
		from = 0;
		pauses = 0;
		for (int k = 0; k < Flight.stagesCleared.length; k++) {
			Flight.stagesCleared[k] = false;
		}
	}

	public static void save() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Record layout is int stage, int pauses, then one boolean per stage, which is 18 bytes
		// for ten stages.
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeInt(stage);
			out.writeInt(pauses);
			for (int k = 0; k < Flight.stagesCleared.length; k++) {
				out.writeBoolean(Flight.stagesCleared[k]);
			}
		} catch (IOException ex) {
		}
		Platform.saveRecord("h", bytes.toByteArray());
	}

	public static void load() {
		byte data[] = Platform.loadRecord("h");
		// With no saved record, the current values are kept.
		if (data == null) {
			return;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			// Setting from to the same value as stage keeps the marker still after loading.
			stage = from = in.readInt();
			pauses = in.readInt();
			for (int k = 0; k < Flight.stagesCleared.length; k++) {
				Flight.stagesCleared[k] = in.readBoolean();
			}
		} catch (IOException ex) {
		}
	}

	public static void moveTo(int target) {
		from = stage;
		stage = target;
	}

	public static boolean layout() {
		int w = Platform.width(), h = Platform.height();
		for (int k = 0; k <= 10; k++) {
			if (DCWind.reportProgress(10 + k * 8)) {
				return (false);
			}
			// Points are spread from w/12 to 11w/12 in steps of w/12; on a 120 px wide screen, x
			// runs 10, 20, up to 110.
			pointX[k] = w / 12 + k * w * 10 / 120;
			// Alternates up and down by h/8, then adds a shift of −h/10, 0 or +h/10 from k mod 3,
			// giving an uneven zigzag.
			pointY[k] = h / 2 + ((k % 2 == 0) ? -h / 8 : h / 8) + (k % 3 - 1) * h / 10;
		}
		return (true);
	}

	public static void enter() {
		save();
		markerTime = 0;
		// Stage 10 is the journey's end; it gets a different overlay with no stage line.
		if (stage < 10) {
			DCWind.openOverlay(54, 303, marker, 304, 1);
			DCWind.setOverlayLine(stageLabel + " " + (stage + 1) + ", " + windLabel + " " + wind(), false);
		} else {
			DCWind.openOverlay(54, 309, marker, 304, 1);
		}
		anyKeyCloses = true;
		commandsShown = false;
	}

	public static void resume() {
		if (paused) {
			// Puts the marker back on the stage saved at pause time, already at the end of its
			// slide.
			stage = from = pausedStage;
			markerTime = MOVE_TIME;
			paused = false;
		}
	}

	public static void forgetChoice() {
		choice = 0;
	}

	public static void keyEvent(int key, int type) {
		if (type == 3 && key == 8) {
			choice = 1;
		} else if (type == 0 && Platform.keypadKey(key) == Canvas.KEY_NUM5) {
			// Fire at the journey's end starts over; at any other stage it flies the current
			// stage.
			choice = (stage == 10) ? 3 : 2;
		}
	}

	public static int tick(int dt) {
		if (!commandsShown) {
			commandsShown = true;
			Platform.clearCommands();
			Platform.showCommand(8, 1);
		}
		markerTime = Math.min(markerTime + dt, MOVE_TIME);
		marker.advance(dt);
		// Reads and clears the choice, so one key press is acted on only once.
		int chosen = choice;
		choice = 0;
		if (chosen == 2) {
			anyKeyCloses = false;
		} else if (chosen == 3) {
			// Starting over wipes progress and saves the wiped state at once.
			reset();
			save();
		}
		return (chosen);
	}

	public static int stageToFly() {
		return (stage);
	}

	public static int wind() {
		return (1 + stage);
	}

	public static void paint(Graphics g1) {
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
		// A linear slide; after 1000 of the 2000 ms, the marker is halfway between from and stage.
		int mx = pointX[from] + (pointX[stage] - pointX[from]) * markerTime / MOVE_TIME;
		int my = pointY[from] + (pointY[stage] - pointY[from]) * markerTime / MOVE_TIME;
		g1.setColor(0x00E02020);
		DCWind.fillTriangle(g1, mx - 5, my - 16, mx + 5, my - 16, mx, my - 5, h, w, 0);
		marker.paint(g1, mx, my - 24);
		g1.setColor(0x00FFFFFF);
		g1.setFont(Menu.textFont);
		// Capped at 10, so the journey's end shows 10/10.
		g1.drawString(stageLabel + " " + Math.min(stage + 1, 10) + "/10", 2, 2, Graphics.TOP | Graphics.LEFT);
		g1.drawString(pausedLabel + ": " + pauses, 2, h - 2, Graphics.BOTTOM | Graphics.LEFT);
	}
}
