/*
 * Checks the main menu's vars[0] is 0 without a save and 1 after Save and quit, and that Continue
 * restores a moved unit where it went.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ContinueTest {

	@Test
	public void continueIsGreyedOutWithoutASaveAndBringsBackTheSavedGame() throws Exception {
		GameDriver.toMenu();
		assertEquals(0, GameDriver.screen.vars[0]);
		// up cannot reach the greyed-out Continue: Enter still picks New game
		GameDriver.tapAction(Canvas.UP);
		GameDriver.newGame();
		GameDriver.moveAndWait(7, 2, 5, 2);
		GameDriver.saveAndQuit();
		assertEquals(1, GameDriver.screen.vars[0]);
		// With a save, fire on the menu picks Continue, which leads to the briefing, scene 12.
		GameDriver.fire();
		GameDriver.waitScene(12);
		ActorState moved = Game.findUnitAt(0, 0, 5, 2);
		assertEquals("the unit comes back where it went, done for the day", 0, moved.actedDay);
		// The unit's starting tile 7,2 is empty again.
		assertEquals(null, Game.findUnitAt(0, -1, 7, 2));
	}
}
