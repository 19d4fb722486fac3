/*
 * Animates a list of cells cut from one shared sheet. advance adds elapsed time, and paint picks a
 * frame from it every FRAME_TIME ms, either looping or holding the last frame. loadSheet must run
 * before anything is drawn; until then, paint draws nothing.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite frames: frame n is the 16x16 cell n of the sheet /b.png, counted row by row.
 */
public class Sprite {
	final static int SIZE = 16;
	private final static int FRAME_TIME = 150;
	private static Image sheet;
	private final int frames[];
	private final boolean loop;
	private int time;

	public static void loadSheet() throws IOException {
		sheet = Image.createImage("/b.png");
	}

	public static int[] frames(int ids[]) {
		int frames[] = new int[ids.length];
		for (int n = 0; n < ids.length; n++) {
			// Only the low 16 bits select the cell.
			frames[n] = ids[n] & 0xFFFF;
		}
		return (frames);
	}

	public Sprite(int frames[], boolean loop) {
		this.frames = frames;
		this.loop = loop;
	}

	public void advance(int dt) {
		time += dt;
	}

	// Draws the current frame centred on x, y.
	public void paint(Graphics g1, int x, int y) {
		// With 2 frames looping, 350 ms gives 350/150 = 2, and 2 % 2 = 0.
		int n = time / FRAME_TIME;
		n = loop ? n % frames.length : Math.min(n, frames.length - 1);
		if (sheet == null) {
			return;
		}
		int columns = sheet.getWidth() / SIZE;
		int cx = g1.getClipX(), cy = g1.getClipY(), cw = g1.getClipWidth(), ch = g1.getClipHeight();
		x -= SIZE / 2;
		y -= SIZE / 2;
		// Clipping to one cell and offsetting the whole sheet draws only the chosen cell; the
		// caller's clip is saved first and restored afterwards.
		g1.clipRect(x, y, SIZE, SIZE);
		g1.drawImage(sheet, x - (frames[n] % columns) * SIZE, y - (frames[n] / columns) * SIZE, Graphics.TOP | Graphics.LEFT);
		g1.setClip(cx, cy, cw, ch);
	}
}
