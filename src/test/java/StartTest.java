/*
 * The tests start the MIDlet, answer the first-start questions, quit it and start it again, all in
 * this JVM. The records persist between runs, so the later start finds the saved settings. The
 * tests run in name order because each one depends on the run left by the previous test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Start, first and later: one MIDlet run after another in this JVM, with its records kept. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
	@Test
	public void t1_firstStartAsksLanguageAndSoundThenShowsSplashAndMenu() {
		Phone.start();
		Phone.waitSub(0);
		assertEquals("Select", Phone.shown(0).getLabel());
		// DOWN moves the language list to its second entry, and command 0's label changes to that
		// language's word at once.
		Phone.key(Phone.DOWN);
		Phone.waitFor("German select word", () -> Phone.shown(0) != null && "Auswahl".equals(Phone.shown(0).getLabel()));
		Phone.key(Phone.FIRE);
		Phone.waitSub(1);
		assertEquals("Ja", Phone.shown(2).getLabel());
		// Answering yes on sub-screen 1 sets sound to 3.
		Phone.command(2);
		Phone.waitFor("splash", () -> Phone.screen() == 2);
		// no key: the splash times out
		Phone.waitSub(2);
		assertEquals(3, Platform.sound());
		assertEquals(1, Platform.language());
		assertNotNull(Platform.loadRecord("s"));
	}

	@Test
	public void t2_quitAsksAndNoReturnsYesEnds() {
		Phone.command(6);
		Phone.waitSub(3);
		// Command 7 declines the quit and returns to the menu; command 2 accepts it and sets
		// Engine.quit.
		Phone.command(7);
		Phone.waitSub(2);
		Phone.command(6);
		Phone.waitSub(3);
		Phone.command(2);
		Phone.waitFor("the end", () -> Engine.instance().quit);
	}

	@Test
	public void t3_laterStartSkipsLanguageList() {
		// This start finds the settings record and goes straight to the sound question, still in
		// language 1.
		Phone.restart();
		Phone.waitSub(1);
		assertEquals(1, Platform.language());
		assertEquals("Ja", Phone.shown(2).getLabel());
	}
}
