/*
 * Starts a new game with hints on, checks the first hint shows on reaching the map, then turns
 * hints off in the options and checks that selecting riflemen skips hint 2.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HintsTest {

	@Test
	public void eachHintShowsOnceWhileHintsAreOnAndNoneWhenOff() throws Exception {
		GameDriver.toMenu();
		GameDriver.fire();
		GameDriver.fireUntil(12);
		while (GameDriver.screen.sceneId == 12) {
			GameDriver.fire();
		}
		// The briefing's last page leads into the first hint, scene 37, before the map.
		GameDriver.waitScene(37);
		assertEquals(64, GameDriver.screen.vars[4]);
		GameDriver.fireUntil(15);
		// the first hint does not come again; the in-game menu turns hints off
		GameDriver.tap(GameDriver.BACK);
		GameDriver.waitScene(29);
		GameDriver.tap(GameDriver.BACK);
		GameDriver.waitScene(15);
		GameDriver.tap(GameDriver.BACK);
		GameDriver.waitScene(29);
		GameDriver.tapAction(Canvas.DOWN);
		GameDriver.tapAction(Canvas.DOWN);
		GameDriver.fire();
		// Scene 8 is the options screen, the third entry of the in-game menu.
		GameDriver.waitScene(8);
		GameDriver.tapAction(Canvas.DOWN);
		GameDriver.fire();
		assertEquals(0, GameDriver.screen.vars[18]);
		GameDriver.tap(GameDriver.BACK);
		GameDriver.waitScene(29);
		GameDriver.tap(GameDriver.BACK);
		GameDriver.waitScene(15);
		// selecting riflemen would show hint 2
		GameDriver.cursorTo(7, 2);
		GameDriver.fire();
		GameDriver.frames(5);
		// Without hints the selection goes straight to scene 17 instead of 37, yet hintsShown[2]
		// is 1.
		assertEquals(17, GameDriver.screen.sceneId);
		assertEquals(1, Game.hintsShown[2]);
	}
}
