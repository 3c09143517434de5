import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Career progress, a run's best, a challenge best, character and settings come back when the MIDlet is started again. */
public class SavedGameTest
{
	/** From a track select, back through its panels to the main menu. */
	static void backToMainMenu(int select) throws Exception
	{
		Game.waitState(select);
		Game.ready();
		while (Game.state() == select)
		{
			Game.press(6);
			Game.frames(8);
		}
		Game.waitState(3);
	}

	@Test
	public void progressCharacterAndSettingsComeBack() throws Exception
	{
		File home = File.createTempFile("home", "");
		home.delete();
		home.mkdir();
		System.setProperty("user.home", home.getPath());
		Game.launch(false, "Amped");
		Game.fireIn(1);
		Game.waitState(2);
		Game.ready();
		Game.press(1);//sound on: saved on entering the main menu
		Game.press(4);
		Game.fireIn(3);//career, the first time through the character menu
		Game.waitState(12);
		Game.ready();
		Game.press(4);
		Game.press(16);
		Game.press(4);//the name loses its first letter
		Game.press(1);
		Game.press(3);//the other rider
		Game.press(5);//saves the character, then the intro dialog saves the career
		Game.waitState(18);
		String name = (String) Game.get("GameScreens", "playerName");
		Game.press(6);//leave the dialog
		while (Game.state() == 18)
		{
			Game.press(4);
		}
		Game.waitState(4);
		Game.ready();
		Game.rideSelected();//a career run of the first side
		Game.set("RoadScene", "stageScore", 600);//as if ridden for points
		Game.skipToEnd();
		Game.waitState(114);
		Game.frames(5);
		Game.press(4);
		Game.waitState(117);
		Game.frames(5);
		Game.press(1);
		Game.press(4);//quit to the track select, open at the map
		backToMainMenu(4);
		Game.ready();
		Game.press(1);
		Game.press(4);
		Game.waitState(5);//a challenge run
		Game.ready();
		Game.rideSelected();
		Game.set("RoadScene", "score", 700);
		Game.skipToEnd();
		Game.waitState(115);
		Game.frames(5);
		Game.press(4);
		backToMainMenu(5);
		Game.ready();
		int best = ((int[]) Game.get("RoadScene", "bestRecord"))[0];
		int challengeBest = ((int[][]) Game.get("RoadScene", "challengeBest"))[0][0];
		assertTrue(best >= 600 && challengeBest >= 700);
		while ((Integer) Game.get("MenuList", "selectedIndex") != 7)
		{
			Game.press(1);
		}
		Game.fireIn(3);
		Game.waitState(10);
		Game.ready();
		Game.press(3);
		Game.canvasKey("keyPressed", 4);//yes: the MIDlet closes
		Game.canvasKey("keyReleased", 4);
		Game.waitFor(() -> !"Amped".equals(MIDletBridge.getCurrentMIDlet().getClass().getName()), 5000);

		Game.launch(false, "Amped");
		Game.waitState(1);
		assertEquals(name, Game.get("GameScreens", "playerName"));
		assertEquals(0, Game.get("GameScreens", "playerIndex"));
		assertEquals(true, Game.get("EffectPlayer", "soundOn"));
		assertEquals(true, Game.get("GameScreens", "introSeen"));
		assertEquals(best, ((int[]) Game.get("RoadScene", "bestRecord"))[0]);
		assertEquals(challengeBest, ((int[][]) Game.get("RoadScene", "challengeBest"))[0][0]);
		Game.fireIn(1);
		Game.fireIn(2);
		Game.fireIn(3);//career goes straight to the track select now
		Game.waitState(4);
	}
}
