/*
 * Simulates one flight through a course of gates. build makes a seeded course for the current
 * stage, level or lesson. fit sizes it to the screen, and restart puts the glider at mid height.
 * The engine then calls keyEvent, tick and paint each frame. All state is static, so only one
 * flight exists at a time. tick returns 0 while flying, or a code once the flight ends or a pause
 * is asked; at the end it records the outcome in stagesCleared, level, crashed and cleared.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The flight (screens 5, 11 and 12): a glider flies right through a course of gates while gusts
 * push it up and down; 2 or up climbs, 8 or down dives. Modes: 0 journey stage, 2 quick flight,
 * 3 training.
 */
public class Flight {
	/**
	 * One flag per journey stage, set by tick when a stage-mode flight clears; JourneyMap resets,
	 * saves and loads these flags.
	 */
	public static boolean stagesCleared[] = new boolean[10];
	public static int level;
	public static int screen;
	public static boolean pauseCounted;
	public static boolean crashed;
	public static boolean resultShown;
	private final static int LEVELS = 3;
	private final static int WALL = 10;
	private static int mode, stage, wind;
	private static boolean cleared;
	private static Sprite glider;
	private static String stageLabel, levelLabel, lessonLabel, gatesLabel, courseName;
	// Per gate, in 1/1000 of the height above the ground: gap centre and size; then the gust
	// (px/s^2, + pushes down) that blows up to that gate.
	private static int gapCentre[], gapSize[], gust[];
	private static int width, height, ground, spacing;
	// Distance flown and height in 1/1000 px, climb speed in 1/1000 px/s.
	private static int distance, y, speedY;
	private static int passed, endCode;
	private static boolean up, down, pauseAsked, commandsShown, over;

	public static void init() {
		glider = new Sprite(Sprite.frames(new int[] { 131072, 131073 }), true);
		loadLabels();
	}

	public static void loadLabels() {
		stageLabel = Platform.text(300);
		levelLabel = Platform.text(301);
		lessonLabel = Platform.text(302);
		gatesLabel = Platform.text(307);
	}

	public static void resetJourney() {
		stage = 0;
		cleared = false;
	}

	public static void setStage(int stage) {
		Flight.stage = stage;
	}

	public static void setWind(int wind) {
		Flight.wind = wind;
	}

	public static void nextLevel() {
		level++;
	}

	public static void nextLesson() {
		level++;
	}

	public static int nextStage() {
		return (cleared ? stage + 1 : stage);
	}

	public static void dropCourse() {
		gapCentre = null;
	}

	private static int index() {
		return (mode == 0 ? stage : level);
	}

	public static boolean build(int mode) {
		Flight.mode = mode;
		int index = index();
		// The seed depends only on mode and index, so the same stage or level gets the same course
		// every time it is built.
		Random random = new Random(mode * 100 + index);
		// Stage 4 of a journey gets 3 + 4/2 = 5 gates; level 2 of a quick flight gets 2 + 2 = 4.
		int gates = (mode == 0) ? 3 + index / 2 : 2 + index;
		gapCentre = new int[gates];
		gapSize = new int[gates];
		gust = new int[gates];
		for (int k = 0; k < gates; k++) {
			// Stops and returns false as soon as reportProgress returns true; for 5 gates the
			// reported progress goes 10, 28, 46, 64, 82.
			if (DCWind.reportProgress(10 + 90 * k / gates)) {
				return (false);
			}
			gapSize[k] = (mode == 0) ? 460 - index * 16 : 460 - index * 60;
			// Each gap lies at most 300 above or below the one before.
			int centre = (k == 0 ? 500 : gapCentre[k - 1]) + random.nextInt(601) - 300;
			// Clamps the centre so the whole gap stays between 60 and 940; for example, a 460 gap
			// is held to centres from 290 to 710.
			gapCentre[k] = Math.max(gapSize[k] / 2 + 60, Math.min(940 - gapSize[k] / 2, centre));
			// The first lesson has no wind.
			if (mode != 3 || index > 0) {
				// A random sign times 15 + 3*wind + 0..14, so with wind 2 a gust is between ±21
				// and ±35.
				gust[k] = (random.nextInt(2) * 2 - 1) * (15 + wind * 3 + random.nextInt(15));
			}
		}
		return (true);
	}

	public static void fit(int w, int h, int mode) {
		width = w;
		height = h;
		// The ground band takes the bottom eighth of the screen; on a 160 px high screen, ground
		// is 140.
		ground = h - h / 8;
		spacing = w * 2 / 3;
		screen = (mode == 0) ? 5 : (mode == 2) ? 6 : 7;
	}

	public static void restart() {
		distance = 0;
		// Starts halfway between the top and the ground, in 1/1000 px.
		y = ground * 500;
		speedY = 0;
		passed = 0;
		over = false;
		pauseAsked = false;
		pauseCounted = false;
		crashed = false;
	}

	private static int caption() {
		return (mode == 0 ? 54 : mode == 2 ? 55 : 59);
	}

	public static void showIntro() {
		courseName = (mode == 0 ? stageLabel : mode == 2 ? levelLabel : lessonLabel) + " " + (index() + 1);
		DCWind.openOverlay(caption(), mode == 3 ? 313 + level : 303, glider, 304, 1);
		DCWind.setOverlayLine(courseName, false);
		resultShown = false;
		commandsShown = false;
	}

	public static void releaseKeys() {
		up = false;
		down = false;
	}

	public static void keyEvent(int key, int type) {
		if (type == 3) {
			pauseAsked = (key == 8);
			return;
		}
		int k = Platform.keypadKey(key);
		if (k == Canvas.KEY_NUM2) {
			up = (type != 1);
		} else if (k == Canvas.KEY_NUM8) {
			down = (type != 1);
		}
	}

	private static int gapTop(int k) {
		// Converts per-mille heights above the ground to screen y, where y grows downwards; with
		// ground 140, centre 500 and size 400, the gap spans y 42 to 98.
		return (ground * (1000 - gapCentre[k] - gapSize[k] / 2) / 1000);
	}

	private static int gapBottom(int k) {
		return (ground * (1000 - gapCentre[k] + gapSize[k] / 2) / 1000);
	}

	public static int tick(int dt) {
		// A pause asked with command 8 is served first, even after the flight has ended, and
		// returns 1.
		if (pauseAsked) {
			pauseAsked = false;
			return (1);
		}
		if (over) {
			// Repeats the end code on every later tick until the caller moves on.
			return (endCode);
		}
		if (!commandsShown) {
			commandsShown = true;
			Platform.clearCommands();
			Platform.showCommand(8, 1);
		}
		glider.advance(dt);
		int gates = gapCentre.length;
		// A base pull of 25 plus the gust of the next gate to pass, or of the last gate once all
		// are passed; up adds −150 and down +150, so holding both cancels out.
		int accel = 25 + gust[Math.min(passed, gates - 1)] + (up ? -150 : 0) + (down ? 150 : 0);
		// Speed changes by accel*dt and is held within ±80000, which is 80 px/s.
		speedY = Math.max(-80000, Math.min(80000, speedY + accel * dt));
		// speedY*dt/1000 turns 1/1000 px/s over dt ms into 1/1000 px.
		y += speedY * dt / 1000;
		// Forward speed is half the screen width per second; on a 176 px wide screen, 20 ms adds
		// 1760, which is 1.76 px.
		distance += width * dt / 2;
		// The glider is 12 px square, a quarter of the screen from the left.
		int gx = distance / 1000 + width / 4, gy = y / 1000;
		// Coming within 6 px of the top or of the ground is a crash.
		boolean hit = gy < 6 || gy > ground - 6;
		// passed is recounted from zero on each tick.
		passed = 0;
		for (int k = 0; k < gates; k++) {
			int wx = width + k * spacing;
			// A gate counts as passed once its right edge is left of the glider's left edge;
			// otherwise, if the wall reaches the glider horizontally, any part of the glider
			// outside the gap is a hit.
			if (wx + WALL < gx - 6) {
				passed++;
			} else if (wx < gx + 6 && (gy - 6 < gapTop(k) || gy + 6 > gapBottom(k))) {
				hit = true;
			}
		}
		// The flight goes on until a hit or until all gates are passed; if both happen on the same
		// tick, the hit wins.
		if (!hit && passed < gates) {
			return (0);
		}
		over = true;
		crashed = hit;
		cleared = !hit;
		if (mode == 0) {
			stagesCleared[stage] |= cleared;
			endCode = 2;
		} else {
			// Clearing the last of the LEVELS levels gives 3; any other end gives 4.
			endCode = (cleared && level == LEVELS - 1) ? 3 : 4;
			if (hit) {
				// After a crash, one nextLevel call brings quick flight back to level 0 and brings
				// training back to the level just flown.
				level = (mode == 2) ? -1 : level - 1;
			}
		}
		DCWind.openOverlay(caption(), hit ? 306 : 305, glider, 304, 1);
		DCWind.setOverlayLine(courseName + ": " + gatesLabel + " " + passed + "/" + gates, true);
		resultShown = true;
		// Returns 0 here; the end code comes from the next tick, after the result overlay has been
		// opened.
		return (0);
	}

	public static void paint(Graphics g1) {
		// Walls are drawn relative to view, so they scroll left while the glider stays fixed at a
		// quarter of the width.
		int view = distance / 1000;
		int gx = width / 4, gy = y / 1000;
		g1.setColor(0x0080C0F0);
		g1.fillRect(0, 0, width, height);
		for (int k = 0; k < gapCentre.length; k++) {
			int wx = width + k * spacing - view;
			g1.setColor(k < passed ? 0x00808080 : 0x00A04020);
			g1.fillRect(wx, 0, WALL, gapTop(k));
			g1.fillRect(wx, gapBottom(k), WALL, ground - gapBottom(k));
		}
		g1.setColor(0x00FFFFFF);
		DCWind.fillTriangle(g1, gx - 8, gy - 4, gx + 8, gy, gx - 8, gy + 4, height, width, 0);
		glider.paint(g1, gx, gy);
		g1.setColor(0x00409030);
		g1.fillRect(0, ground, width, height - ground);
		// Hills scroll at half speed.
		for (int hx = -(view / 2) % 60 - 30; hx < width + 60; hx += 60) {
			DCWind.fillTriangle(g1, hx - 30, ground, hx, ground - 12, hx + 30, ground, height, width, 0);
		}
		g1.setColor(0x00000000);
		g1.setFont(Menu.textFont);
		g1.drawString(courseName + "  " + gatesLabel + " " + passed + "/" + gapCentre.length, 2, 2, Graphics.TOP | Graphics.LEFT);
	}
}
