import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A career ride of the first stage: riding, the pause menu, the end of the run. */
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

	/** Back on the snow in state 101; a mission preview met on the way is accepted. */
	static void riding() throws Exception
	{
		Game.waitFor(() -> AppMain.state == 101 || AppMain.state == 102, 5000);
		if (AppMain.state == 102)
		{
			Game.frames(3);
			Game.press(4);
			Game.waitState(101);
		}
		Game.waitFor(() -> !RoadScene.airborne && RoadScene.playerState == 0, 5000);
	}

	/** Moves down the menu to an entry. */
	static void down(int entry) throws Exception
	{
		while (MenuList.selectedIndex != entry)
		{
			Game.press(1);
		}
	}

	@Test
	public void a_steerBrakeJump() throws Exception
	{
		Game.frames(10);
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

	/** A mission accepted at its marker and abandoned from the pause menu opens its own preview again. */
	@Test
	public void b_abandonAMissionAtItsMarker() throws Exception
	{
		Game.waitState(102);
		int m = RoadScene.previewEvent;
		Game.frames(3);
		Game.press(4);
		Game.waitState(101);
		Game.press(6);
		Game.waitState(105);
		down(RoadScene.abandonItem);
		Game.press(4);
		Game.waitState(110);
		Game.press(3);
		Game.press(4);//yes: the rider is still at the marker
		Game.waitState(102);
		assertEquals(m, RoadScene.previewEvent);
		assertEquals(351 + RoadScene.stageData[0][m][0], RoadScene.panelText[0]);
		Game.frames(3);
		Game.press(4);
		Game.waitState(101);
		assertEquals(m, RoadScene.currentEvent);
	}

	@Test
	public void b_pauseMenu() throws Exception
	{
		riding();
		Game.press(6);
		Game.waitState(105);
		int distance = RoadScene.distance;
		Game.frames(5);
		assertEquals(distance, RoadScene.distance);//the ride waits
		down(RoadScene.progressItem);//progress list
		Game.press(4);
		Game.waitState(112);
		assertEquals(10, GameScreens.listCount);
		Game.press(6);
		Game.waitState(101);
		Game.press(6);
		Game.waitState(105);
		down(RoadScene.soundItem);//sound
		Game.press(3);
		assertTrue(EffectPlayer.soundOn);
		Game.press(2);
		Game.press(6);//resume
		Game.waitState(101);
	}

	@Test
	public void c_resultsRetryThenQuit() throws Exception
	{
		riding();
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
		down(RoadScene.quitItem);
		Game.press(4);//quit
		Game.waitState(106);
		Game.press(3);
		Game.press(4);
		Game.waitState(3);
	}
}
