/*
 * Plays looping music through EffectPlayer and keeps the saved game as three records in a record
 * store. playMusic stores the track in current even when sound is off, so a resume or a sound
 * change can restart the right track later. loadRecord and saveRecord must read and write the same
 * fields in the same order for each record n, or a saved record reads back wrong.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/** Music (0 title, 1 menus, 2 the ride) and the saved game in the record store. */
public final class MusicPlayer
{
	public static final String storeName = "save";
	public static byte current;
	private static Player music;

	/** Starts a music track, looping, when sound is on; the track is remembered either way. */
	public static synchronized void playMusic(byte id)
	{
		current = id;
		// Closes any running track first, so at most one music player is held in music.
		stopMusic();
		if (EffectPlayer.soundOn)
		{
			// A loop count of -1 repeats the track without end; start gives null when the device
			// cannot play, which leaves playing() false.
			music = EffectPlayer.start("/sounds/music" + id + ".wav", -1);
		}
	}

	public static synchronized void stopMusic()
	{
		EffectPlayer.stop(music);
		music = null;
	}

	public static boolean playing()
	{
		// music is null when sound is off or playback failed, and EffectPlayer.play uses this to
		// decide whether to restart the remembered track.
		return music != null;
	}

	/**
	 * Reads record n (0 the career's opened level, 1 character, 2 settings and all that runs and
	 * rewards change) into the game; false when it is not there, and the defaults stand.
	 */
	public static boolean loadRecord(int n)
	{
		// Sets outfitCount to 1 before reading, so it stays 1 when record 2 is absent or empty.
		if (n == 2)
		{
			GameScreens.outfitCount = 1;
		}
		try
		{
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			// Record ids start at 1, so record n is stored under id n+1; getNumRecords() > n
			// checks that it exists, e.g. n = 2 needs at least three records.
			byte[] data = store.getNumRecords() > n ? store.getRecord(n + 1) : null;
			store.closeRecordStore();
			// saveRecord pads the store with zero-length records, so an empty record counts as
			// never saved.
			if (data == null || data.length == 0)
			{
				return false;
			}
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			switch (n)
			{
			case 0:
				RoadScene.levelPick = in.readInt();
				break;
			case 1:
				GameScreens.playerName = in.readUTF();
				GameScreens.playerIndex = in.readInt();
				GameScreens.outfitIndex = in.readInt();
				break;
			default:
				EffectPlayer.soundOn = in.readBoolean();
				EffectPlayer.soundLevel = in.readInt();
				InputPad.vibrationOn = in.readBoolean();
				GameScreens.savedIndex = in.readInt();
				RoadScene.starCount = in.readInt();
				for (int i = 0; i < RoadScene.starLevels.length; i++)
				{
					RoadScene.starLevels[i] = in.readInt();
				}
				for (int i = 0; i < RoadScene.bestRecord.length; i++)
				{
					RoadScene.bestRecord[i] = in.readInt();
					for (int j = 0; j < RoadScene.bestScores[i].length; j++)
					{
						RoadScene.bestScores[i][j] = in.readInt();
						RoadScene.unlocked[i][j] = in.readBoolean();
					}
				}
				for (int i = 0; i < RoadScene.challengeBest.length; i++)
				{
					RoadScene.challengeBest[i][0] = in.readInt();
					RoadScene.challengeBest[i][1] = in.readInt();
				}
				for (int i = 0; i < GameScreens.unlockedPlayers.length; i++)
				{
					GameScreens.unlockedPlayers[i] = in.readBoolean();
				}
				GameScreens.outfitCount = in.readInt();
				GameScreens.longestCombo = in.readInt();
				GameScreens.bestCombo = in.readInt();
				GameScreens.playTimeFrames = in.readInt();
				break;
			}
			return true;
		}
		catch (Exception e)
		{
			// A short or malformed record ends here with false, but any fields read before the
			// failure keep their new values.
			return false;
		}
	}

	/** Writes record n (0 the career's opened level, 1 character, 2 settings and progress) from the game. */
	public static void saveRecord(int n)
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			switch (n)
			{
			case 0:
				out.writeInt(RoadScene.levelPick);
				break;
			case 1:
				out.writeUTF(GameScreens.playerName);
				out.writeInt(GameScreens.playerIndex);
				out.writeInt(GameScreens.outfitIndex);
				break;
			default:
				out.writeBoolean(EffectPlayer.soundOn);
				out.writeInt(EffectPlayer.soundLevel);
				out.writeBoolean(InputPad.vibrationOn);
				out.writeInt(GameScreens.savedIndex);
				out.writeInt(RoadScene.starCount);
				for (int i = 0; i < RoadScene.starLevels.length; i++)
				{
					out.writeInt(RoadScene.starLevels[i]);
				}
				for (int i = 0; i < RoadScene.bestRecord.length; i++)
				{
					out.writeInt(RoadScene.bestRecord[i]);
					for (int j = 0; j < RoadScene.bestScores[i].length; j++)
					{
						out.writeInt(RoadScene.bestScores[i][j]);
						out.writeBoolean(RoadScene.unlocked[i][j]);
					}
				}
				for (int i = 0; i < RoadScene.challengeBest.length; i++)
				{
					out.writeInt(RoadScene.challengeBest[i][0]);
					out.writeInt(RoadScene.challengeBest[i][1]);
				}
				for (int i = 0; i < GameScreens.unlockedPlayers.length; i++)
				{
					out.writeBoolean(GameScreens.unlockedPlayers[i]);
				}
				out.writeInt(GameScreens.outfitCount);
				out.writeInt(GameScreens.longestCombo);
				out.writeInt(GameScreens.bestCombo);
				out.writeInt(GameScreens.playTimeFrames);
				break;
			}
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			// Adds empty records until id n+1 exists, so setRecord has a record to replace; e.g.
			// saving record 2 into an empty store first adds ids 1 to 3.
			while (store.getNumRecords() <= n)
			{
				store.addRecord(new byte[0], 0, 0);
			}
			store.setRecord(n + 1, data, 0, data.length);
			store.closeRecordStore();
		}
		catch (Exception e)
		{
		}
	}
}
