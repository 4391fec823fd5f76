/*
 * Drives a new game through the live screen loop: it selects the tank, checks its reach and path,
 * and moves it. It then undoes the move with Back, moves it again and waits. Last, it checks that
 * the done unit can't be picked again and reads a rifleman's reach from another tile.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MoveTest {

	@Test
	public void reachFollowsTheMoveTypeThePathTheCursorAndBackPutsTheUnitBack() throws Exception {
		GameDriver.toMenu();
		GameDriver.newGame();
		// the light tank at row 8, column 6: the forest at 5,4 costs it 2, too far; riflemen pay 1
		GameDriver.cursorTo(8, 6);
		GameDriver.fire();
		GameDriver.reach(17);
		ActorState tank = Game.selectedUnit;
		// 127 marks a tile the unit can't reach.
		assertEquals(127, Game.distances[5][4]);
		assertEquals(3, Game.distances[6][5]);
		GameDriver.cursorTo(6, 6);
		// path[0] holds the cursor's target as row, column.
		assertEquals(6, Game.path[0][0]);
		assertEquals(6, Game.path[0][1]);
		GameDriver.fire();
		GameDriver.frames(3);
		// Three frames in, the tank is still walking, so it is on its start row or the next one.
		assertTrue("walks tile by tile", tank.row == 8 || tank.row == 7);
		GameDriver.reach(20);
		assertEquals(6, tank.row);
		GameDriver.tap(GameDriver.BACK);
		GameDriver.waitScene(17);
		assertEquals(8, tank.row);
		assertEquals(6, tank.col);
		// Wait: the unit is done for the day
		GameDriver.fire();
		GameDriver.waitScene(20);
		GameDriver.fire();
		GameDriver.reach(15);
		assertEquals(6, tank.row);
		// actedDay equal to the current day marks the unit as done.
		assertEquals(Game.day, tank.actedDay);
		GameDriver.tap(GameDriver.FIRE);
		assertEquals("a done unit is not selected again", 15, GameDriver.screen.sceneId);
		GameDriver.cursorTo(7, 2);
		GameDriver.fire();
		GameDriver.reach(17);
		assertEquals(0, Game.distances[7][2]);
		assertEquals("the forest costs riflemen 1", 3, Game.distances[5][3]);
	}
}
