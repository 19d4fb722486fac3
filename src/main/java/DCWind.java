/*
 * Runs the game's screen state machine. showScreen and showSubScreen only queue a screen and a
 * sub-screen, and tick later applies them through applyPendingScreen and activateNext, which run
 * loaders, reset the clock and choose music. Keys, ticks and drawing are dispatched on
 * currentScreen either to the journey map, flight, story, score table and link screens, or, on
 * screen 1, to the Menu in subScreens[activeSubScreen], whose result codes handleAction turns into
 * further screen changes. Pausing, resuming and the slot-10 overlay are coordinated through shared
 * static flags, and the sound, language and tutorial settings persist in the record "s".
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DCWind extends Engine {
	/**
	 * Screen id queued by showScreen and consumed by applyPendingScreen on a later tick; -1 once
	 * it has been applied.
	 */
	private static int pendingScreen;
	/**
	 * Screen id that keyEvent, tick and draw dispatch on. It is 0 while a full load is due,
	 * because showScreen(..., true) sets it so.
	 */
	private static int currentScreen;
	/**
	 * Screen that action 107 resumes and action 108 restarts; it is recorded when screen 4, 5, 11
	 * or 12 is paused.
	 */
	private static int pausedScreen = 0;
	/**
	 * Time accumulated by tick. Work runs only once the total reaches 30, and then the total is
	 * cleared.
	 */
	private static int idleTicks;
	/**
	 * Action code, 100 or 101, that queued screen 13. It decides which language menu applyLanguage
	 * reads and which sub-screen follows the reload.
	 */
	private static int menuChoice;
	public static Menu subScreens[];
	/**
	 * Indexed like subScreens: the sub-screen that command 5 returns to. Slot 23 instead holds the
	 * sub-screen to return to when screen 9 closes.
	 */
	public static int backTargets[];
	/**
	 * -1 when no sub-screen is queued.
	 */
	private static int nextSubScreen;
	private static int activeSubScreen;
	public static boolean revealDone;
	/**
	 * [0] is drawn on screen 2 and dropped on screen 3; [1] is drawn on screen 3 only while it is
	 * non-null.
	 */
	private static Image images[];
	/**
	 * On a full load of screen 1, true selects a buildScreens(true) rebuild instead of newGame. It
	 * is cleared after a successful rebuild.
	 */
	private static boolean needsInit;
	/**
	 * Set by stateChanged(0) and cleared by stateChanged(1). While set, keys and ticks are ignored
	 * and reportProgress tells loaders to stop.
	 */
	private static boolean inputLocked;
	private static boolean introShown = false;
	private static ScoreTable scoreTable;
	/**
	 * Milliseconds spent on screen 2 or 3. A key press sets it to 3000 so that the next tick moves
	 * on.
	 */
	private static int timer = 0;
	/**
	 * Row of languages whose label is currently shown on command 0 of sub-screen 0.
	 */
	private static int lastIndex;
	private static boolean relabelPending = false;
	/**
	 * Rows from Platform.languages(): column 0 labels the menu items, and column 1 becomes the
	 * command 0 label while sub-screen 0 is shown.
	 */
	private static String languages[][];
	/**
	 * Track now playing, or -1 for none; playMusic compares against it so that an unchanged track
	 * is not restarted.
	 */
	private static int currentMusic = -1;
	/**
	 * One-shot suppression: when false, the next playMusic call changes nothing and sets the flag
	 * back to true.
	 */
	private static boolean musicChangeAllowed = true;
	/**
	 * [0] is the progress percent drawn by paintProgress, and on screens 2 and 3 it also serves as
	 * a done-once marker (50). [1] nonzero makes start-up open sub-screen 1 instead of the
	 * language list. [2] is set when the sound option changes.
	 */
	private static int counters[] = new int[3];
	/**
	 * While true, slot 10 is drawn over the screen, takes the keys first, and freezes most screen
	 * logic in tick.
	 */
	private static boolean overlayActive;
	/**
	 * Remembers, across a pause, that the overlay was open, so that resuming reopens it.
	 */
	private static boolean resumeOverlay;
	/**
	 * Set by action 107. It makes applyPendingScreen keep the paused game's state instead of
	 * restarting it.
	 */
	private static boolean resuming;
	/**
	 * Set only through setOverlayLine; screen 11 keeps ticking under the overlay only while it is
	 * true.
	 */
	private static boolean overlayCloseable = false;
	private static boolean hintShown;
	private static boolean tutorialDone;
	/**
	 * Keys are dropped while this is positive. activateNext and stateChanged(0) set it to 2, and
	 * each working tick lowers it by one.
	 */
	private static int lockCount;

	/**
	 * Submits a one-value score entry scaled down by 25. For example, 2500 points are stored as
	 * 100.
	 */
	public static void addScore(int points) {
		scoreTable.insert(-1, new int[] { points / 25 }, null);
	}

	/**
	 * Keys go to the overlay first and then to the handler of currentScreen. Because lockCount is
	 * lowered only by working ticks, input is ignored for the first ticks after a sub-screen
	 * switch or a pause.
	 */
	public final void keyEvent(int key, int type) {
		if (lockCount > 0) {
			return;
		} else if (inputLocked) {
			return;
		}
		// The keypad mapping is used only for the 5-key test that closes the overlay.
		int keypad = Platform.keypadKey(key);
		if (overlayActive) {
			// The overlay in slot 10 takes keys only once Menu.elapsed has reached 256. It is zeroed when
			// the overlay opens and on each sub-screen activation.
			if (Menu.elapsed >= 256) {
				subScreens[10].keyEvent(key, type);
				// A type 0 event on keypad 5, or a type 3 event with key 1, closes the overlay.
				if ((type == 0 && keypad == Canvas.KEY_NUM5) || (type == 3 && key == 1)) {
					overlayActive = false;
				}
				if (type == 0 && (JourneyMap.anyKeyCloses || Flight.resultShown)) {
					overlayActive = false;
				}
				// Clears any choice or held keys that the game screens recorded while the overlay
				// had the keys.
				JourneyMap.forgetChoice();
				Flight.releaseKeys();
			}
			// The key is consumed while the overlay stays open. If this key closed it, the same
			// key continues to the screen below.
			if (overlayActive) {
				return;
			}
		}
		if (currentScreen == 7) {
			scoreTable.keyEvent(key, type);
		} else if (currentScreen == 6) {
			Story.keyEvent(key, type);
		} else if (currentScreen == 8) {
			MoreGamesLink.keyEvent(key, type);
		} else if (currentScreen == 9) {
			FullGameLink.keyEvent(key, type);
		} else if (currentScreen == 5 || currentScreen == 11 || currentScreen == 12) {
			Flight.keyEvent(key, type);
		} else if (currentScreen == 2 || currentScreen == 3) {
			// A type 0 or type 3 key on the intro screens skips the rest of the 3000 wait.
			if (type == 0 || type == 3) {
				timer = 3000;
			}
		} else if (currentScreen == 4) {
			JourneyMap.keyEvent(key, type);
		} else if (currentScreen == 1) {
			subScreens[activeSubScreen].keyEvent(key, type);
			// On the language list, a change of selection schedules handleAction to relabel
			// command 0.
			if (activeSubScreen == 0) {
				if (lastIndex != subScreens[activeSubScreen].selected) {
					relabelPending = true;
				}
			}
		} else if (currentScreen == 10) {
		}
	}

	/**
	 * Clears journey progress and saves it, clears every cleared-stage flag, then saves the
	 * settings record.
	 */
	private static void resetGame() {
		JourneyMap.reset();
		JourneyMap.save();
		for (int i = 0; i < Flight.stagesCleared.length; i++) {
			Flight.stagesCleared[i] = false;
		}
		saveSettings();
	}

	/**
	 * State 2 loads settings and queues screen 1 with sub-screen 0 (the language list) or
	 * sub-screen 1. State 0 locks input and, for game screens, switches to a pause menu. State 1
	 * unlocks input.
	 */
	public final void stateChanged(int state) {
		if (state == 2) {
			loadSettings();
			// counters[1] is also set to 1 by loadSettings when there is more than one language. Here
			// it is forced to 1 so that sub-screen 1 opens instead of 0.
			if (counters[1] == 0 && Platform.property(7) != null && Platform.languages().length > 1) {
				counters[1] = 1;
			}
			if (counters[1] == 0) {
				showScreen(1, true);
				showSubScreen(0, true);
			} else {
				showScreen(1, true);
				showSubScreen(1, true);
			}
			return;
		}
		if (state == 0) {
			// Resetting currentMusic makes the next playMusic() call replay even an unchanged id after
			// resuming.
			lockCount = 2;
			currentMusic = -1;
			inputLocked = true;
			resumeOverlay = false;
			if (overlayActive) {
				overlayActive = false;
				resumeOverlay = true;
			}
			// Pausing on these screens, or on sub-screens 0 and 1, only locks input and does not
			// open a pause menu.
			if (currentScreen == 7 || currentScreen == 6 || currentScreen == 8 || currentScreen == 9 || currentScreen == 2 || currentScreen == 3 || currentScreen == 0 || currentScreen == 13) {
				return;
			} else if (currentScreen == 1) {
				if (activeSubScreen == 0) {
					return;
				}
				if (activeSubScreen == 1) {
					return;
				}
			}
			// This makes the playMusic() call reached through activation of the pause sub-screen be
			// skipped once, so music is not switched while pausing.
			musicChangeAllowed = false;
			// A non-immediate showScreen keeps the game state loaded. currentScreen still holds
			// the paused screen below, because the switch is only queued.
			showScreen(1, false);
			if (currentScreen == 4) {
				pausedScreen = 4;
				// The journey map pauses into sub-screen 4 and the flight screens pause into 19.
				// The map also records the stage it was paused on.
				showSubScreen(4, true);
				JourneyMap.paused = true;
				JourneyMap.pausedStage = JourneyMap.stage;
			} else if (currentScreen == 5) {
				pausedScreen = 5;
				showSubScreen(19, true);
				// JourneyMap.pauses is raised only the first time Flight.pauseCounted is set.
				if (!Flight.pauseCounted) {
					Flight.pauseCounted = true;
					JourneyMap.pauses++;
				}
			} else if (currentScreen == 11) {
				pausedScreen = 11;
				showSubScreen(19, true);
				return;
			} else if (currentScreen == 12) {
				pausedScreen = 12;
				showSubScreen(19, true);
				return;
			} else if (currentScreen == 1) {
				// A menu that was already open is reopened with its selection moved back to the
				// first item.
				showSubScreen(activeSubScreen, true);
				return;
			} else {
				// Screens not handled above fall back to the main menu, sub-screen 2.
				showSubScreen(2, true);
			}
		} else if (state == 1) {
			inputLocked = false;
		}
	}

	/**
	 * Returns a one-row, one-cell table that holds text 6.
	 */
	public final String[][] a_3() {
		return (new String[][] { { Platform.text(6) } });
	}

	/**
	 * Decimal string of count, for example 7 gives "7".
	 */
	public final String a_4(int count) {
		return ("" + count);
	}

	/**
	 * Starts track id, or stops sound when id is -1, but only when id differs from currentMusic. A
	 * suppressed call still re-arms musicChangeAllowed for the next call.
	 */
	public static final void playMusic(int id) {
		if (musicChangeAllowed) {
			if (id != currentMusic) {
				if (id == -1) {
					Platform.stopSound();
				} else {
					Platform.playSound(id, -1);
				}
				currentMusic = id;
			}
		}
		musicChangeAllowed = true;
	}

	/**
	 * Chooses music from the screen. Sub-screens 4, 19 and 6 and map stage 10 are silent,
	 * sub-screens 0 and 1 leave the music as it is, other menus play 65536, the map plays 65537
	 * and flight plays 65538.
	 */
	public static void pickMusic() {
		if (currentScreen == 1) {
			if (activeSubScreen == 6 || activeSubScreen == 4 || activeSubScreen == 19) {
				playMusic(-1);
				return;
			} else if (activeSubScreen == 1 || activeSubScreen == 0) {
			} else {
				playMusic(65536);
			}
		} else if (currentScreen == 4) {
			if (JourneyMap.stage == 10) {
				playMusic(-1);
				return;
			} else {
				playMusic(65537);
			}
		} else if (currentScreen == 5 || currentScreen == 11 || currentScreen == 12) {
			playMusic(65538);
		}
	}

	/**
	 * Work runs in chunks of at least 30. Menus and timed screens get the whole chunk (origTime),
	 * while the map and flight get it capped at 125 (dt2). For example, 200 accumulated gives
	 * origTime 200 and dt2 125.
	 */
	public final void tick(int dt) {
		if (inputLocked) {
			return;
		}
		idleTicks += dt;
		if (idleTicks < 30) {
			return;
		}
		int origTime = idleTicks;
		int dt2 = Math.min(idleTicks, 125);
		idleTicks = 0;
		// applyPendingScreen can reach playMusic(), which re-arms the flag. Restoring it keeps a
		// suppression set by pausing for the following activateNext.
		boolean managingMusic = musicChangeAllowed;
		// When a loader stops because input was locked, pendingScreen stays queued and the whole
		// load runs again from its start on a later tick.
		if (!applyPendingScreen()) {
			return;
		}
		musicChangeAllowed = managingMusic;
		lockCount--;
		activateNext();
		// A second pass handles anything queued after the first; with nothing pending it returns
		// true at once.
		if (!applyPendingScreen()) {
			return;
		}
		activateNext();
		// While the overlay is open, only the overlay and the exceptions below advance. Every
		// other screen is frozen.
		if (overlayActive == true) {
			subScreens[10].advance(origTime);
			if (currentScreen == 4) {
				// While the overlay is up on screen 4, that game keeps advancing until JourneyMap.markerTime
				// reaches 2000.
				if (JourneyMap.markerTime < 2000) {
					JourneyMap.markerTime += dt2;
					JourneyMap.marker.advance(dt2);
					return;
				}
			} else if (currentScreen == 11) {
				// Screen 11 advances under the overlay only after setOverlayLine() allowed
				// closing.
				if (overlayCloseable == true) {
					Flight.tick(dt2);
				}
			}
			return;
		} else if (currentScreen == 7) {
			// Result 1 from the score table returns to the main menu.
			if (scoreTable.tick(origTime) == 1) {
				showScreen(1, false);
				showSubScreen(2, false);
			}
		} else if (currentScreen == 6) {
			if (Story.tick(origTime) != 0) {
				showScreen(1, false);
				showSubScreen(2, false);
			}
		} else if (currentScreen == 8) {
			// Results 1 and 2 return to the main menu, and 3 ends the application.
			switch (MoreGamesLink.tick(origTime)) {
			case 1:
			case 2:
				showScreen(1, false);
				showSubScreen(2, false);
				break;
			case 3:
				Engine.instance().quit = true;
				break;
			default:
				break;
			}
		} else if (currentScreen == 9) {
			switch (FullGameLink.tick(origTime)) {
			case 1:
			case 2:
				showScreen(1, false);
				// backTargets[23] holds the return sub-screen for screen 9; it is set to 2 or 22 before
				// opening.
				showSubScreen(backTargets[23], false);
				break;
			case 3:
				Engine.instance().quit = true;
				break;
			default:
				break;
			}
		} else if (currentScreen == 1) {
			handleAction(origTime);
		} else if (currentScreen == 4) {
			// Map results: 1 pauses into sub-screen 4, 2 flies the chosen stage with its wind
			// through a full load of screen 5, and 3 fully reloads the map.
			switch (JourneyMap.tick(dt2)) {
			case 1:
				pausedScreen = 4;
				showScreen(1, false);
				showSubScreen(4, true);
				break;
			case 2:
				Flight.setStage(JourneyMap.stageToFly());
				Flight.setWind(JourneyMap.wind());
				showScreen(5, true);
				break;
			case 3:
				showScreen(4, true);
				break;
			}
		} else if (currentScreen == 5) {
			// Flight result 1 pauses. Result 2 moves the map to the next stage and reloads it;
			// without a crash, and when property 3 is set, it also adds 2500 points (stored as
			// 100).
			switch (Flight.tick(dt2)) {
			case 1:
				pausedScreen = 5;
				showScreen(1, false);
				showSubScreen(19, true);
				break;
			case 2:
				JourneyMap.moveTo(Flight.nextStage());
				showScreen(4, true);
				if (Flight.crashed == false) {
					if (Platform.property(3) != null) {
						addScore(2500);
						return;
					}
				}
				break;
			}
		} else if (currentScreen == 2) {
			// The first tick with counters[0] under 50 only marks the hint as shown and sets
			// counters[0] to 50. Later ticks go to screen 3 once 3000 has passed.
			timer += (dt2);
			if (counters[0] < 50) {
				if (!hintShown) {
					hintShown = true;
					counters[0] = 50;
					return;
				}
			} else if (counters[0] >= 50) {
				if (timer >= 3000) {
					showScreen(3, false);
					return;
				}
			}
		} else if (currentScreen == 3) {
			// The first pass drops images[0], saves the settings and sets the marker. After that,
			// the main menu opens once 3000 has passed or when there is no image[1].
			timer += (dt2);
			if (counters[0] < 50) {
				if (!introShown) {
					introShown = true;
					images[0] = null;
					saveSettings();
					counters[0] = 50;
					Platform.clearCommands();
					return;
				}
			} else if (counters[0] >= 50) {
				if ((timer >= 3000) || images[1] == null) {
					images[1] = null;
					showScreen(1, false);
					showSubScreen(2, true);
				}
			}
		} else if (currentScreen == 0) {
		} else if (currentScreen == 10) {
		} else if (currentScreen == 11) {
			// Result 3 opens sub-screen 22 through screen 1, and result 4 fully reloads screen 11,
			// which calls Flight.nextLevel on the way.
			switch (Flight.tick(dt2)) {
			case 1:
				pausedScreen = 11;
				showScreen(1, false);
				showSubScreen(19, true);
				break;
			case 3:
				showScreen(1, needsInit);
				showSubScreen(22, true);
				break;
			case 4:
				showScreen(11, true);
				break;
			}
		} else if (currentScreen == 12) {
			// Result 3 returns to sub-screen 11, and result 4 fully reloads screen 12, which calls
			// Flight.nextLesson first.
			switch (Flight.tick(dt2)) {
			case 1:
				pausedScreen = 12;
				showScreen(1, false);
				showSubScreen(19, true);
				break;
			case 3:
				showScreen(1, false);
				showSubScreen(11, true);
				break;
			case 4:
				showScreen(12, true);
				break;
			}
		} else if (currentScreen == 13) {
			// Screen 13 only runs applyLanguage through applyPendingScreen. After that, menuChoice
			// picks sub-screen 1 for 100 and sub-screen 6 otherwise.
			if (menuChoice == 100) {
				showScreen(1, false);
				showSubScreen(1, true);
				return;
			}
			showScreen(1, false);
			showSubScreen(6, true);
		}
	}

	/**
	 * Queues a screen. An immediate switch forces a full load: it sets currentScreen to 0 so that
	 * applyPendingScreen runs the loaders and draw shows the progress bar, clears the progress,
	 * stops music and advances the level or lesson. A non-immediate switch keeps loaded state and
	 * runs only the per-entry steps.
	 */
	public static final void showScreen(int screenIndex, boolean immediate) {
		if (immediate == true) {
			currentScreen = 0;
			counters[0] = 0;
			playMusic(-1);
			if (screenIndex == 12) {
				Flight.nextLesson();
			} else if (screenIndex == 11) {
				Flight.nextLevel();
			}
		}
		Platform.clearCommands();
		pendingScreen = screenIndex;
		return;
	}

	/**
	 * Schedules a sub-screen index of subScreens, activated by activateNext on the next tick; -1 cancels.
	 * The index must be in 0..27 with its slot built before activation.
	 */
	public static final void showSubScreen(int screenIndex, boolean immediate) {
		nextSubScreen = screenIndex;
		if (nextSubScreen != -1) {
			// Only an immediate switch moves the target menu's selection to its first item.
			if (immediate == true) {
				if (subScreens != null) {
					if (subScreens[nextSubScreen] != null) {
						subScreens[nextSubScreen].selectFirst();
					}
				}
			}
		}
		return;
	}

	/**
	 * Installs the queued sub-screen. It resets the menu, shows its commands, zeroes Menu.elapsed
	 * for the overlay key delay, sets lockCount so the next keys are dropped, and picks music.
	 */
	private final static void activateNext() {
		if (nextSubScreen != -1) {
			lockCount = 2;
			activeSubScreen = nextSubScreen;
			subScreens[activeSubScreen].reset();
			subScreens[activeSubScreen].showCommands();
			Menu.elapsed = 0;
			nextSubScreen = -1;
			pickMusic();
		}
	}

	/**
	 * Most loaders run only when the current screen is 0, which only showScreen(..., true) sets.
	 */
	private final static boolean applyPendingScreen() {
		switch (pendingScreen) {
		case -1:
			// Nothing is queued.
			return true;
		case 0:
			break;
		// Screen 3 restarts its own timer and progress marker.
		case 3:
			counters[0] = 0;
			timer = 0;
			Engine.instance().resetClock();
			Platform.clearCommands();
			break;
		case 1:
			if (currentScreen == 0) {
				if (needsInit == false) {
					// On failure, both currentScreen (0) and pendingScreen stay as they are, so
					// the next tick runs the load again.
					if (newGame() == false) {
						return false;
					}
				} else {
					Flight.dropCourse();
					if (buildScreens(true) == false) {
						return false;
					}
					refreshSoundItems();
					needsInit = false;
				}
				Engine.instance().resetClock();
			}
			break;
		// Screen 2 also performs the full newGame load when it is loaded from scratch, then
		// restarts its timer.
		case 2:
			if (currentScreen == 0) {
				if (newGame() == false) {
					return false;
				}
			}
			counters[0] = 0;
			timer = 0;
			Engine.instance().resetClock();
			break;
		case 13:
			if (currentScreen == 0) {
				if (applyLanguage() == false) {
					return false;
				}
				Engine.instance().resetClock();
			}
			break;
		// A full load lays out the map before entering it; a resume enters again before resuming.
		case 4:
			if (currentScreen == 0) {
				if (JourneyMap.layout() == false) {
					return false;
				}
				JourneyMap.enter();
			}
			// A resume queued by action 107 sets resuming.
			if (resuming == true) {
				JourneyMap.enter();
			}
			JourneyMap.resume();
			JourneyMap.forgetChoice();
			Engine.instance().resetClock();
			break;
		case 5:
			// Screens 5, 11 and 12 build Flight in modes 0, 2 and 3 and fit it to the display.
			if (currentScreen == 0) {
				if (Flight.build(0) == false) {
					return false;
				}
				Flight.fit(Platform.width(), Platform.height(), 0);
			}
			// On resume the reset is skipped only while Flight.screen still matches this screen; screen 12
			// is always reset.
			if (resuming == false || Flight.screen != 5) {
				Flight.restart();
			}
			Flight.showIntro();
			Flight.releaseKeys();
			Engine.instance().resetClock();
			break;
		case 11:
			if (currentScreen == 0) {
				if (Flight.build(2) == false) {
					return false;
				}
				Flight.fit(Platform.width(), Platform.height(), 2);
			}
			if (resuming == false || Flight.screen != 6) {
				Flight.restart();
			}
			Flight.showIntro();
			Flight.releaseKeys();
			Engine.instance().resetClock();
			break;
		case 12:
			if (currentScreen == 0) {
				if (Flight.build(3) == false) {
					return false;
				}
				Flight.fit(Platform.width(), Platform.height(), 3);
			}
			Flight.restart();
			Flight.showIntro();
			Flight.releaseKeys();
			Engine.instance().resetClock();
			break;
		// Screens 6 to 9 stop the music before they open.
		case 6:
			playMusic(-1);
			Story.open(Platform.text(68));
			break;
		case 7:
			playMusic(-1);
			scoreTable.show(0);
			break;
		case 8:
			playMusic(-1);
			break;
		case 9:
			playMusic(-1);
			break;
		default:
			break;
		}
		// resuming and resumeOverlay are cleared only when a game screen is entered. The overlay
		// comes back with only command 1 shown.
		if (pendingScreen == 4 || pendingScreen == 5 || pendingScreen == 11 || pendingScreen == 12) {
			if (resuming == true && resumeOverlay == true) {
				overlayActive = true;
				Platform.clearCommands();
				Platform.showCommand(1, 0);
			}
			resuming = false;
			resumeOverlay = false;
		}
		currentScreen = pendingScreen;
		// Music is not picked when a pause sub-screen is queued; activateNext picks it and
		// silences it.
		if (nextSubScreen == 4 || nextSubScreen == 19) {
		} else {
			pickMusic();
		}
		pendingScreen = -1;
		return true;
	}

	// Reports loading progress; returns true while input is locked and loading has to pause
	public static final boolean reportProgress(int resid) {
		// The value becomes the bar percent drawn by paintProgress.
		counters[0] = resid;
		Platform.repaintNow();
		return inputLocked;
	}

	/**
	 * Advances the active menu by time and acts on its result. res[0] == 1 carries an item's
	 * action code in res[1], and res[0] == 0 carries a command id in res[1].
	 */
	private final static void handleAction(int time) {
		if (activeSubScreen == 0) {
			if (relabelPending == true) {
				// Shows column 1 of the selected language row on command 0.
				lastIndex = subScreens[activeSubScreen].selected;
				String label = languages[lastIndex][1];
				Platform.relabelCommand(0, label);
				relabelPending = false;
			}
		}
		int res[] = subScreens[activeSubScreen].advance(time);
		if (res != null) {
			if (res[0] == 1) {
				int action = res[1];
				// Codes 1..27 are sub-screen indexes within the 28 slots of subScreens; codes of 100 and
				// up are actions.
				if (action > 0 && action < 28) {
					showSubScreen(action, true);
				}
				if (action == 103) {
					showScreen(7, false);
				}
				if (action == 104) {
					showScreen(8, false);
				}
				if (action == 113) {
					backTargets[23] = 2;
					showScreen(9, false);
				}
				if (action == 105) {
					showScreen(6, false);
				}
				// Code 107 resumes the screen recorded in pausedScreen when it was paused.
				// resuming makes applyPendingScreen keep its state.
				if (action == 107) {
					if (pausedScreen == 4) {
						showScreen(4, false);
					} else if (pausedScreen == 11) {
						showScreen(11, false);
					} else if (pausedScreen == 12) {
						showScreen(12, false);
					} else {
						showScreen(5, false);
					}
					resuming = true;
				}
				// Code 108 restarts with a full load. Flight.level is set to -1 for screen 11 and lowered
				// by one for screen 12.
				if (action == 108) {
					if (pausedScreen == 11) {
						Flight.level = -1;
						showScreen(11, true);
					} else if (pausedScreen == 12) {
						Flight.level--;
						showScreen(12, true);
					} else {
						showScreen(5, true);
					}
				}
				if (action == 109) {
					showScreen(2, false);
				}
				if (action == 106) {
					Platform.stopSound();
					// Option item 4 holds 0 or 1 (see addOptions), and that value is passed
					// directly to setSound.
					Platform.setSound(subScreens[activeSubScreen].value(4));
					counters[2] = 1;
					refreshSoundItems();
					Platform.playSound(65539, 1);
				}
				// These codes are honoured only with more than one language. The choice is kept for
				// applyLanguage.
				if (Platform.languages().length > 1) {
					// Both codes trigger a full reload through screen 13.
					if (action == 100 || action == 101) {
						menuChoice = action;
						showScreen(13, true);
					}
				}
				if (action == 102) {
					openJourneyInfo();
				}
				if (action == 112) {
					Flight.setWind(0);
					Flight.level = -1;
					showScreen(12, true);
				}
				if (action == 111) {
					Flight.setWind(0);
					Flight.level = -1;
					showScreen(11, true);
				}
			}
			if (res[0] == 0) {
				int screenIndex = res[1];
				// Code 5 goes back to the parent index kept in backTargets. Leaving 4, 19 or 6 saves
				// settings first, since those carry the option item.
				if (screenIndex == 5) {
					// Leaving 4, 19 or 6 saves settings first, because those menus carry the sound
					// option.
					if (activeSubScreen == 4 || activeSubScreen == 19 || activeSubScreen == 6) {
						saveSettings();
					}
					showSubScreen(backTargets[activeSubScreen], false);
				}
				// Command 13 leaves for the main menu; leaving sub-screen 4 saves the journey.
				// Leaving the pause menu of screen 11 first asks for confirmation on sub-screen
				// 27.
				if (screenIndex == 13) {
					if (activeSubScreen == 4) {
						JourneyMap.save();
					}
					if (activeSubScreen == 19 && pausedScreen == 11) {
						showSubScreen(27, true);
					} else {
						showScreen(1, false);
						showSubScreen(2, true);
					}
				}
				switch (activeSubScreen) {
				// Command 2 turns sound on, and any other command turns it off. Either way the
				// settings are saved and the intro screen 2 follows.
				case 1:
					if (screenIndex == 2) {
						// Sound is set to 3 only when it was off, so a nonzero level that is
						// already set is kept.
						if (Platform.sound() == 0) {
							Platform.setSound(3);
						}
					} else {
						Platform.setSound(0);
					}
					refreshSoundItems();
					showScreen(2, false);
					saveSettings();
					break;
				// Command 6 opens sub-screen 3, where command 2 ends the application and command 7
				// returns to the main menu.
				case 2:
					if (screenIndex == 6) {
						showSubScreen(3, true);
					}
					break;
				case 3:
					if (screenIndex == 2) {
						Engine.instance().quit = true;
					} else {
						showSubScreen(2, true);
					}
					break;
				// Sub-screens 21 and 22 are the two dialogs from main menu items 1 and 0.
				case 21:
					if (screenIndex == 104) {
						showSubScreen(11, true);
					}
					break;
				// Command 106 opens screen 9 and makes it return to 22; any other command ends the
				// application.
				case 22:
					if (screenIndex == 106) {
						backTargets[23] = 22;
						showScreen(9, false);
					} else {
						Engine.instance().quit = true;
					}
					break;
				case 24:
					if (screenIndex == 6) {
						Engine.instance().quit = true;
					}
					break;
				// Command 2 also wipes journey progress through resetGame.
				case 12:
					if (screenIndex == 2) {
						showSubScreen(11, true);
						resetGame();
					} else if (screenIndex == 7) {
						showSubScreen(11, true);
					}
					break;
				case 25:
					if (screenIndex == 1) {
						showSubScreen(11, true);
					}
					break;
				// Either command marks the tutorial done, saves it, and points main menu item 0 at
				// sub-screen 11 with text 3. Command 2 then starts screen 12 from level -1.
				case 26:
					if (screenIndex == 2 || screenIndex == 7) {
						tutorialDone = true;
						saveSettings();
						subScreens[2].setItem(0, 0, Platform.text(3), null, 11);
						subScreens[2].layout(Platform.width(), Platform.height());
					}
					if (screenIndex == 2) {
						Flight.setWind(0);
						Flight.level = -1;
						showScreen(12, true);
					} else if (screenIndex == 7) {
						showSubScreen(11, true);
					}
					break;
				// Command 6 from the pause menu reopens the menu screen, loading fully when
				// needsInit is set, and shows sub-screen 22.
				case 19:
					if (screenIndex == 6) {
						showScreen(1, needsInit);
						showSubScreen(22, true);
					}
					break;
				// Command 2 confirms leaving for the main menu; any other command returns to the
				// pause menu 19.
				case 27:
					if (screenIndex == 2) {
						showSubScreen(2, true);
					} else {
						showSubScreen(19, true);
					}
					break;
				default:
					break;
				}
			}
		}
		return;
	}

	/**
	 * Item 4 of sub-screens 6, 4 and 19 shows 0 when Platform.sound() is 0 and 1 otherwise.
	 */
	private final static void refreshSoundItems() {
		subScreens[6].setValue(4, Platform.sound() == 0 ? 0 : 1);
		subScreens[4].setValue(4, Platform.sound() == 0 ? 0 : 1);
		subScreens[19].setValue(4, Platform.sound() == 0 ? 0 : 1);
	}

	/**
	 * The record "s" holds three ints: Platform.sound(), then Platform.language() only when there is more than one language,
	 * then tutorialDone. loadSettings reads them in the same order, so both must change together.
	 */
	public final static void saveSettings() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeInt(Platform.sound());
			if (Platform.languages().length > 1) {
				out.writeInt(Platform.language());
			}
			out.writeInt((tutorialDone == true) ? 1 : 0);
		} catch (Exception ex) {
		}
		Platform.saveRecord("s", bytes.toByteArray());
		return;
	}

	/**
	 * Sound defaults to 3 before reading, so a missing record leaves it at 3. A short record stops
	 * at the failing read and keeps the values read before it.
	 */
	private final static void loadSettings() {
		byte data[] = Platform.loadRecord("s");
		Platform.setSound(3);
		if (data == null) {
			return;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			Platform.setSound(in.readInt());
			if (Platform.languages().length > 1) {
				Platform.setLanguage(in.readInt());
				// Marks a language as already chosen, so start-up skips the language list.
				counters[1] = 1;
			}
			tutorialDone = (in.readInt() == 1);
		} catch (Exception ex) {
		}
		return;
	}

	/**
	 * Draws the current screen, then the overlay over it when it is active.
	 */
	public final void draw(Graphics g1) {
		if (currentScreen == 0 || currentScreen == 13) {
			paintProgress(g1);
		} else if (currentScreen == 3) {
			paintLoading(g1);
		} else if (currentScreen == 2) {
			paintIntro(g1);
		} else if (currentScreen == 1) {
			subScreens[activeSubScreen].paint(g1, 0, 0);
		} else if (currentScreen == 7) {
			scoreTable.paint(g1);
		} else if (currentScreen == 6) {
			Story.paint(g1);
		} else if (currentScreen == 8) {
			MoreGamesLink.paint(g1);
		} else if (currentScreen == 9) {
			FullGameLink.paint(g1);
		} else if (currentScreen == 5 || currentScreen == 11 || currentScreen == 12) {
			Flight.paint(g1);
		} else if (currentScreen == 4) {
			JourneyMap.paint(g1);
		} else if (currentScreen == 10) {
		}
		if (overlayActive) {
			subScreens[10].paint(g1, 0, 0);
		}
	}

	// Scanline triangle fill, clipped to rows [miny, maxy) and columns [0, maxx)
	public final static void fillTriangle(Graphics g1, int x1, int y1, int x2, int y2, int x3, int y3, int maxy, int maxx, int miny) {
		int tmpi = y1;
		int tmpx;
		// These three swaps sort the vertices so that y1 <= y2 <= y3, carrying the x values along.
		if (y1 > y3) {
			y1 = y3;
			y3 = tmpi;
			tmpx = x1;
			x1 = x3;
			x3 = tmpx;
		}
		if (y1 > y2) {
			tmpi = y2;
			y2 = y1;
			y1 = tmpi;
			tmpx = x2;
			x2 = x1;
			x1 = tmpx;
		}
		// The top vertex is already at or below the clip bottom, so nothing is visible.
		if (y1 >= maxy) {
			return;
		}
		if (y2 > y3) {
			tmpi = y2;
			y2 = y3;
			y3 = tmpi;
			tmpx = x2;
			x2 = x3;
			x3 = tmpx;
		}
		int dx1 = x2 - x1;
		int dy1 = y2 - y1;
		int dx2 = x3 - x2;
		int dy2 = y3 - y2;
		int dx3 = x3 - x1;
		int dy3 = y3 - y1;
		int s1 = 0, s2 = 0, s3 = 0;
		// Edge slopes are in 16.16 fixed point: dx 3 over dy 2 gives (3 << 16) / 2 = 98304, which
		// is 1.5 pixels per row. A flat edge keeps slope 0.
		if (dy1 != 0) {
			s1 = (dx1 << 16) / dy1;
		}
		if (dy2 != 0) {
			s2 = (dx2 << 16) / dy2;
		}
		if (dy3 != 0) {
			s3 = (dx3 << 16) / dy3;
		}
		if (y2 > maxy) {
			y2 = maxy;
		}
		// ni1 walks edge 1-2, ni2 walks the long edge 1-3, and ni3 walks edge 2-3 starting at x2.
		// Rows above miny still step the edges.
		int ni1 = x1 << 16;
		int ni2 = ni1;
		int ni3 = x2 << 16;
		int y;
		for (y = y1; y < y2; y++) {
			if (y >= miny) {
				int a = ni2 >> 16;
				int b = ni1 >> 16;
				if (b > a) {
					tmpi = b;
					b = a;
					a = tmpi;
				}
				// A span is skipped when it lies entirely left of 0 or right of maxx; otherwise it
				// is clamped to [0, maxx).
				if (a > 0 && b < maxx) {
					if (b < 0) {
						b = 0;
					}
					if (a > maxx) {
						a = maxx;
					}
					g1.fillRect(b, y, a - b, 1);
				}
			}
			ni2 += s3;
			ni1 += s1;
		}
		// The first half was clamped at maxy, so the lower half is off the clip.
		if (y == maxy) {
			return;
		}
		if (y3 > maxy) {
			y3 = maxy;
		}
		for (; y < y3; y++) {
			if (y >= miny) {
				int a = ni2 >> 16;
				int b = ni3 >> 16;
				if (b > a) {
					tmpi = b;
					b = a;
					a = tmpi;
				}
				if (a > 0 && b < maxx) {
					if (b < 0) {
						b = 0;
					}
					if (a > maxx) {
						a = maxx;
					}
					g1.fillRect(b, y, a - b, 1);
				}
			}
			ni2 += s3;
			ni3 += s2;
		}
	}

	/**
	 * White background with images[0] centred.
	 */
	private final static void paintIntro(Graphics g1) {
		int w = Platform.width();
		int h = Platform.height();
		g1.setColor(16777215);
		g1.fillRect(0, 0, w, h);
		g1.drawImage(images[0], w >> 1, h >> 1, Graphics.HCENTER | Graphics.VCENTER);
		return;
	}

	private final static void paintLoading(Graphics g1) {
		if (images[1] == null) {
			return;
		}
		int w = Platform.width();
		int h = Platform.height();
		g1.setColor(16777215);
		g1.fillRect(0, 0, w, h);
		g1.drawImage(images[1], w >> 1, h >> 1, Graphics.HCENTER | Graphics.VCENTER);
		return;
	}

	/**
	 * The bar is half the width and 1/32 of the height (at least 6), centred. For example, w 240
	 * and h 320 give a 120x10 box at (60,155); at 50 percent it fills (116 * 50) / 100 = 58
	 * pixels.
	 */
	public final static void paintProgress(Graphics g1) {
		int w = Platform.width();
		int h = Platform.height();
		int x, y, progressWidth, progressHeight;
		progressWidth = w >> 1;
		progressHeight = h >> 5;
		if (progressHeight < 6) {
			progressHeight = 6;
		}
		x = (w - progressWidth) >> 1;
		y = (h - progressHeight) >> 1;
		g1.setColor(0x00FFFFFF);
		g1.fillRect(0, 0, w, h);
		g1.setColor(0x00000000);
		g1.fillRect(x, y, progressWidth, progressHeight);
		g1.setColor(0x00FFFFFF);
		g1.fillRect(x + 1, y + 1, progressWidth - 2, progressHeight - 2);
		g1.setColor(0x00000000);
		g1.fillRect(x + 2, y + 2, ((progressWidth - 4) * counters[0]) / 100, progressHeight - 4);
	}

	/**
	 * Each line takes 2500 units of p and is revealed left to right by a growing clip. Only the
	 * last four lines reached stay drawn. revealDone becomes true once p passes one more line beyond the
	 * text.
	 */
	public final static int revealLines(Graphics g1, String text[], int p) {
		int lineTime = 2500;
		g1.setFont(Menu.textFont);
		g1.setColor(0x00FFFFFF);
		int h = Menu.textFont.getHeight();
		// One pixel of spacing is kept between lines.
		h++;
		revealDone = false;
		int pos = p;
		// Past the last line, pos stays at the end of the text; revealDone waits for one more line
		// of time.
		if (p > (text.length * lineTime)) {
			pos = text.length * lineTime;
			if (p > ((text.length * lineTime) + lineTime)) {
				revealDone = true;
			}
		}
		int w = -1;
		int y = 24;
		int max = 3;
		int first = pos / lineTime;
		int start = (first > max) ? (first - max) : 0;
		for (int line = start; line < text.length; line++) {
			if (pos > (line * lineTime)) {
				// The clip grows across the full width over one line's time: 1250 into a line
				// gives half the width.
				w = Platform.width() * (pos - (line * lineTime)) / lineTime;
				g1.setClip(0, y, w, h);
				g1.setColor(0x00000000);
				// Each line is drawn black and then white one pixel lower and to the right, giving
				// a shadow.
				g1.drawString(text[line], 6, y, Graphics.TOP | Graphics.LEFT);
				g1.setColor(0x00FFFFFF);
				g1.drawString(text[line], 7, y + 1, Graphics.TOP | Graphics.LEFT);
				if (pos < ((line + 1) * lineTime)) {
					// Once the clip covers the text, the returned p jumps to the end of that line
					// so the next line starts at once. Callers must keep the returned value.
					if (w >= Menu.textFont.stringWidth(text[line])) {
						p = ((line + 1) * lineTime);
						break;
					}
				}
			}
			y += h;
		}
		return (p);
	}

	/**
	 * Defines command ids with their text resources. setCommand and the command codes in
	 * handleAction refer to these ids.
	 */
	private final static void registerCommands() {
		Platform.defineCommand(0, 261, null, 0);
		Platform.defineCommand(1, 260, null, 0);
		Platform.defineCommand(2, 262, null, 0);
		Platform.defineCommand(3, 263, null, 1);
		Platform.defineCommand(4, 264, null, 1);
		Platform.defineCommand(5, 265, null, 2);
		Platform.defineCommand(6, 266, null, 3);
		Platform.defineCommand(7, 267, null, 2);
		Platform.defineCommand(8, 268, null, 4);
		Platform.defineCommand(9, 269, Platform.image(65541), 2);
		Platform.defineCommand(10, 270, Platform.image(65545), 2);
		Platform.defineCommand(14, 319, null, 0);
		Platform.defineCommand(100, 75, null, 0);
		Platform.defineCommand(101, 76, null, 0);
		Platform.defineCommand(102, 74, null, 0);
		Platform.defineCommand(103, 77, null, 0);
		Platform.defineCommand(104, 121, null, 0);
		Platform.defineCommand(11, 271, null, 2);
		Platform.defineCommand(12, 273, null, 0);
		Platform.defineCommand(13, 248, null, 2);
		Platform.defineCommand(104, 170, null, 0);
		Platform.defineCommand(105, 171, null, 0);
		Platform.defineCommand(106, 169, null, 0);
	}

	/**
	 * With loading true, each checkpoint may abort and return false; the caller then rebuilds
	 * everything on a later tick. backTargets[n] holds the back target of sub-screen n.
	 */
	private final static boolean buildScreens(boolean loading) {
		if (loading == true) {
			if (reportProgress(10)) {
				return (false);
			}
		}
		if (scoreTable == null) {
			scoreTable = Platform.newScoreTable();
		}
		if (subScreens == null) {
			subScreens = new Menu[28];
		}
		if (loading == true) {
			if (reportProgress(15)) {
				return (false);
			}
		}
		// Main menu item codes: 113 opens screen 9, 21 and 6 and 9 and 16 are sub-screens, and 104
		// and 105 appear only when properties 5 and 6 are present.
		subScreens[2] = new Menu();
		subScreens[2].init(0, 8, 0);
		subScreens[2].setTitle(Platform.text(2), null, 1);
		subScreens[2].setCommand(0, 0);
		subScreens[2].setCommand(6, 1);
		subScreens[2].setItem(0, 0, Platform.text(164), null, 113);
		subScreens[2].setItem(1, 0, Platform.text(165), null, 21);
		subScreens[2].setItem(3, 0, Platform.text(7), null, 6);
		subScreens[2].setItem(4, 0, Platform.text(11), null, 9);
		if (Platform.property(5) != null) {
			subScreens[2].setItem(5, 0, Platform.text(276), null, 104);
		}
		if (Platform.property(6) != null) {
			subScreens[2].setItem(6, 0, Platform.text(279), null, 105);
		}
		subScreens[2].setItem(7, 0, Platform.text(12), null, 16);
		subScreens[2].layout(Platform.width(), Platform.height());
		if (loading == true) {
			if (reportProgress(20)) {
				return (false);
			}
		}
		subScreens[3] = new Menu();
		subScreens[3].init(1, 1, 0);
		subScreens[3].setCommand(2, 0);
		subScreens[3].setCommand(7, 1);
		subScreens[3].setItem(0, 1, Platform.text(10), -1);
		subScreens[3].layout(Platform.width(), Platform.height());
		if (loading == true) {
			if (reportProgress(25)) {
				return (false);
			}
		}
		subScreens[12] = new Menu();
		subScreens[12].init(1, 1, 0);
		subScreens[12].setItem(0, 1, Platform.text(58), -1);
		subScreens[12].setCommand(2, 0);
		subScreens[12].setCommand(7, 1);
		// The confirm pages 12, 26 and 27 use commands 2 and 7, which handleAction interprets per
		// page.
		backTargets[12] = 11;
		subScreens[12].layout(Platform.width(), Platform.height());
		if (loading == true) {
			if (reportProgress(30)) {
				return (false);
			}
		}
		subScreens[26] = new Menu();
		subScreens[26].init(1, 1, 0);
		subScreens[26].setItem(0, 1, Platform.text(62), -1);
		subScreens[26].setCommand(2, 0);
		subScreens[26].setCommand(7, 1);
		backTargets[26] = 2;
		subScreens[26].layout(Platform.width(), Platform.height());
		if (loading == true) {
			if (reportProgress(35)) {
				return (false);
			}
		}
		subScreens[27] = new Menu();
		subScreens[27].init(1, 1, 0);
		subScreens[27].setItem(0, 1, Platform.text(259), -1);
		subScreens[27].setCommand(2, 0);
		subScreens[27].setCommand(7, 1);
		backTargets[27] = 19;
		subScreens[27].layout(Platform.width(), Platform.height());
		if (loading == true) {
			if (reportProgress(40)) {
				return (false);
			}
		}
		subScreens[16] = new Menu();
		subScreens[16].init(1, 3, 0);
		subScreens[16].setTitle(Platform.text(12), null, 1);
		subScreens[16].setItem(0, 1, Platform.text(66), -1);
		subScreens[16].setItem(2, 1, Platform.text(67), -1);
		subScreens[16].setCommand(5, 0);
		backTargets[16] = 2;
		subScreens[16].layout(Platform.width(), Platform.height());
		if (loading == true) {
			if (reportProgress(45)) {
				return (false);
			}
		}
		subScreens[9] = new Menu();
		backTargets[9] = 2;
		subScreens[9].init(0, 3, 0);
		subScreens[9].setItem(0, 0, Platform.text(59), null, 13);
		subScreens[9].setItem(1, 0, Platform.text(54), null, 14);
		subScreens[9].setItem(2, 0, Platform.text(55), null, 15);
		subScreens[9].setCommand(0, 0);
		subScreens[9].setCommand(5, 1);
		subScreens[9].setTitle(Platform.text(11), null, 1);
		subScreens[9].layout(Platform.width(), Platform.height());
		if (loading == true) {
			if (reportProgress(50)) {
				return (false);
			}
		}
		// Sub-screens 13 to 15 are text pages under menu 9, each pairing a title with a body text.
		for (int i = 13; i <= 15; i++) {
			subScreens[i] = new Menu();
			backTargets[i] = 9;
			subScreens[i].init(1, 1, 0);
			subScreens[i].setCommand(5, 0);
			int title, text = 0;
			if (i == 13) {
				title = 59;
				text = 63;
			} else if (i == 14) {
				title = 54;
				text = 65;
			} else {
				title = 55;
				text = 64;
			}
			subScreens[i].setTitle(Platform.text(title), null, 1);
			subScreens[i].setItem(0, 1, Platform.text(text), -1);
			subScreens[i].layout(Platform.width(), Platform.height());
		}
		if (loading == true) {
			if (reportProgress(55)) {
				return (false);
			}
		}
		subScreens[11] = new Menu();
		subScreens[11].init(0, 4, 0);
		subScreens[11].setTitle(Platform.text(53), null, 1);
		subScreens[11].setCommand(0, 0);
		subScreens[11].setCommand(5, 1);
		subScreens[11].setItem(0, 0, Platform.text(54), null, 102);
		subScreens[11].setItem(1, 0, Platform.text(55), null, 111);
		subScreens[11].layout(Platform.width(), Platform.height());
		backTargets[11] = 21;
		if (loading == true) {
			if (reportProgress(60)) {
				return (false);
			}
		}
		// Kept in the field so that handleAction can relabel command 0 from column 1.
		languages = Platform.languages();
		subScreens[7] = new Menu();
		backTargets[7] = 6;
		subScreens[7].init(0, languages.length, 0);
		subScreens[7].setTitle(Platform.text(8), null, 1);
		subScreens[7].setCommand(0, 0);
		subScreens[7].setCommand(5, 1);
		for (int i = 0; i < languages.length; i++) {
			subScreens[7].setItem(i, 0, languages[i][0], 101);
		}
		subScreens[7].titleBar = false;
		subScreens[7].layout(Platform.width(), Platform.height());
		if (loading == true) {
			if (reportProgress(65)) {
				return (false);
			}
		}
		subScreens[6] = new Menu();
		backTargets[6] = 2;
		subScreens[6].init(0, 8, 0);
		subScreens[6].setTitle(Platform.text(7), null, 1);
		subScreens[6].setCommand(0, 0);
		subScreens[6].setCommand(5, 1);
		addOptions(subScreens[6]);
		// The language entry is added only when there is more than one language.
		if (Platform.languages().length > 1) {
			subScreens[6].setItem(7, 0, Platform.text(8), null, 7);
		}
		subScreens[6].layout(Platform.width(), Platform.height());
		if (loading == true) {
			if (reportProgress(70)) {
				return (false);
			}
		}
		subScreens[4] = new Menu();
		backTargets[4] = 2;
		subScreens[4].init(0, 7, 0);
		subScreens[4].setCommand(0, 0);
		subScreens[4].setCommand(13, 1);
		subScreens[4].setTitle(Platform.text(13), null, 0);
		subScreens[4].setItem(0, 0, Platform.text(4), null, 107);
		addOptions(subScreens[4]);
		subScreens[4].layout(Platform.width(), Platform.height());
		if (loading == true) {
			if (reportProgress(75)) {
				return (false);
			}
		}
		subScreens[19] = new Menu();
		backTargets[19] = 2;
		subScreens[19].init(0, 7, 0);
		subScreens[19].setCommand(0, 0);
		subScreens[19].setCommand(6, 1);
		subScreens[19].setTitle(Platform.text(13), null, 0);
		subScreens[19].setItem(0, 0, Platform.text(4), null, 107);
		addOptions(subScreens[19]);
		subScreens[19].layout(Platform.width(), Platform.height());
		if (loading == true) {
			if (reportProgress(80)) {
				return (false);
			}
		}
		subScreens[21] = new Menu();
		subScreens[21].init(1, 1, 1);
		subScreens[21].setTitle(Platform.text(165), null, 1);
		subScreens[21].setItem(0, 1, Platform.text(166), -1);
		subScreens[21].setCommand(104, 0);
		subScreens[21].setCommand(5, 1);
		backTargets[21] = 2;
		// This dialog is laid out in 11/12 of the width and 3/4 of the height.
		subScreens[21].layout(Platform.width() * 11 / 12, Platform.height() * 3 / 4);
		if (loading == true) {
			if (reportProgress(85)) {
				return (false);
			}
		}
		subScreens[22] = new Menu();
		subScreens[22].init(1, 1, 1);
		subScreens[22].setTitle(Platform.text(164), null, 1);
		subScreens[22].setItem(0, 1, Platform.text(167), -1);
		subScreens[22].setCommand(106, 0);
		subScreens[22].setCommand(6, 1);
		backTargets[22] = 2;
		subScreens[22].layout(Platform.width(), Platform.height());
		if (loading == true) {
			if (reportProgress(90)) {
				return (false);
			}
		}
		subScreens[24] = new Menu();
		subScreens[24].init(1, 1, 1);
		subScreens[24].setTitle(Platform.text(164), null, 1);
		subScreens[24].setItem(0, 1, Platform.text(257), -1);
		subScreens[24].setCommand(5, 1);
		backTargets[24] = 2;
		subScreens[24].layout(Platform.width(), Platform.height());
		if (loading == true) {
			if (reportProgress(95)) {
				return (false);
			}
		}
		subScreens[25] = new Menu();
		subScreens[25].init(1, 1, 1);
		subScreens[25].setTitle(Platform.text(54), null, 1);
		subScreens[25].setItem(0, 1, Platform.text(65), -1);
		subScreens[25].setCommand(1, 0);
		backTargets[25] = 2;
		subScreens[25].layout(Platform.width(), Platform.height());
		if (loading == true) {
			if (reportProgress(100)) {
				return (false);
			}
		}
		return (true);
	}

	/**
	 * Opens sub-screen 25, whose command 1 returns to sub-screen 11.
	 */
	private final static void openJourneyInfo() {
		showSubScreen(25, true);
		return;
	}

	/**
	 * Item 4 is a two-choice sound option with code 106, and its value is 0 when sound is off and
	 * 1 otherwise.
	 */
	private final static void addOptions(Menu menu) {
		menu.setOption(4, Platform.text(253), null, new String[] { Platform.text(250), Platform.text(249) }, null, 106);
		menu.setValue(4, Platform.sound() == 0 ? 0 : 1);
	}

	/**
	 * Opens the overlay in slot 10. Keys reach it once Menu.elapsed reaches 256 again, and screen 11 waits
	 * until setOverlayLine() allows closing.
	 */
	public final static void openOverlay(int captResid, int text1Resid, Sprite icon, int text2Resid, int fontStyle) {
		Platform.clearCommands();
		if (subScreens[10] == null) {
			subScreens[10] = new Menu();
		}
		// The slot is reused, so init clears the previous overlay's items before new ones are set.
		subScreens[10].init(2, 4, fontStyle);
		subScreens[10].itemAlign = 1;
		subScreens[10].setItem(0, 1, null, icon, -1);
		subScreens[10].setItem(1, 1, Platform.text(captResid), -1);
		subScreens[10].setItem(2, 1, Platform.text(text1Resid), -1);
		subScreens[10].setItem(3, 1, Platform.text(text2Resid), -1);
		Platform.showCommand(1, 0);
		subScreens[10].layout(Platform.width() * 11 / 12, Platform.height() * 3 / 5);
		subScreens[10].boxed = true;
		subScreens[10].reset();
		Menu.elapsed = 0;
		overlayActive = true;
		overlayCloseable = false;
		return;
	}

	/**
	 * Replaces item 0, the icon row, with a text line and lays out again. allowClosing lets screen
	 * 11 keep ticking under the overlay.
	 */
	public final static void setOverlayLine(String line, boolean allowClosing) {
		subScreens[10].setItem(0, 1, line, -1);
		subScreens[10].layout(Platform.width() * 11 / 12, Platform.height() * 3 / 5);
		DCWind.overlayCloseable = allowClosing;
		return;
	}

	/**
	 * Allocates fresh subScreens and backTargets arrays, discarding every built sub-screen
	 * including the overlay, then builds the language list 0 and sub-screen 1.
	 */
	private final static void initScreens() {
		subScreens = new Menu[28];
		backTargets = new int[28];
		try {
			// A failure to load the sprite sheet is ignored here.
			Sprite.loadSheet();
		} catch (IOException ex) {
		}
		String languages[][] = Platform.languages();
		subScreens[0] = new Menu();
		subScreens[0].init(0, languages.length, 3);
		subScreens[0].setCommand(0, 0);
		for (int i = 0; i < languages.length; i++) {
			subScreens[0].setItem(i, 0, languages[i][0], 100);
		}
		subScreens[0].background = 16777215;
		subScreens[0].highlight = 9486550;
		subScreens[0].titleBar = false;
		subScreens[0].foreground = 0;
		subScreens[0].layout(Platform.width(), Platform.height());
		subScreens[1] = new Menu();
		subScreens[1].init(1, 2, 3);
		subScreens[1].setCommand(2, 0);
		subScreens[1].setCommand(7, 1);
		Sprite icon = new Sprite(Sprite.frames(new int[] { 131171, 131171, 131171 }), false);
		subScreens[1].setItem(0, 1, null, icon, -1);
		subScreens[1].setItem(1, 1, ("\\n" + Platform.text(255)), -1);
		subScreens[1].background = 16777215;
		subScreens[1].titleBar = false;
		subScreens[1].foreground = 0;
		subScreens[1].layout(Platform.width(), Platform.height());
		return;
	}

	/**
	 * Full load sequence. Any reportProgress call can stop it, and the whole sequence then reruns
	 * from the start on a later tick. initScreens must come before buildScreens because it
	 * allocates the arrays, and Flight is set up before the map, which moves to
	 * Flight.nextStage().
	 */
	private static boolean newGame() {
		if (reportProgress(10)) {
			return (false);
		}
		registerCommands();
		if (reportProgress(20)) {
			return (false);
		}
		initScreens();
		images = new Image[2];
		images[0] = Platform.image(65540);
		if (reportProgress(30)) {
			return (false);
		}
		if (reportProgress(40)) {
			return (false);
		}
		buildScreens(false);
		if (reportProgress(50)) {
			return (false);
		}
		if (reportProgress(60)) {
			return (false);
		}
		Flight.init();
		if (reportProgress(70)) {
			return (false);
		}
		Flight.resetJourney();
		if (reportProgress(80)) {
			return (false);
		}
		JourneyMap.init();
		JourneyMap.moveTo(Flight.nextStage());
		if (reportProgress(90)) {
			return (false);
		}
		JourneyMap.reset();
		JourneyMap.load();
		if (reportProgress(100)) {
			return (false);
		}
		return (true);
	}

	/**
	 * Sets the language from list 0 or list 7 according to menuChoice, saves it, then rebuilds
	 * commands, menus, map and flight labels, and the score table so they take the new texts. Only
	 * choice 100 rebuilds sub-screens 0 and 1 through initScreens.
	 */
	private static boolean applyLanguage() {
		if (reportProgress(10)) {
			return (false);
		}
		if (menuChoice == 100) {
			Platform.setLanguage(subScreens[0].selected);
		} else {
			Platform.setLanguage(subScreens[7].selected);
		}
		if (reportProgress(20)) {
			return (false);
		}
		saveSettings();
		if (reportProgress(30)) {
			return (false);
		}
		if (reportProgress(40)) {
			return (false);
		}
		registerCommands();
		if (reportProgress(50)) {
			return (false);
		}
		if (menuChoice == 100) {
			initScreens();
		}
		if (reportProgress(60)) {
			return (false);
		}
		buildScreens(false);
		if (reportProgress(70)) {
			return (false);
		}
		JourneyMap.loadLabels();
		if (reportProgress(80)) {
			return (false);
		}
		Flight.loadLabels();
		if (reportProgress(90)) {
			return (false);
		}
		// A new score table is created so that it picks up the new language.
		scoreTable = Platform.newScoreTable();
		if (reportProgress(100)) {
			return (false);
		}
		return (true);
	}
}
