import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Launch, splash screens, loading, title menu, sound prompt, main menu. */
public class StartUpTest
{
	@Test
	public void launchReachesTheMainMenuByKeys() throws Exception
	{
		Game.start();
		assertEquals(0, AppMain.state);
		Game.waitState(99);
		assertEquals(3, GameScreens.splashIndex);
		Game.waitState(1);
		Game.ready();
		Game.press(4);
		Game.waitState(2);
		Game.ready();
		Game.press(1);//sound on
		Game.press(4);
		Game.waitState(3);
		assertTrue(EffectPlayer.soundOn);
		assertEquals(8, MenuList.rowCount);
	}
}
