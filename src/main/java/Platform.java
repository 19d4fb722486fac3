/*
 * Gives the game static access to device services through Engine's canvas and MIDlet. These cover
 * texts loaded from a per-language resource, PNG images and MIDI sounds named by the low 16 bits
 * of an id, soft commands, single-record stores, JAD properties and key mapping. Commands are
 * defined once by code and then shown or hidden; the shown table lets commandCode turn a Command
 * back into its code for Engine's queue. Most methods catch exceptions and return null, an empty
 * string or nothing instead.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Platform services: texts, images, sounds, commands, records, JAD properties and keys. Resource
 * ids are (type << 16) | n; type 1 are files named n.
 */
public class Platform {
	// Each language: its name and its word for "Select". Texts are in /t<index>.txt.
	private final static String languages[][] = { { "English", "Select" }, { "Deutsch", "Auswahl" } };
	private static int language;
	private static Hashtable texts;
	private static int sound = 3;
	private static Player player;
	private final static String labels[] = new String[128];
	private final static int types[] = new int[128];
	private final static Command shown[] = new Command[128];

	/**
	 * Loads language 0 on first use; an unknown id gives an empty string.
	 */
	public static String text(int id) {
		if (texts == null) {
			setLanguage(0);
		}
		String text = (String) texts.get(new Integer(id));
		return (text == null ? "" : text);
	}

	public static String[][] languages() {
		return (languages);
	}

	public static int language() {
		return (language);
	}

	public static void setLanguage(int lang) {
		// Out-of-range languages fall back to 0.
		if (lang < 0 || lang >= languages.length) {
			lang = 0;
		}
		language = lang;
		texts = new Hashtable();
		try {
			String all = new String(read("/t" + lang + ".txt"), "UTF-8");
			int start = 0;
			while (start < all.length()) {
				int end = all.indexOf('\n', start);
				if (end < 0) {
					end = all.length();
				}
				// Each line is an integer id, a space, then the text, so a line "12 Hello" maps 12
				// to "Hello". Lines with no space after the id are skipped. A non-numeric id
				// throws, and the catch ends the load, keeping the texts read so far.
				String line = all.substring(start, end).trim();
				int space = line.indexOf(' ');
				if (space > 0) {
					texts.put(Integer.valueOf(line.substring(0, space)), line.substring(space + 1));
				}
				start = end + 1;
			}
		} catch (Exception ex) {
		}
	}

	private static byte[] read(String name) throws Exception {
		InputStream in = Platform.class.getResourceAsStream(name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int c;
		// Reads one byte at a time into memory; a missing resource leaves in null, and the
		// exception that follows is caught by the caller.
		while ((c = in.read()) != -1) {
			out.write(c);
		}
		in.close();
		return (out.toByteArray());
	}

	public static Image image(int id) {
		try {
			return (Image.createImage("/" + (id & 0xFFFF) + ".png"));
		} catch (Exception ex) {
			return (null);
		}
	}

	public static void playSound(int id, int loops) {
		// Any playing sound is stopped first, even when sound is off, so at most one player
		// exists.
		stopSound();
		if (sound == 0) {
			return;
		}
		try {
			player = Manager.createPlayer(Platform.class.getResourceAsStream("/" + (id & 0xFFFF) + ".mid"), "audio/midi");
			player.setLoopCount(loops);
			player.start();
		} catch (Exception ex) {
		}
	}

	public static void stopSound() {
		if (player != null) {
			player.close();
			player = null;
		}
	}

	public static int sound() {
		return (sound);
	}

	public static void setSound(int value) {
		sound = value;
	}

	public static void defineCommand(int code, int textId, Image img, int type) {
		labels[code] = text(textId);
		// Type 0 means Command.SCREEN; any other value is passed straight to Command.
		types[code] = (type == 0) ? Command.SCREEN : type;
	}

	public static void showCommand(int code, int side) {
		// Showing a code that is already shown does nothing.
		if (shown[code] == null) {
			// The side is passed as the Command's priority, which relabelCommand reads back to
			// show the command again on the same side.
			shown[code] = new Command(labels[code], types[code], side);
			Engine.canvas.addCommand(shown[code]);
		}
	}

	public static void clearCommands() {
		for (int code = 0; code < shown.length; code++) {
			if (shown[code] != null) {
				Engine.canvas.removeCommand(shown[code]);
				shown[code] = null;
			}
		}
	}

	public static void relabelCommand(int code, String label) {
		labels[code] = label;
		if (shown[code] != null) {
			int side = shown[code].getPriority();
			Engine.canvas.removeCommand(shown[code]);
			shown[code] = null;
			showCommand(code, side);
		}
	}

	// The code of a shown command, or -1.
	static int commandCode(Command cmd) {
		// Matches by identity against the shown table, so a command removed by clearCommands gives
		// −1.
		for (int code = 0; code < shown.length; code++) {
			if (shown[code] == cmd) {
				return (code);
			}
		}
		return (-1);
	}

	public static int width() {
		return (Engine.canvas.getWidth());
	}

	public static int height() {
		return (Engine.canvas.getHeight());
	}

	public static void repaintNow() {
		try {
			Engine.canvas.repaint();
		} catch (RuntimeException ex) {
			// MicroEmulator's paint queue can race with its event thread (seen); the next frame paints.
		}
		// serviceRepaints blocks until the pending paint finishes, so draw runs before the game
		// thread sleeps.
		Engine.canvas.serviceRepaints();
	}

	public static int keypadKey(int key) {
		int action = 0;
		try {
			// If getGameAction throws, action stays 0 and the key is returned unchanged.
			action = Engine.canvas.getGameAction(key);
		} catch (IllegalArgumentException ex) {
		}
		// Arrow and fire game actions map to the number keys 2, 8, 4, 6 and 5, so callers test one
		// set of codes.
		switch (action) {
		case Canvas.UP:
			return (Canvas.KEY_NUM2);
		case Canvas.DOWN:
			return (Canvas.KEY_NUM8);
		case Canvas.LEFT:
			return (Canvas.KEY_NUM4);
		case Canvas.RIGHT:
			return (Canvas.KEY_NUM6);
		case Canvas.FIRE:
			return (Canvas.KEY_NUM5);
		}
		return (key);
	}

	public static byte[] loadRecord(String name) {
		try {
			RecordStore rs = RecordStore.openRecordStore(name, false);
			// Each store holds one record with id 1, the first id a new RecordStore hands out.
			byte data[] = rs.getRecord(1);
			rs.closeRecordStore();
			return (data);
		} catch (Exception ex) {
			return (null);
		}
	}

	public static void saveRecord(String name, byte data[]) {
		try {
			RecordStore rs = RecordStore.openRecordStore(name, true);
			// An empty store gets its first record; otherwise record 1 is overwritten.
			if (rs.getNumRecords() == 0) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(1, data, 0, data.length);
			}
			rs.closeRecordStore();
		} catch (Exception ex) {
		}
	}

	public static Object property(int n) {
		// JAD property n is read under the name DCWind-n.
		return (Engine.instance().getAppProperty("DCWind-" + n));
	}

	public static ScoreTable newScoreTable() {
		return (new ScoreTable());
	}
}
