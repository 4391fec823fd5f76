/*
 * Gives mission 1 a one-day limit, ends the first day, then checks the defeat scene, that the
 * mission was loaded anew and that Retry leads to its briefing with new unit objects.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DefeatTest {

	@Test
	public void aMissionLostOnItsLastDayOffersRetryWhichGoesToTheBriefing() throws Exception {
		GameDriver.toMenu();
		GameDriver.newGame();
		// Kept to compare with the unit after the retry, which must be a different object.
		ActorState tank = Game.findUnitAt(0, 2, -1, -1);
		// mission 1 given a day limit: the first day is the last
		Game.loseType = 5;
		Game.loseParam = 1;
		GameDriver.moveAndWait(7, 2, 6, 2);
		GameDriver.moveAndWait(7, 4, 6, 4);
		GameDriver.moveAndWait(8, 6, 8, 5);
		// As in EndTurnTest, fire on tile 8,8 and then fire on scene 26 ends the turn.
		GameDriver.cursorTo(8, 8);
		GameDriver.fire();
		GameDriver.reach(26);
		GameDriver.fire();
		GameDriver.reach(33);
		assertEquals(126, GameDriver.screen.vars[4]);
		// The tank stood at row 8 before it was moved to 8,5, so row 8 shows the units were reset.
		assertEquals("the mission is loaded anew", 8, Game.findUnitAt(0, 2, -1, -1).row);
		GameDriver.fireUntil(34);
		GameDriver.fire();
		GameDriver.waitScene(12);
		assertEquals(0, Game.level);
		assertEquals(true, tank != Game.findUnitAt(0, 2, -1, -1));
	}
}
