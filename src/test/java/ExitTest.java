/*
 * Picks the fifth main-menu entry, four steps down, confirms on scene 10, and checks the emulator
 * no longer holds a context for the game.
 */
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

	@Test
	public void exitSaysGoodbyeAndEndsTheMidlet() throws Exception {
		GameDriver.toMenu();
		for (int i = 0; i < 4; i++) {
			GameDriver.tapAction(Canvas.DOWN);
		}
		GameDriver.fire();
		GameDriver.waitScene(10);
		GameDriver.fire();
		// Gives the emulator time to end the MIDlet before the check.
		Thread.sleep(1000);
		assertNull("notifyDestroyed ended the MIDlet", MIDletBridge.getMIDletContext(GameDriver.game));
	}
}
