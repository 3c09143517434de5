import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet: starts the game canvas and its loop, and ends the application. */
public final class Amped extends MIDlet
{
	public static Amped instance;
	public static AppMain game;

	protected void startApp()
	{
		if (game == null)
		{
			instance = this;
			game = new AppMain(Display.getDisplay(this));
			game.start();
		}
		else
		{
			AppMain.display.setCurrent(game);
		}
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
		AppMain.exitRequested = true;
		EffectPlayer.stopAll();
	}

	/** Called by the game loop once exitRequested ends it. */
	public void exit()
	{
		destroyApp(true);
		notifyDestroyed();
	}
}
