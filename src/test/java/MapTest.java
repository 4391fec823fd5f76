/*
 * Skips to mission 5, whose map is wider than the screen, and checks that the cursor scrolls the
 * map to its right edge, stops at the border, and that key 1 selects a unit under the cursor.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MapTest {

	@Test
	public void theCursorScrollsAWideMapButNotOntoTheBorderAndKeyOnePicksTheNextUnit() throws Exception {
		GameDriver.toMenu();
		GameDriver.skipTo(4);
		GameDriver.toMap();
		// mission 5: 14 columns, 224 pixels, on a 176-pixel screen; 14 days to win
		assertEquals(14, Game.cols);
		assertEquals(14, GameDriver.screen.vars[13]);
		assertEquals(0, GameScreen.mapOffsetX);
		GameDriver.cursorTo(Game.cursorY, 14);
		// 14 columns of 16 pixels are 224 wide, so the offset is 176 - 224 = -48, putting the last
		// column at the screen's right edge.
		assertEquals(176 - 224, GameScreen.mapOffsetX);
		// A step right at column 14 leaves both cursor and offset as they are.
		GameDriver.tapAction(javax.microedition.lcdui.Canvas.RIGHT);
		assertEquals(14, Game.cursorX);
		assertEquals(176 - 224, GameScreen.mapOffsetX);
		GameDriver.cursorTo(1, 1);
		// Up from row 1 stays at row 1; back at column 1 the offset is 0 again.
		GameDriver.tapAction(javax.microedition.lcdui.Canvas.UP);
		assertEquals(1, Game.cursorY);
		assertEquals(0, GameScreen.mapOffsetX);
		GameDriver.tap(javax.microedition.lcdui.Canvas.KEY_NUM1);
		GameDriver.frames(2);
		ActorState unit = Game.selectedUnit;
		assertTrue(unit.type == 0 && unit.row == Game.cursorY && unit.col == Game.cursorX);
		// Selecting may first show a hint, scene 37, instead of scene 17.
		assertTrue(GameDriver.screen.sceneId == 17 || GameDriver.screen.sceneId == 37);
	}
}
