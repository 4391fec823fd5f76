import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Game extends MIDlet implements ResourceIds {

    // ─── Engine refs ───────────────────────────────────────────────
    public static Display     display;
    public static GameScreen  canvas;

    // ─── Save/option keys ──────────────────────────────────────────
    public static final String SAVE_KEY    = "co_game";
    public static final String OPTIONS_KEY = "co_options";
    public static final int NO_VALUE       = -1;

    // ─── Level / map data ──────────────────────────────────────────
    public static final int LEVEL_COUNT = 15;
    public static int level;           // current level index (0-based)
    public static int turnCount;
    public static byte[]      hintsShown; // 0 = not yet shown, 1 = shown
    public static byte[][]    map;
    public static Vector      units;
    public static int         day;
    public static ActorState  selectedUnit;
    public static int         cursorX, cursorY;
    public static ActorState  targetUnit;
    public static int         targetIndex;
    public static Random      random = new Random();
    public static boolean     hasSave = false;

    // map dimensions
    public static int rows, cols;

    // distance field for movement and AI
    public static byte[][] distances;
    public static int[][]  path;

    // win/lose conditions
    public static int winType, winParam, loseType, loseParam, turnLimited;
    public static boolean playerWon, playerLost;
    public static int hintScene; // scene active when the last hint was triggered

    // ─── Building tile types ───────────────────────────────────────
    public static final int TILE_HQ_PLAYER     = 18;
    public static final int TILE_HQ_ENEMY      = 19;
    public static final int TILE_BASE_PLAYER   = 20;
    public static final int TILE_BASE_ENEMY    = 21;
    public static final int TILE_BASE_NEUTRAL  = 22;
    public static final int TILE_CITY_PLAYER   = 23;
    public static final int TILE_CITY_ENEMY    = 24;
    public static final int TILE_CITY_NEUTRAL  = 25;

    // terrain class of each tile id
    public static final int[] MOVE_COST_BY_TILE = {
        0, 1, 2, 3, 4, 4, 4, 4, 4, 4,
        5, 5, 5, 5, 5, 5, 6, 6,
        7, 7, 8, 8, 8, 9, 9, 9
    };

    // ─── Terrain cost table [terrainClass][moveType] ───────────────
    // -1 means impassable; column 2 also serves as the terrain defence
    public static final int[][] UNIT_TERRAIN_COST = {
        {1, 1, 1, 1},
        {1, 2, 3, 2},
        {2,-1, 4, 3},
        {-1,-1, 0,-1},
        {1, 1, 0, 0},
        {-1,-1, 0,-1},
        {1, 1, 0, 0},
        {1, 1, 4, 4},
        {1, 1, 4, 4},
        {1, 1, 4, 4},
    };

    // ─── Movement directions ───────────────────────────────────────
    public static final int DIR_UP    = 0;
    public static final int DIR_RIGHT = 1;
    public static final int DIR_DOWN  = 2;
    public static final int DIR_LEFT  = 3;

    // ─── Unit types ────────────────────────────────────────────────
    public static final int UNIT_INFANTRY   = 0;
    public static final int UNIT_BAZOOKA    = 1;
    public static final int UNIT_LIGHT_TANK = 2;
    public static final int UNIT_HEAVY_TANK = 3;
    public static final int UNIT_ARTILLERY  = 4;

    // ─── Actor modes ──────────────────────────────────────────────
    public static final int MODE_IDLE     = 0;
    public static final int MODE_MOVE     = 1;
    public static final int MODE_ATTACK   = 2;
    public static final int MODE_CAPTURE  = 3;
    public static final int MODE_WAIT     = 4;
    public static final int MODE_DONE     = 5;

    // ─── Hint IDs (string 64 + id) ────────────────────────────────
    public static final int HINT_MISSION_ONE      = 0;
    public static final int HINT_MISSION_TWO      = 1;
    public static final int HINT_UNIT_MOVED       = 2; // + the unit's kind
    public static final int HINT_NO_TARGET        = 7;
    public static final int HINT_UNIT_DONE        = 8;
    public static final int HINT_ALL_ACTED        = 9;
    public static final int HINT_NEW_DAY          = 10;
    public static final int HINT_TARGET_IN_RANGE  = 11;
    public static final int HINT_DAMAGED_IN_RANGE = 12;
    public static final int HINT_FIRST_BATTLE     = 13;
    public static final int HINT_SECOND_BATTLE    = 14;
    public static final int HINT_HEALED           = 15;
    public static final int HINT_SEVERAL_TARGETS  = 16;

    // ─── Constructor ──────────────────────────────────────────────
    public Game() {
        display = Display.getDisplay(this);
    }

    // ─── MIDlet lifecycle ─────────────────────────────────────────
    public void startApp() {
        if (canvas == null) {
            canvas = new GameScreen(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void pauseApp() {}

    public void destroyApp(boolean unconditional) {
        saveGame();
    }

    // ─── Display switching ────────────────────────────────────────
    public static void setScreen(Displayable s) {
        display.setCurrent(s);
    }

    // ─── New game initialisation ──────────────────────────────────
    public static void newGame() {
        level = 0;
        turnCount = -1;
        hintsShown = new byte[17];
        for (int i = 0; i < 17; i++) hintsShown[i] = 0;
        loadLevel();
        hasSave = true;
    }

    // ─── Load level data from resource 11 ─────────────────────────
    public static void loadLevel() {
        GameScreen.loadResources(11);
        byte[] data = GameScreen.getBytes(11, level);
        int pos = 0;
        rows = data[pos++];
        cols = data[pos++];

        // The map gets a one-tile border of -1 on every side, so playable tiles run from 1 to rows
        // and from 1 to cols. Neighbour lookups at the edge then land on the border instead of
        // leaving the array, and the cursor, reach and path code all depend on this.
        map = new byte[rows + 2][cols + 2];
        // pad map with a border of -1 tiles
        for (int r = 0; r < cols + 2; r++) {
            map[0][r]        = (byte)-1;
            map[rows + 1][r] = (byte)-1;
        }
        for (int r = 1; r <= rows; r++) {
            map[r][0] = (byte)-1;
            System.arraycopy(data, pos, map[r], 1, cols);
            pos += cols;
            map[r][cols + 1] = (byte)-1;
        }

        distances  = new byte[map.length][map[0].length];
        units      = new Vector();

        int unitCount = data[pos++];
        for (int i = 0; i < unitCount; i++) {
            byte rawType = data[pos++];
            // Each unit record packs side and kind into one byte as side * 5 + kind, so kind must
            // stay below 5; for example 7 gives side 1 and kind 2.
            int unitSide  = rawType / 5;
            int unitKind  = rawType % 5;
            ActorState actor = new ActorState(unitSide, unitKind, data[pos++], data[pos++]);
            units.addElement(actor);
        }

        selectedUnit = null;

        winType  = data[pos++];
        winParam = data[pos++];
        loseType  = data[pos++];
        loseParam = data[pos++];
        aiStrategy        = data[pos++];
        GameScreen.scrollModeX    = data[pos++];
        GameScreen.scrollModeY    = data[pos++];
        turnLimited       = data[pos++];

        day      = 0;
        // The cursor starts at the map centre, +1 for the border. For 10 columns that gives column
        // 6.
        cursorX  = (cols >> 1) + 1;
        cursorY  = (rows >> 1) + 1;
        playerWon  = false;
        playerLost = false;
        // Tiles are 16 pixels, so 12 columns give a map 192 pixels wide.
        GameScreen.mapWidth  = cols << 4;
        GameScreen.mapHeight = rows << 4;
    }

    // ─── Save game to RMS ─────────────────────────────────────────
    public static void saveGame() {
        if (!hasSave) return;
        try {
            ByteArrayOutputStream   baos = new ByteArrayOutputStream();
            DataOutputStream dos  = new DataOutputStream(baos);

            dos.writeByte(level);
            dos.writeByte(turnCount);

            for (int i = 0; i < 17; i++) {
                dos.writeByte(hintsShown[i]);
            }

            // write only the ownable building tiles
            for (int r = 1; r <= rows; r++) {
                for (int c = 1; c <= cols; c++) {
                    byte tile = map[r][c];
                    if (tile >= TILE_HQ_PLAYER && tile <= TILE_CITY_NEUTRAL) {
                        dos.writeByte(tile);
                    }
                }
            }

            // The unit count is written as one signed byte and read back with readByte, so it must
            // stay below 128 for the count to come back unchanged.
            dos.writeByte((byte)units.size());
            for (int i = 0; i < units.size(); i++) {
                ((ActorState)units.elementAt(i)).write(dos);
            }

            dos.writeByte(day);

            GameScreen.saveRecord(SAVE_KEY, baos.toByteArray());
            dos.close();
            baos.close();

        } catch (IOException e) {
            GameScreen.pendingError = new StringBuffer()
                .append("Game.saveGame() - ")
                .append(e.toString())
                .toString();
        }
    }

    // ─── Load game from RMS ───────────────────────────────────────
    public static boolean loadGame() {
        ByteArrayInputStream    bais = null;
        DataInputStream         dis  = null;
        try {
            // The flag is cleared first, so a missing record or a failed read reports that there
            // is no save.
            hasSave = false;
            byte[] rawData = GameScreen.loadRecord(SAVE_KEY);
            if (rawData != null) {
                hasSave = true;
                bais = new ByteArrayInputStream(rawData);
                dis  = new DataInputStream(bais);

                level     = dis.readByte();
                // A stored level of LEVEL_COUNT or more marks a finished campaign. In that case
                // only the level is read and hasSave stays true.
                if (level < LEVEL_COUNT) {
                    turnCount = dis.readByte();

                    hintsShown = new byte[17];
                    for (int i = 0; i < 17; i++) {
                        hintsShown[i] = dis.readByte();
                    }

                    // loadLevel rebuilds the map and units from the level data. The saved building
                    // owners and units are then laid over that fresh state.
                    loadLevel();

                    // restore building tile ownership
                    for (int r = 1; r <= rows; r++) {
                        for (int c = 1; c <= cols; c++) {
                            byte tile = map[r][c];
                            if (tile >= TILE_HQ_PLAYER && tile <= TILE_CITY_NEUTRAL) {
                                map[r][c] = dis.readByte();
                            }
                        }
                    }

                    byte unitCount = dis.readByte();
                    units = new Vector();
                    for (int i = 0; i < unitCount; i++) {
                        ActorState actor = ActorState.read(dis);
                        units.addElement(actor);
                    }

                    day = (int)dis.readByte();
                }

                dis.close();
                bais.close();
            }
        } catch (Exception e) {
            hasSave = false;
            GameScreen.pendingError = new StringBuffer()
                .append("Game.loadGame() - ")
                .append(e.toString())
                .toString();
        }
        return hasSave;
    }

    // ─── Cursor / viewport helpers ────────────────────────────────
    public static void moveCursor(int dir) {
        int oldX = cursorX;
        int oldY = cursorY;

        if (dir == DIR_LEFT) {
            cursorX--;
        } else if (dir == DIR_RIGHT) {
            cursorX++;
        } else if (dir == DIR_UP) {
            cursorY--;
        } else if (dir == DIR_DOWN) {
            cursorY++;
        }

        // block cursor from stepping on border tiles
        if (map[cursorY][cursorX] == (byte)-1) {
            cursorX = oldX;
            cursorY = oldY;
        }

        canvas.centerViewport(cursorY, cursorX);
        canvas.updateHudFlags();

        // while choosing a destination, trace the path to the cursor
        if (canvas.sceneId == 17) {
            // The path is traced only to tiles the unit can reach.
            if (distances[cursorY][cursorX] < 127) {
                computeDistances(cursorY, cursorX, 127, 0);
            }
        }
    }

    // ─── Path building ────────────────────────────────────────────
    //   Walks back from the origin along falling distances[][] values;
    //   path[][] receives the tiles whose distance is within `maxRange`
    public static void computeDistances(int originY, int originX,
                                        int maxRange, int includePassable) {
        byte dist = distances[originY][originX];
        int  y    = originY;
        int  x    = originX;
        int  pathLen = 0;
        // The path has one slot for every distance from 0 to maxRange, plus three spare rows. The
        // spare rows stay zeroed so that recordPath always finds a terminating row.
        path = new int[maxRange + 1 + 3][2];

        if (dist <= maxRange) {
            path[pathLen][0] = y;
            path[pathLen++][1] = x;
        }

        // Walking starts at the origin and steps down the falling distance values until it reaches
        // 0, which is the acting unit's own tile. path[0] is therefore the destination and higher
        // indices lie closer to the unit.
        while (dist > 0) {
            int nextY = 0, nextX = 0, d = 0;
            for (d = 0; d <= 3; d++) {
                int ny = y, nx = x;
                if (d == DIR_UP)         ny--;
                else if (d == DIR_RIGHT) nx++;
                else if (d == DIR_DOWN)  ny++;
                else                     nx--;

                ActorState occupant = findUnitAt(1, -1, ny, nx);
                byte neighbour = distances[ny][nx];

                // Only strictly lower neighbours are considered, so every step brings the walk
                // closer to the unit and the loop ends.
                if (neighbour >= dist) continue;
                // With includePassable set to 1, the walk may pass through team 1 units. The AI
                // uses this to route through its own units.
                if (includePassable != 1 && occupant != null) continue;

                nextY = ny;
                nextX = nx;

                // A neighbour at distance 0 is the unit's own tile and is not recorded. A free
                // lower neighbour ends the search. An occupied one is kept only as a fallback
                // while the other directions are tried.
                if (neighbour > 0) {
                    if (neighbour <= maxRange) {
                        path[pathLen][0] = nextY;
                        path[pathLen][1] = nextX;
                    }
                    if (occupant == null) break;
                }
            }
            // fallback step if no lower neighbour was found
            if (nextY == 0) {
                nextY = (y > (selectedUnit.row >> 1)) ? y - 1 : y + 1;
                nextX = (x > (selectedUnit.col >> 1)) ? x - 1 : x + 1;
            }
            y = nextY;
            x = nextX;
            dist = distances[y][x];
            // The slot index advances only for tiles inside maxRange. Tiles beyond the move range
            // are walked through but never stored.
            if (dist <= maxRange) pathLen++;
        }
    }

    // ─── Unit cycling ─────────────────────────────────────────────
    public static void selectNextUnit(boolean idleOnly) {
        ActorState next;
        if (idleOnly) {
            next = nextIdleUnit();
        } else {
            next = findUnitAt(0, -1, cursorY, cursorX);
        }
        // A unit whose actedDay is below day has not acted today. endUnitTurn sets it to day,
        // which marks the unit as done.
        if (next != null && next.actedDay < day) {
            selectedUnit = next;
            selectedUnit.bobbing = 1;

            selectedUnit.bobOffset = 0;
            selectedUnit.bobTimer = 2;
            cursorY = selectedUnit.row;
            cursorX = selectedUnit.col;
            canvas.centerViewport(cursorY, cursorX);
            canvas.updateHudFlags();

            // compute distance field for this unit
            computeReach(selectedUnit, selectedUnit.moveRange, false);

            // decide which scene to show after selecting the unit
            int nextScene = 17;
            // Scene 16 is chosen when the unit can attack or capture from where it stands.
            // Otherwise scene 17 lets the player pick a destination.
            if (findEnemiesInRange(selectedUnit).size() > 0 || canCaptureHere(next)) {
                nextScene = 16;
            }
            canvas.setScene(nextScene);
        } else if (hintsShown[HINT_ALL_ACTED] != 0 || canvas.vars[18] == 0) {
            canvas.setScene(26);
        }
    }

    public static void clearSelection() {
        if (selectedUnit != null) {
            selectedUnit.bobbing = 0;
            selectedUnit.bobOffset = 0;
            selectedUnit.bobTimer = 0;
        }
    }

    // ─── Movement helpers ─────────────────────────────────────────
    public static void commitMove() {
        byte dest = distances[cursorY][cursorX];
        if (canMoveToCursor()) {
            // The starting tile is saved in undoRow and undoCol, so that cancelMove can put the unit
            // back.
            selectedUnit.undoCol = selectedUnit.col;
            selectedUnit.undoRow = selectedUnit.row;
            recordPath(selectedUnit);
            canvas.setScene(18);
        }
    }

    public static boolean canMoveToCursor() {
        byte dest = distances[cursorY][cursorX];
        return (findUnitAt(0, -1, cursorY, cursorX) == null) &&
               (dest <= selectedUnit.moveRange);
    }

    public static void stepSelectedUnit() {
        // The waypoint is taken from path[stepsLeft - 1], and stepsLeft counts down as tiles are
        // reached. The unit therefore walks from the entry nearest itself toward path[0].
        int waypointIdx = selectedUnit.stepsLeft - 1;
        int wpRow = path[waypointIdx][0];
        int wpCol = path[waypointIdx][1];

        if (wpCol > selectedUnit.col) {
            // Movement goes 4 pixels per call across a 16-pixel tile, so one tile takes 4 calls.
            // The column is closed first, then the row, one waypoint at a time.
            selectedUnit.offsetX += 4;
            if (selectedUnit.offsetX >= 16) {
                selectedUnit.col++;
                selectedUnit.offsetX = 0;
                selectedUnit.stepsLeft--;
            }
        } else if (wpCol < selectedUnit.col) {
            selectedUnit.offsetX -= 4;
            if (selectedUnit.offsetX <= -16) {
                selectedUnit.col--;
                selectedUnit.offsetX = 0;
                selectedUnit.stepsLeft--;
            }
        } else if (wpRow > selectedUnit.row) {
            selectedUnit.offsetY += 4;
            if (selectedUnit.offsetY >= 16) {
                selectedUnit.row++;
                selectedUnit.offsetY = 0;
                selectedUnit.stepsLeft--;
            }
        } else if (wpRow < selectedUnit.row) {
            selectedUnit.offsetY -= 4;
            if (selectedUnit.offsetY <= -16) {
                selectedUnit.row--;
                selectedUnit.offsetY = 0;
                selectedUnit.stepsLeft--;
            }
        }

        canvas.centerViewport(selectedUnit.row, selectedUnit.col);
    }

    public static void cancelMove() {
        selectedUnit.col = selectedUnit.undoCol;
        selectedUnit.row = selectedUnit.undoRow;
        canvas.setScene(17);
    }

    // ─── Attack targeting ─────────────────────────────────────────
    public static void cycleTarget(int direction) {
        Vector victims = findEnemiesInRange(selectedUnit);
        int count = victims.size();

        if (direction == DIR_LEFT || direction == DIR_UP) {
            targetIndex--;
            if (targetIndex < 0) {
                targetIndex = count - 1;
            }
        } else if (direction == DIR_RIGHT || direction == DIR_DOWN) {
            targetIndex++;
            if (targetIndex >= count) {
                targetIndex = 0;
            }
        }

        // These flags tell the HUD whether a previous or next target exists.
        canvas.vars[0] = targetIndex > 0 ? 1 : 0;     // has previous
        canvas.vars[1] = targetIndex < count - 1 ? 1 : 0; // has next

        // At least one enemy must be in range here, or elementAt fails on the empty vector.
        targetUnit = (ActorState)victims.elementAt(targetIndex);
        cursorX = targetUnit.col;
        cursorY = targetUnit.row;
        canvas.centerViewport(cursorY, cursorX);
        canvas.updateHudFlags();
    }

    // ─── Pre-attack animation prep ────────────────────────────────
    // predicts damage and builds the combat animation steps
    public static void prepareAttack() {
        int[] predicted = predictCombat(selectedUnit, targetUnit);

        // add small random variance
        selectedUnit.damage = Math.max(predicted[0] + randomInRange(-1, 1), 0);
        targetUnit.damage   = Math.max(predicted[1] + randomInRange(-1, 1), 0);
        targetUnit.strikesBack = true; // defender may strike back

        if (predicted[2] == 0) {
            // defender is out of range → no counter-attack
            targetUnit.strikesBack = false;
            selectedUnit.damage = 0;
        }

        // The fight takes three animation steps without a counter-attack (fire, result,
        // terminator) and five with one.
        int[][] rounds;
        if (targetUnit.strikesBack) {
            rounds = new int[5][6];
        } else {
            rounds = new int[3][6];
        }

        int ri = 0;
        // These values are arranged so that the team 0 unit's strength always comes first,
        // whichever side attacks. For example, strength 8 with 3 damage leaves atkAfter at 5.
        int atkType  = selectedUnit.type == 0 ? selectedUnit.level : targetUnit.level;
        int defType  = selectedUnit.type == 0 ? targetUnit.level   : selectedUnit.level;
        int atkAfter  = Math.max(selectedUnit.type == 0 ? selectedUnit.level - selectedUnit.damage
                                                        : targetUnit.level   - targetUnit.damage, 0);
        int defAfter  = Math.max(selectedUnit.type == 0 ? targetUnit.level - targetUnit.damage
                                                        : selectedUnit.level - selectedUnit.damage, 0);

        // step 0: attacker fires
        rounds[ri][0] = 0;
        rounds[ri][1] = selectedUnit.type;
        rounds[ri][2] = atkType;
        rounds[ri][3] = defType;
        rounds[ri][4] = atkType;
        rounds[ri++][5] = defType;

        if (targetUnit.strikesBack) {
            // step 1: defender fires back
            rounds[ri][0] = 0;
            rounds[ri][1] = targetUnit.type;
            rounds[ri][2] = atkType;
            rounds[ri][3] = defType;
            rounds[ri][4] = atkType;
            rounds[ri++][5] = defType;

            // step 2: attacker's side takes its losses
            rounds[ri][0] = 1;
            rounds[ri][1] = selectedUnit.type;
            rounds[ri][2] = atkType;
            rounds[ri][3] = defType;
            rounds[ri][4] = selectedUnit.type == 0 ? atkAfter : atkType;
            rounds[ri++][5] = selectedUnit.type == 1 ? defAfter : defType;
        }

        // final step: show resulting strengths
        rounds[ri][0] = 1;
        rounds[ri][1] = targetUnit.type;
        // The final step starts from the previous step's end values, so the strengths animate on
        // from where they stopped.
        rounds[ri][2] = rounds[ri - 1][4];
        rounds[ri][3] = rounds[ri - 1][5];
        rounds[ri][4] = atkAfter;
        rounds[ri++][5] = defAfter;

        // terminator
        rounds[ri][0] = 2;
        rounds[ri][1] = -1;
        rounds[ri][2] = atkAfter;
        rounds[ri][3] = defAfter;
        rounds[ri][4] = atkAfter;
        rounds[ri++][5] = defAfter;

        canvas.animFrames = rounds;
        canvas.animIndex  = 0;
        canvas.animTick   = 0;
        canvas.animDelay  = -1;
        selectedUnit.battleShown = false;
    }

    // ─── Combat resolution ────────────────────────────────────────
    public static void resolveCombat(ActorState attacker, ActorState defender) {
        int atkDmg = attacker.damage;
        int defDmg = defender.damage;
        // If the defender cannot strike back, the attacker takes no damage, whatever damage was
        // set.
        if (!defender.strikesBack) {
            atkDmg = 0;
        }
        if (atkDmg < 0) atkDmg = 0;
        if (defDmg < 0) defDmg = 0;

        defender.level -= defDmg;
        attacker.level -= atkDmg;

        boolean unitDied = false;
        if (defender.level <= 0) {
            units.removeElement(defender);
            unitDied = true;
        }
        if (attacker.level <= 0) {
            units.removeElement(attacker);
            // When the attacker dies, the selection is cleared, so code after this point must not
            // assume selectedUnit is set.
            selectedUnit = null;
            unitDied = true;
        }

        if (unitDied) {
            // check win condition: all enemies dead (or specific leader dead)
            if (findUnitAt(1, -1, -1, -1) == null ||
                (winType == 1 && findUnitAt(1, winParam, -1, -1) == null)) {
                playerWon = true;
            }
            // check lose condition: all player units dead, or for capture goals
            // no player units of kind 0 or 1 left
            if (findUnitAt(0, -1, -1, -1) == null ||
                ((winType == 3 || winType == 4 || winType == 2) &&
                 findUnitAt(0, 0, -1, -1) == null &&
                 findUnitAt(0, 1, -1, -1) == null)) {
                playerLost = true;
            }
        }
    }

    // ─── Tile capture ─────────────────────────────────────────────
    public static void captureTile(ActorState actor) {
        int tx = actor.col;
        int ty = actor.row;
        int team = actor.type;
        byte src = map[ty][tx];

        // A capture takes a neutral building or one of the other team's. A team 0 capture turns a
        // base into 20, a city into 23 and the HQ 19 into 18. A team 1 capture turns a base into
        // 21, a city into 24 and 18 into 19.
        if (src == TILE_BASE_NEUTRAL || src == TILE_BASE_ENEMY - team) {
            map[ty][tx] = (byte)(TILE_BASE_PLAYER + team);
        } else if (src == TILE_CITY_NEUTRAL || src == TILE_CITY_ENEMY - team) {
            map[ty][tx] = (byte)(TILE_CITY_PLAYER + team);
        } else if (src == TILE_HQ_ENEMY - team) {
            map[ty][tx] = (byte)(TILE_HQ_PLAYER + team);
        }

        // re-evaluate capture-based win/lose conditions
        int baseCount   = 0;
        int cityCount    = 0;
        int hqCount     = 0;
        for (int r = 1; r <= rows; r++) {
            for (int c = 1; c <= cols; c++) {
                byte t = map[r][c];
                // The counts 20, 23 and 18 are the team 0 holdings. isOnOwnedTile uses the same
                // ids, offset by the team.
                if (t == TILE_BASE_PLAYER)        baseCount++;
                else if (t == TILE_CITY_PLAYER)   cityCount++;
                else if (t == TILE_HQ_PLAYER)     hqCount++;
            }
        }
        // && binds tighter than ||, so the team check applies only to the winType 3 clause.
        if (team == 0 && winType == 3 && winParam == baseCount ||
                winType == 4 && winParam == cityCount ||
                winType == 2 && winParam == hqCount) {
            playerWon = true;
        }
        if (team == 1 && loseType == 3 && loseParam == baseCount ||
                loseType == 4 && loseParam == cityCount ||
                loseType == 2 && loseParam == hqCount) {
            playerLost = true;
        }
    }

    // ─── Unit queries ─────────────────────────────────────────────
    public static ActorState findUnitAt(int team, int kind, int y, int x) {
        int n = units.size();
        for (int i = 0; i < n; i++) {
            ActorState u = (ActorState)units.elementAt(i);
            // Each argument of -1 matches anything. x is compared with col and y with row. The
            // first match in units order is returned.
            if ((team != u.type && team != -1) ||
                (kind != u.kind && kind != -1) ||
                (x != u.col && x != -1) ||
                (y != u.row && y != -1)) {
                continue;
            }
            return u;
        }
        return null;
    }

    public static ActorState nextIdleUnit() {
        int startPos = 0;
        if (selectedUnit != null) {
            startPos = units.indexOf(selectedUnit);
        }
        int total = units.size();
        for (int offset = 0; offset < total; offset++) {
            // The search starts just after the selected unit and wraps around. With 5 units and
            // the selected unit at index 3, the order is 4, 0, 1, 2, 3. If the selected unit is
            // not in the list, indexOf gives -1 and the search starts at index 0.
            int idx = offset + startPos + 1;
            if (idx >= total) {
                idx -= total;
            }
            ActorState u = (ActorState)units.elementAt(idx);
            if (u.type == 0 && u.actedDay < day) {
                return u;
            }
        }
        return null;
    }

    public static Vector findEnemiesInRange(ActorState attacker) {
        Vector result = new Vector();
        Enumeration it = units.elements();
        while (it.hasMoreElements()) {
            ActorState other = (ActorState)it.nextElement();
            // The range is Manhattan distance, inclusive between minRange and maxRange.
            int dist = Math.abs(attacker.col - other.col) +
                       Math.abs(attacker.row - other.row);
            if (attacker.type != other.type &&
                dist >= attacker.minRange &&
                dist <= attacker.maxRange) {
                result.addElement(other);
            }
        }
        return result;
    }

    public static boolean canCaptureHere(ActorState actor) {
        if (actor.moveType == 0 && isCaptureTerrain(actor.row, actor.col, actor.type)) {
            return true;
        }
        return false;
    }

    public static boolean isCaptureTerrain(int y, int x, int team) {
        byte t = map[y][x];
        return (t == TILE_BASE_NEUTRAL || t == TILE_CITY_NEUTRAL ||
                t == TILE_BASE_ENEMY - team || t == TILE_CITY_ENEMY - team ||
                t == TILE_HQ_ENEMY - team);
    }

    // ─── Reachability flood-fill ──────────────────────────────────
    public static void computeReach(ActorState actor, int moveRange, boolean fullMap) {
        for (int r = 0; r < rows + 2; r++) {
            for (int c = 0; c < cols + 2; c++) {
                // 127 marks a tile as unreachable. It is the largest value a byte holds, so every
                // real cost is lower.
                distances[r][c] = 127;
            }
        }
        distances[actor.row][actor.col] = 0;
        spreadReach(actor, actor.row, actor.col, 0, moveRange, fullMap);
    }

    private static void spreadReach(ActorState actor, int y, int x,
                                    int budget, int maxBudget, boolean fullMap) {
        int bestCost = 127;
        int bestDir  = -1;

        for (int dir = 0; dir <= 3; dir++) {
            int ny = y, nx = x;
            if (dir == DIR_UP)         ny--;
            else if (dir == DIR_RIGHT) nx++;
            else if (dir == DIR_DOWN)  ny++;
            else                       nx--;

            if (map[ny][nx] < 0) continue;

            // Tile id → terrain class → cost for this move type. A cost of -1 blocks the
            // tile.
            int moveCost = UNIT_TERRAIN_COST[MOVE_COST_BY_TILE[map[ny][nx]]][actor.moveType];
            if (moveCost == -1) continue;
            if (budget + moveCost > maxBudget) continue;

            // A tile is only improved to a strictly lower cost. Team 1 units block it unless
            // fullMap is set.
            if (distances[ny][nx] > budget + moveCost &&
                (findUnitAt(1, -1, ny, nx) == null || fullMap)) {

                distances[ny][nx] = (byte)(budget + moveCost);
                if (moveCost < bestCost) {
                    bestCost = moveCost;
                    bestDir  = dir;
                }
            }
        }

        // recurse into the neighbours, starting with the cheapest direction
        for (int attempt = 0; attempt < 4; attempt++) {
            int ny = y, nx = x;
            if (bestDir == DIR_UP)         ny--;
            else if (bestDir == DIR_RIGHT) nx++;
            else if (bestDir == DIR_DOWN)  ny++;
            else if (bestDir == DIR_LEFT)  nx--;
            else break; // no neighbour was improved

            if (map[ny][nx] >= 0) {
                int moveCost = UNIT_TERRAIN_COST[MOVE_COST_BY_TILE[map[ny][nx]]][actor.moveType];
                // The recursion is entered only if the neighbour's cost is still above the current
                // budget, which stops it from revisiting finished tiles.
                if (moveCost != -1 && budget + moveCost <= maxBudget &&
                    distances[ny][nx] > budget &&
                    (findUnitAt(1, -1, ny, nx) == null || fullMap)) {
                    spreadReach(actor, ny, nx, budget + moveCost, maxBudget, fullMap);
                }
            }

            bestDir = (bestDir + 1) & 3; // rotate
        }
    }

    // ─── Record path length for the walk animation ────────────────
    public static void recordPath(ActorState actor) {
        for (int i = 0; i < path.length; i++) {
            // Row 0 is always border, so no path entry holds a row of 0. The first entry whose row
            // is 0 therefore marks the end of the filled part of path, and its index becomes the
            // number of waypoints to walk.
            if (path[i][0] == 0) {
                actor.stepsLeft = i;
                break;
            }
        }
    }

    // ─── End level / proceed to next ──────────────────────────────
    public static boolean endTurn() {
        if (turnLimited != 0) {
            // turnCount starts at -1 and grows only on levels flagged turnLimited.
            turnCount++;
        }

        level++;
        if (level < LEVEL_COUNT) {
            loadLevel();
            return false;  // level advanced
        } else {
            // all campaign levels completed
            saveGame();
            canvas.setScene(36);
            return true;   // campaign complete
        }
    }

    // ─── Reload current level ─────────────────────────────────────
    public static void reloadLevel() {
        loadLevel();
    }

    // ─── Combat prediction ────────────────────────────────────────
    // returns [damage to attacker, damage to defender, 1 if the defender can strike back]
    public static int[] predictCombat(ActorState attacker, ActorState defender) {
        int[] result = new int[3];

        int atkTerrain = UNIT_TERRAIN_COST[MOVE_COST_BY_TILE[map[attacker.row][attacker.col]]][2];
        int defTerrain = UNIT_TERRAIN_COST[MOVE_COST_BY_TILE[map[defender.row][defender.col]]][2];

        // The terrain's defence value comes from column 2 of the cost table. For example, defender
        // attack 4, attacker defence 2, terrain 1 and defender level 10 give (3+4-2-1)*10/10 = 4.
        // Integer division truncates, and a negative result is later clamped to 0.
        result[0] = (3 + defender.attack - attacker.defence - atkTerrain) * defender.level / 10;
        result[1] = (5 + attacker.attack - defender.defence - defTerrain) * attacker.level / 10;
        result[2] = 1;

        int dist = Math.abs(attacker.col - defender.col) +
                   Math.abs(attacker.row - defender.row);
        // A counter-attack happens only at distance exactly 1, and only when that is not below the
        // defender's minRange.
        if (dist < defender.minRange || dist > 1) {
            result[0] = 0;
            result[2] = 0;
        }

        return result;
    }

    // ─── Advance day / heal units on friendly bases ───────────────
    public static void advanceDay() {
        day++;
        if (winType == 5 && winParam == day) {
            playerWon = true;
        }
        if (loseType == 5 && loseParam == day) {
            playerLost = true;
        }
    }

    public static boolean anyUnitCanCapture() {
        for (int i = 0; i < units.size(); i++) {
            if (isOnOwnedTile((ActorState)units.elementAt(i))) {
                return true;
            }
        }
        return false;
    }

    public static void healUnits() {
        for (int i = 0; i < units.size(); i++) {
            ActorState u = (ActorState)units.elementAt(i);
            if (isOnOwnedTile(u)) {
                u.level += 2;
                // Units on their own building heal 2 per call, capped at 10. Because isOnOwnedTile
                // rejects full-strength units, anyUnitCanCapture means a damaged unit is on its
                // own building.
                if (u.level > 10) u.level = 10;
            }
        }
    }

    public static boolean isOnOwnedTile(ActorState actor) {
        if (actor.level >= 10) return false;
        byte t = map[actor.row][actor.col];
        return (t == TILE_BASE_PLAYER + actor.type || t == TILE_CITY_PLAYER + actor.type || t == TILE_HQ_PLAYER + actor.type);
    }

    // ─── Hints ────────────────────────────────────────────────────
    public static void checkHints() {
        int dead;
        if (hintsShown == null) return;
        if (canvas.sceneId == 37 || canvas.sceneId == 27) return;

        try {
            if (canvas.sceneId == 15) {
                if (day == 1)  showHint(HINT_NEW_DAY);
                if (level == 0) showHint(HINT_MISSION_ONE);
                if (level == 1) showHint(HINT_MISSION_TWO);
            }

            if (canvas.sceneId == 17 && selectedUnit != null) {
                showHint(HINT_UNIT_MOVED + selectedUnit.kind);
            }

            if (canvas.previousSceneId == 25) {
                showHint(HINT_UNIT_DONE);
                dead = 1;
                for (int i = 0; i < units.size(); i++) {
                    ActorState a = (ActorState)units.elementAt(i);
                    if (a.type == 0 && a.actedDay < day) dead = 0;
                }
                if (dead != 0) showHint(HINT_ALL_ACTED);
            }

            if (canvas.previousSceneId == 22) {
                if (hintsShown[HINT_FIRST_BATTLE] == 0) showHint(HINT_FIRST_BATTLE);
                if (hintsShown[HINT_SECOND_BATTLE] == 0) showHint(HINT_SECOND_BATTLE);
            }

            if (canvas.previousSceneId == 28 && anyUnitCanCapture()) {
                showHint(HINT_HEALED);
            }

            if (canvas.sceneId == 16 || canvas.sceneId == 20) {
                dead = findEnemiesInRange(selectedUnit).size();
                if (dead == 0) {
                    showHint(HINT_NO_TARGET);
                } else if (dead == 1) {
                    if (hintsShown[HINT_TARGET_IN_RANGE] == 0) {
                        showHint(HINT_TARGET_IN_RANGE);
                    } else if (selectedUnit.level < 10) {
                        showHint(HINT_DAMAGED_IN_RANGE);
                    }
                }
            }

            if (canvas.sceneId == 21 && findEnemiesInRange(selectedUnit).size() > 1) {
                showHint(HINT_SEVERAL_TARGETS);
            }
        } catch (InterruptedException e) {
        }
    }

    public static void showHint(int hint) throws InterruptedException {
        if (hintsShown[hint] == 0) {
            hintsShown[hint] = 1;
            if (canvas.vars[18] != 0) {
                canvas.hintNumber = hint;
                hintScene = canvas.previousSceneId;
                canvas.setScene(37);
            }
            // Throwing after a new hint stops checkHints at once, so at most one
            // hint is newly marked per call. It is marked even when vars[18] hides the popup.
            throw new InterruptedException();
        }
    }

    // ─── Random number helper ─────────────────────────────────────
    public static final int randomInRange(int minVal, int maxVal) {
        int range = maxVal - minVal + 1;
        // After >> 5, the value can never be Integer.MIN_VALUE, so Math.abs stays non-negative.
        // For -1..1 the range is 3, giving -1, 0 or 1.
        int raw   = random.nextInt() >> 5;
        return minVal + Math.abs(raw) % range;
    }

    // ═════════════════════════════════════════════════════════════
    //  AI turn logic
    // ═════════════════════════════════════════════════════════════

    // AI sub-state machine:
    //   AI_PHASE_SELECT  – pick which enemy unit to act
    //   AI_PHASE_MOVE    – choose a destination or an attack target
    //   AI_PHASE_ANIMATE – walking animation
    //   AI_PHASE_ACTION  – attack
    public static final int AI_PHASE_SELECT  = 0;
    public static final int AI_PHASE_MOVE    = 1;
    public static final int AI_PHASE_ANIMATE = 2;
    public static final int AI_PHASE_ACTION  = 3;

    // AI strategies
    public static final int AI_STRATEGY_HOLD      = 0;
    public static final int AI_STRATEGY_HUNT      = 1;
    public static final int AI_STRATEGY_HUNT_WEAK = 2;
    public static final int AI_STRATEGY_CAPTURE   = 3;

    public static final int MAX_STRENGTH = 10;

    public static int aiStrategy;
    public static int aiPhase;
    public static ActorState aiTarget;

    public static void resetAiPhase() {
        aiPhase = 0;
    }

    public static boolean runAiTurn() {
        int bestPriority = 0;

        // first pass: find highest-priority unit not yet acted
        for (int i = 0; i < units.size(); i++) {
            ActorState a = (ActorState)units.elementAt(i);
            if (a.type != 1 || a.actedDay >= day) continue;
            // The unit with the highest attack * level acts first, and artillery gets +100 so it
            // acts before the rest. Ties go to the first one in units order.
            a.priority = a.attack * a.level;
            if (a.kind == UNIT_ARTILLERY) a.priority += 100;
            if (a.priority > bestPriority) bestPriority = a.priority;
        }

        // second pass: act with the selected unit
        for (int i = 0; i < units.size(); i++) {
            ActorState actor = (ActorState)units.elementAt(i);
            if (actor.type != 1 || actor.actedDay >= day || actor.priority != bestPriority) continue;

            // Each call advances the chosen unit by one phase and returns false. The method
            // returns true only when no team 1 unit is left to act today.
            if (aiPhase == AI_PHASE_SELECT) {
                selectedUnit = actor;
                canvas.centerViewport(actor.row, actor.col);
                aiTarget = null;
                aiPhase = AI_PHASE_MOVE;

            } else if (aiPhase == AI_PHASE_MOVE) {
                // Reach uses range 10 with fullMap set, so friendly units do not block planning.
                // The real move length is limited later by computeDistances with moveRange.
                computeReach(actor, 10, true);

                // Units at strength 3 or below retreat to a nearby building of their own before
                // trying anything else.
                if (actor.level <= 3 && moveToNearestBuilding(actor)) {
                    // weak units fall back to a building of their own
                    markWaiting(actor);
                } else if (aiStrategy == 0) {
                    // strategy 0: only attack if favourable
                    if (chooseAttackTarget(actor, false) && actor.damage < actor.level) {
                        markFinished(actor);
                    } else {
                        endUnitTurn(actor);
                    }
                } else if (aiStrategy != 1 && aiStrategy != 2) {
                    // default strategy: capture, else attack, else move toward a capturable tile
                    if (actor.moveType == 0 && isCaptureTerrain(actor.row, actor.col, 1)) {
                        captureTile(actor);
                        endUnitTurn(actor);
                    } else if (chooseAttackTarget(actor, false) && actor.damage < actor.level) {
                        markFinished(actor);
                    } else {
                        byte bestDist = 127;
                        int bestY = -1, bestX = -1;
                        for (int y = 1; y <= rows; y++) {
                            for (int x = 1; x <= cols; x++) {
                                if (isCaptureTerrain(y, x, 1) && distances[y][x] < bestDist) {
                                    bestDist = distances[y][x];
                                    bestY = y;
                                    bestX = x;
                                }
                            }
                        }
                        if (bestDist == 127) {
                            moveTowardBase(actor);
                        } else {
                            computeDistances(bestY, bestX, actor.moveRange, 1);
                            // moveStartRow and moveStartCol keep the tile this move started
                            // from. moveTowardBase uses them later.
                            actor.moveStartRow = actor.row;
                            actor.moveStartCol = actor.col;
                        }
                        markWaiting(actor);
                        // The move phase returns here so that the walk animation starts on the
                        // next call.
                        return false;
                    }
                } else {
                    // strategies 1 and 2: attack, else approach the best player unit
                    if (!chooseAttackTarget(actor, false)) {
                        int bestScore = 0;
                        for (int j = 0; j < units.size(); j++) {
                            ActorState target = (ActorState)units.elementAt(j);
                            byte d = distances[target.row][target.col];
                            if (target.type != 0 || d >= 127) continue;
                            // Closer player units score higher (200 minus the distance). Strategy
                            // 2 also subtracts the target's strength and stats, so weaker targets
                            // win.
                            int s = 200 - d;
                            if (aiStrategy == 2) {
                                s = s - target.level - target.attack - target.defence;
                            }
                            if (s > bestScore) {
                                bestScore = s;
                                targetUnit = target;
                            }
                        }
                        if (bestScore == 0) {
                            moveTowardBase(actor);
                        } else {
                            computeDistances(targetUnit.row, targetUnit.col, actor.moveRange, 1);
                            actor.moveStartRow = actor.row;
                            actor.moveStartCol = actor.col;
                        }
                        markWaiting(actor);
                        return false;
                    }
                    markFinished(actor);
                }

            } else if (aiPhase == AI_PHASE_ANIMATE) {
                // start movement animation if needed
                if (actor.offsetX == 0 && actor.offsetY == 0) {
                    // check whether a free tile is left on the path
                    boolean blocked = true;
                    // The path is scanned from the unit outward. The move goes ahead only if a
                    // free tile comes before a team 0 unit. A non-zero moveType also stops the scan
                    // at a capturable tile.
                    for (int k = actor.stepsLeft - 1; k >= 0; k--) {
                        int dy = path[k][0], dx = path[k][1];
                        if (actor.moveType != 0 && isCaptureTerrain(dy, dx, 1)) {
                            break;
                        }
                        if (findUnitAt(-1, -1, dy, dx) == null) {
                            blocked = false;
                            break;
                        }
                        if (findUnitAt(0, -1, dy, dx) != null) {
                            break; // enemy in the way
                        }
                    }
                    if (blocked) {
                        endUnitTurn(actor);
                    } else {
                        aiTarget = findUnitAt(1, -1, path[actor.stepsLeft - 1][0], path[actor.stepsLeft - 1][1]);
                    }
                }
                if (aiPhase == AI_PHASE_ANIMATE) {
                    stepSelectedUnit();
                    if (actor.offsetX == 0 && actor.offsetY == 0) {
                        boolean atDest = true;
                        // Only units with move type 0 capture, and a capture ends their turn.
                        if (actor.moveType == 0 && isCaptureTerrain(actor.row, actor.col, 1)) {
                            captureTile(actor);
                            endUnitTurn(actor);
                            atDest = false;
                        } else if (aiTarget != null) {
                            atDest = false;
                        }
                        if (atDest) {
                            // Artillery that ends its move with an enemy in range ends its turn
                            // without attacking.
                            if (actor.kind == UNIT_ARTILLERY && findEnemiesInRange(actor).size() > 0) {
                                endUnitTurn(actor);
                            } else if (chooseAttackTarget(actor, true) && actor.damage < actor.level) {
                                markFinished(actor);
                            } else if (actor.stepsLeft == 0) {
                                endUnitTurn(actor);
                            }
                        }
                    }
                }

            } else { // AI_PHASE_ACTION: attack
                // The first pass hands control to scene 22 for the attack animation. The animation
                // sets battleShown, and the next pass resolves the combat.
                if (!actor.battleShown) {
                    selectedUnit = actor;
                    canvas.setScene(22);
                } else {
                    resolveCombat(actor, targetUnit);
                    endUnitTurn(actor);
                }
            }
            return false;
        }
        return true; // all enemy units acted
    }

    // helper: mark enemy unit as done
    public static void endUnitTurn(ActorState actor) {
        actor.actedDay = day;
        aiPhase = 0;
        actor.bobbing = 0;
    }

    // helper: record path and start animation
    public static void markWaiting(ActorState actor) {
        recordPath(actor);
        aiPhase = AI_PHASE_ANIMATE;
        actor.bobbing = 1;
    }

    // helper: switch to the attack phase
    public static void markFinished(ActorState actor) {
        actor.bobbing = 0;
        aiPhase = AI_PHASE_ACTION;
    }

    // AI attack targeting: pick the enemy in range with the best predicted exchange
    public static boolean chooseAttackTarget(ActorState actor, boolean inAnimation) {
        int[] combat = null;
        // minLoss starts at 11, above any predicted damage, and minGain below any, so the first
        // target always replaces them. Outside animation the lowest loss to the attacker wins.
        // During animation the highest damage dealt wins.
        int minLoss = 11;
        int minGain = Integer.MIN_VALUE;
        int bestCounter = 0;
        ActorState bestTarget = null;

        Vector enemies = findEnemiesInRange(actor);
        if (enemies.size() <= 0) return false;

        for (int i = 0; i < enemies.size(); i++) {
            ActorState target = (ActorState)enemies.elementAt(i);
            combat = predictCombat(actor, target);
            if (inAnimation) {
                if (combat[1] > minGain || combat[1] == minGain && combat[0] < minLoss) {
                    minLoss = combat[0];
                    minGain = combat[1];
                    bestTarget = target;
                    bestCounter = combat[2];
                }
            } else if (combat[0] < minLoss || combat[0] == minLoss && combat[1] > minGain) {
                minLoss = combat[0];
                minGain = combat[1];
                bestTarget = target;
                bestCounter = combat[2];
            }
        }

        // These damage and flag fields are exactly what resolveCombat reads for the exchange.
        actor.damage = minLoss;
        actor.strikesBack = true;
        actor.battleShown = false;
        bestTarget.damage = minGain;
        bestTarget.strikesBack = bestCounter != 0;
        targetUnit = bestTarget;
        actor.bobbing = 0;
        return true;
    }

    // AI: head for the reachable tile nearest the point opposite the unit's last start position
    public static void moveTowardBase(ActorState actor) {
        int minDist = 100;
        int bestY = -1;
        int bestX = -1;

        for (int y = 0; y < rows + 2; y++) {
            for (int x = 0; x < cols + 2; x++) {
                if (distances[y][x] < 127) {
                    // The target point mirrors the unit's last start tile through the map, as rows
                    // minus row and cols minus column. Only reachable tiles are considered.
                    int dist = Math.abs(y - (rows - actor.moveStartRow)) + Math.abs(x - (cols - actor.moveStartCol));
                    if (dist < minDist) {
                        minDist = dist;
                        bestY   = y;
                        bestX   = x;
                    }
                }
            }
        }
        computeDistances(bestY, bestX, actor.moveRange, 1);
    }

    // AI: find the nearest building held by team 1 within 2×move range
    public static boolean moveToNearestBuilding(ActorState actor) {
        byte bestDist = 127;
        int bestY = -1;
        int bestX = -1;

        for (int y = 1; y <= rows; y++) {
            for (int x = 1; x <= cols; x++) {
                byte t = map[y][x];
                // Tiles 21, 24 and 19 are the buildings held by team 1.
                if (t == TILE_BASE_ENEMY || t == TILE_CITY_ENEMY || t == TILE_HQ_ENEMY) {
                    byte d = distances[y][x];
                    if (d < bestDist) {
                        bestDist = d;
                        bestY    = y;
                        bestX    = x;
                    }
                }
            }
        }
        // The building is used only if it lies within twice the unit's move range. The actual path
        // is still cut to moveRange.
        if (bestDist <= (actor.moveRange << 1)) {
            computeDistances(bestY, bestX, actor.moveRange, 1);
            actor.moveStartRow = actor.row;
            actor.moveStartCol = actor.col;
            return true;
        }
        return false;
    }
}
