import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 3 and 5 on a career ride of the first stage: riding, the pause menu, the end of the run. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RideTest
{
	@BeforeClass
	public static void toTheRide() throws Exception
	{
		Game.toMainMenu();
		Game.firstCareer();
		Game.rideSelected();
	}

	@Test
	public void a_job3SteerBrakeJump() throws Exception
	{
		Game.frames(20);
		int x = RoadScene.playerX;
		Game.hold(3, 10);
		assertTrue(RoadScene.playerX > x);
		Game.frames(10);
		int speed = RoadScene.forwardSpeed;
		Game.hold(1, 10);
		assertTrue(RoadScene.forwardSpeed < speed);
		Game.canvasKey("keyPressed", 4);
		Game.frames(5);
		assertEquals(11, RoadScene.playerState);//crouched
		Game.canvasKey("keyReleased", 4);
		Game.frames(2);
		assertTrue(RoadScene.airborne);
	}

	@Test
	public void b_job5PauseMenu() throws Exception
	{
		Game.waitFor(() -> AppMain.state == 101 && !RoadScene.airborne, 5000);
		Game.press(6);
		Game.waitState(105);
		int distance = RoadScene.distance;
		Game.frames(5);
		assertEquals(distance, RoadScene.distance);//the ride waits
		Game.press(1);//progress list
		Game.press(4);
		Game.waitState(112);
		assertEquals(10, GameScreens.listCount);
		Game.press(6);
		Game.waitState(101);
		Game.press(6);
		Game.waitState(105);
		Game.press(1);
		Game.press(1);//sound
		Game.press(3);
		assertTrue(EffectPlayer.soundOn);
		Game.press(2);
		Game.press(6);//resume
		Game.waitState(101);
	}

	@Test
	public void c_job3ResultsRetryThenQuit() throws Exception
	{
		Game.waitFor(() -> AppMain.state == 101 || AppMain.state == 102, 5000);
		if (AppMain.state == 102)
		{
			Game.frames(3);
			Game.press(4);//the first mission marker: accepted
			Game.waitState(101);
		}
		Game.skipToEnd();
		Game.waitState(113);
		Game.waitState(114);
		assertEquals(RoadScene.stageScore, RoadScene.bestRecord[0]);
		Game.frames(5);
		Game.press(4);
		Game.waitState(117);//goal not met: retry or quit
		Game.frames(5);
		Game.press(4);
		Game.waitState(101);
		assertEquals(0, RoadScene.stageScore);
		Game.press(6);
		Game.waitState(105);
		for (int i = 1; i < MenuList.rowCount; i++)
		{
			Game.press(1);
		}
		Game.press(4);//quit
		Game.waitState(106);
		Game.press(3);
		Game.press(4);
		Game.waitState(3);
	}
}
