import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs DCWind in MicroEmulator, headless and in this JVM, and works it as a user does.
 */
public class Phone {
	static final int UP = -1, DOWN = -2, FIRE = -5;

	static void start() {
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--propertiesjad", "DCWind.jad", "DCWind" });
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

	static Object get(Class c, String name) {
		try {
			Field field = c.getDeclaredField(name);
			field.setAccessible(true);
			return (field.get(null));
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
		return (getInt(DCWind.class, "activeScreenIndex"));
	}

	static void waitFor(String what, Callable<Boolean> done) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!done.call()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting for " + what + " " + screen() + "/" + sub() + " p" + getInt(DCWind.class, "pendingScreen") + " n" + getInt(DCWind.class, "nextScreen") + " l" + get(DCWind.class, "inputLocked"));
				}
				Thread.sleep(10);
			}
		} catch (Exception ex) {
			throw new AssertionError(ex);
		}
	}

	static void waitSub(int n) {
		waitFor("sub-screen " + n, () -> screen() == 1 && sub() == n);
	}

	/** Waits until DCWind takes input: nothing pending, the lock run down, an overlay ready. */
	static void ready() {
		waitFor("input", () -> getInt(DCWind.class, "lockCount") <= 0 && getInt(DCWind.class, "pendingScreen") == -1
				&& getInt(DCWind.class, "nextScreen") == -1 && !(Boolean) get(DCWind.class, "inputLocked")
				&& (!(Boolean) get(DCWind.class, "overlayActive") || i.a >= 256));
	}

	static DisplayAccess display() {
		return (MIDletBridge.getMIDletAccess().getDisplayAccess());
	}

	static void key(int key) {
		ready();
		display().keyPressed(key);
		display().keyReleased(key);
	}

	static Command shown(int code) {
		return (((Command[]) get(g.class, "shown"))[code]);
	}

	static void command(int code) {
		ready();
		waitFor("command " + code, () -> shown(code) != null);
		Command cmd = shown(code);
		assertNotNull(cmd);
		display().commandAction(cmd, e.canvas);
	}
}
