/*
 * The tests open each screen reachable from the main menu and return to it, so their order matters
 * only for the records they write. Settings live in record "s", with sound as the first int and
 * language as the second. Web requests are observed through the emulator's Message listeners, and
 * the score table is filled through DCWind.addScore and read back from a freshly built table.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;

/** The main menu's screens; each test starts and ends in the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	@BeforeClass
	public static void start() {
		Phone.startToMenu();
	}

	private static DataInputStream settings() {
		return (new DataInputStream(new ByteArrayInputStream(Platform.loadRecord("s"))));
	}

	@Test
	public void t1_optionsSoundIsStoredAndSaved() throws IOException {
		// Sound starts at 0 because startToMenu answered the sound question with command 7; FIRE
		// toggles it on the game's thread, hence the wait.
		Phone.choose(3);
		Phone.waitSub(6);
		assertEquals(0, Platform.sound());
		Phone.key(Phone.FIRE);
		Phone.waitFor("sound on", () -> Platform.sound() == 1);
		Phone.command(5);
		Phone.waitSub(2);
		assertEquals(1, settings().readInt());
	}

	@Test
	public void t2_optionsLanguageRebuildsTheMenusAndIsSaved() throws IOException {
		Phone.choose(3);
		Phone.waitSub(6);
		// Item 7 opens the language list, and choosing item 1 sets language 1 and returns to
		// sub-screen 6.
		Phone.choose(7);
		Phone.waitSub(7);
		Phone.choose(1);
		Phone.waitSub(6);
		assertEquals(1, Platform.language());
		// Command 5's label changes, which shows the commands were rebuilt for the new language.
		assertEquals("Zurück", Phone.shown(5).getLabel());
		DataInputStream saved = settings();
		saved.readInt();
		assertEquals(1, saved.readInt());
		Phone.command(5);
		Phone.waitSub(2);
	}

	@Test
	public void t3_helpShowsItsTopicsAndAboutGoesBack() {
		Phone.choose(4);
		Phone.waitSub(9);
		// Topics 0 to 2 open sub-screens 13 to 15, each closed with command 5.
		for (int topic = 0; topic < 3; topic++) {
			Phone.choose(topic);
			Phone.waitSub(13 + topic);
			Phone.command(5);
			Phone.waitSub(9);
		}
		Phone.command(5);
		Phone.waitSub(2);
		Phone.choose(7);
		Phone.waitSub(16);
		Phone.command(5);
		Phone.waitSub(2);
	}

	@Test
	public void t4_storyRevealsItsLinesAKeyShowsAllTheNextLeaves() {
		Phone.choose(6);
		Phone.waitFor("story", () -> Phone.screen() == 6);
		// Story's p grows by elapsed time and counts 2500 per line, so all is the point where
		// every line shows; with 4 lines, all is 10000.
		int all = ((String[]) Phone.get(Story.class, "lines")).length * 2500;
		assertTrue(all > 2500 && Phone.getInt(Story.class, "p") < all);
		// The first FIRE sets p to all at once, and the second leaves because p has reached it.
		Phone.key(Phone.FIRE);
		Phone.waitFor("all lines", () -> Phone.getInt(Story.class, "p") >= all);
		Phone.key(Phone.FIRE);
		Phone.waitSub(2);
	}

	@Test
	public void t5_webLinksAskAndYesHandsTheAddressToThePlatform() {
		Vector requests = new Vector();
		// Each text the emulator reports is recorded, so a platform request shows up as one entry.
		Message.addListener((level, title, text, thrown) -> requests.addElement(text));
		Phone.choose(5);
		Phone.waitFor("more games", () -> Phone.screen() == 8);
		Phone.command(2);
		Phone.waitSub(2);
		Phone.waitFor("the request", () -> requests.size() == 1);
		assertTrue(((String) requests.elementAt(0)).endsWith("http://localhost/games"));
		// Choosing item 0 and returning with command 7 must add no second request, as the final
		// size check confirms.
		Phone.choose(0);
		Phone.waitFor("full game", () -> Phone.screen() == 9);
		Phone.command(7);
		Phone.waitSub(2);
		assertEquals(1, requests.size());
	}

	@Test
	public void t6_scoreTableKeepsTheBestFiveInOrder() {
		for (int page : new int[] { 2500, 7500, 250, 5000, 1250, 12500 }) {
			// Six pages go in but only five are kept: 250, the lowest, is dropped, and each kept
			// value is its page divided by 25, so 12500 gives 500.
			DCWind.addScore(page);
		}
		DCWind.showScreen(7, false);
		Phone.waitFor("score table", () -> Phone.screen() == 7);
		Phone.command(5);
		Phone.waitSub(2);
		// a table made anew, as after a language change, reads the saved one
		assertArrayEquals(new int[] { 500, 300, 200, 100, 50 }, (int[]) Phone.get(Platform.newScoreTable(), "scores"));
	}
}
