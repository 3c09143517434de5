import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** Landing rules, trick gestures and collisions, through RoadScene's own update on a ride. */
public class RideRulesTest
{
	interface Act
	{
		void run() throws Exception;
	}

	private static Object keyQueue;
	private static Thread loop;

	/** Challenge mode (no mission previews) on stage 0, up to speed. */
	@BeforeClass
	public static void ride() throws Exception
	{
		Game.toMainMenu();
		Field f = AppMain.class.getDeclaredField("keyQueue");
		f.setAccessible(true);
		keyQueue = f.get(null);
		for (Thread t : Thread.getAllStackTraces().keySet())
		{
			for (StackTraceElement e : t.getStackTrace())
			{
				if (e.getClassName().equals("AppMain") && e.getMethodName().equals("run"))
				{
					loop = t;
				}
			}
		}
		between(() -> { RoadScene.mode = 1; RoadScene.stageIndex = 0; AppMain.changeState(116); });
		Game.waitFor(() -> SpriteBank.loadedCount == SpriteBank.loadTotal, 20000);
		Game.press(4);
		Game.waitState(101);
		between(() -> {
			//the track's own objects become items of no mission and its rails go: only the tests' objects count
			for (int[] row : RoadScene.objectTable)
			{
				row[0] = 8;
				row[4] = 99;
			}
			Arrays.fill(RoadScene.objectSlotType, (byte) 99);
			RoadScene.rails = new int[0][];
		});
		Game.frames(40);
	}

	/** Runs a while the game loop waits at the start of a frame for the key queue this holds. */
	private static void between(Act a) throws Exception
	{
		synchronized (keyQueue)
		{
			long me = Thread.currentThread().getId();
			Game.waitFor(() -> ManagementFactory.getThreadMXBean().getThreadInfo(loop.getId()).getLockOwnerId() == me, 2000);
			a.run();
		}
	}

	private static void step() throws Exception
	{
		Game.frames(1);
	}

	/** The rider in state ps (on the snow: 0), animation id at tick t, at height lift, nothing pending. */
	private static void rider(int ps, int id, int t, int lift)
	{
		RoadScene.playerState = ps;
		RoadScene.stateId = id;
		RoadScene.stateTime = t;
		RoadScene.stateStep = t / RoadScene.stateParams[id][0];
		RoadScene.stateDone = false;
		RoadScene.currentTrick = ps == 4 ? id - 7 : -1;
		RoadScene.airborne = lift > 0;
		RoadScene.playerY = RoadScene.roadHeight - lift;
		RoadScene.verticalSpeed = 0;
		RoadScene.forwardSpeed = 833;
		RoadScene.lateralSpeed = 0;
		RoadScene.bounceTimer = 0;
		RoadScene.cooldown = 0;
		RoadScene.canTrick = true;
		RoadScene.canGrind = false;
		RoadScene.hitCooldown = 99;
		RoadScene.pendingPoints = 0;
		RoadScene.comboEnded = true;
		Arrays.fill(RoadScene.inputHistory, -1);
	}

	/** Lands next frame in rider state ps, animation id, tick t. */
	private static void land(int ps, int id, int t) throws Exception
	{
		between(() -> { rider(ps, id, t, 1); RoadScene.verticalSpeed = 30000; });
		step();
	}

	/** Puts an object of the type dx to the side of the rider, crossed next frame. */
	private static void put(int type, int dx)
	{
		int[][] t = RoadScene.objectTable;
		RoadScene.objectTable = Arrays.copyOf(t, t.length + 1);
		RoadScene.objectTable[t.length] = new int[]{type, 0, -1, 50, -1, 0};
		int k = RoadScene.objectSlotBase;
		while (RoadScene.objectSlotDist[k] >= RoadScene.distance)
		{
			k = (k + 1) % 20;
		}
		RoadScene.objectSlotRow[k] = t.length;
		RoadScene.objectSlotDist[k] = RoadScene.distance + 1;
		RoadScene.objectSlotOffsetX[k] = RoadScene.playerX + dx;
		RoadScene.objectSlotOffsetY[k] = RoadScene.roadHeight;
		RoadScene.objectSlotType[k] = -1;
		RoadScene.objectSlotDone[k] = false;
	}

	private static void hit(int type, int dx, int lift) throws Exception
	{
		between(() -> { rider(lift == 0 ? 0 : 1, 0, 0, lift); put(type, dx); });
		step();
	}

	/** The canvas's own key handler, called at once (the loop runs the key in its next frame). */
	private static void key(String method, int k) throws Exception
	{
		Method m = AppMain.class.getDeclaredMethod(method, int.class);
		m.setAccessible(true);
		m.invoke(Amped.game, Game.CODES[k]);
	}

	/** Sets the rider up and presses and lets go of the keys before the next frame, then runs two frames. */
	private static void keys(Act setup, int... k) throws Exception
	{
		between(() -> {
			setup.run();
			for (int k1 : k)
			{
				key("keyPressed", k1);
				key("keyReleased", k1);
			}
		});
		step();
		step();
	}

	/** Jumps off a jump of the type, presses the key in the first frame in the air, holds it for the frames. */
	private static void jump(int type, int k, int hold) throws Exception
	{
		hit(type, 0, 0);
		assertTrue("launched", RoadScene.airborne);
		between(() -> key("keyPressed", k));
		Game.frames(hold);
		key("keyReleased", k);
		Game.waitFor(() -> !RoadScene.airborne, 5000);
	}

	@Test
	public void spinsFlipsAndGrabsLandByTheirStep() throws Exception
	{
		land(2, 3, 6);
		assertEquals("half spin landed at step 2 crashes", 5, RoadScene.playerState);
		land(2, 3, 9);
		assertEquals("at step 3 it skids", 1280, Math.abs(RoadScene.lateralSpeed));
		land(2, 3, 15);
		assertEquals("at step 5 it lands clean", 0, RoadScene.lateralSpeed);
		land(3, 4, 21);
		assertEquals("flip landed at step 7 crashes", 5, RoadScene.playerState);
		land(3, 4, 24);
		assertTrue("at step 8 it bounces", RoadScene.playerState == 0 && RoadScene.bounceTimer > 4);
		land(3, 5, 30);
		assertTrue("at step 10 it lands", RoadScene.playerState == 0 && RoadScene.bounceTimer <= 4);
		land(4, 11, 2);
		assertEquals("grab landed before its third-last step crashes", 5, RoadScene.playerState);
		land(4, 11, 6);
		assertEquals("after it, it bounces", 0, RoadScene.playerState);
	}

	@Test
	public void tricksFitTheAirOfTheirJumps() throws Exception
	{
		jump(1, 4, 6);
		assertEquals("grab held off a small jump lands", 0, RoadScene.playerState);
		assertTrue("and pays each tick held", RoadScene.pendingPoints >= 5 * RoadScene.trickPoints[4] && RoadScene.pendingPoints > 0);
		jump(4, 2, 1);
		assertEquals("half spin off a big jump lands", 0, RoadScene.playerState);
		assertEquals("and pays", RoadScene.trickPoints[10], RoadScene.pendingPoints);
		jump(4, 0, 1);
		assertEquals("flip off a big jump lands", 0, RoadScene.playerState);
		assertEquals("and pays", RoadScene.trickPoints[15], RoadScene.pendingPoints);
	}

	@Test
	public void gesturesPickTheUnlockedTricks() throws Exception
	{
		RoadScene.starCount = 0;
		keys(() -> rider(1, 0, 0, 200), 4);
		assertEquals("fire alone: the grab always unlocked", 4, RoadScene.currentTrick);
		keys(() -> rider(1, 0, 0, 200), 2, 4);
		assertEquals("left, fire with no trick unlocked: the spin goes on", 2, RoadScene.playerState);
		RoadScene.starCount = 3;
		keys(() -> rider(1, 0, 0, 200), 2, 4);
		assertEquals("left, fire once 3 are unlocked: grab 2", 2, RoadScene.currentTrick);
		RoadScene.starCount = 5;
		keys(() -> { rider(7, 0, 0, 0); RoadScene.steerAngle = 2048; RoadScene.steerVelocity = 1; }, 1, 0);
		assertEquals("down, up on a rail: the rail trick", 23, RoadScene.currentTrick);
	}

	@Test
	public void objectsHitWithinTheirWidthAndHeight() throws Exception
	{
		hit(0, 36, 0);
		assertEquals("a tree 36 to the side is missed", 0, RoadScene.playerState);
		hit(0, 10, 0);
		assertEquals("a tree 10 to the side crashes", 5, RoadScene.playerState);
		hit(0, 0, 100);
		assertEquals("a tree 100 below is cleared", 1, RoadScene.playerState);
		hit(2, 50, 0);
		assertTrue("a middle small jump 50 to the side launches", RoadScene.airborne);
		hit(4, 0, 60);
		assertTrue("a big jump 60 below is cleared", RoadScene.verticalSpeed > -2000);
	}
}
