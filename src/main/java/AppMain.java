import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/** The game canvas and its loop: keys, state changes, update and paint of GameScreens and RoadScene. */
public final class AppMain extends Canvas implements Runnable
{
	public static Display display;
	public static String[] texts;
	public static int state, lastState, stateTicks;
	public static int nextState = -1;//asked for by changeState, entered at the start of the next frame
	public static int frameCounter;
	public static int frameTicks = 1;//1/30 s ticks elapsed this frame
	public static boolean exitRequested;
	public static boolean loadingInBackground;
	public static String linkUrl;
	public static boolean moreGamesEnabled;
	public static int period = 30;//ms per frame
	//soft key label text ids: none, select, back, pause, next
	public static final short[] softKeyTextIds = {-1, 15, 16, 17, 18};
	//key events waiting for the next frame: key+1 pressed, -(key+1) released
	private static final int[] keyQueue = new int[64];
	private static int keyQueueLength;

	public AppMain(Display d)
	{
		display = d;
		setFullScreenMode(true);
		InputPad.colorCount = d.numColors();
		texts = loadTexts("/texts.txt", 368);
		linkUrl = Amped.instance.getAppProperty("More-Games-URL");
		moreGamesEnabled = linkUrl != null && linkUrl.length() > 0;
		d.setCurrent(this);
	}

	public void start()
	{
		new Thread(this).start();
	}

	/** Line N of the UTF-8 resource is text N. */
	public static String[] loadTexts(String name, int count)
	{
		String[] lines = new String[count];
		StringBuffer line = new StringBuffer();
		int n = 0;
		try
		{
			InputStream in = AppMain.class.getResourceAsStream(name);
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			int c;
			while ((c = reader.read()) != -1 && n < count)
			{
				if (c == '\n')
				{
					lines[n++] = line.toString();
					line.setLength(0);
				}
				else if (c != '\r')
				{
					line.append((char) c);
				}
			}
			reader.close();
		}
		catch (Exception e)
		{
		}
		if (n < count)
		{
			lines[n++] = line.toString();
		}
		while (n < count)
		{
			lines[n++] = "";
		}
		return lines;
	}

	public void run()
	{
		changeState(0);
		long last = System.currentTimeMillis();
		while (!exitRequested)
		{
			long frameStart = System.currentTimeMillis();
			frameTicks = (int) ((frameStart - last) * 30 / 1000);
			if (frameTicks < 1)
			{
				frameTicks = 1;
				last = frameStart;
			}
			else
			{
				last += frameTicks * 1000L / 30;
			}
			enterNextState();
			repaint();
			serviceRepaints();
			runKeys();
			if (state < 100)
			{
				GameScreens.update();
			}
			else
			{
				RoadScene.updateState();
			}
			InputPad.endFrame();
			frameCounter++;
			stateTicks++;
			GameScreens.playTimeFrames += frameTicks;
			long wait = period - (System.currentTimeMillis() - frameStart);
			try
			{
				Thread.sleep(wait > 1 ? wait : 1);
			}
			catch (InterruptedException e)
			{
			}
		}
		Amped.instance.exit();
	}

	/** Runs the key events queued since the last frame, in order. */
	private static void runKeys()
	{
		int[] events;
		synchronized (keyQueue)
		{
			events = new int[keyQueueLength];
			System.arraycopy(keyQueue, 0, events, 0, keyQueueLength);
			keyQueueLength = 0;
		}
		for (int i = 0; i < events.length; i++)
		{
			int key = Math.abs(events[i]) - 1;
			InputPad.setKey(key, events[i] > 0);
			if (events[i] > 0)
			{
				if (state < 100)
				{
					GameScreens.handleInput();
				}
				else
				{
					RoadScene.onKey(key);
				}
			}
		}
	}

	private void queueKey(int keyCode, int sign)
	{
		int key = InputPad.keyFor(this, keyCode);
		if (key < 0)
		{
			return;
		}
		synchronized (keyQueue)
		{
			if (keyQueueLength < keyQueue.length)
			{
				keyQueue[keyQueueLength++] = sign * (key + 1);
			}
		}
	}

	protected void keyPressed(int keyCode)
	{
		queueKey(keyCode, 1);
	}

	protected void keyReleased(int keyCode)
	{
		queueKey(keyCode, -1);
	}

	/** Asks for a state; the loop enters it at the start of the next frame. */
	public static void changeState(int s)
	{
		nextState = s;
	}

	/** Enters the state asked for since the last frame, if any, before the frame paints and runs. */
	private static void enterNextState()
	{
		int s = nextState;
		if (s < 0)
		{
			return;
		}
		nextState = -1;
		lastState = state;
		state = s;
		stateTicks = 0;
		InputPad.clearKeys();
		if (s < 100)
		{
			GameScreens.initState(s);
		}
		else
		{
			RoadScene.onEnterState();
		}
	}

	public static void setPeriod(int ms)
	{
		period = ms;
	}

	/** Asks the device to open the link, then closes the game. */
	public static void openLink(String url)
	{
		try
		{
			Amped.instance.platformRequest(url);
		}
		catch (Exception e)
		{
		}
		exitRequested = true;
	}

	protected void paint(Graphics g)
	{
		if (loadingInBackground)
		{
			return;
		}
		SpriteBank.graphics = g;
		g.setClip(0, 0, 128, 142);
		if (state < 100)
		{
			GameScreens.paint(g);
		}
		else
		{
			RoadScene.paintState(g);
		}
		g.setClip(0, 0, 128, 142);
		if (InputPad.leftSoftKey > 0)
		{
			SpriteBank.drawString(g, 1, texts[softKeyTextIds[InputPad.leftSoftKey]], 2, 141, 0, Graphics.LEFT | Graphics.BOTTOM, -1);
		}
		if (InputPad.rightSoftKey > 0)
		{
			SpriteBank.drawString(g, 1, texts[softKeyTextIds[InputPad.rightSoftKey]], 126, 141, 0, Graphics.RIGHT | Graphics.BOTTOM, -1);
		}
	}
}
