import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The ten stages of tracks.bin and missions.txt, loaded and ridden by RoadScene. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StageDataTest
{
	static final int S = 8192;

	/** At the main menu no ride is drawn, so stages can be loaded from here. */
	static void toMainMenu() throws Exception
	{
		if (AppMain.state != 3)
		{
			Game.toMainMenu();
		}
	}

	@Test
	public void a_everyStageLoadsSegmentsObjectsRailsAndMissions() throws Exception
	{
		toMainMenu();
		Method load = RoadScene.class.getDeclaredMethod("loadStage", int.class);
		load.setAccessible(true);
		for (int s = 0; s < 10; s++)
		{
			load.invoke(null, s);
			int n = RoadScene.segmentCount, len = 0;
			assertTrue(n > 10);
			for (int i = 0; i < n; i++)
			{
				assertEquals(len, RoadScene.segmentStart[i]);
				assertEquals(0, RoadScene.segmentLength[i] % S);
				assertTrue(Math.abs(RoadScene.segmentSlope[i]) <= 5);
				len += RoadScene.segmentLength[i];
			}
			int seconds = len / 833 / 30, runOut = len - RoadScene.segmentLength[n - 1];
			assertTrue("a minute's ride: " + seconds, seconds >= 50 && seconds <= 70);
			int last = 0, jumps = 0, trees = 0;
			for (int[] o : RoadScene.objectTable)
			{
				assertTrue(o[2] % S == 0 && o[2] >= last && o[2] > 0 && o[2] < runOut);
				assertEquals(o[0] >= 7, o[4] >= 0);
				jumps += o[0] >= 1 && o[0] <= 6 ? 1 : 0;
				trees += o[0] == 0 ? 1 : 0;
				last = o[2];
			}
			assertTrue(jumps > 5 && trees > 0 && RoadScene.rails.length > 0);
			last = 0;
			for (int[] r : RoadScene.rails)
			{
				assertTrue(r[0] % S == 0 && r[1] % S == 0 && r[0] > last && r[0] + r[1] < runOut);
				last = r[0] + r[1];
			}
			int[][] missions = RoadScene.stageData[s];
			assertEquals(new int[] {2, 2, 2, 2, 3, 3, 3, 3, 4, 4}[s], missions.length);
			for (int m = 0; m < missions.length; m++)
			{
				int[] d = missions[m];
				int count = 0, reach = d[3] + 16384 + (d[2] * 30 + (d[0] == 3 ? 90 * d[4] : 0)) * 833;
				for (int[] o : RoadScene.objectTable)
				{
					if (o[4] == m)
					{
						assertTrue(o[2] > d[3] + 32768 && o[2] < reach);
						count++;
					}
				}
				assertTrue(d[0] == 2 ? count > d[4] : count == (d[0] == 3 ? d[4] : d[0] == 4 ? d[5] : 0));
			}
		}
	}

	static void key(int k, boolean down) throws Exception
	{
		if (down != InputPad.isKeyPressed((byte) k, false))
		{
			Game.canvasKey(down ? "keyPressed" : "keyReleased", k);
		}
	}

	/** Steers toward x with the game's own keys for a frame; x 0 is the middle of the road. */
	static void steer(int x) throws Exception
	{
		int c = RoadScene.segmentSlope[RoadScene.playerSegment];
		int want = Math.max(-2560, Math.min(2560, (x - RoadScene.playerX) * 24)) + Integer.signum(c) * RoadScene.slopeSteps[Math.abs(c)] * 256;
		key(2, RoadScene.lateralSpeed > want + 200);
		key(3, RoadScene.lateralSpeed < want - 200);
		Game.frames(1);
	}

	/** Steers to the next object of the running mission until the state changes. */
	static void playMission(boolean win) throws Exception
	{
		while (AppMain.state == 101 && AppMain.nextState < 0)
		{
			int x = -320, pos = RoadScene.distance - RoadScene.trackLength;
			for (int[] o : RoadScene.objectTable)
			{
				if (win && o[4] == RoadScene.currentEvent && o[2] > pos)
				{
					x = o[3] * 640 / 100 - 320;
					break;
				}
			}
			steer(x);
		}
		key(2, false);
		key(3, false);
		Game.frames(1);//the state asked for is entered
	}

	/** Rides on (keys let go) to the preview of mission m and accepts it. */
	static void startMission(int m) throws Exception
	{
		Game.waitFor(() -> AppMain.state == 102, 40000);
		assertEquals(m, RoadScene.previewEvent);
		assertEquals("its own description", 351 + RoadScene.stageData[5][m][0], RoadScene.panelText[0]);
		Game.frames(3);
		Game.press(4);
		Game.waitState(101);
		assertEquals(m, RoadScene.currentEvent);
	}

	@Test
	public void b_missionsAreWonAndLostOnTheirTrackObjects() throws Exception
	{
		toMainMenu();
		RoadScene.levelPick = 2;
		Game.firstCareer();
		Game.press(4);
		Game.frames(8);
		Game.press(3);//level 3, side 2
		Game.frames(8);
		Game.rideSelected();
		assertEquals(5, RoadScene.stageIndex);
		//collect: ridden at the road's edge, no item is taken and time runs out
		startMission(0);
		assertEquals(2, RoadScene.eventKind);
		playMission(false);
		assertEquals(103, AppMain.state);
		assertEquals(2, RoadScene.failReason);
		assertEquals("the reason shown", 338 + 2, RoadScene.panelText[0]);
		assertEquals(0, RoadScene.collectedCount);
		Game.frames(3);
		Game.press(4);//retry from the mission's start
		Game.waitState(101);
		playMission(true);
		assertEquals(104, AppMain.state);
		assertTrue(RoadScene.collectedCount >= RoadScene.eventLimit);
		assertEquals(0, RoadScene.eventTimer);
		Game.frames(3);
		Game.press(4);
		Game.waitState(101);
		//flags: the first flag is missed
		startMission(1);
		playMission(false);
		assertEquals(103, AppMain.state);
		assertEquals(3, RoadScene.failReason);
		Game.frames(3);
		Game.press(3);//do not retry
		Game.press(4);
		Game.waitState(101);
		//gates: through the gates, and the finish gate wins
		startMission(2);
		playMission(true);
		assertEquals(104, AppMain.state);
		assertEquals(RoadScene.eventGoal2, RoadScene.hitCount);
		assertTrue(RoadScene.eventTimer > 0);
		Game.frames(3);
		RoadScene.starLevels[0] = 1;//as after stage 3's upgrade
		Game.press(4);
		Game.waitState(111);//the reward: a second upgrade raises the next skill
		assertArrayEquals(new int[] {1, 1, 0, 0}, RoadScene.starLevels);
		Game.frames(3);
		Game.press(4);
		Game.waitState(101);
		Game.waitFor(() -> AppMain.state == 114, 40000);
		assertTrue(RoadScene.unlocked[5][0] && !RoadScene.unlocked[5][1] && RoadScene.unlocked[5][2]);
	}
}
