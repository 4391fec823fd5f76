/*
 * Opens each of the in-game menu's first three entries from the map and comes back to the map
 * after each, then saves and quits and checks vars[0] becomes 1.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class InGameMenuTest {

	@Test
	public void theInGameMenuOpensObjectivesHelpOptionsAndSavesAndQuits() throws Exception {
		GameDriver.toMenu();
		GameDriver.newGame();
		int[] targets = {12, 7, 8};
		for (int i = 0; i < targets.length; i++) {
			GameDriver.tap(GameDriver.BACK);
			GameDriver.waitScene(29);
			// the menu remembers its last choice: up to the top first
			for (int k = 0; k < 3; k++) {
				GameDriver.tapAction(Canvas.UP);
			}
			// From the top, i steps down pick the entry whose scene is targets[i].
			for (int k = 0; k < i; k++) {
				GameDriver.tapAction(Canvas.DOWN);
			}
			GameDriver.fire();
			GameDriver.waitScene(targets[i]);
			// Scene 8 is left with Back, as in HintsTest; fireUntil then finds scene 29 at once,
			// while scenes 12 and 7 are paged through with fire.
			if (targets[i] == 8) {
				GameDriver.tap(GameDriver.BACK);
			}
			GameDriver.fireUntil(29);
			GameDriver.tap(GameDriver.BACK);
			GameDriver.waitScene(15);
		}
		GameDriver.saveAndQuit();
		assertEquals(1, GameDriver.screen.vars[0]);
	}
}
