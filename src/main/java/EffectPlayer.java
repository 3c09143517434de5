import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/** Sound effects: 0 menu, 1 end of run, 2 results menu, 3 crash, 4 jump, 5 collect, 6 flag, 7 gate. */
public final class EffectPlayer
{
	public static boolean soundOn;
	public static int soundLevel;//0 off, 1 on
	private static Player effect;
	private static Timer timer;

	/** Creates and starts a player for a sound resource; a device that cannot play gives null. */
	public static Player start(String name, int loops)
	{
		try
		{
			InputStream in = EffectPlayer.class.getResourceAsStream(name);
			Player p = Manager.createPlayer(in, "audio/x-wav");
			p.realize();
			VolumeControl volume = (VolumeControl) p.getControl("VolumeControl");
			if (volume != null)
			{
				volume.setLevel(soundLevel * 100);
			}
			p.setLoopCount(loops);
			p.start();
			return p;
		}
		catch (Throwable e)
		{
			return null;
		}
	}

	public static void stop(Player p)
	{
		if (p != null)
		{
			try
			{
				p.close();
			}
			catch (Throwable e)
			{
			}
		}
	}

	/** Plays an effect when sound is on; with music, the music goes on after musicDelay ms. */
	public static void play(byte id, boolean music, int musicDelay)
	{
		if (!soundOn)
		{
			return;
		}
		stop(effect);
		effect = start("/sounds/effect" + id + ".wav", 1);
		if (!music || MusicPlayer.playing())
		{
			return;
		}
		if (musicDelay <= 0)
		{
			MusicPlayer.playMusic(MusicPlayer.current);
			return;
		}
		if (timer == null)
		{
			timer = new Timer();
		}
		timer.schedule(new TimerTask()
		{
			public void run()
			{
				if (!MusicPlayer.playing())
				{
					MusicPlayer.playMusic(MusicPlayer.current);
				}
			}
		}, musicDelay);
	}

	/** Makes a change of sound take effect on what is playing. */
	public static void applySound()
	{
		if (soundOn)
		{
			MusicPlayer.playMusic(MusicPlayer.current);
		}
		else
		{
			stopAll();
			MusicPlayer.stopMusic();
		}
	}

	/** Stops every effect. */
	public static void stopAll()
	{
		stop(effect);
		effect = null;
	}
}
