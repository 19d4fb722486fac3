/*
 * Keeps up to five scores in descending order and shows them on a text page. The constructor reads
 * them from the record as 4-byte ints. insert places a new score and rewrites the record with only
 * the filled entries. show builds the page, and its single command ends it through tick.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The score table (screen 7): the best five scores, kept in record "c".
 */
public class ScoreTable {
	private final int scores[] = new int[5];
	private int count;
	private final Menu page = new Menu();

	public ScoreTable() {
		byte data[] = Platform.loadRecord("c");
		if (data != null) {
			try {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
				// The record length sets the count; a 12-byte record gives three scores.
				for (count = 0; count < data.length / 4; count++) {
					scores[count] = in.readInt();
				}
			} catch (IOException ex) {
			}
		}
	}

	// Row -1 inserts values[0] in order.
	public void insert(int row, int values[], String name) {
		int value = values[0];
		// When the table is full, a score not above the lowest is dropped; an equal score is
		// placed below existing ones.
		if (count == scores.length && value <= scores[count - 1]) {
			return;
		}
		if (count < scores.length) {
			count++;
		}
		int pos = count - 1;
		// Shifts lower scores down one slot; with 90, 70, 50 and a value of 80, scores 70 and 50
		// move and 80 lands at index 1.
		while (pos > 0 && scores[pos - 1] < value) {
			scores[pos] = scores[pos - 1];
			pos--;
		}
		scores[pos] = value;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			for (int n = 0; n < count; n++) {
				out.writeInt(scores[n]);
			}
		} catch (IOException ex) {
		}
		Platform.saveRecord("c", bytes.toByteArray());
	}

	public void show(int first) {
		page.init(1, count, 0);
		page.setTitle(Platform.text(312), null, 1);
		for (int n = first; n < count; n++) {
			page.setItem(n, 1, (n + 1) + ".   " + scores[n], -1);
		}
		page.setCommand(5, 0);
		page.layout(Platform.width(), Platform.height());
		page.showCommands();
	}

	public void keyEvent(int key, int type) {
		page.keyEvent(key, type);
	}

	public int tick(int time) {
		// Any result from the page ends the table with 1.
		return (page.advance(time) != null ? 1 : 0);
	}

	public void paint(Graphics g1) {
		page.paint(g1, 0, 0);
	}
}
