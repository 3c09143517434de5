import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Sprites cut from the images, and text in the device's fonts. */
public final class SpriteBank
{
	public static Graphics graphics;//the Graphics AppMain is painting with
	//per sprite id: image, x and y in the image, width, height, hot spot x and y
	public static final short[][] spriteInfo = new short[307][];
	//per image id, the loaded variants (Image); null when not loaded
	public static final Object[][] images = new Object[48][];
	public static int loadedCount, loadTotal;
	public static boolean introShown;
	//font 0 large, font 1 small
	public static final Font[] fonts =
	{
		Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL),
		Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL),
	};
	public static final byte[] metrics = {(byte) fonts[0].getHeight(), (byte) fonts[1].getHeight()};
	public static final byte[] fontAscents = {(byte) fonts[0].getBaselinePosition(), (byte) fonts[1].getBaselinePosition()};
	//per-mille sizes of the scaled sprites, nearest first
	public static final int[] scales = {1000, 840, 700, 580, 480, 400, 330, 270, 220, 180, 150, 120, 100, 80};
	//sprite groups: first id, count, image, width, height, hot spot x, hot spot y, scaled (1) or not
	//the hot spot of a scaled group is 0 left/top, 1 centre, 2 right/bottom
	private static final short[][] spriteGroups =
	{
		{0, 1, 0, 96, 48, 0, 0, 0},//splash
		{1, 1, 1, 96, 48, 0, 0, 0},//splash
		{7, 1, 7, 100, 36, 50, 0, 0},//logo
		{10, 1, 4, 8, 8, 4, 4, 0},//soft key mark
		{14, 2, 4, 5, 7, 2, 3, 0},//left, right arrows
		{16, 4, 4, 4, 4, 2, 2, 0},//snowflakes
		{20, 5, 6, 24, 24, 24, 12, 0},//level badges
		{25, 1, 11, 48, 64, 24, 32, 0},//riders in the character menu
		{26, 1, 12, 48, 64, 24, 32, 0},
		{30, 2, 4, 7, 5, 3, 2, 0},//up, down arrows
		{32, 1, 32, 128, 24, 0, 7, 0},//mountains
		{37, 1, 43, 128, 65, 0, 0, 0},//track maps
		{38, 1, 44, 128, 65, 0, 0, 0},
		{39, 1, 45, 128, 65, 0, 0, 0},
		{40, 1, 46, 128, 65, 0, 0, 0},
		{41, 1, 47, 128, 65, 0, 0, 0},
		{43, 2, 4, 9, 9, 4, 4, 0},//medal, meter icon
		{46, 4, 8, 40, 56, 40, 56, 0},//dialog portraits
		{52, 4, 4, 9, 9, 4, 4, 0},//lock, mission done, no medal, panel icon
		{57, 1, 4, 9, 9, 4, 4, 0},//tick
		{58, 24, 19, 24, 32, 12, 31, 0},//rider 1 frames
		{148, 12, 28, 24, 64, 2, 2, 1},//half trees
		{196, 10, 5, 9, 13, 0, 0, 0},//digits
		{206, 14, 29, 12, 12, 1, 1, 1},//mission marker sparks
		{220, 1, 34, 6, 24, 3, 12, 0},//manual balance wheel
		{221, 1, 34, 24, 6, 12, 3, 0},//rail balance needle
		{222, 14, 31, 8, 8, 1, 1, 1},//flag sparkles
		{236, 14, 31, 8, 8, 1, 1, 1},
		{250, 12, 33, 16, 16, 1, 2, 1},//items to collect
		{262, 2, 5, 52, 13, 4, 0, 0},//HUD plates
		{264, 1, 5, 40, 7, 20, 2, 0},//progress bar frame
		{265, 24, 23, 24, 32, 12, 31, 0},//rider 0 frames
		{304, 3, 5, 9, 9, 4, 0, 0},//goal, count and clock icons
	};
	//per image id, the palettes asked for since reset(); null when not asked
	private static byte[][] requested = new byte[48][];
	private static final byte[][] loadedPalettes = new byte[48][];

	static
	{
		int[] sheetWidth = new int[images.length];
		for (int g = 0; g < spriteGroups.length; g++)
		{
			short[] group = spriteGroups[g];
			for (int i = 0; i < group[1]; i++)
			{
				int w = group[3], h = group[4], hx = group[5], hy = group[6];
				if (group[7] == 1)
				{
					w = Math.max(1, group[3] * scales[i] / 1000);
					h = Math.max(1, group[4] * scales[i] / 1000);
					hx = w * group[5] / 2;
					hy = h * group[6] / 2;
				}
				spriteInfo[group[0] + i] = new short[]{group[2], (short) sheetWidth[group[2]], 0, (short) w, (short) h, (short) hx, (short) hy};
				sheetWidth[group[2]] += w;
			}
		}
	}

	/** Starts a new load list. */
	public static void reset()
	{
		requested = new byte[images.length][];
	}

	public static void loadSprites(short[] ids)
	{
		reset();
		for (int i = 0; i < ids.length; i++)
		{
			loadSprite(ids[i]);
		}
	}

	/** Asks for an image with its plain palette. */
	public static void loadSprite(int image)
	{
		if (requested[image] == null)
		{
			requested[image] = new byte[]{0};
		}
	}

	/** Asks for an image whose variant i has palette variants[i] (none: the plain one). */
	public static void loadSpriteVariants(int image, byte[] variants)
	{
		requested[image] = variants.length == 0 ? new byte[]{0} : variants;
	}

	/** Loads what was asked and drops the rest. */
	public static void finishLoading()
	{
		loadTotal = 0;
		loadedCount = 0;
		for (int i = 0; i < images.length; i++)
		{
			if (requested[i] != null)
			{
				loadTotal++;
			}
		}
		for (int i = 0; i < images.length; i++)
		{
			if (requested[i] == null)
			{
				images[i] = null;
				loadedPalettes[i] = null;
				continue;
			}
			if (images[i] == null || !samePalettes(loadedPalettes[i], requested[i]))
			{
				images[i] = loadImage(i, requested[i]);
				loadedPalettes[i] = requested[i];
			}
			loadedCount++;
		}
	}

	private static boolean samePalettes(byte[] a, byte[] b)
	{
		if (a == null || a.length != b.length)
		{
			return false;
		}
		for (int i = 0; i < a.length; i++)
		{
			if (a[i] != b[i])
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Variant i is the picture in palette palettes[i]; a negative palette is left out. The art is
	 * missing, so every palette of a placeholder picture is the same blank picture.
	 */
	private static Object[] loadImage(int image, byte[] palettes)
	{
		Object[] variants = new Object[palettes.length];
		for (int i = 0; i < palettes.length; i++)
		{
			if (palettes[i] < 0)
			{
				continue;
			}
			try
			{
				InputStream in = SpriteBank.class.getResourceAsStream("/images/" + image + ".png");
				variants[i] = Image.createImage(in);
				in.close();
			}
			catch (Exception e)
			{
			}
		}
		return variants;
	}

	public static void drawSprite(int id, int x, int y, int variant, int transform)
	{
		drawSprite(id, x, y, variant, transform, -1, -1);
	}

	/** Draws a sprite by its hot spot; with clipTop < clipBottom only the rows between them. */
	public static void drawSprite(int id, int x, int y, int variant, int transform, int clipTop, int clipBottom)
	{
		short[] info = spriteInfo[id];
		Object[] variants = images[info[0]];
		if (variants == null)
		{
			return;
		}
		Image image = (Image) (variant < variants.length && variants[variant] != null ? variants[variant] : variants[0]);
		if (image == null)
		{
			return;
		}
		Graphics g = graphics;
		int w = info[3], h = info[4];
		//mirroring (2) and turning half round (3) move the hot spot with the picture
		int left = x - (transform == 2 || transform == 3 ? w - info[5] : info[5]);
		int top = y - (transform == 1 || transform == 3 ? h - info[6] : info[6]);
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		if (clipTop < clipBottom)
		{
			g.clipRect(cx, clipTop, cw, clipBottom - clipTop);
		}
		g.drawRegion(image, info[1], info[2], w, h, transform, left, top, Graphics.TOP | Graphics.LEFT);
		g.setClip(cx, cy, cw, ch);
	}

	public static int stringWidth(int font, String text, int spacing)
	{
		return fonts[font].stringWidth(text) + spacing * text.length();
	}

	/**
	 * Draws text by a Graphics anchor (2 centres it vertically); 256 dims it, 512 highlights it.
	 * Spacing adds pixels between letters; shown limits the letters that appear (-1 all). The
	 * Graphics keeps its colour.
	 */
	public static void drawString(Graphics g, int font, String text, int x, int y, int spacing, int anchor, int shown)
	{
		Font f = fonts[font];
		int width = stringWidth(font, text, spacing);
		if ((anchor & Graphics.HCENTER) != 0)
		{
			x -= width / 2;
		}
		else if ((anchor & Graphics.RIGHT) != 0)
		{
			x -= width;
		}
		if ((anchor & Graphics.VCENTER) != 0)
		{
			y -= f.getHeight() / 2;
		}
		else if ((anchor & Graphics.BOTTOM) != 0)
		{
			y -= f.getHeight();
		}
		else if ((anchor & Graphics.BASELINE) != 0)
		{
			y -= f.getBaselinePosition();
		}
		if (shown >= 0 && shown < text.length())
		{
			text = text.substring(0, shown);
		}
		int color = g.getColor();
		g.setFont(f);
		g.setColor((anchor & 256) != 0 ? 0x909090 : (anchor & 512) != 0 ? 0xFFE040 : 0xFFFFFF);
		for (int i = 0; i < text.length() && spacing != 0; i++)
		{
			g.drawChar(text.charAt(i), x, y, Graphics.TOP | Graphics.LEFT);
			x += f.charWidth(text.charAt(i)) + spacing;
		}
		if (spacing == 0)
		{
			g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(color);
	}

	/** Splits a text into lines no wider than width, breaking at spaces. */
	public static String[] wrap(String text, int width, int font, int spacing)
	{
		Vector lines = new Vector();
		int start = 0;
		while (true)
		{
			int end = start;
			int next = text.indexOf(' ', end);
			while (next >= 0 && stringWidth(font, text.substring(start, next), spacing) <= width)
			{
				end = next;
				next = text.indexOf(' ', end + 1);
			}
			if (next < 0 && stringWidth(font, text.substring(start), spacing) <= width)
			{
				end = text.length();
			}
			else if (end == start)
			{
				//a word wider than the line stands alone
				end = next < 0 ? text.length() : next;
			}
			lines.addElement(text.substring(start, end));
			if (end >= text.length())
			{
				break;
			}
			start = end + 1;
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/** Wraps the texts of the ids; flags[i] gets the line count of ids[i]. Returns all lines. */
	public static byte layoutText(short[] ids, byte[] flags, int width, int font, int spacing)
	{
		int count = 0;
		for (int i = 0; i < ids.length; i++)
		{
			flags[i] = (byte) wrap(AppMain.texts[ids[i]], width, font, spacing).length;
			count += flags[i];
		}
		return (byte) count;
	}

	/** Draws the lines that layoutText counted, lineHeight apart, each by the anchor. */
	public static void drawText(Graphics g, short[] ids, byte[] flags, int x, int y, int width, int font, int spacing, int lineHeight, int anchor, boolean dim)
	{
		for (int i = 0; i < ids.length; i++)
		{
			String[] lines = wrap(AppMain.texts[ids[i]], width, font, spacing);
			for (int j = 0; j < flags[i] && j < lines.length; j++)
			{
				drawString(g, font, lines[j], x, y, spacing, anchor | (dim ? 256 : 0), -1);
				y += lineHeight;
			}
		}
	}

	public static void fillTriangle(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3, int color)
	{
		g.setColor(color & 0xFFFFFF);
		g.fillTriangle(x1, y1, x2, y2, x3, y3);
	}

	/** Mixes two colours, amount of 256 parts of b. */
	public static int blendColor(int a, int b, int amount)
	{
		int result = 0;
		for (int shift = 0; shift < 24; shift += 8)
		{
			int ca = a >> shift & 0xFF, cb = b >> shift & 0xFF;
			result |= (ca + (cb - ca) * amount / 256) << shift;
		}
		return result;
	}

	public static void drawFrame(Graphics g, int x, int y, int w, int h)
	{
		g.setColor(0x808080);
		g.drawRect(x, y, w - 1, h - 1);
	}
}
