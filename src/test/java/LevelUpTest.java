import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Meeting both sides' goals of the newest level opens the next; after the last, a rider unlocks. */
public class LevelUpTest
{
	/** Rides the first side of the newest level to its end, both sides' goals met by then. */
	static void rideNewestLevel() throws Exception
	{
		Game.waitState(4);
		Game.ready();
		int level = RoadScene.levelPick;
		assertEquals(level, GameScreens.selectedLevel);
		Game.rideSelected();
		RoadScene.bestRecord[level * 2] = RoadScene.goals[level * 2];
		RoadScene.bestRecord[level * 2 + 1] = RoadScene.goals[level * 2 + 1];
		Game.skipToEnd();
		Game.waitState(114);
		Game.frames(5);
		Game.press(4);
	}

	@Test
	public void levelUpThenTheFinalDialog() throws Exception
	{
		Game.toMainMenu();
		Game.firstCareer();
		rideNewestLevel();
		Game.waitState(19);
		assertEquals(1, RoadScene.levelPick);
		Game.ready();
		while (AppMain.state == 19)
		{
			Game.press(4);
		}
		RoadScene.levelPick = 4;//as if levels 2 to 4 were done
		Game.waitState(4);
		Game.ready();
		Game.frames(10);
		Game.press(6);
		Game.waitState(3);
		Game.ready();
		Game.press(4);
		rideNewestLevel();
		Game.waitState(20);
		assertTrue(GameScreens.unlockedPlayers[0]);
	}
}
