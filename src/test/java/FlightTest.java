/*
 * Each test drives the game through Phone as a user would, one key or command at a time, and
 * checks Flight's static fields after each step. The tests run in name order and share one MIDlet,
 * started once, so each test begins on the screen the previous one left. A crash is produced by
 * pressing FIRE without steering, and Phone.fly steers through a level without one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The quick flight, its pause and interruption, and the training, one after another. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FlightTest {
	@BeforeClass
	public static void start() {
		Phone.startToMenu();
	}

	/**
	 * Picks item 1 of the open menu and waits for screen 11 at level 0, so the caller must already
	 * have sub-screen 11 showing.
	 */
	private static void startQuickFlight() {
		Phone.choose(1);
		Phone.waitFor("flight", () -> Phone.screen() == 11 && Flight.level == 0);
	}

	@Test
	public void t1_quickFlightClearsThreeLevelsThenAsksForFullGame() {
		Phone.choose(1);
		Phone.waitSub(21);
		Phone.command(104);
		Phone.waitSub(11);
		startQuickFlight();
		// Each fly returns once the level's result is up, and DOWN closes it; after the third
		// level the game goes to sub-screen 22 instead of a fourth.
		for (int level = 0; level < 3; level++) {
			// Waiting for the result to close means level is read only after the previous result
			// has been dismissed.
			Phone.waitFor("level " + level, () -> Phone.screen() == 11 && !Flight.resultShown);
			assertEquals(level, Flight.level);
			Phone.fly();
			assertFalse(Flight.crashed);
			Phone.key(Phone.DOWN);
		}
		Phone.waitSub(22);
	}

	@Test
	public void t2_crashStartsTheLevelsOver() {
		// Opens sub-screen 11 directly, because t1 ends on 22.
		DCWind.showSubScreen(11, true);
		Phone.waitSub(11);
		startQuickFlight();
		Phone.key(Phone.FIRE);
		Phone.waitFor("crash", () -> Flight.resultShown);
		assertTrue(Flight.crashed);
		// After a crash the level reads -1, and the next FIRE starts again from level 0.
		assertEquals(-1, Flight.level);
		Phone.key(Phone.FIRE);
		Phone.waitFor("level 1 again", () -> Phone.screen() == 11 && Flight.level == 0 && !Flight.resultShown);
	}

	@Test
	public void t3_pauseResumesWhereTheFlightStood() {
		// Starts on t2's fresh flight and lets it run until distance passes 20000, so a pause has
		// something to preserve.
		Phone.key(Phone.FIRE);
		Phone.waitFor("some flight", () -> Phone.getInt(Flight.class, "distance") > 20000);
		Phone.command(8);
		Phone.waitSub(19);
		// The distance read on the pause sub-screen must match the one after resuming, so a pause
		// stops the flight's progress.
		int distance = Phone.getInt(Flight.class, "distance");
		Phone.key(Phone.FIRE);
		Phone.waitFor("flight again", () -> Phone.screen() == 11);
		assertEquals(distance, Phone.getInt(Flight.class, "distance"));
	}

	@Test
	public void t4_hidingTheGameQueuesThePauseMenuThenLeavingEndsTheDemo() {
		Phone.ready();
		// Showing a Form hides the canvas, which must set inputLocked; bringing the canvas back
		// then opens pause sub-screen 19.
		Display.getDisplay(Engine.instance()).setCurrent(new Form("call"));
		Phone.waitFor("input locked", () -> (Boolean) Phone.get(DCWind.class, "inputLocked"));
		Display.getDisplay(Engine.instance()).setCurrent(Engine.canvas);
		Phone.waitSub(19);
		Phone.command(6);
		Phone.waitSub(22);
		Phone.command(106);
		Phone.waitFor("full game", () -> Phone.screen() == 9);
		Phone.command(7);
		Phone.waitSub(22);
	}

	@Test
	public void t5_trainingAsksThenFliesThreeLessonsAndRepeatsACrashedOne() {
		DCWind.showSubScreen(26, true);
		Phone.waitSub(26);
		Phone.command(2);
		Phone.waitFor("lesson 1", () -> Phone.screen() == 12 && Flight.level == 0);
		// Crashes lesson 0 on purpose, and the loop below expects lesson 0 again.
		Phone.key(Phone.FIRE);
		Phone.waitFor("crash", () -> Flight.resultShown);
		Phone.key(Phone.FIRE);
		for (int lesson = 0; lesson < 3; lesson++) {
			Phone.waitFor("lesson " + lesson, () -> Phone.screen() == 12 && !Flight.resultShown);
			assertEquals(lesson, Flight.level);
			Phone.fly();
			Phone.key(Phone.FIRE);
		}
		Phone.waitSub(11);
		// After the third lesson the game is back on sub-screen 11, and sub-screen 2's first text
		// is now Platform.text(3).
		assertEquals(Platform.text(3), ((String[]) Phone.get(DCWind.subScreens[2], "texts"))[0]);
	}
}
