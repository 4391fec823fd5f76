/*
 * Moves three units and ends day 0 of mission 1 beside enemy riflemen, then checks that the enemy
 * attacks in its turn, the tank returns fire, the day becomes 1 and is saved.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EndTurnTest {

	@Test
	public void endingTheTurnLetsTheEnemyFireThenTheDayAdvancesAndIsSaved() throws Exception {
		GameDriver.toMenu();
		GameDriver.newGame();
		GameDriver.moveAndWait(7, 2, 6, 2);
		GameDriver.moveAndWait(7, 4, 6, 4);
		// the light tank waits next to the enemy riflemen at 5,7, who hold and fire
		GameDriver.moveAndWait(8, 6, 6, 7);
		ActorState enemy = Game.findUnitAt(1, -1, 5, 7);
		GameDriver.cursorTo(8, 8);
		GameDriver.fire();
		GameDriver.reach(26);
		GameDriver.fire();
		GameDriver.waitScene(22);
		// The battle panel now shows the enemy's attack, so the enemy is the selected unit.
		assertEquals(enemy, Game.selectedUnit);
		GameDriver.reach(14);
		assertEquals(1, Game.day);
		assertEquals(2, GameDriver.screen.vars[14]);
		assertTrue("the tank fired back", enemy.level < 10);
		// Reads the stored save back from the record store, whose last byte holds the day.
		byte[] save = GameScreen.loadRecord(Game.SAVE_KEY);
		assertEquals("saved at the new day", 1, save[save.length - 1]);
		GameDriver.reach(15);
		// The tank waited on day 0, so its actedDay of 0 is below the new day, 1.
		assertTrue("fresh again", Game.findUnitAt(0, 2, 6, 7).actedDay < Game.day);
	}
}
