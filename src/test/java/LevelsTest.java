import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Every level loads and is won by a plain greedy player against the game's own enemy AI, through
 * the game's own rules (reach, combat, capture, the AI turn, healing and the day), as the scenes
 * join them. The game's paint loop is stopped, so the turns run at full speed.
 */
public class LevelsTest {

	@BeforeClass
	public static void stopPaintLoop() throws Exception {
		GameDriver.stopPaintLoop();
	}

	@Test
	public void everyLevelCanBeWon() {
		StringBuffer failures = new StringBuffer();
		for (int level = 0; level < Game.LEVEL_COUNT; level++) {
			// A fixed seed per level makes each run repeat the same battles.
			Game.random.setSeed(level);
			Game.level = level;
			Game.loadLevel();
			int days = play();
			// Failures are gathered, so that one run reports every level that is lost.
			if (!Game.playerWon || Game.playerLost) {
				failures.append(" level " + (level + 1) + " lost on day " + days + ";");
			}
		}
		assertEquals("", failures.toString());
	}

	@Test
	public void levelsHoldTheirUnitsOnEnterableTiles() {
		for (int level = 0; level < Game.LEVEL_COUNT; level++) {
			Game.level = level;
			Game.loadLevel();
			for (int i = 0; i < Game.units.size(); i++) {
				ActorState u = (ActorState) Game.units.elementAt(i);
				assertTrue("level " + (level + 1) + " unit " + i, cost(u, u.row, u.col) > 0);
			}
		}
	}

	static int cost(ActorState u, int row, int col) {
		int t = Game.map[row][col];
		// Off the map gives -1; a cost above 0 means the unit may enter the tile.
		return t < 0 ? -1 : Game.UNIT_TERRAIN_COST[Game.MOVE_COST_BY_TILE[t]][u.moveType];
	}

	/** Plays the loaded level until it is won or lost, or for 40 days; answers the days played. */
	static int play() {
		GameScreen screen = GameDriver.screen;
		// Stops after 40 days, whether the level is won or not.
		while (Game.day < 40) {
			// A copy, because combat removes units from Game.units during the turn.
			Vector own = new Vector();
			for (int i = 0; i < Game.units.size(); i++) {
				ActorState u = (ActorState) Game.units.elementAt(i);
				if (u.type == 0) {
					own.addElement(u);
				}
			}
			for (int i = 0; i < own.size() && !Game.playerWon && !Game.playerLost; i++) {
				ActorState u = (ActorState) own.elementAt(i);
				// Skips a unit that return fire has destroyed.
				if (Game.units.contains(u)) {
					act(u);
				}
			}
			if (Game.playerWon || Game.playerLost) {
				break;
			}
			// the enemy's turn, as scenes 27 and 22 run it
			screen.setScene(27);
			Game.resetAiPhase();
			for (int steps = 0; !Game.runAiTurn() && steps < 100000; steps++) {
				// Scene 22 is the battle. Here the attack is prepared and marked as shown, and the
				// scene goes back to 27, so that runAiTurn carries on without the panel.
				if (screen.sceneId == 22) {
					Game.prepareAttack();
					Game.selectedUnit.battleShown = true;
					screen.setScene(27);
				}
			}
			if (Game.playerLost || Game.playerWon) {
				break;
			}
			Game.advanceDay();
			if (Game.playerWon || Game.playerLost) {
				break;
			}
			if (Game.anyUnitCanCapture()) {
				Game.healUnits();
			}
		}
		// The day counts from 0.
		return Game.day + 1;
	}

	/** One unit's action: capture, or fire, or move toward the goal and then fire or capture. */
	static void act(ActorState u) {
		boolean captureGoal = Game.winType >= 2 && Game.winType <= 4;
		if (Game.canCaptureHere(u) && (captureGoal || Game.isCaptureTerrain(u.row, u.col, 0))) {
			Game.captureTile(u);
		} else if (!fire(u)) {
			Game.selectedUnit = u;
			// Fills Game.distances, which the loop below reads.
			Game.computeReach(u, u.moveRange, false);
			int[][] goal = goalDistances(u, captureGoal && u.moveType == 0);
			int bestRow = u.row, bestCol = u.col, best = goal[u.row][u.col];
			for (int r = 1; r <= Game.rows; r++) {
				for (int c = 1; c <= Game.cols; c++) {
					// Only free tiles within the unit's move range qualify, and only one strictly
					// nearer the goal, so on a tie the unit stays.
					if (Game.distances[r][c] <= u.moveRange && Game.findUnitAt(-1, -1, r, c) == null && goal[r][c] < best) {
						best = goal[r][c];
						bestRow = r;
						bestCol = c;
					}
				}
			}
			// Placed at once, with no walk on screen.
			u.row = bestRow;
			u.col = bestCol;
			if (Game.canCaptureHere(u)) {
				Game.captureTile(u);
			} else if (u.kind != 4) {
				fire(u);
			}
		}
		u.actedDay = Game.day;
	}

	/** Fires at the enemy in range that takes the most damage, as scenes 21 and 22 do. */
	static boolean fire(ActorState u) {
		Vector targets = Game.findEnemiesInRange(u);
		ActorState best = null;
		int bestGain = Integer.MIN_VALUE;
		for (int i = 0; i < targets.size(); i++) {
			ActorState t = (ActorState) targets.elementAt(i);
			int[] p = Game.predictCombat(u, t);
			// p[1] is the damage to the target and p[0] the damage to the attacker. On a tie the
			// first target stays.
			if (p[1] - p[0] > bestGain) {
				bestGain = p[1] - p[0];
				best = t;
			}
		}
		// An even exchange still fires; only a net loss holds fire.
		if (best == null || bestGain < 0) {
			return false;
		}
		Game.selectedUnit = u;
		Game.targetUnit = best;
		Game.prepareAttack();
		Game.resolveCombat(u, best);
		return true;
	}

	/**
	 * Steps for the unit's move type from each tile to the nearest goal: a tile it may capture, or
	 * a tile next to an enemy (at artillery range for kind 4).
	 */
	static int[][] goalDistances(ActorState u, boolean capture) {
		// Covers rows and columns 0 to size+1, the border included.
		int[][] d = new int[Game.rows + 2][Game.cols + 2];
		Vector queue = new Vector();
		for (int r = 0; r < d.length; r++) {
			for (int c = 0; c < d[0].length; c++) {
				// 10000 marks a tile no goal has reached yet.
				d[r][c] = 10000;
				boolean goal = false;
				if (capture) {
					// winType 2, 3, 4: the enemy's HQ, the enemy's and neutral bases, or cities
					int t = Game.map[r][c];
					goal = Game.winType == 2 ? t == 19 : Game.winType == 3 ? t == 21 || t == 22 : t == 24 || t == 25;
				} else {
					for (int i = 0; i < Game.units.size(); i++) {
						ActorState e = (ActorState) Game.units.elementAt(i);
						int dist = Math.abs(e.row - r) + Math.abs(e.col - c);
						// Type 1 is the enemy; the goal tiles lie between the unit's minimum and
						// maximum range.
						goal |= e.type == 1 && dist >= u.minRange && dist <= u.maxRange;
					}
				}
				if (goal && cost(u, r, c) > 0) {
					d[r][c] = 0;
					queue.addElement(new int[] {r, c});
				}
			}
		}
		// The queue grows while it is read. Every step costs 1 whatever the terrain, and only
		// tiles the unit may enter are passed through.
		for (int i = 0; i < queue.size(); i++) {
			int[] p = (int[]) queue.elementAt(i);
			int[][] next = {{p[0] - 1, p[1]}, {p[0] + 1, p[1]}, {p[0], p[1] - 1}, {p[0], p[1] + 1}};
			for (int k = 0; k < 4; k++) {
				int r = next[k][0], c = next[k][1];
				if (cost(u, r, c) > 0 && d[r][c] > d[p[0]][p[1]] + 1) {
					d[r][c] = d[p[0]][p[1]] + 1;
					queue.addElement(next[k]);
				}
			}
		}
		return d;
	}
}
