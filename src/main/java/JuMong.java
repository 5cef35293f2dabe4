/*
 * Hosts the game as a MIDlet. The first start builds the GameCanvas, later starts clear its busy
 * flag, and pause sets that flag. Destroy saves the records and stops the game loop.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class JuMong extends MIDlet
	{
	private Display display;
	private GameCanvas game;

	public void startApp() {
		this.display = Display.getDisplay(this);
		if (this.game == null) this.game = new GameCanvas(this); else resumeApp();
		this.display.setCurrent(this.game);
	}

	public void pauseApp() {
		this.game.busy = true;
	}

	public void resumeApp() {
		this.game.busy = false;
	}

	public void destroyApp(boolean unconditional) {
		this.game.saveRecords();
		this.game.running = false;
		notifyDestroyed();
	}

	
}
