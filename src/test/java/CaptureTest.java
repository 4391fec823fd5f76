/*
 * Skips to mission 3, moves riflemen onto the tile at row 8, column 3, captures it, and checks its
 * tile value goes from 22 to 20.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CaptureTest {

	@Test
	public void riflemenOnANeutralBaseCaptureIt() throws Exception {
		GameDriver.toMenu();
		GameDriver.skipTo(2);
		GameDriver.toMap();
		assertEquals(2, Game.level);
		assertEquals(22, Game.map[8][3]);
		GameDriver.moveTo(9, 2, 8, 3);
		GameDriver.reach(20);
		GameDriver.fire();
		GameDriver.waitScene(23);
		GameDriver.reach(15);
		assertEquals(20, Game.map[8][3]);
	}
}
