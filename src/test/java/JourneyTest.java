/*
 * The tests follow the journey map, screen 4, through its stage flights, a crash, the pause menu
 * and a reset, checking the stage stored in record "h" and the value in record "c". They run in
 * name order on one MIDlet, so each test starts from the state the previous one left. The last
 * test writes its own "h" record and restarts the MIDlet so the game loads it at start.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The journey: the map and its stage flights, pause, reset, and a saved journey to its end. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JourneyTest {
	@BeforeClass
	public static void start() {
		Phone.startToMenu();
	}

	/**
	 * The first int of record "h" is the stage, followed by the pause count, as t5 writes it.
	 */
	private static int savedStage() throws IOException {
		return (new DataInputStream(new ByteArrayInputStream(Platform.loadRecord("h"))).readInt());
	}

	private static void map(int stage) {
		Phone.waitFor("map at stage " + stage, () -> Phone.screen() == 4 && JourneyMap.stage == stage);
	}

	/** From the map at this stage: flies it without a crash and is back on the map at the next. */
	private static void clearStage(int stage) {
		map(stage);
		// FIRE on the map starts the stage's flight on screen 5; after fly, a second FIRE closes
		// the result.
		Phone.key(Phone.FIRE);
		Phone.waitFor("stage flight", () -> Phone.screen() == 5);
		Phone.fly();
		assertFalse(Flight.crashed);
		Phone.key(Phone.FIRE);
		map(stage + 1);
	}

	@Test
	public void t1_clearedStageMovesTheMarkerSavesAndScores() throws IOException {
		DCWind.showScreen(4, true);
		clearStage(0);
		assertTrue(Flight.stagesCleared[0]);
		assertEquals(1, savedStage());
		// One cleared stage leaves 100 as the first int of record "c".
		assertEquals(100, new DataInputStream(new ByteArrayInputStream(Platform.loadRecord("c"))).readInt());
	}

	@Test
	public void t2_crashedStageKeepsTheMarker() {
		Phone.key(Phone.FIRE);
		Phone.waitFor("stage flight", () -> Phone.screen() == 5);
		// A second FIRE, with no steering, crashes the flight started by the first.
		Phone.key(Phone.FIRE);
		Phone.waitFor("crash", () -> Flight.resultShown);
		Phone.key(Phone.FIRE);
		map(1);
		assertFalse(Flight.stagesCleared[1]);
	}

	@Test
	public void t3_mapPauseMenuSavesAndReturnsToMainMenu() throws IOException {
		// DOWN on the map is pressed before the pause command, and the stage saved after leaving
		// through it is still 1.
		Phone.key(Phone.DOWN);
		Phone.command(8);
		Phone.waitSub(4);
		Phone.command(13);
		Phone.waitSub(2);
		assertEquals(1, savedStage());
	}

	@Test
	public void t4_resetClearsTheJourney() throws IOException {
		DCWind.showSubScreen(12, true);
		Phone.waitSub(12);
		// Command 2 on sub-screen 12 resets the stage to 0 and clears every stagesCleared entry,
		// checked here at index 0.
		Phone.command(2);
		Phone.waitSub(11);
		assertEquals(0, savedStage());
		assertFalse(Flight.stagesCleared[0]);
	}

	@Test
	public void t5_laterStartLoadsTheJourneyWhoseEndStartsOver() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Record layout: stage 9, then 3 pauses, then ten zero bytes.
		out.writeInt(9);
		out.writeInt(3);
		out.write(new byte[10]);
		Platform.saveRecord("h", bytes.toByteArray());
		DCWind.showSubScreen(2, true);
		Phone.waitSub(2);
		Phone.command(6);
		Phone.waitSub(3);
		// Ending the MIDlet through the quit dialog lets restart relaunch it, so the record is
		// read at start.
		Phone.command(2);
		Phone.restart();
		Phone.waitSub(1);
		assertEquals(9, JourneyMap.stage);
		assertEquals(3, JourneyMap.pauses);
		DCWind.showScreen(4, true);
		clearStage(9);
		// From stage 10, FIRE brings the map back to stage 0, where the journey starts over.
		Phone.key(Phone.FIRE);
		map(0);
	}
}
