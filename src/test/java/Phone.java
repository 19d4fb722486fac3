import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs DCWind in MicroEmulator, headless and in this JVM, and works it as a user does.
 */
public class Phone {
	static final int UP = -1, DOWN = -2, FIRE = -5;

	static void start() {
		// With the system class loader, the game's classes are the ones these tests name, so
		// Flight.level and the like are live values. Memory records outlive a MIDlet restart but
		// not the JVM.
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--propertiesjad", "DCWind.jad", "DCWind" });
	}

	/** Starts the game again, as a user does once it has ended. */
	static void restart() {
		// The old Engine must be gone first, or the instance check below could pass at once.
		waitFor("the launcher", () -> !(MIDletBridge.getCurrentMIDlet() instanceof Engine));
		Engine first = Engine.instance();
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		waitFor("a new MIDlet", () -> Engine.instance() != first);
	}

	/** A first start, as far as the main menu: English, sound off, splash skipped. */
	static void startToMenu() {
		start();
		waitSub(0);
		key(FIRE);
		waitSub(1);
		command(7);
		waitFor("splash", () -> screen() == 2);
		key(FIRE);
		waitSub(2);
	}

	/** A private field of a class (static) or of an object. */
	static Object get(Object owner, String name) {
		try {
			boolean isStatic = owner instanceof Class;
			// getDeclaredField sees only fields declared on that exact class, not inherited ones.
			Field field = (isStatic ? (Class) owner : owner.getClass()).getDeclaredField(name);
			field.setAccessible(true);
			return (field.get(isStatic ? null : owner));
		} catch (Exception ex) {
			throw new AssertionError(ex);
		}
	}

	static int getInt(Class c, String name) {
		return ((Integer) get(c, name));
	}

	static int screen() {
		return (getInt(DCWind.class, "currentScreen"));
	}

	static int sub() {
		return (getInt(DCWind.class, "activeSubScreen"));
	}

	static void waitFor(String what, Callable<Boolean> done) {
		// Polls every 10 ms and gives up after 20 seconds.
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!done.call()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting for " + what + ", on screen " + screen() + "/" + sub());
				}
				Thread.sleep(10);
			}
		} catch (Exception ex) {
			throw new AssertionError(ex);
		}
	}

	static void waitSub(int n) {
		// Screen 1 hosts the sub-screens, and -1 means no screen or sub-screen change is waiting.
		waitFor("sub-screen " + n, () -> screen() == 1 && sub() == n && getInt(DCWind.class, "pendingScreen") == -1
				&& getInt(DCWind.class, "nextSubScreen") == -1);
	}

	/** Waits until DCWind takes input: nothing pending, the lock run down, an overlay ready. */
	static void ready() {
		waitFor("input", () -> getInt(DCWind.class, "lockCount") <= 0 && getInt(DCWind.class, "pendingScreen") == -1
				&& getInt(DCWind.class, "nextSubScreen") == -1 && !(Boolean) get(DCWind.class, "inputLocked")
				&& (!(Boolean) get(DCWind.class, "overlayActive") || Menu.elapsed >= 256));
	}

	static DisplayAccess display() {
		return (MIDletBridge.getMIDletAccess().getDisplayAccess());
	}

	static void key(int key) {
		// Waiting first keeps a press from being dropped while input is locked.
		ready();
		display().keyPressed(key);
		display().keyReleased(key);
	}

	static Command shown(int code) {
		return (((Command[]) get(Platform.class, "shown"))[code]);
	}

	/** Moves the highlight of the open menu to an item and chooses it. */
	static void choose(int item) {
		// DOWN is sent only after the highlight has moved, and more than 8 moves fails.
		for (int moves = 0; DCWind.subScreens[sub()].selected != item; moves++) {
			assertTrue("item " + item + " in sub-screen " + sub(), moves < 8);
			int was = DCWind.subScreens[sub()].selected;
			key(DOWN);
			waitFor("highlight", () -> DCWind.subScreens[sub()].selected != was);
		}
		key(FIRE);
	}

	static int call(String name, int arg) {
		try {
			Method method = Flight.class.getDeclaredMethod(name, int.class);
			method.setAccessible(true);
			return ((Integer) method.invoke(null, arg));
		} catch (Exception ex) {
			throw new AssertionError(ex);
		}
	}

	/**
	 * Closes the flight's intro and flies its course as a player does: holds 2 while the glider
	 * is headed below the middle of the next gap and 8 while above it. Stops at the result.
	 */
	static void fly() {
		key(FIRE);
		int held = 0;
		while (!Flight.resultShown) {
			int gates = ((int[]) get(Flight.class, "gapCentre")).length;
			// passed can exceed the last gap index after the final gap, so it is clamped to it.
			int next = Math.min(getInt(Flight.class, "passed"), gates - 1);
			int target = (call("gapTop", next) + call("gapBottom", next)) / 2;
			// y and speedY are in thousandths, looking half a speedY ahead: y 40500 with speedY
			// 3000 gives 42.
			int y = (getInt(Flight.class, "y") + getInt(Flight.class, "speedY") / 2) / 1000;
			// The band of 2 either way keeps the key from flipping on every poll.
			int want = y > target + 2 ? Canvas.KEY_NUM2 : y < target - 2 ? Canvas.KEY_NUM8 : 0;
			if (want != held) {
				if (held != 0) {
					display().keyReleased(held);
				}
				if (want != 0) {
					display().keyPressed(want);
				}
				held = want;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException ex) {
			}
		}
		// Releases the last key so the next step does not find it held.
		if (held != 0) {
			display().keyReleased(held);
		}
	}

	static void command(int code) {
		ready();
		// A command appears only once its screen sets it.
		waitFor("command " + code, () -> shown(code) != null);
		Command cmd = shown(code);
		assertNotNull(cmd);
		display().commandAction(cmd, Engine.canvas);
	}
}
