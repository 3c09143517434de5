/*
 * Starts the game once for the class, then tests SpriteBank's text. One test wraps a page of texts
 * at 120 pixels and checks that layoutText's per-text flags and total match wrap's line counts,
 * that every line fits, and that the lines rejoin to each text. The other draws "HHH" on a black
 * image at several anchors and checks where the bright pixels' bounding box lands.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** SpriteBank's text: wrapping at a width, and drawing by anchor in the device's fonts. */
public class TextTest
{
	@BeforeClass
	public static void device() throws Exception
	{
		Game.start();
	}

	@Test
	public void wrapsAtTheWidthAndCountsLinesPerText() throws Exception
	{
		short[] page = GameScreens.pageLines[5];
		byte[] flags = new byte[page.length];
		// layoutText stores each text's line count in flags and returns their sum, as the loop
		// checks.
		int lines = SpriteBank.layoutText(page, flags, 120, 1, -1);
		int sum = 0;
		for (int i = 0; i < page.length; i++)
		{
			String[] wrapped = SpriteBank.wrap(AppMain.texts[page[i]], 120, 1, -1);
			assertEquals(wrapped.length, flags[i]);
			StringBuffer joined = new StringBuffer();
			for (int j = 0; j < wrapped.length; j++)
			{
				assertTrue(SpriteBank.stringWidth(1, wrapped[j], -1) <= 120);
				// Rejoining with single spaces gives back the text only if wrap breaks at single
				// spaces and drops them.
				joined.append(j > 0 ? " " : "").append(wrapped[j]);
			}
			assertEquals(AppMain.texts[page[i]], joined.toString());
			sum += flags[i];
		}
		assertEquals(sum, lines);
		assertTrue(lines > page.length);
		assertEquals(1, SpriteBank.wrap("", 120, 1, 0).length);//an empty text is an empty line
		// The over-wide word keeps a line of its own, and "x" takes a second.
		assertEquals(2, SpriteBank.wrap("unbreakablewordwiderthanthis x", 20, 1, 0).length);
	}

	/** The box of the white pixels drawn: left, top, right, bottom. */
	static int[] box(int anchor, int x, int y) throws Exception
	{
		Image image = Image.createImage(128, 142);
		Graphics g = image.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 128, 142);
		g.setColor(0x123456);
		SpriteBank.drawString(g, 0, "HHH", x, y, 0, anchor, -1);
		// drawString must leave the caller's colour unchanged.
		assertEquals(0x123456, g.getColor());
		int[] rgb = new int[128 * 142];
		image.getRGB(rgb, 0, 128, 0, 0, 128, 142);
		// Starts inverted, so a blank image returns {128, 142, -1, -1}.
		int[] b = {128, 142, -1, -1};
		for (int i = 0; i < rgb.length; i++)
		{
			if ((rgb[i] & 0xFF) > 0x80)
			{
				// getRGB used a scan length of 128, so i % 128 is the column and i / 128 the row.
				b[0] = Math.min(b[0], i % 128);
				b[1] = Math.min(b[1], i / 128);
				b[2] = Math.max(b[2], i % 128);
				b[3] = Math.max(b[3], i / 128);
			}
		}
		return b;
	}

	@Test
	public void drawsByItsAnchorIncludingTheVerticalCentre() throws Exception
	{
		int[] left = box(Graphics.LEFT | Graphics.TOP, 10, 10);
		assertTrue(left[0] >= 10 && left[0] <= 12 && left[1] >= 10);
		int[] centre = box(Graphics.HCENTER | Graphics.VCENTER, 64, 71);
		assertTrue(Math.abs((centre[0] + centre[2]) / 2 - 64) <= 1);
		assertTrue(centre[1] < 71 && centre[3] > 71);
		int[] right = box(Graphics.RIGHT | Graphics.BOTTOM, 100, 100);
		assertTrue(right[2] <= 100 && right[2] >= 97 && right[3] <= 100);
		int[] baseline = box(Graphics.HCENTER | Graphics.BASELINE, 64, 71);
		// With BASELINE, the glyph bottom sits at most two pixels above y.
		assertTrue(baseline[3] <= 71 && baseline[3] >= 69);
	}
}
