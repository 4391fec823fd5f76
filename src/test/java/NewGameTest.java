/*
 * Walks from the menu through the new-game scenes into the first mission and checks the loaded
 * level and map. It also checks that loading wrote a save. It then saves, quits and picks New game
 * again, where the existing save brings up a confirming scene that Back leaves.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class NewGameTest {

	@Test
	public void newGameLoadsSavesAndShowsMissionOneAndAsksBeforeReplacingASave() throws Exception {
		GameDriver.toMenu();
		GameDriver.fire();
		GameDriver.waitScene(4);
		GameDriver.fireUntil(12);
		assertEquals(81, GameDriver.screen.vars[4]);
		GameDriver.fire();
		GameDriver.waitScene(14);
		assertEquals(1, GameDriver.screen.vars[14]);
		GameDriver.waitScene(37);
		GameDriver.fireUntil(15);
		// level counts from zero, so 0 is mission one.
		assertEquals(0, Game.level);
		assertEquals(8, Game.rows);
		assertNotNull("saved after loading", GameScreen.loadRecord(Game.SAVE_KEY));
		GameDriver.saveAndQuit();
		// New game with a save asks; Back returns, OK goes on
		GameDriver.tapAction(javax.microedition.lcdui.Canvas.DOWN);
		GameDriver.fire();
		GameDriver.waitScene(5);
		GameDriver.fire();
		GameDriver.waitScene(3);
		GameDriver.fire();
		GameDriver.waitScene(5);
		GameDriver.tap(GameDriver.BACK);
		GameDriver.waitScene(4);
	}
}
