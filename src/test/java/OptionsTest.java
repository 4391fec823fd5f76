/*
 * Opens Options from the menu and toggles two entries with Enter. It checks that Back stores them
 * as a five-byte record, and that a new screen reads them back into its vars.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class OptionsTest {

	@Test
	public void optionsToggleWithEnterAndAreReadBackAtTheNextStart() throws Exception {
		GameDriver.toMenu();
		GameDriver.tapAction(Canvas.DOWN);
		GameDriver.tapAction(Canvas.DOWN);
		GameDriver.fire();
		GameDriver.waitScene(8);
		GameDriver.fire();
		GameDriver.tapAction(Canvas.DOWN);
		GameDriver.tapAction(Canvas.DOWN);
		GameDriver.fire();
		assertEquals(0, GameDriver.screen.vars[15]);
		assertEquals(1, GameDriver.screen.vars[18]);
		assertEquals(0, GameDriver.screen.vars[19]);
		GameDriver.tap(GameDriver.BACK);
		GameDriver.waitScene(3);
		assertArrayEquals(new byte[] {0, 1, 1, 1, 0}, GameScreen.loadRecord("co_options"));
		// A new GameScreen on the same game reads the options record as the next start would.
		GameScreen next = new GameScreen(GameDriver.game);
		assertEquals(0, next.vars[15]);
		assertEquals(0, next.vars[19]);
	}
}
