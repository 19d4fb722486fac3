/*
 * Runs a MIDlet's game on one worker thread. startApp creates a single canvas and starts the
 * thread. The canvas turns key, command and visibility callbacks into {code, type} pairs in a
 * shared queue. run drains that queue before each tick and repaint, which happen about every 20 ms
 * plus frame time. Subclasses supply tick, draw, keyEvent and stateChanged. The loop stops once
 * quit is set, either by the game or by destroyApp.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Engine base: owns the one canvas and the game thread. Canvas events are queued and handed to
 * the game on its own thread, so all game state changes on one thread.
 */
public abstract class Engine extends MIDlet implements Runnable {
	/**
	 * Set by the constructor so that static code such as Platform can reach the running MIDlet.
	 */
	private static Engine instance;
	public boolean quit;
	static GameCanvas canvas;
	private final Vector events = new Vector();
	private long lastTime;
	/**
	 * startApp can be called again after a pause; this guard keeps the canvas and thread from
	 * being created a second time.
	 */
	private boolean started;
	private boolean destroyed;

	public Engine() {
		instance = this;
	}

	public static Engine instance() {
		return (instance);
	}

	public final void resetClock() {
		lastTime = System.currentTimeMillis();
	}

	public abstract void tick(int dt);

	public abstract void draw(Graphics g1);

	public abstract void keyEvent(int key, int type);

	public abstract void stateChanged(int state);

	protected void startApp() {
		if (!started) {
			started = true;
			canvas = new GameCanvas();
			Display.getDisplay(this).setCurrent(canvas);
			new Thread(this).start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		destroyed = true;
		quit = true;
	}

	/**
	 * Called on the UI event thread; the lock on events pairs with the one in run, which removes
	 * entries.
	 */
	private void queue(int code, int type) {
		synchronized (events) {
			events.addElement(new int[] { code, type });
		}
	}

	public void run() {
		stateChanged(2);
		resetClock();
		while (!quit) {
			int ev[];
			// Takes one event at a time under the lock and handles it outside the lock, so the UI
			// thread is never blocked from queueing while a handler runs.
			while (!quit) {
				synchronized (events) {
					if (events.isEmpty()) {
						break;
					}
					ev = (int[]) events.elementAt(0);
					events.removeElementAt(0);
				}
				// type 4 carries a state for stateChanged(): 0 hidden, 1 shown
				if (ev[1] == 4) {
					stateChanged(ev[0]);
				} else {
					keyEvent(ev[0], ev[1]);
				}
			}
			long now = System.currentTimeMillis();
			// Wall time since the last tick or resetClock; for example, a 20 ms sleep plus 15 ms
			// of work gives a dt of about 35.
			int dt = (int) (now - lastTime);
			lastTime = now;
			tick(dt);
			Platform.repaintNow();
			try {
				Thread.sleep(20);
			} catch (InterruptedException ie) {
			}
		}
		// A MIDlet that the platform destroyed does not report it again.
		if (!destroyed) {
			notifyDestroyed();
		}
	}

	final class GameCanvas extends Canvas implements CommandListener {
		GameCanvas() {
			setCommandListener(this);
		}

		protected void paint(Graphics g1) {
			draw(g1);
		}

		protected void keyPressed(int key) {
			queue(key, 0);
		}

		protected void keyReleased(int key) {
			queue(key, 1);
		}

		protected void keyRepeated(int key) {
			queue(key, 2);
		}

		protected void hideNotify() {
			queue(0, 4);
		}

		protected void showNotify() {
			queue(1, 4);
		}

		public void commandAction(Command cmd, Displayable d) {
			queue(Platform.commandCode(cmd), 3);
		}
	}
}
