import javax.microedition.lcdui.Graphics;

/**
 * A vertical menu. An entry is a short[] of text ids: one id is a plain entry, several make an
 * option whose shown value steps through them.
 */
public final class MenuList
{
	public static short[][] items = new short[16][];
	public static int[] optionValues = new int[16];
	public static int rowCount;
	public static int selectedIndex;
	public static boolean selected;//a plain entry was chosen
	public static boolean changed;//an option value was stepped
	public static short menuY;//top of the first entry
	public static int menuHeight;//height of the entries in pixels
	public static int menuX, centreY, lineHeight, spacing, anchor, font, valueFont;
	public static boolean centred;

	/** Builds the menu from all entries at once. */
	public static void setup(short[][] entries, int x, int y, int lineHeight, int centred, int spacing, int anchor, int font, int valueFont, int selection)
	{
		open(x, y, centred != 0, lineHeight, spacing, anchor, font, valueFont, selection);
		for (int i = 0; i < entries.length; i++)
		{
			addItem(entries[i]);
		}
	}

	/** Starts an empty menu at x, y (y its centre when centred), entries added with addItem. */
	public static void open(int x, int y, boolean centred, int lineHeight, int spacing, int anchor, int font, int valueFont, int selection)
	{
		menuX = x;
		centreY = y;
		MenuList.centred = centred;
		MenuList.lineHeight = lineHeight;
		MenuList.spacing = spacing;
		MenuList.anchor = anchor;
		MenuList.font = font;
		MenuList.valueFont = valueFont;
		selectedIndex = selection;
		rowCount = 0;
		selected = false;
		changed = false;
		place();
	}

	/** Adds an entry and returns its index. */
	public static int addItem(short[] entry)
	{
		items[rowCount] = entry;
		optionValues[rowCount] = 0;
		rowCount++;
		place();
		return rowCount - 1;
	}

	public static void setOption(int index, int value)
	{
		optionValues[index] = value;
	}

	private static void place()
	{
		menuHeight = rowCount * lineHeight;
		menuY = (short) (centred ? centreY - menuHeight / 2 : centreY);
	}

	/** Reads the keys: up/down move, left/right step an option, fire or the left soft key chooses. */
	public static void update()
	{
		changed = false;
		if (rowCount == 0)
		{
			return;
		}
		int values = items[selectedIndex].length;
		if (InputPad.isKeyPressed((byte) 0, true))
		{
			selectedIndex = (selectedIndex + rowCount - 1) % rowCount;
		}
		else if (InputPad.isKeyPressed((byte) 1, true))
		{
			selectedIndex = (selectedIndex + 1) % rowCount;
		}
		else if (values > 1 && InputPad.isKeyPressed((byte) 2, true))
		{
			optionValues[selectedIndex] = (optionValues[selectedIndex] + values - 1) % values;
			changed = true;
		}
		else if (values > 1 && InputPad.isKeyPressed((byte) 3, true))
		{
			optionValues[selectedIndex] = (optionValues[selectedIndex] + 1) % values;
			changed = true;
		}
		else if (values == 1 && (InputPad.isKeyPressed((byte) 4, true) || InputPad.isKeyPressed((byte) 5, true)))
		{
			selected = true;
		}
	}

	/** Draws the entries, the chosen one bright with blinking arrows around an option. */
	public static void draw(Graphics g)
	{
		for (int i = 0; i < rowCount; i++)
		{
			int y = menuY + i * lineHeight;
			boolean option = items[i].length > 1;
			String text = AppMain.texts[items[i][option ? optionValues[i] : 0]];
			int f = option ? valueFont : font;
			SpriteBank.drawString(g, f, text, menuX, y, spacing, anchor | (i == selectedIndex ? 512 : 256), -1);
			if (option && i == selectedIndex && AppMain.frameCounter % 6 >= 2)
			{
				int width = SpriteBank.stringWidth(f, text, spacing);
				int left = (anchor & Graphics.HCENTER) != 0 ? menuX - width / 2 : menuX;
				int middle = y + SpriteBank.metrics[f] / 2;
				SpriteBank.drawSprite(14, left - 6, middle, 0, 0);
				SpriteBank.drawSprite(15, left + width + 6, middle, 0, 0);
			}
		}
	}
}
