import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A challenge ride for score against the level side's record. */
public class ChallengeTest
{
	@Test
	public void rideForTheRecordAndBackToThePicker() throws Exception
	{
		Game.toMainMenu();
		RoadScene.challengeBest[0][1] = 500;//an earlier record
		Game.press(1);
		Game.press(4);
		Game.waitState(5);
		Game.ready();
		Game.press(4);//level 1: the map
		Game.frames(8);
		Game.press(3);//the second side shows its record
		assertTrue(GameScreens.statusText.endsWith("500"));
		Game.rideSelected();
		assertEquals(1, RoadScene.mode);
		Game.skipToEnd();
		Game.waitState(115);
		assertEquals(500, RoadScene.bestScoreShown);
		assertEquals(Math.max(500, RoadScene.score), RoadScene.challengeBest[0][1]);
		Game.frames(5);
		Game.press(4);
		Game.waitState(5);
	}
}
