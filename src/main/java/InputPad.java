import javax.microedition.lcdui.Canvas;

/** The keys: 0 up, 1 down, 2 left, 3 right, 4 fire, 5 left soft key, 6 right soft key, 7 #, 16 clear. */
public final class InputPad
{
	public static int colorCount;
	//soft key labels: 0 none, 1 select, 2 back, 3 pause, 4 next
	public static byte leftSoftKey, rightSoftKey;
	public static boolean vibrationSupported;
	public static boolean vibrationOn = true;
	private static final boolean[] held = new boolean[17];
	private static final boolean[] pressed = new boolean[17];
	private static final boolean[] released = new boolean[17];
	private static final boolean[] downThisFrame = new boolean[17];

	/** The game key of a canvas key code, or -1. */
	public static int keyFor(Canvas canvas, int keyCode)
	{
		switch (keyCode)
		{
		case Canvas.KEY_NUM2: return 0;
		case Canvas.KEY_NUM8: return 1;
		case Canvas.KEY_NUM4: return 2;
		case Canvas.KEY_NUM6: return 3;
		case Canvas.KEY_NUM5: return 4;
		case -6: return 5;
		case -7: return 6;
		case Canvas.KEY_POUND: return 7;
		case -8: return 16;
		default:
			break;
		}
		int action = 0;
		try
		{
			action = canvas.getGameAction(keyCode);
		}
		catch (Exception e)
		{
		}
		switch (action)
		{
		case Canvas.UP: return 0;
		case Canvas.DOWN: return 1;
		case Canvas.LEFT: return 2;
		case Canvas.RIGHT: return 3;
		case Canvas.FIRE: return 4;
		default: return -1;
		}
	}

	/** Records a key going down or up; a key let go in the frame it went down stays held to the frame's end. */
	public static void setKey(int key, boolean down)
	{
		if (down)
		{
			held[key] = true;
			pressed[key] = true;
			downThisFrame[key] = true;
			released[key] = false;
		}
		else if (downThisFrame[key])
		{
			released[key] = true;
		}
		else
		{
			held[key] = false;
		}
	}

	/** With once, a press made this frame, used up by the asking; else whether the key is held now. */
	public static boolean isKeyPressed(byte key, boolean once)
	{
		if (!once)
		{
			return held[key];
		}
		boolean b = pressed[key];
		pressed[key] = false;
		return b;
	}

	public static void endFrame()
	{
		for (int i = 0; i < held.length; i++)
		{
			if (released[i])
			{
				held[i] = false;
				released[i] = false;
			}
			pressed[i] = false;
			downThisFrame[i] = false;
		}
	}

	public static void clearKeys()
	{
		for (int i = 0; i < held.length; i++)
		{
			held[i] = false;
			pressed[i] = false;
			released[i] = false;
			downThisFrame[i] = false;
		}
	}

	public static int randomInt(int n)
	{
		return Math.abs(GameScreens.rng.nextInt() % n);
	}

	public static void vibrate()
	{
		if (vibrationOn && vibrationSupported)
		{
			AppMain.display.vibrate(200);
		}
	}
}
