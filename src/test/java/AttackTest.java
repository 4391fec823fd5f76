/*
 * Moves the tank in mission 1 beside the riflemen at row 5, column 7, fires through scenes 21 and
 * 22, and checks the outcome against Game.predictCombat.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AttackTest {

	@Test
	public void fireOnATargetInRangePlaysTheBattleAndAppliesThePredictedDamage() throws Exception {
		GameDriver.toMenu();
		GameDriver.newGame();
		GameDriver.moveTo(8, 6, 5, 6);
		GameDriver.reach(20);
		ActorState tank = Game.selectedUnit;
		ActorState rifle = Game.findUnitAt(1, -1, 5, 7);
		// Taken before firing, while both units still stand at their starting level.
		int[] predicted = Game.predictCombat(tank, rifle);
		GameDriver.fire();
		GameDriver.reach(21);
		assertEquals(rifle, Game.targetUnit);
		GameDriver.fire();
		GameDriver.waitScene(22);
		GameDriver.frames(10);
		assertEquals("the battle panel plays", 22, GameDriver.screen.sceneId);
		GameDriver.reach(15);
		// Both start at level 10, so the riflemen lose predicted[1] to within one, and the tank
		// loses at most predicted[0] plus one.
		assertTrue(Math.abs(10 - predicted[1] - rifle.level) <= 1);
		assertTrue(tank.level >= 10 - predicted[0] - 1);
		assertEquals(Game.day, tank.actedDay);
	}
}
