import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Career track select, the first time through the character menu and the intro dialog. */
public class CareerTest
{
	@Test
	public void firstCareerThenLevelMapInfoAndConfirm() throws Exception
	{
		Game.toMainMenu();
		Game.firstCareer();
		assertTrue(GameScreens.bonusUnlocked);
		assertTrue(GameScreens.introSeen);
		Game.press(3);//only level 1 is open
		assertEquals(0, GameScreens.selectedLevel);
		Game.press(4);//the map
		Game.frames(8);
		assertEquals(1, GameScreens.panelPhase);
		Game.press(3);
		Game.frames(8);
		assertEquals(1, GameScreens.selectedSide);
		assertEquals(GameScreens.trackMapPoints[0][1][0][0], GameScreens.cursorTargetX);
		Game.press(4);//track info
		Game.frames(8);
		assertEquals(2, GameScreens.panelPhase);
		Game.press(4);//ride it?
		Game.frames(8);
		assertEquals(3, GameScreens.panelPhase);
		Game.press(2);
		assertFalse(GameScreens.sideFlipped);
		Game.press(4);//no: back to the map
		Game.frames(8);
		assertEquals(1, GameScreens.panelPhase);
		Game.press(4);
		Game.frames(8);
		Game.press(4);
		Game.frames(8);
		Game.press(4);//yes
		Game.waitState(116);
		assertEquals(1, RoadScene.stageIndex);
		assertEquals(SpriteBank.loadTotal, SpriteBank.loadedCount);
	}
}
