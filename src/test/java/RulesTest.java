import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, run at full speed on the levels' own maps. */
public class RulesTest {

	@BeforeClass
	public static void stopPaintLoop() throws Exception {
		// The tests below call the rules directly, so the paint loop is stopped once for the whole
		// class.
		GameDriver.stopPaintLoop();
	}

	static void load(int level) {
		Game.level = level;
		Game.loadLevel();
	}

	static ActorState place(int type, int kind, int row, int col) {
		// Rows and columns here are map indices; ActorState takes the column first, each one less
		// than the map index.
		ActorState a = new ActorState(type, kind, col - 1, row - 1);
		Game.units.addElement(a);
		return a;
	}

	/** The enemy's whole turn, as scenes 27 and 22 run it. */
	static void enemyTurn() {
		GameDriver.screen.setScene(27);
		Game.resetAiPhase();
		while (!Game.runAiTurn()) {
			if (GameDriver.screen.sceneId == 22) {
				// Does what the battle scene would: prepare the attack, mark it shown, and go back
				// to scene 27 so the turn goes on.
				Game.prepareAttack();
				Game.selectedUnit.battleShown = true;
				GameDriver.screen.setScene(27);
			}
		}
	}

	static int nearestPlayer(ActorState a) {
		// Manhattan distance to the closest player unit; 1000 when none are left.
		int best = 1000;
		for (int i = 0; i < Game.units.size(); i++) {
			ActorState u = (ActorState) Game.units.elementAt(i);
			if (u.type == 0) {
				best = Math.min(best, Math.abs(u.row - a.row) + Math.abs(u.col - a.col));
			}
		}
		return best;
	}

	@Test
	public void reachStopsAtImpassableTilesEnemiesAndTheBorder() {
		// mission 2: row 4 is a river with bridges at columns 3 and 8; an enemy light tank at row 1, column 3
		load(1);
		ActorState tank = Game.findUnitAt(0, 2, 8, 4);
		// With the flag off, enemy tiles block; with it on (below), the tank reaches the enemy's
		// tile.
		Game.computeReach(tank, 20, false);
		assertEquals(127, Game.distances[4][1]);
		assertTrue(Game.distances[4][3] < 127);
		assertTrue(Game.distances[3][3] < 127);
		assertEquals(127, Game.distances[1][3]);
		assertTrue("friends do not block", Game.distances[7][5] < 127);
		// Row 0, column 0, row 10 and column 11 are the border around the map and are never
		// reached.
		for (int i = 0; i < 10; i++) {
			assertEquals(127, Game.distances[i][0]);
			assertEquals(127, Game.distances[0][i]);
			assertEquals(127, Game.distances[10][i]);
			assertEquals(127, Game.distances[i][11]);
		}
		Game.computeReach(tank, 20, true);
		assertTrue(Game.distances[1][3] < 127);
	}

	@Test
	public void onlyAdjacentDefendersFireBackAndTheDeadLeaveTheMap() {
		load(0);
		ActorState rifle = Game.findUnitAt(0, 0, 7, 2);
		ActorState enemy = Game.findUnitAt(1, 0, 3, 5);
		rifle.row = 4;
		rifle.col = 5;
		// [2] is 1 only when the defender is adjacent. Without that, [0] (the return fire) is 0.
		// [1] is what the attacker deals; see the heavy tank below.
		int[] adjacent = Game.predictCombat(rifle, enemy);
		assertEquals(1, adjacent[2]);
		assertEquals((3 + 2 - 2 - 1) * 10 / 10, adjacent[0]);
		assertEquals((5 + 2 - 2 - 1) * 10 / 10, adjacent[1]);
		ActorState artillery = place(0, 4, 5, 5);
		int[] far = Game.predictCombat(artillery, enemy);
		assertEquals(0, far[2]);
		assertEquals(0, far[0]);

		// damage is what a unit is about to lose; with strikesBack off, the rifle's 5 is never
		// taken.
		enemy.level = 3;
		enemy.damage = 4;
		enemy.strikesBack = false;
		rifle.damage = 5;
		Game.resolveCombat(rifle, enemy);
		assertEquals("no return fire, no damage", 10, rifle.level);
		assertFalse(Game.units.contains(enemy));
		assertFalse(Game.playerWon);
		// -1 matches any kind, row and column, so this finds the remaining enemy.
		ActorState last = Game.findUnitAt(1, -1, -1, -1);
		last.level = 1;
		last.damage = 1;
		Game.resolveCombat(rifle, last);
		assertTrue("rout", Game.playerWon);

		load(0);
		// Strip the player down to riflemen, then to one unit, so its death leaves no player unit.
		for (int i = Game.units.size() - 1; i >= 0; i--) {
			ActorState u = (ActorState) Game.units.elementAt(i);
			if (u.type == 0 && u.kind != 0) {
				Game.units.removeElement(u);
			}
		}
		ActorState lone = Game.findUnitAt(0, 0, -1, -1);
		Game.units.removeElement(Game.findUnitAt(0, 0, 7, 4));
		ActorState foe = Game.findUnitAt(1, -1, -1, -1);
		lone.level = 2;
		lone.damage = 2;
		lone.strikesBack = true;
		foe.damage = 0;
		foe.strikesBack = true;
		Game.resolveCombat(foe, lone);
		assertTrue("no unit left", Game.playerLost);
	}

	@Test
	public void capturesTurnBuildingsAndCountTowardGoalsOnEveryRowAndColumn() {
		// mission 9: hold both HQs; the player's stands on the last row and column
		load(8);
		// Index 16 is the last row and column, where the player's HQ (18) stands.
		assertEquals(18, Game.map[16][16]);
		ActorState rifle = place(0, 0, 1, 2);
		assertTrue(Game.canCaptureHere(rifle));
		Game.captureTile(rifle);
		assertEquals(18, Game.map[1][2]);
		assertTrue(Game.playerWon);

		load(8);
		ActorState enemy = place(1, 0, 16, 16);
		assertTrue(Game.canCaptureHere(enemy));
		Game.captureTile(enemy);
		assertEquals(19, Game.map[16][16]);
		assertTrue(Game.playerLost);

		// a base (win type 3) or a city (4) taken there counts too, beside the B and C already held
		for (int type = 3; type <= 4; type++) {
			load(8);
			// The tile becomes a base or a city first, so the win type has something to count.
			Game.map[16][16] = (byte) (type == 3 ? 22 : 25);
			Game.winType = type;
			Game.winParam = 2;
			Game.captureTile(place(0, 0, 16, 16));
			assertTrue(Game.playerWon);
		}

		// neutral and enemy bases and cities go to the capturing side
		load(2);
		ActorState base = place(0, 1, 2, 2);
		Game.captureTile(base);
		assertEquals(20, Game.map[2][2]);
		assertFalse(Game.playerWon);
		Game.captureTile(place(1, 0, 2, 2));
		assertEquals(21, Game.map[2][2]);
		assertFalse("vehicles do not capture", Game.canCaptureHere(place(0, 2, 8, 3)));
	}

	/** Kills a unit as resolveCombat does when the attacker has hit it for its whole strength. */
	static void kill(ActorState victim) {
		// The attacker is any unit of the other side; damage equal to the victim's level wipes it
		// out.
		ActorState attacker = Game.findUnitAt(1 - victim.type, -1, -1, -1);
		victim.damage = victim.level;
		victim.strikesBack = false;
		Game.resolveCombat(attacker, victim);
	}

	@Test
	public void theLevelsWinAndLoseTypesEndTheMission() {
		// mission 2: destroy every enemy light tank
		load(1);
		kill(Game.findUnitAt(1, 2, 1, 3));
		assertFalse(Game.playerWon);
		kill(Game.findUnitAt(1, 2, 1, 8));
		assertTrue(Game.playerWon);

		// mission 3: capturing bases needs foot units; losing the last one loses, tanks or not
		load(2);
		kill(Game.findUnitAt(0, 0, 9, 2));
		kill(Game.findUnitAt(0, 0, 10, 4));
		assertFalse(Game.playerLost);
		kill(Game.findUnitAt(0, 1, -1, -1));
		assertTrue(Game.playerLost);

		// mission 4: both cities must fall; mission 7: the only base
		load(3);
		Game.captureTile(place(1, 0, 8, 3));
		assertFalse(Game.playerLost);
		Game.captureTile(place(1, 0, 8, 9));
		assertTrue(Game.playerLost);
		load(6);
		Game.captureTile(place(1, 1, 12, 4));
		assertTrue(Game.playerLost);
	}

	@Test
	public void aSavedGameComesBackWithItsBuildingsUnitsAndDay() {
		load(8);
		// The hint and save flags are set as a running game would have them before saving.
		Game.hintsShown = new byte[17];
		Game.hasSave = true;
		Game.captureTile(place(1, 0, 16, 16));
		Game.captureTile(place(0, 0, 1, 2));
		ActorState tank = Game.findUnitAt(0, 3, -1, -1);
		tank.row = 10;
		tank.col = 9;
		tank.level = 7;
		tank.actedDay = 3;
		Game.day = 3;
		Game.saveGame();
		// Loading another level first shows that loadGame restores the level, map, units and day
		// by itself.
		load(0);
		assertTrue(Game.loadGame());
		assertEquals(8, Game.level);
		assertEquals(3, Game.day);
		assertEquals(19, Game.map[16][16]);
		assertEquals(18, Game.map[1][2]);
		ActorState back = Game.findUnitAt(0, 3, 10, 9);
		assertEquals(7, back.level);
		assertEquals(3, back.actedDay);
	}

	@Test
	public void enemiesHoldHuntRetreatCaptureAndPickTargetsTheyCannotHurt() {
		load(0);
		ActorState holding = Game.findUnitAt(1, 0, 3, 5);
		// With the default strategy, the enemy holds its tile.
		enemyTurn();
		assertEquals(3, holding.row);
		assertEquals(5, holding.col);

		load(0);
		// Strategy 1 hunts: the enemy must end nearer to some player unit.
		Game.aiStrategy = 1;
		ActorState hunter = Game.findUnitAt(1, 0, 5, 7);
		int before = nearestPlayer(hunter);
		enemyTurn();
		assertTrue(nearestPlayer(hunter) < before);

		// mission 3: weak riflemen fall back to their base at row 2, column 10
		load(2);
		ActorState weak = Game.findUnitAt(1, 0, 2, 10);
		weak.row = 5;
		weak.level = 3;
		enemyTurn();
		assertEquals(2, weak.row);
		assertEquals(10, weak.col);

		// hunting the weakest, the first enemy heads for the weakened riflemen, not the nearest unit
		load(0);
		Game.aiStrategy = 2;
		ActorState weakest = Game.findUnitAt(0, 0, 7, 2);
		weakest.level = 1;
		Game.resetAiPhase();
		// After two steps, the first enemy has already chosen its target.
		Game.runAiTurn();
		Game.runAiTurn();
		assertSame(weakest, Game.targetUnit);

		// mission 9 captures: riflemen below the neutral city at row 7, column 8 walk on and take it
		load(8);
		place(1, 0, 8, 8);
		enemyTurn();
		assertEquals(24, Game.map[7][8]);

		// the capture ends the riflemen's turn: riflemen beside the city are not hit, and the next
		// enemy, far off, does not strike them with the taker's target
		load(8);
		for (int i = Game.units.size() - 1; i >= 0; i--) {
			if (((ActorState) Game.units.elementAt(i)).type == 1) Game.units.removeElementAt(i);
		}
		place(1, 0, 8, 8);
		place(1, 0, 1, 16).level = 5;
		ActorState beside = place(0, 0, 7, 9);
		enemyTurn();
		assertEquals(24, Game.map[7][8]);
		// 10 is full strength, so no hit landed.
		assertEquals(10, beside.level);

		// riflemen next to a heavy tank on a base would deal less than nothing
		load(0);
		ActorState heavy = place(0, 3, 2, 2);
		ActorState rifle = place(1, 0, 2, 3);
		// Even with a predicted damage below -1, chooseAttackTarget still picks the tank.
		assertTrue(Game.predictCombat(rifle, heavy)[1] < -1);
		assertTrue(Game.chooseAttackTarget(rifle, true));
		assertSame(heavy, Game.targetUnit);
	}

	@Test
	public void daysEndTimedMissionsAndHealUnitsOnTheirOwnBuildings() {
		load(3);
		assertEquals(5, Game.winType);
		Game.day = 4;
		// Day 5 is not enough; the win comes when day 6 starts.
		Game.advanceDay();
		assertFalse(Game.playerWon);
		Game.advanceDay();
		assertTrue("survived until day 6", Game.playerWon);

		load(4);
		Game.day = 12;
		// Day 13 is still safe; the loss comes on day 14.
		Game.advanceDay();
		assertFalse(Game.playerLost);
		Game.advanceDay();
		assertTrue("day 14 has come", Game.playerLost);

		load(0);
		ActorState onBase = place(0, 0, 2, 2);
		ActorState full = place(0, 1, 2, 2);
		ActorState outside = place(0, 0, 1, 1);
		onBase.level = 5;
		full.level = 9;
		outside.level = 5;
		assertTrue(Game.anyUnitCanCapture());
		// Units on a base gain 2, capped at 10 (9 becomes 10); the unit off it gains nothing.
		Game.healUnits();
		assertEquals(7, onBase.level);
		assertEquals(10, full.level);
		assertEquals(5, outside.level);
	}

	@Test
	public void targetsCycleAroundBothWays() {
		load(0);
		ActorState tank = Game.findUnitAt(0, 2, -1, -1);
		tank.row = 5;
		tank.col = 6;
		place(1, 1, 4, 6);
		place(1, 2, 6, 6);
		Game.selectedUnit = tank;
		Game.targetIndex = 0;
		// Left from the first target wraps to the last (index 2); Right wraps back to 0.
		Game.cycleTarget(Game.DIR_LEFT);
		assertEquals(2, Game.targetIndex);
		assertEquals(0, GameDriver.screen.vars[1]);
		Game.cycleTarget(Game.DIR_RIGHT);
		assertEquals(0, Game.targetIndex);
		// The cursor moves onto the chosen target.
		assertSame(Game.targetUnit, Game.findUnitAt(1, -1, Game.cursorY, Game.cursorX));
	}
}
