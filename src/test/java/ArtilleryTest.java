/*
 * Plays mission 1 with one unit added, sends it toward the enemy, OKs the hint that shows on
 * arrival and checks the unit's menu then holds 0 in vars[2].
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ArtilleryTest {

	@Test
	public void artilleryCannotFireAfterMovingEvenWhenAHintShowsOnArrival() throws Exception {
		GameDriver.toMenu();
		GameDriver.newGame();
		// mission 1 given an artillery unit at row 8, column 4
		Game.units.addElement(new ActorState(0, 4, 3, 7));
		GameDriver.moveTo(8, 4, 7, 6);
		GameDriver.frames(12);
		assertEquals("the first enemy in range", 37, GameDriver.screen.sceneId);
		// reach OKs that hint, then waits for the unit menu, scene 20.
		GameDriver.reach(20);
		assertEquals(0, GameDriver.screen.vars[2]);
	}
}
