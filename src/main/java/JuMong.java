import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class JuMong extends MIDlet
	{
	private Display display;
	private GameCanvas game;

	public void startApp() {
		if (this.game != null) { resumeApp(); return; }
		this.display = Display.getDisplay(this);
		this.game    = new GameCanvas(this);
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
