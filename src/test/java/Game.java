import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's Headless runner and plays it by keys, as a player would.
 * The game is read through the class loader that loaded it.
 */
public final class Game
{
	//device key codes of the game keys 0 up, 1 down, 2 left, 3 right, 4 fire, 5/6 soft keys, 7 #, 16 clear
	static final int[] CODES = {-1, -2, -3, -4, -5, -6, -7, 35, 0, 0, 0, 0, 0, 0, 0, 0, -8};
	static ClassLoader loader = Game.class.getClassLoader();

	/** Starts the MIDlet once per test JVM, its classes shared with the test, with emulator arguments. */
	static void start(String... extra) throws Exception
	{
		if (Amped.game == null)
		{
			launch(true, extra);
		}
	}

	static void start() throws Exception
	{
		start("Amped");
	}

	/**
	 * Launches the MIDlet; shared with the test, or (as a player starting it again) in its own
	 * class loader with fresh state, read by reflection.
	 */
	static void launch(boolean shared, String... extra) throws Exception
	{
		String[] base = shared ? new String[]{"--appclassloader", "system", "--resizableDevice", "128", "142"} : new String[]{"--rms", "file", "--resizableDevice", "128", "142"};
		String[] args = new String[base.length + extra.length];
		System.arraycopy(base, 0, args, 0, base.length);
		System.arraycopy(extra, 0, args, base.length, extra.length);
		MIDlet old = MIDletBridge.getCurrentMIDlet();
		Headless.main(args);
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != old && get("Amped", "game") != null, 10000);
	}

	static Object get(String cls, String field)
	{
		try
		{
			return field(cls, field).get(null);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	static void set(String cls, String field, Object value) throws Exception
	{
		field(cls, field).set(null, value);
	}

	private static java.lang.reflect.Field field(String cls, String field) throws Exception
	{
		ClassLoader l = MIDletBridge.getCurrentMIDlet() == null ? loader : MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		return l.loadClass(cls).getField(field);
	}

	static int state()
	{
		return (Integer) get("AppMain", "state");
	}

	interface Check
	{
		boolean ok() throws Exception;
	}

	static void waitFor(Check check, long ms) throws Exception
	{
		long end = System.currentTimeMillis() + ms;
		while (!check.ok())
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out in state " + get("AppMain", "state"));
			}
			Thread.sleep(5);
		}
	}

	static void waitState(int s) throws Exception
	{
		waitFor(() -> state() == s, 20000);
	}

	/** Lets n frames of the game loop pass. */
	static void frames(int n) throws Exception
	{
		int end = (Integer) get("AppMain", "frameCounter") + n;
		waitFor(() -> (Integer) get("AppMain", "frameCounter") >= end, 20000);
	}

	/** A key going down or up, given to the device's display as its keypad does. */
	static void canvasKey(String method, int key) throws Exception
	{
		if (method.equals("keyPressed"))
		{
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(CODES[key]);
		}
		else
		{
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(CODES[key]);
		}
	}

	/** Presses and lets go of a key; the game runs it in its next frame. */
	static void press(int key) throws Exception
	{
		canvasKey("keyPressed", key);
		canvasKey("keyReleased", key);
		frames(2);
	}

	/** Holds a key down for n frames. */
	static void hold(int key, int n) throws Exception
	{
		canvasKey("keyPressed", key);
		frames(n);
		canvasKey("keyReleased", key);
		frames(1);
	}

	/** Waits until a menu screen takes keys (its layout has built up). */
	static void ready() throws Exception
	{
		waitFor(() -> (Integer) get("GameScreens", "stateFrames") > (Integer) get("GameScreens", "framesBeforeInput") + 1, 20000);
	}

	/** Presses fire on the menu of the given state once it takes keys. */
	static void fireIn(int state) throws Exception
	{
		waitState(state);
		ready();
		press(4);
	}

	/** Moves the rider on to a little before the run-out, as if the track had been ridden. */
	static void skipToEnd() throws Exception
	{
		waitFor(() -> !(Boolean) get("RoadScene", "airborne") && (Integer) get("RoadScene", "playerState") == 0, 5000);
		int end = (Integer) get("RoadScene", "trackLength") + ((int[]) get("RoadScene", "segmentStart"))[(Integer) get("RoadScene", "segmentCount") - 1] - 3 * 8192;
		while ((Integer) get("RoadScene", "distance") < end && state() == 101)
		{
			set("RoadScene", "distance", end);//again should the loop's own step have overwritten it
			frames(1);
		}
	}

	/** From the main menu, the first career: the character menu, the intro dialog, the track select. */
	static void firstCareer() throws Exception
	{
		press(4);
		waitState(12);
		ready();
		press(5);
		waitState(18);
		ready();
		while (state() == 18)
		{
			press(4);
		}
		waitState(4);
		ready();
	}

	/** From a track select, fire through level, map, track info and confirm, then the loading screen. */
	static void rideSelected() throws Exception
	{
		int select = state();
		while (state() == select)
		{
			press(4);
			frames(8);
		}
		waitState(116);
		press(4);
		waitState(101);
	}

	/** From launch to the main menu: splash screens, title, sound prompt (sound off). */
	static void toMainMenu() throws Exception
	{
		start();
		fireIn(1);
		fireIn(2);
		waitState(3);
		ready();
	}
}
