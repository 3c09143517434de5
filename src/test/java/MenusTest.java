/*
 * Each test opens one main menu entry with open, checks how that screen reacts to keys through the
 * game's static fields, and backs out to the main menu (state 3). The tests run in name order from
 * a single trip to the main menu, so each must leave the game at state 3 for the next one's open
 * to start from.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Extras, character, options, help with the cheat, credits; each from the main menu and back. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest
{
	/**
	 * Runs once for the class; every later test depends on the main menu this reaches.
	 */
	@BeforeClass
	public static void toMainMenu() throws Exception
	{
		Game.toMainMenu();
	}

	/** Opens main menu entry n. */
	static void open(int entry, int state) throws Exception
	{
		Game.waitState(3);
		Game.ready();
		// Presses down entry times, so entry 0 is the row selected when the main menu opens.
		for (int i = 0; i < entry; i++)
		{
			Game.press(1);
		}
		Game.press(4);
		Game.waitState(state);
		Game.ready();
	}

	@Test
	public void a_extrasListsScroll() throws Exception
	{
		open(2, 6);
		Game.press(4);
		Game.waitState(14);
		Game.ready();
		assertEquals(5, GameScreens.listCount);
		assertTrue(GameScreens.listValues[0].matches("\\d+:\\d+:\\d+"));
		// The highest scroll offset: with 5 entries and, say, 3 visible rows it is 2; the loop
		// presses down once more than that to show the scroll stops there.
		int last = GameScreens.listCount - GameScreens.visibleRows;
		for (int i = 0; i <= last; i++)
		{
			Game.press(1);
		}
		assertEquals(last, GameScreens.listScroll);
		Game.press(0);
		assertEquals(last - 1, GameScreens.listScroll);
		int[] rows = {10, 4, 3};//unlocks, upgrades, riders
		int[] states = {17, 15, 16};
		for (int i = 0; i < 3; i++)
		{
			Game.press(6);
			Game.waitState(6);
			Game.ready();
			// Pass i presses down i + 1 times from the extras menu top, opening entries 1 to 3
			// into states 17, 15 and 16.
			for (int j = 0; j <= i; j++)
			{
				Game.press(1);
			}
			Game.press(4);
			Game.waitState(states[i]);
			Game.ready();
			assertEquals(rows[i], GameScreens.listCount);
		}
		Game.press(6);
		Game.waitState(6);
		Game.ready();
		Game.press(6);
		Game.waitState(3);
	}

	@Test
	public void b_characterNameRiderAndCostume() throws Exception
	{
		open(3, 12);
		Game.press(4);//edit the name
		assertTrue(GameScreens.editingName);
		Game.press(16);//clear the first letter
		assertEquals(0, GameScreens.nameLetters[0]);
		// Thirty held frames must step the letter past index 3, so a held key repeats.
		Game.hold(1, 30);//letters step on while held
		assertTrue(GameScreens.nameLetters[0] > 3);
		for (int i = 1; i < 6; i++)
		{
			Game.press(3);
			Game.press(16);
		}
		Game.press(4);
		assertFalse(GameScreens.editingName);
		// The other five letters were cleared, so the name is just the first one.
		assertEquals(String.valueOf(GameScreens.nameAlphabet[GameScreens.nameLetters[0]]), GameScreens.playerName);
		Game.press(1);
		Game.press(3);//other rider
		assertEquals(0, GameScreens.playerIndex);
		Game.press(1);
		Game.press(3);//one costume only
		assertEquals(0, GameScreens.outfitIndex);
		Game.press(6);
		Game.waitState(3);
	}

	@Test
	public void c_optionsSoundComesOnLate() throws Exception
	{
		open(4, 7);
		assertFalse(EffectPlayer.soundOn);
		Game.press(3);
		// Turning sound on takes effect only after a delay, checked 52 frames later.
		assertFalse(EffectPlayer.soundOn);
		Game.frames(52);
		assertTrue(EffectPlayer.soundOn);
		Game.press(3);
		assertFalse(EffectPlayer.soundOn);
		// Moves to the last options row, which opens state 13; its second entry is saved as index
		// 1.
		for (int i = 1; i < GameScreens.spriteCount; i++)
		{
			Game.press(1);
		}
		Game.press(4);
		Game.waitState(13);
		Game.ready();
		Game.press(1);
		Game.press(4);
		Game.waitState(7);
		assertEquals(1, GameScreens.savedIndex);
		Game.ready();
		Game.press(6);
		Game.waitState(3);
	}

	@Test
	public void d_helpPagesAndTheCheat() throws Exception
	{
		open(5, 8);
		for (int i = 1; i < 17; i++)
		{
			Game.press(3);
		}
		assertEquals(16, GameScreens.menuPage);
		Game.press(2);
		assertEquals(15, GameScreens.menuPage);
		// Up, down, left, right three times on a help page sets the cheat.
		int[] sequence = {0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3};
		for (int i = 0; i < sequence.length; i++)
		{
			Game.press(sequence[i]);
		}
		assertTrue(GameScreens.cheatActivated);
		assertEquals(4, RoadScene.levelPick);
		assertEquals(9, GameScreens.outfitCount);
		Game.press(6);
		Game.waitState(3);
	}

	@Test
	public void e_creditsBackAndForth() throws Exception
	{
		open(6, 9);
		Game.press(4);
		Game.press(3);
		assertEquals(2, GameScreens.listPage);
		Game.press(2);
		assertEquals(1, GameScreens.listPage);
		// Fire pages on through the credits until the last page leaves to the main menu.
		for (int i = 1; i < GameScreens.listLines.length; i++)
		{
			Game.press(4);
		}
		Game.waitState(3);
	}
}
