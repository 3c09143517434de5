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
			//back from a pause: the screen and the music again
			AppMain.display.setCurrent(game);
			MusicPlayer.playMusic(MusicPlayer.current);
		}
	}

	protected void pauseApp()
	{
		EffectPlayer.stopAll();
		MusicPlayer.stopMusic();
	}

	protected void destroyApp(boolean unconditional)
	{
		AppMain.exitRequested = true;
		pauseApp();
	}

	/** Called by the game loop once exitRequested ends it. */
	public void exit()
	{
		destroyApp(true);
		notifyDestroyed();
	}
}
