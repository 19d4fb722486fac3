/*
 * Holds one screen's worth of items and draws them as a scrollable list, optionally in a centred
 * box with a title bar. Callers fill it in order: init, setTitle, setItem or setOption,
 * setCommand, then layout to wrap texts, then showCommands. After that, keyEvent records at most
 * one pending result, which advance hands back once and then clears. Results are {1, action} for a
 * chosen item and {0, code} for any command other than code 0. Scrolling follows the selection in
 * menus and follows the 2 and 8 keys on text pages.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A menu (kind 0), a text page (kind 1) or an overlay (kind 2): a title, item slots and two
 * commands. Item kinds: 0 selectable, 1 static, 2 option with choices. Empty slots are skipped.
 */
public class Menu {
	/**
	 * Static, so it is shared by all menus; advance adds to it and reset clears it.
	 */
	public static int elapsed;
	public static Font textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public int selected;
	public int background = 0x00203050;
	public int foreground = 0x00FFFFFF;
	public int highlight = 0x004070B0;
	public int itemAlign;
	public boolean boxed;
	public boolean titleBar = true;
	private int kind;
	private Font font;
	private String title;
	private int titleAlign;
	private int commands[] = new int[2];
	private String texts[];
	private Sprite icons[];
	private int kinds[];
	private int actions[];
	private String choices[][];
	private int values[];
	private String lines[][];
	private int boxX, boxY, boxW, boxH, scroll;
	private int result[];

	public void init(int kind, int count, int fontStyle) {
		this.kind = kind;
		font = Font.getFont(Font.FACE_PROPORTIONAL, fontStyle, Font.SIZE_SMALL);
		title = null;
		// −1 marks a side with no command; showCommands skips that side.
		commands[0] = commands[1] = -1;
		texts = new String[count];
		icons = new Sprite[count];
		kinds = new int[count];
		actions = new int[count];
		choices = new String[count][];
		values = new int[count];
		lines = new String[count][];
		selected = 0;
		reset();
	}

	public void setTitle(String title, Image img, int align) {
		this.title = title;
		titleAlign = align;
	}

	public void setCommand(int code, int side) {
		commands[side] = code;
	}

	public void setItem(int idx, int kind, String text, Sprite icon, int action) {
		kinds[idx] = kind;
		texts[idx] = text;
		icons[idx] = icon;
		actions[idx] = action;
	}

	public void setItem(int idx, int kind, String text, int action) {
		setItem(idx, kind, text, null, action);
	}

	public void setOption(int idx, String label, Sprite icon, String choices[], Image choiceImages[], int action) {
		setItem(idx, 2, label, icon, action);
		this.choices[idx] = choices;
	}

	public void setValue(int idx, int value) {
		values[idx] = value;
	}

	public int value(int idx) {
		return (values[idx]);
	}

	/**
	 * Must run after the items are set, since item heights come from the wrapped lines; text gets
	 * a 4 px margin on each side.
	 */
	public void layout(int w, int h) {
		boxW = w;
		boxH = h;
		boxX = (Platform.width() - w) / 2;
		boxY = (Platform.height() - h) / 2;
		for (int n = 0; n < texts.length; n++) {
			// Empty or icon-only slots get an empty line list.
			lines[n] = (texts[n] == null) ? new String[0] : wrap(texts[n], font, w - 8);
		}
	}

	public void reset() {
		scroll = 0;
		elapsed = 0;
		result = null;
	}

	public void showCommands() {
		Platform.clearCommands();
		for (int side = 0; side < 2; side++) {
			if (commands[side] >= 0) {
				Platform.showCommand(commands[side], side);
			}
		}
	}

	public void selectFirst() {
		// Starting from the last slot and stepping forward wraps to slot 0 first, so the first
		// selectable slot is picked; if none is selectable, selected stays at the last slot.
		selected = texts.length - 1;
		move(1);
	}

	private boolean selectable(int n) {
		return (kinds[n] != 1 && (texts[n] != null || icons[n] != null));
	}

	private void move(int step) {
		for (int n = 1; n <= texts.length; n++) {
			// Adding texts.length * n keeps the sum non-negative for backward steps; with 5 slots,
			// selected 0 and step −1, n = 1 gives (0 − 1 + 5) % 5 = 4.
			int next = (selected + step * n + texts.length * n) % texts.length;
			if (selectable(next)) {
				selected = next;
				return;
			}
		}
	}

	/**
	 * Option items cycle their value, wrapping both ways, and every selectable item also sets the
	 * result to its action; with 3 choices and value 0, a step of −1 gives 2.
	 */
	private void choose(int step) {
		if (kind != 0 || !selectable(selected)) {
			return;
		}
		if (kinds[selected] == 2) {
			int count = choices[selected].length;
			values[selected] = (values[selected] + step + count) % count;
		}
		result = new int[] { 1, actions[selected] };
	}

	public void keyEvent(int key, int type) {
		if (type == 3) {
			// Command 0 acts like fire on the selected item; any other command is reported
			// unchanged.
			if (key == 0) {
				choose(1);
			} else {
				result = new int[] { 0, key };
			}
			return;
		}
		// Key releases are ignored, while repeats act like presses.
		if (type == 1) {
			return;
		}
		int k = Platform.keypadKey(key);
		if (k == Canvas.KEY_NUM2 || k == Canvas.KEY_NUM8) {
			if (kind == 0) {
				move(k == Canvas.KEY_NUM2 ? -1 : 1);
			} else {
				scroll += (k == Canvas.KEY_NUM2 ? -1 : 1) * font.getHeight();
			}
		} else if (k == Canvas.KEY_NUM5 || ((k == Canvas.KEY_NUM4 || k == Canvas.KEY_NUM6) && kind == 0 && kinds[selected] == 2)) {
			choose(k == Canvas.KEY_NUM4 ? -1 : 1);
		}
	}

	public int[] advance(int time) {
		elapsed += time;
		for (int n = 0; n < icons.length; n++) {
			if (icons[n] != null) {
				icons[n].advance(time);
			}
		}
		// Hands back the pending result at most once.
		int done[] = result;
		result = null;
		return (done);
	}

	private String[] itemLines(int n) {
		if (kinds[n] == 2) {
			return (new String[] { texts[n] + ":  < " + choices[n][values[n]] + " >" });
		}
		return (lines[n]);
	}

	private int itemHeight(int n) {
		if (texts[n] == null && icons[n] == null) {
			return (0);
		}
		// An icon row of SIZE + 2 px, one font height per text line, and 4 px of padding.
		return ((icons[n] != null ? Sprite.SIZE + 2 : 0) + itemLines(n).length * font.getHeight() + 4);
	}

	public void paint(Graphics g1, int x, int y) {
		int fh = font.getHeight();
		int bx = x + boxX, by = y + boxY;
		g1.setFont(font);
		g1.setColor(background);
		if (boxed) {
			g1.fillRect(bx, by, boxW, boxH);
			g1.setColor(foreground);
			g1.drawRect(bx, by, boxW - 1, boxH - 1);
		} else {
			g1.fillRect(x, y, Platform.width(), Platform.height());
		}
		int top = by;
		int anchor = (itemAlign == 1) ? Graphics.TOP | Graphics.HCENTER : Graphics.TOP | Graphics.LEFT;
		if (titleBar && title != null) {
			g1.setColor(highlight);
			g1.fillRect(bx, by, boxW, fh + 4);
			g1.setColor(foreground);
			g1.drawString(title, titleAlign == 1 ? bx + boxW / 2 : bx + 4, by + 2, titleAlign == 1 ? Graphics.TOP | Graphics.HCENTER : Graphics.TOP | Graphics.LEFT);
			top += fh + 4;
		}
		int avail = by + boxH - top;
		int total = 0;
		for (int n = 0; n < texts.length; n++) {
			if (kind == 0 && n == selected) {
				// Scrolls just enough to keep the selected item inside the visible area; when the
				// item is taller than the area, its bottom edge wins.
				scroll = Math.min(scroll, total);
				scroll = Math.max(scroll, total + itemHeight(n) - avail);
			}
			total += itemHeight(n);
		}
		// Then clamps scroll to the content; with 200 px of items and 150 px visible, scroll stays
		// within 0 to 50, and when everything fits it is 0.
		scroll = Math.max(0, Math.min(scroll, total - avail));
		// The clip hides items scrolled past the title or the box edge; the full-screen clip is
		// restored at the end.
		g1.setClip(bx, top, boxW, avail);
		int iy = top - scroll;
		for (int n = 0; n < texts.length; n++) {
			int h = itemHeight(n);
			if (h == 0) {
				continue;
			}
			if (kind == 0 && n == selected && selectable(n)) {
				g1.setColor(highlight);
				g1.fillRect(bx + 2, iy, boxW - 4, h);
			}
			int cy = iy + 2;
			if (icons[n] != null) {
				icons[n].paint(g1, bx + boxW / 2, cy + Sprite.SIZE / 2);
				cy += Sprite.SIZE + 2;
			}
			g1.setColor(foreground);
			String l[] = itemLines(n);
			for (int line = 0; line < l.length; line++) {
				g1.drawString(l[line], (itemAlign == 1) ? bx + boxW / 2 : bx + 4, cy, anchor);
				cy += fh;
			}
			iy += h;
		}
		g1.setClip(0, 0, Platform.width(), Platform.height());
	}

	/**
	 * Splits a text into lines no wider than width; a backslash followed by n breaks a line.
	 */
	static String[] wrap(String text, Font font, int width) {
		Vector out = new Vector();
		int start = 0;
		while (true) {
			// The break is the two characters backslash and n in the text, not a newline
			// character, which is why start skips two.
			int br = text.indexOf("\\n", start);
			String para = text.substring(start, br < 0 ? text.length() : br);
			String line = "";
			int p = 0;
			while (p < para.length()) {
				int sp = para.indexOf(' ', p);
				if (sp < 0) {
					sp = para.length();
				}
				String word = para.substring(p, sp);
				String next = line.length() == 0 ? word : line + " " + word;
				// A word wider than width by itself still gets its own line; words are never
				// split.
				if (line.length() > 0 && font.stringWidth(next) > width) {
					out.addElement(line);
					line = word;
				} else {
					line = next;
				}
				p = sp + 1;
			}
			// Each paragraph adds at least one line, even when it is empty.
			out.addElement(line);
			if (br < 0) {
				break;
			}
			start = br + 2;
		}
		String result[] = new String[out.size()];
		out.copyInto(result);
		return (result);
	}
}
