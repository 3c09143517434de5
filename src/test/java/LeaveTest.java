/*
 * Writes a temporary JAD holding a More-Games-URL property, starts the MIDlet with it, and walks
 * the splash, title and sound prompt to the main menu, which then has 9 rows. The eighth row opens
 * the exit popup, whose fire goes back to the menu; the ninth opens the link popup, whose yes asks
 * the app to exit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

/** The exit popup, and "more games" shown only with the MIDlet's link property. */
public class LeaveTest
{
	@Test
	public void moreGamesOpensTheLinkAndExitCloses() throws Exception
	{
		File jad = File.createTempFile("more", ".jad");
		FileWriter out = new FileWriter(jad);
		out.write("More-Games-URL: http://localhost/games\n");
		out.close();
		Game.start("Amped", "--propertiesjad", jad.getPath());
		Game.waitState(1);
		Game.ready();
		Game.press(4);
		Game.waitState(2);
		Game.ready();
		Game.press(4);
		Game.waitState(3);
		Game.ready();
		assertEquals(9, MenuList.rowCount);
		for (int i = 0; i < 7; i++)
		{
			Game.press(1);
		}
		Game.press(4);
		Game.waitState(10);//exit popup: no returns
		Game.ready();
		Game.press(4);
		Game.waitState(3);
		Game.ready();
		for (int i = 0; i < 8; i++)
		{
			Game.press(1);
		}
		Game.press(4);
		Game.waitState(11);
		Game.ready();
		Game.press(3);
		// Raw key events are sent instead of press, because press then waits on frames of a loop
		// that stops once the MIDlet closes.
		Game.canvasKey("keyPressed", 4);//yes opens the link and closes
		Game.canvasKey("keyReleased", 4);
		Game.waitFor(() -> AppMain.exitRequested && org.microemu.MIDletBridge.getCurrentMIDlet() != Amped.instance, 5000);
	}
}
