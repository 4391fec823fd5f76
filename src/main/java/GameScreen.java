/*
 * Runs a turn-based tile game as a machine of numbered scenes on a full-screen canvas, ticking
 * about ten times a second from its own thread. On each tick, paint reads the buffered key state
 * and runs the current scene's logic: loading resource packs, calling Game for moves, combat, AI
 * turns and saves. It then has renderScene interpret the scene's entry in SCREEN_SCRIPTS, whose
 * small command arrays draw images, wrapped text, buttons and soft-key labels and switch scenes.
 * The vars array is shared by scene logic and scripts and carries visibility flags, string and
 * image indices, layout rectangles and options. Resources come from packs "/s<id>" into a static
 * table, and the locale's strings must be loaded first, which the constructor does through
 * initLocale.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Runnable so its own thread paces the frames; libSizeTable, which sizes each resource slot, comes
 * from the ResourceIds interface.
 */
public class GameScreen extends FullCanvas implements Runnable, ResourceIds {

	public static final int SCENE_LOAD = 4;
	public static final int SCENE_WAIT = 16;
	public static final int SCENE_BACK = 24;
	public static final int SCENE_FADE = 6;
	/**
	 * Scene numbers for paint's switch; most scenes are used there and in the scripts as bare
	 * numbers.
	 */
	public static final int SCENE_INTRO = 0;
	public static final int SCENE_SPLASH = 1;
	public static final int SCENE_SOUNDS = 2;
	public static final int SCENE_MENU = 3;
	public static final int SCENE_NEW_GAME = 4;
	public static final int OPTION_OFF = 0;
	public static final int OPTION_ON = 1;
	public static final int OPTION_COUNT = 2;
	public static final int LEVEL_LOW = 2;
	public static final int LEVEL_HIGH = 2;
	/**
	 * Codes keyPressed stores in pendingKey; paint compares currentKey with them as raw numbers (5
	 * fire, 6 back, 7 next unit), and 35 is a separate code for the pound key.
	 */
	public static final int CMD_NONE = 0;
	public static final int CMD_UP = 1;
	public static final int CMD_RIGHT = 2;
	public static final int CMD_DOWN = 3;
	public static final int CMD_LEFT = 4;
	public static final int CMD_FIRE = 5;
	public static final int CMD_BACK = 6;
	public static final int CMD_NEXT_UNIT = 7;
	private static final int DEFAULT_LIMIT = 100;
	/**
	 * renderCommands dispatches only on the values 0 to 13. By its code, 0 sets the background
	 * mode, 1 draws an image, 2 draws wrapped text, 3 to 5 are selectable buttons, 6 and 7 are the
	 * left and right soft keys, 8 draws arrows, 9 translates and clips, 10 draws a panel, 11
	 * embeds another script, 12 changes scene after a delay and 13 changes scene on any key.
	 */
	public static final int OP_END = 0;
	public static final int OP_TEXT = 1;
	public static final int OP_IMAGE = 2;
	public static final int OP_JUMP = 3;
	public static final int OP_BRANCH = 4;
	public static final int OP_CALL = 5;
	public static final int OP_RETURN = 6;
	public static final int OP_SET = 7;
	public static final int OP_ADD = 8;
	public static final int OP_SUB = 9;
	public static final int OP_CMP = 10;
	public static final int OP_MUL = 11;
	public static final int OP_DIV = 12;
	public static final int OP_MOD = 13;
	public static final int OP_14 = 14;
	public static final int OP_AND = 15;
	public static final int OP_OR = 16;
	public static final int OP_XOR = 17;
	public static final int OP_SHL = 18;
	public static final int OP_SHR = 19;
	public static final int OP_RAND = 20;
	public static final int OP_WAIT = 21;
	public static final int OP_22 = 22;
	public static final int OP_SHOW = 23;
	public static final int OP_HIDE = 24;
	public static final int OP_MOVE = 25;
	public static final int OP_SCROLL = 26;
	public static final int OP_PLAY = 27;
	public static final int OP_STOP = 28;
	public static final int OP_LOAD = 29;
	public static final int OP_SAVE = 30;
	public static final int OP_MENU = 31;
	public static final int OP_LIST = 32;
	public static final int OP_BUTTON = 33;
	public static final int OP_BOX = 34;
	public static final int OP_FRAME = 35;
	public static final int OP_LINE = 36;
	public static final int OP_RECT = 37;
	public static final int OP_38 = 38;
	public static final int OP_GROUP = 39;
	public static final int OP_CLIP = 40;
	public static final int OP_TRANSLATE = 41;
	public static final int OP_EXIT = 42;
	private static final int STATE_0 = 0x0000;
	private static final int STATE_1 = 0x0001;
	private static final int STATE_2 = 0x0002;
	private static final int STATE_3 = 0x0003;
	private static final int STATE_4 = 0x0004;
	private static final int STATE_5 = 0x0005;
	private static final int STATE_6 = 0x0006;
	private static final int STATE_7 = 0x0007;
	private static final int STATE_8 = 0x0008;
	private static final int STATE_9 = 0x0009;
	private static final int STATE_10 = 0x000a;
	private static final int STATE_11 = 0x000b;
	private static final int STATE_12 = 0x000c;
	private static final int STATE_13 = 0x000d;
	/**
	 * Bit masks tested against a script command's flags word at index 1; each opcode gives them
	 * its own meaning.
	 */
	private static final int FLAG_1 = 0x0001;
	private static final int FLAG_2 = 0x0002;
	private static final int FLAG_4 = 0x0004;
	private static final int FLAG_8 = 0x0008;
	private static final int FLAG_16 = 0x0010;
	private static final int FLAG_32 = 0x0020;
	private static final int FLAG_64 = 0x0040;
	private static final int FLAG_128 = 0x0080;
	private static final int FLAG_256 = 0x0100;
	private static final int FLAG_512 = 0x0200;
	private static final int FLAG_1024 = 0x0400;
	private static final int FLAG_2048 = 0x0800;
	private static final int FLAG_4096 = 0x1000;
	private static final int FLAG_8192 = 0x2000;
	private static final int FLAG_16384 = 0x4000;
	private static final int FLAG_32768 = 0x8000;
	public static final int ACTION_0 = 0;
	public static final int ACTION_1 = 1;
	public static final int ACTION_2 = 2;
	public static final int ACTION_3 = 3;
	public static final int ACTION_4 = 4;
	public static final int ACTION_5 = 5;
	public static final int ACTION_6 = 6;
	public static final int ACTION_7 = 7;
	public static final int ACTION_8 = 8;
	public static final int ACTION_9 = 9;
	public static final int ACTION_10 = 10;
	public static final int ACTION_11 = 11;
	public static final int ACTION_12 = 12;
	public static final int ACTION_13 = 13;
	public static final int ACTION_14 = 14;
	public static final int ACTION_15 = 15;
	public static final int ACTION_16 = 16;
	public static final int ACTION_17 = 17;
	public static final int ACTION_18 = 18;
	public static final int ACTION_19 = 19;
	public static final int ACTION_20 = 20;
	public static final int ACTION_21 = 21;
	public static final int ACTION_22 = 22;
	public static final int ACTION_23 = 23;
	private static final int ACTION_DEFAULT = 5;
	private static final int TRANSITION_SPEED = 2;
	/**
	 * MODE_0, MODE_1 and MODE_2 choose the range rollRandom draws vars[12] from; renderMode takes
	 * script values 0 to 5, which renderBackground maps to backgrounds.
	 */
	private static final int MODE_0 = 0;
	private static final int MODE_0_ALT = 0;
	private static final int MODE_1 = 1;
	private static final int MODE_2 = 2;
	private static final int MODE_3 = 3;
	private static final int MODE_4 = 4;
	private static final int MODE_5 = 5;
	private static final int PANEL_WIDTH = 119;
	private static final int PANEL_HEIGHT = 184;
	private static final int ICON_SIZE = 57;
	private static final int PANEL_HEIGHT_ALT = 184;
	private static final int LIST_LIMIT = 100;
	private static final int LIST_ROWS = 19;
	// Command scripts per screen: each entry is {opcode, flags, arguments...}
	public static final int[][][] SCREEN_SCRIPTS = {{{1, 4, 0, 0}, {13, 0, 1}, {12, 0, 10, 1}},
			{{1, 4, 1, 0}, {13, 0, 2}, {12, 0, 10, 2}}, {{1, 4, 2, 0}, {13, 0, 3}, {12, 0, 30, 3}},
			{{0, 0, 2}, {9, 0, 0, 8, 0, 200}, {1, 0, 4, 7}, {9, 0, 0, 8, 0, 192}, {3, 16512, 1, 6, 0, 4},
			{3, 16384, 2, 5, 0, 4}, {3, 16384, 3, 7, 0, 4}, {3, 16384, 4, 8, 0, 4}, {3, 16384, 10, 9, 0, 4},
			{3, 16384, 11, 10, 0, 4}}, {{11, 0, 39}, {2, 2048, 32, 5}, {7, 0, 23, 3}, {6, 0, 22, 12}},
			{{11, 0, 39}, {2, 64, 33}, {1, 0, 4, 6}, {2, 0, 34}, {7, 0, 24, 4}, {6, 0, 23, 3}},
			{{11, 0, 42}, {2, 0, 39}}, {{11, 0, 39}, {2, 65, 3}, {1, 0, 4, 6}, {2, 2049, 35, 4}, {6, 32, 24, 7}},
			{{11, 0, 39}, {2, 65, 4}, {1, 0, 4, 6}, {5, 16385, 5, 15, 0, 3}, {5, 16385, 9, 18, 0, 3},
			{5, 16385, 8, 19, 0, 3}, {7, 32, 23, 7}}, {{11, 0, 39}, {2, 2048, 36, 6}, {6, 0, 24, 3}},
			{{11, 0, 40}, {2, 68, 37}, {13, 0, 11}, {12, 0, 10, 11}}, new int[0][],
			{{11, 0, 39}, {2, 16, 4}, {1, 0, 4, 6}, {2, 2064, 5, 4}, {6, 32, 22, 7}}, {{11, 0, 42}, {2, 0, 38}},
			{{0, 0, 3}, {11, 0, 42}, {2, 8192, 50, 0, 14}, {13, 0, 15}, {12, 0, 10, 15}},
			{{0, 0, 3}, {11, 768, 41, 13, 22}, {6, 784, 4, 0, 2, 20}, {7, 256, 25, 29, 21}},
			{{7, 256, 23, 15, 21}, {9, 1024, 8, 9, 10, 11}, {4, 16641, 18, 21, 2, 3}, {4, 16641, 19, 23, 3, 3},
			{4, 16385, 17, 17, 0, 3}}, {{6, 768, 29, 0, 2, 20}, {7, 288, 23, 7, 21}}, new int[0][], new int[0][],
			{{7, 256, 23, 19, 21}, {9, 1024, 8, 9, 10, 11}, {4, 16641, 18, 21, 2, 3}, {4, 16641, 19, 23, 3, 3},
			{4, 16385, 20, 25, 0, 3}}, {{6, 256, 30, 22, 20}, {7, 288, 23, 7, 21}, {8, 256, 0, 1}}, {{0, 0, 4}},
			{{11, 0, 42}, {2, 0, 51}, {12, 0, 10, 24}, {13, 0, 24}}, new int[0][], new int[0][],
			{{11, 0, 42}, {2, 8, 53}, {9, 0, -20, -98, 176, 0}, {7, 0, 23, 15}, {9, 1024, 8, 9, 10, 11},
			{4, 16385, 24, 27, 0, 1}}, {{0, 0, 3}}, new int[0][],
			{{7, 0, 23, 15}, {9, 0, 0, 8, 0, 200}, {1, 0, 4, 7}, {9, 0, 0, 8, 0, 192}, {3, 16384, 12, 12, 0, 4},
			{3, 16384, 3, 7, 0, 4}, {3, 16384, 4, 8, 0, 4}, {3, 16384, 13, 30, 0, 4}}, {{11, 0, 42}, {2, 0, 40}},
			{{0, 0, 2}, {11, 0, 39}, {2, 64, 42}, {1, 0, 4, 6}, {2, 2064, 4, 4}, {6, 32, 22, 7}},
			{{11, 0, 39}, {2, 0, 44}, {9, 0, 0, 8, 0, 102}, {3, 16384, 16, 12, 0, 1}, {3, 16384, 14, 30, 0, 1}},
			{{0, 0, 2}, {11, 0, 39}, {2, 64, 43}, {1, 0, 4, 6}, {2, 2064, 4, 4}, {6, 0, 22, 34}},
			{{11, 0, 39}, {2, 0, 45}, {9, 0, 0, 8, 0, 102}, {3, 16384, 15, 12, 0, 1}, {3, 16384, 14, 30, 0, 1}},
			{{11, 0, 39}, {2, 64, 46}, {1, 0, 4, 6}, {1, 4121, 6, 0, 32, 32, 6}, {9, 0, 36, 0, 122, 0}, {2, 0, 47},
			{2, 16, 4}, {9, 0, -36, 0, 158, 0}, {6, 0, 22, 32}},
			{{0, 0, 2}, {0, 0, 5}, {9, 0, 75, 20, 91, 0}, {1, 4096, 6, 0, 32, 32, 10}, {9, 0, 0, 23, 0, 0}, {2, 64, 48},
			{9, 0, -65, 25, 156, 140}, {2, 2048, 49, 4}, {6, 0, 31, 3}}, {{11, 0, 40}, {2, 2064, 4, 3}, {6, 32, 24, 7}},
			{{11, 0, 39}, {2, 34816, 0, 5}, {6, 32, 24, 7}},
			{{10, 0, 5, 86, 166, 126}, {9, 0, 5, 46, 0, 0}, {1, 4121, 5, 0, 52, 52, 12}, {9, 0, 4, 48, 158, 114}},
			{{10, 0, 5, 126, 166, 86}, {9, 0, 5, 86, 0, 0}, {1, 4121, 5, 0, 52, 52, 12}, {9, 0, 4, 48, 158, 74}},
			{{10, 0, 100, 2, 74, 17}, {9, 0, 0, 4, 0, 0}, {2, 8202, 52, 0, 13}, {9, 0, 0, -4, 0, 0}},
			{{10, 0, 20, 90, 136, 28}, {9, 0, 20, 98, 136, 0}}};
	/**
	 * Set by the constructor so static code can reach the live screen's vars.
	 */
	public static GameScreen instance;
	private Game game;
	private Thread runner;
	/**
	 * Set by the runner before each repaint it asks for; paint acts only when it finds the flag
	 * set and clears it.
	 */
	private volatile boolean tickPending;
	public int sceneId;
	public int previousSceneId;
	/**
	 * setScene sets this to -1 and paint increments it first, so a scene's first tick sees 0;
	 * handlers and scripts use 0 as "just entered".
	 */
	public int sceneTicks;
	public int frameCount;
	/**
	 * pendingKey holds the key now down, set by keyPressed and cleared by keyReleased, which moves
	 * it into releasedKey; paint copies it into currentKey once per tick so all logic in a tick
	 * sees one key.
	 */
	private int pendingKey;
	private int releasedKey;
	private int currentKey;
	/**
	 * -1 when no key is down, 0 on the first tick a press is seen, then counts up while held;
	 * handlers treat <= 0 as a fresh press and > 2 as auto-repeat.
	 */
	private long keyHeldTicks;
	private int previousKey;
	/**
	 * Chooses the audio path: MMAPI Player objects when true, Nokia Sound objects when false.
	 */
	public boolean bluetoothAvailable;
	private int renderMode;
	/**
	 * Index within the current script of the highlighted button command.
	 */
	private int selectedIndex;
	/**
	 * Twenty-three shared slots. 15 to 19 are persisted options, with 15 gating sound. 12 is the
	 * random pick from rollRandom, 7 a return scene, and 8 to 11 a panel rectangle. 13 counts days
	 * left, 14 shows the day number, and 20 to 22 are HUD visibility flags.
	 */
	public int[] vars;
	/**
	 * Per-script remembered button index, so returning to a scene restores its highlight.
	 */
	private int[] lastSelections;
	/**
	 * -1 until a paginated text command claims it, then the page shown; the soft keys page it
	 * forward and back.
	 */
	private int pageIndex;
	/**
	 * Vertical layout cursor that image, text and button commands advance; reset to 0 each render.
	 */
	private int drawY;
	private int clipWidth;
	private int clipHeight;
	/**
	 * Opcode of the last enabled button drawn this frame, or -1; drives the soft-key label and
	 * up/down navigation.
	 */
	private int lastButtonType;
	private int itemsPerPage;
	private int pageCount;
	/**
	 * Window of scrolled button commands shown, computed at the start of renderCommands from the
	 * remembered selection.
	 */
	private int visibleFirst;
	private int visibleLast;
	/**
	 * Wrapped lines per text, recreated on a scene's first tick so wrapping is done once per
	 * scene.
	 */
	private Hashtable wrapCache;
	private String errorText;
	public int hintNumber;
	private Font fontSmall;
	private Font fontBold;
	private Font fontTitle;
	private int fontHeight;
	private int screenWidth;
	private int screenHeight;
	public static int mapWidth;
	public static int mapHeight;
	/**
	 * Pixel position of tile column 1, row 1; tiles are 16 px and map coordinates are 1-based, so
	 * tile (r, c) sits at offset + ((c-1)*16, (r-1)*16).
	 */
	public static int mapOffsetX;
	public static int mapOffsetY;
	public static int scrollModeX;
	public static int scrollModeY;
	/**
	 * Inclusive tile ranges drawMap iterates, recomputed by centerViewport.
	 */
	public static int visibleRowStart;
	public static int visibleRowEnd;
	public static int visibleColStart;
	public static int visibleColEnd;
	/**
	 * Byte table from pack 10 entry 0, read by drawBattle and drawLoadingBar as positions and
	 * offsets.
	 */
	public byte[] animTable;
	/**
	 * Rows read by scene 22 and drawBattle. Column 0 is a phase (below 2 animates, 2 ends the
	 * battle) and column 1 picks the left (0) or right (1) side. Columns 2 to 5 are counts for
	 * left and right, shown as figures and numbers.
	 */
	public int[][] animFrames;
	public int animIndex;
	public int animTick;
	public int animDelay;
	/**
	 * Toggles between 0 and 1 every three drawMap frames to pick the cursor image column.
	 */
	public int arrowFrame;
	public int arrowTimer;
	/**
	 * Seven sounds built in scene 2, either Player or Sound objects depending on
	 * bluetoothAvailable; an entry stays null if its bytes were missing or creation failed.
	 */
	public Object[] sounds;
	/**
	 * Last sound started, kept so scene 22 can hold its animation while it still plays.
	 */
	public Object activePlayer;
	/**
	 * Any non-null value at the end of paint switches to scene 38, which shows it and clears it.
	 */
	public static String pendingError = null;
	public static final int HINTS_NEUTRAL = 0;
	public static final int HINTS_VICTORY = 1;
	public static final int HINTS_DEFEAT = 2;
	/**
	 * Fourteen resource slots, each an Object[] sized by resourceCounts once loaded; unloading
	 * just drops the reference.
	 */
	private static Object[] resources = new Object[14];
	/**
	 * The loaded locale's string slot, indexed by getString.
	 */
	private static Object[] strings;
	private static int[] resourceCounts = ResourceIds.libSizeTable;

	public GameScreen(Game game) {
		instance = this;
		this.game = game;
		// Must run before any text is drawn, because getString reads the slot it fills.
		initLocale();
		this.screenWidth = getWidth();
		this.screenHeight = getHeight();
		try {
			// Class.forName throws when the optional Bluetooth API is absent, leaving the flag
			// false.
			Class lc = Class.forName("javax.bluetooth.LocalDevice");
			if (lc != null) {
				bluetoothAvailable = true;
			}
		} catch (ClassNotFoundException e) {
			bluetoothAvailable = false;
		}
		// MIDP face 0 (system), style 0 plain or 1 bold, size 8 small or 16 large.
		fontSmall = Font.getFont(0, 0, 8);
		fontBold = Font.getFont(0, 1, 8);
		fontTitle = Font.getFont(0, 1, 16);
		fontHeight = fontSmall.getHeight();
		vars = new int[23];
		lastSelections = new int[SCREEN_SCRIPTS.length];
		renderMode = MODE_0;
		byte[] d = null;
		try {
			// Five option bytes go to vars[15..19]; with no saved record each defaults to 1.
			d = loadRecord(Game.OPTIONS_KEY);
			if (d != null) {
				for (int x = 0; x < 5; x++) {
					vars[15 + x] = d[x];
				}
			} else {
				for (int x = 0; x < 5; x++) {
					vars[15 + x] = 1;
				}
			}
		} catch (Exception e) {
		}
		currentKey = 0;
		previousKey = 0;
		// -1 marks that no key is held, so the first press reads as fresh.
		keyHeldTicks = -1L;
		// Scene is set before the thread starts, so the first tick runs the splash scene with
		// previousSceneId 0.
		setScene(SCENE_SPLASH);
		runner = new Thread(this);
		runner.start();
	}

	@Override
	public void run() {
		// Fixed-step loop: ask for a repaint and block in serviceRepaints until paint returns,
		// then yield until 100 ms after the previous tick began, giving about ten ticks a second
		// unless painting is slower.
		long t = System.currentTimeMillis();
		// Starts at -1 so the first completed tick counts as 0; the loop ends when scene 11 clears
		// runner.
		frameCount = -1;
		while (runner != null) {
			try {
				tickPending = true;
				repaint();
				serviceRepaints();
			} catch (Throwable e) {
			}
			do {
				Thread.yield();
			} while (System.currentTimeMillis() < t + 100);
			t = System.currentTimeMillis();
			frameCount++;
		}
	}

	public void setScene(int sceneId) {
		// Clears the per-scene tick and animation counters; a scene switched during a paint takes
		// effect on the next tick, since the rest of that paint keeps drawing with the new id.
		this.previousSceneId = this.sceneId;
		this.sceneId = sceneId;
		this.sceneTicks = -1;
		this.animDelay = 0;
		this.animTick = 0;
		Game.checkHints();
	}

	public void paint(Graphics g) {
		try {
			// Only the runner's own tick advances the game: paint runs on the system's event thread,
			// so the runner marks each repaint it asks for, and paints the system asks for are ignored.
			if (!tickPending) {
				return;
			}
			tickPending = false;
			sceneTicks++;
			// A held key is seen as currentKey every tick. A press released before any tick saw it
			// is replayed once from releasedKey with keyHeldTicks 0, then cleared on the following
			// tick, so quick taps are not lost.
			currentKey = pendingKey;
			if (pendingKey != 0) {
				keyHeldTicks++;
			}
			previousKey = releasedKey;
			// keyHeldTicks >= 0 means the tick already saw this press, so the release only resets
			// state.
			if (releasedKey != 0) {
				if (keyHeldTicks >= 0) {
					releasedKey = 0;
					keyHeldTicks = -1;
				} else {
					currentKey = releasedKey;
					keyHeldTicks = 0L;
				}
			}
			switch (sceneId) {
			case SCENE_INTRO:
				loadResources(0);
				renderScene(g);
				break;
			case SCENE_SPLASH:
				unloadResource(0);
				loadResources(1);
				loadResources(4);
				renderScene(g);
				break;
			// Loading is split across ticks: tick 0 swaps packs 1 and 2, and tick 2 turns entries
			// 0 to 6 of pack 8 into sound objects and drops the pack. A creation failure prints
			// the exception in yellow.
			case SCENE_SOUNDS:
				if (sceneTicks == 0) {
					unloadResource(1);
					loadResources(2);
				} else if (sceneTicks == 2) {
					loadResources(8);
					sounds = new Object[7];
					for (int s = 0; s <= 6; s++) {
						byte[] b = getBytes(8, s);
						if (b != null) {
							try {
								if (bluetoothAvailable) {
									// prefetch acquires the player's resources now, so starting it
									// later in battle does less work.
									Player p = Manager.createPlayer(new ByteArrayInputStream(b), "audio/x-wav");
									p.prefetch();
									sounds[s] = p;
								} else {
									sounds[s] = new Sound(b, 5);
								}
							} catch (Exception e) {
								g.setFont(fontSmall);
								g.setColor(0xffff00);
								g.drawString(e.toString(), 0, 0, 20);
							}
						}
					}
					unloadResource(8);
				}
				renderScene(g);
				break;
			case SCENE_MENU:
				if (sceneTicks == 0) {
					unloadResource(2);
					loadResources(3);
					loadResources(5);
					// Scripts test vars[0]; scene 3's {3, 16512, 1, 6, 0, 4} has 16512 =
					// FLAG_16384 | FLAG_128, so the button leading to scene 6 is greyed while
					// vars[0] is 0.
					vars[0] = Game.loadGame() ? 1 : 0;
					vars[12] = 0;
					// Coming back from the options scene 8, the options are persisted before the
					// menu runs.
					if (previousSceneId == 8) {
						saveOptions();
						onSceneEnter();
					}
				}
				renderScene(g);
				break;
			case SCENE_NEW_GAME:
				if (sceneTicks == 0) {
					Game.newGame();
				}
				rollRandom(MODE_0_ALT);
				renderScene(g);
				break;
			case 5:
				// Falls back to a new game when no saved game loads.
				if (sceneTicks == 0 && !Game.loadGame()) {
					setScene(SCENE_NEW_GAME);
					break;
				}
				renderScene(g);
				break;
			case 6:
				if (sceneTicks == 0) {
					renderScene(g);
				} else {
					// Tick 0 draws the screen, tick 1 loads and continues at scene 12 while levels
					// remain, else scene 36.
					Game.loadGame();
					setScene(Game.level < Game.LEVEL_COUNT ? 12 : 36);
				}
				break;
			case 7:
			case 8:
				if (sceneTicks == 0) {
					// Remembers the caller so the scripts' back key, flagged 32, returns to
					// vars[7].
					vars[7] = previousSceneId;
				}
				renderScene(g);
				break;
			case 11:
				// Clearing runner makes run's loop end after this tick.
				runner = null;
				System.gc();
				game.notifyDestroyed();
				return;
			case 12:
				if (sceneTicks == 0) {
					// String indices offset by the current level, read by the scripts through flag
					// 16.
					vars[4] = 81 + Game.level;
					vars[5] = 96 + Game.level;
					if (previousSceneId == 29) {
						vars[7] = 29;
					} else {
						vars[7] = 13;
					}
				}
				// Holding pound for more than five ticks jumps straight to scene 31.
				if (currentKey == 35 && keyHeldTicks > 5) {
					setScene(31);
					break;
				}
				rollRandom(MODE_0_ALT);
				renderScene(g);
				break;
			case 13:
				if (sceneTicks == 0) {
					renderScene(g);
				} else if (sceneTicks == 1) {
					loadResources(7);
					loadResources(9);
					loadResources(10);
					animTable = getBytes(10, 0);
					unloadResource(10);
					{
						int remaining = 0;
						// vars[13] counts days left when either the win or lose condition type is
						// 5, else 0.
						if (Game.winType == 5) {
							remaining = Game.winParam - Game.day;
						} else if (Game.loseType == 5) {
							remaining = Game.loseParam - Game.day;
						}
						vars[13] = remaining;
					}
					vars[14] = Game.day + 1;
					// Centres a map smaller than the screen; a larger map gets a negative offset,
					// and centerViewport then scrolls to the last row or column when scrollMode is
					// 2, else to tile 1.
					mapOffsetX = screenWidth - mapWidth >> 1;
					mapOffsetY = screenHeight - mapHeight >> 1;
					centerViewport(mapOffsetY < 0 && scrollModeY == 2 ? Game.rows : 1, mapOffsetX < 0 && scrollModeX == 2 ? Game.cols : 1);
					// Scene 30 saves and, since the previous scene is 13, then goes to scene 14.
					setScene(30);
				}
				break;
			case 15:
				if (sceneTicks == 0) {
					Game.clearSelection();
					centerViewport(Game.cursorY, Game.cursorX);
					updateHudFlags();
				}
				{
					ActorState a = Game.findUnitAt(0, -1, Game.cursorY, Game.cursorX);
					// Picks string 21 or 28 depending on whether an unacted unit is under the
					// cursor, and vars[2] hides a hint element unless the all-acted hint is due
					// and option 18 is on.
					vars[4] = a == null || a.actedDay >= Game.day ? 21 : 28;
					vars[2] = vars[4] != 28 && Game.hintsShown[Game.HINT_ALL_ACTED] == 0 && instance.vars[18] != 0 ? 0 : 1;
				}
				// Moves on the first tick of a press and again every tick after two ticks held;
				// currentKey - 1 maps up, right, down and left (1 to 4) to 0 to 3.
				if (keyHeldTicks == 0 || keyHeldTicks > 2) {
					Game.moveCursor(currentKey - 1);
				}
				if (keyHeldTicks <= 0) {
					if (currentKey == 5) {
						Game.selectNextUnit(false);
						break;
					} else if (currentKey == 7) {
						Game.selectNextUnit(true);
						break;
					}
				}
				renderScene(g);
				break;
			case 16:
				if (sceneTicks == 0) {
					// Counts the offered actions (enemies in range, capture possible) to size the
					// button panel with layoutButtons.
					vars[2] = Game.findEnemiesInRange(Game.selectedUnit).size() != 0 ? 1 : 0;
					vars[3] = Game.canCaptureHere(Game.selectedUnit) ? 1 : 0;
					layoutButtons(1 + vars[2] + vars[3]);
				}
				if (keyHeldTicks <= 0 && currentKey == 7) {
					Game.clearSelection();
					Game.selectNextUnit(true);
					break;
				}
				renderScene(g);
				break;
			case 17:
				if (sceneTicks == 0) {
					// Sets the back target: scene 15 if the unit has no attack or capture here,
					// else 16. It then fills Game.distances for the reachable-tile overlay drawn
					// in this scene.
					vars[7] = Game.findEnemiesInRange(Game.selectedUnit).size() <= 0 && !Game.canCaptureHere(Game.selectedUnit) ? 15 : 16;
					Game.computeDistances(Game.cursorY, Game.cursorX, 127, 0);
				}
				vars[2] = Game.canMoveToCursor() ? 1 : 0;
				if (keyHeldTicks == 0 || keyHeldTicks > 2) {
					Game.moveCursor(currentKey - 1);
				}
				if (keyHeldTicks <= 0) {
					if (currentKey == 5) {
						Game.commitMove();
						break;
					} else if (currentKey == 7) {
						Game.clearSelection();
						Game.selectNextUnit(true);
						break;
					}
				}
				renderScene(g);
				break;
			case 18:
				renderScene(g);
				// Renders each step before moving, and when no steps remain switches to scene 20
				// without stepping.
				if (Game.selectedUnit.stepsLeft == 0) {
					setScene(20);
					return;
				}
				Game.stepSelectedUnit();
				break;
			case 19:
				renderScene(g);
				Game.cancelMove();
				break;
			case 20:
				if (sceneTicks == 0) {
					// Attack is offered unless an artillery unit just moved (arrived from 18) or
					// no enemy is in range; coming through the hint scene 37, Game.hintScene
					// stands in for the previous scene.
					vars[2] = (previousSceneId == 37 ? Game.hintScene : previousSceneId) == 18 && Game.selectedUnit.kind == Game.UNIT_ARTILLERY || Game.findEnemiesInRange(Game.selectedUnit).size() == 0 ? 0
							: 1;
					vars[3] = Game.canCaptureHere(Game.selectedUnit) ? 1 : 0;
				}
				layoutButtons(1 + vars[2] + vars[3]);
				renderScene(g);
				break;
			case 21:
				if (sceneTicks == 0) {
					// Records where back returns to; cycleTarget(-1) then picks the first target
					// before key-driven cycling.
					vars[7] = previousSceneId == 37 ? Game.hintScene : previousSceneId;
					vars[0] = 0;
					vars[1] = 1;
					Game.targetIndex = 0;
					Game.cycleTarget(-1);
				}
				if (keyHeldTicks == 0) {
					Game.cycleTarget(currentKey - 1);
				}
				renderScene(g);
				break;
			case 22:
				if (sceneTicks == 0) {
					Game.prepareAttack();
				}
				{
					// animTick advances every tick; after five ticks the next animFrames row
					// starts, unless the last sound is still playing (Player state 400 is
					// STARTED), which holds tick 4.
					int frame = animFrames[animIndex][0];
					if (frame < 2) {
						if (++animDelay >= 1) {
							animDelay = 0;
							if (++animTick >= 5) {
								// hold the last step while the sound is still playing
								if (vars[15] != 0 && activePlayer != null
										&& (bluetoothAvailable ? ((Player) activePlayer).getState() == 400 : ((Sound) activePlayer).getState() == 0)) {
									animTick = 4;
								} else {
									animTick = 0;
									animIndex++;
								}
							}
						}
					}
					renderScene(g);
					// Fire or a phase-2 row ends the battle: a player attack from scene 21
					// resolves combat and goes to 25, an AI battle marks the unit shown and
					// resumes the AI turn in 27.
					if (currentKey == 5 && keyHeldTicks <= 0 || frame == 2) {
						if (previousSceneId == 21) {
							Game.resolveCombat(Game.selectedUnit, Game.findUnitAt(1, -1, Game.cursorY, Game.cursorX));
							setScene(25);
						} else {
							Game.selectedUnit.battleShown = true;
							setScene(27);
						}
					}
				}
				break;
			case 24:
				renderScene(g);
				Game.captureTile(Game.selectedUnit);
				setScene(25);
				break;
			case 25:
				// Checked after every action: a win or loss pre-empts marking the unit as acted
				// for the day.
				if (Game.playerWon) {
					setScene(31);
					break;
				} else if (Game.playerLost) {
					setScene(33);
					break;
				}
				if (Game.selectedUnit != null) {
					Game.selectedUnit.actedDay = Game.day;
					Game.selectedUnit.bobbing = 0;
				}
				setScene(15);
				break;
			case 26:
				layoutButtons(1);
				renderScene(g);
				break;
			case 27:
				// Returning from a battle (22) resumes the AI where it was rather than restarting
				// it.
				if (sceneTicks == 0 && previousSceneId != 22) {
					Game.resetAiPhase();
				}
				if (Game.runAiTurn()) {
					Game.advanceDay();
					if (vars[13] > 0) {
						vars[13]--;
					}
					vars[14] = Game.day + 1;
					setScene(28);
				} else if (sceneId == 27) {
					renderScene(g);
				}
				if (Game.playerWon) {
					setScene(31);
				}
				if (Game.playerLost) {
					setScene(33);
				}
				break;
			case 28:
				{
					// Option vars[19] routes the new day through the save scene 30 first.
					int next = vars[19] != 0 ? 30 : 14;
					if (sceneTicks == 0) {
						if (!Game.anyUnitCanCapture()) {
							setScene(next);
							break;
						}
						// Animation runs 12 ticks: the same tick brings animDelay to 1, then every
						// second tick animTick drops 6, 5 ... 0, and at 0 units are healed;
						// drawSprite uses animTick as the heal icon's y offset.
						animDelay = 2;
						animTick = 6;
					}
					if (--animDelay <= 0) {
						animDelay = 2;
						if (--animTick <= 0) {
							Game.healUnits();
							setScene(next);
							break;
						}
					}
					renderScene(g);
				}
				break;
			case 29:
				if (sceneTicks == 0 && previousSceneId == 8) {
					saveOptions();
					onSceneEnter();
				}
				renderScene(g);
				break;
			case 30:
				if (sceneTicks == 0) {
					// Tick 0 picks where to go after saving: 14 after a new day, the intro or a
					// hint, 3 after scenes 29, 32 or 34; other callers keep vars[7] as it was.
					// Tick 1 saves and leaves.
					switch (previousSceneId) {
					case 13:
					case 28:
					case 37:
						vars[7] = 14;
						break;
					case 29:
					case 32:
					case 34:
						vars[7] = 3;
						break;
					}
				} else if (sceneTicks == 1) {
					Game.saveGame();
					setScene(vars[7]);
				}
				renderScene(g);
				break;
			case 31:
				if (sceneTicks == 0) {
					vars[4] = 111 + Game.level;
					// Chooses the next scene for the victory script; when Game.endTurn returns
					// true, this tick draws nothing.
					vars[7] = Game.turnLimited != 0 ? 35 : 32;
					if (Game.endTurn()) {
						break;
					}
				}
				rollRandom(MODE_1);
				renderScene(g);
				break;
			case 33:
				if (sceneTicks == 0) {
					vars[4] = 126 + Game.level;
					// Defeat reloads the level while the defeat screen shows.
					Game.reloadLevel();
				}
				rollRandom(MODE_2);
				renderScene(g);
				break;
			case 35:
				if (sceneTicks == 0) {
					loadResources(6);
					vars[4] = 54 + Game.turnCount;
					vars[6] = Game.turnCount;
				}
				rollRandom(MODE_1);
				renderScene(g);
				break;
			case 36:
				if (sceneTicks == 0) {
					loadResources(6);
					loadResources(9);
					loadResources(10);
					animTable = getBytes(10, 0);
					unloadResource(10);
				}
				rollRandom(MODE_0_ALT);
				renderScene(g);
				break;
			case 37:
				if (sceneTicks == 0) {
					vars[4] = 64 + hintNumber;
					vars[7] = previousSceneId;
				}
				rollRandom(MODE_0_ALT);
				renderScene(g);
				break;
			case 38:
				if (sceneTicks == 0) {
					// Takes ownership of the message so the end-of-paint check stops re-entering
					// this scene.
					errorText = pendingError;
					pendingError = null;
					vars[7] = previousSceneId;
				}
				// Fixed value in vars[12], which the error screen reads instead of a random pick.
				vars[12] = MODE_2;
				renderScene(g);
				break;
			default:
				rollRandom(MODE_0_ALT);
				renderScene(g);
				break;
			}
		} catch (Exception e) {
			// Any exception in a tick becomes the error text; the next line then shows it in scene
			// 38, whose script {2, 34816, 0, 5} draws errorText (FLAG_32768) paged five lines at a
			// time (FLAG_2048).
			pendingError = e.toString();
		}
		if (pendingError != null) {
			setScene(38);
		}
	}

	protected void keyPressed(int code) {
		int ga = 0;
		try {
			// getGameAction can throw for codes it does not know; ga then stays 0 and only raw
			// codes match.
			ga = getGameAction(code);
		} catch (Exception e) {
		}
		if (code == Canvas.KEY_NUM1) {
			pendingKey = CMD_NEXT_UNIT;
		} else if (code == Canvas.KEY_POUND) {
			pendingKey = 35;
		} else if (code == -6 || ga == Canvas.FIRE) {
			pendingKey = CMD_FIRE;
		} else if (code == -7) {
			pendingKey = CMD_BACK;
		} else if (ga == Canvas.LEFT) {
			pendingKey = CMD_LEFT;
		} else if (ga == Canvas.RIGHT) {
			pendingKey = CMD_RIGHT;
		} else if (ga == Canvas.UP) {
			pendingKey = CMD_UP;
		} else if (ga == Canvas.DOWN) {
			pendingKey = CMD_DOWN;
		} else if (code == Canvas.KEY_NUM1) {
			pendingKey = CMD_NEXT_UNIT;
		} else if (code == Canvas.KEY_POUND) {
			pendingKey = 35;
		}
	}

	protected void keyReleased(int code) {
		// Only one key is tracked: any release moves the current press into releasedKey for
		// paint's tap logic.
		releasedKey = pendingKey;
		pendingKey = CMD_NONE;
	}

	public void drawMap(Graphics g) {
		// A map smaller than the screen gets the backdrop image and a black frame around its area.
		if (mapWidth < screenWidth || mapHeight < screenHeight) {
			drawImage(3, 0, g, 0, 0);
			g.setColor(0);
			g.drawRect(mapOffsetX - 1, mapOffsetY - 1, mapWidth + 1, mapHeight + 1);
		}
		// (visibleRowStart - 1) << 4 converts the 1-based tile row to a pixel offset, e.g. row 3
		// gives 32.
		int y = mapOffsetY + (visibleRowStart - 1 << 4);
		for (int j = visibleRowStart; j <= visibleRowEnd; j++) {
			int x = mapOffsetX + (visibleColStart - 1 << 4);
			for (int i = visibleColStart; i <= visibleColEnd; i++) {
				byte t = Game.map[j][i];
				g.setClip(x, y, 16, 16);
				// Tile images share one horizontal strip; clipping to the 16x16 cell and shifting
				// left by t*16 shows tile t, e.g. t = 3 draws the strip at x - 48.
				drawImage(7, 0, g, x - (t << 4), y);
				// In the move scene every tile with a distance other than 127 gets the overlay
				// image 7/7.
				if (sceneId == 17 && Game.distances[j][i] != 127) {
					drawImage(7, 7, g, x, y);
				}
				x += 16;
			}
			y += 16;
		}
		// The selected unit is skipped here and drawn last so it stays on top.
		for (int x = 0; x < Game.units.size(); x++) {
			ActorState a = (ActorState) Game.units.elementAt(x);
			if (Game.selectedUnit != a) {
				drawSprite(g, a);
			}
		}
		if (Game.selectedUnit != null) {
			drawSprite(g, Game.selectedUnit);
		}
		// The 24x24 cursor frame sits 4 px up and left of the tile; its strip row is 0 normally
		// and 2 when choosing a target.
		if (sceneId == 15 || sceneId == 17 || sceneId == 21) {
			int cx = mapOffsetX + (Game.cursorX - 1 << 4) - 4;
			int cy = mapOffsetY + (Game.cursorY - 1 << 4) - 4;
			int moving = 0;
			if (sceneId == 21) {
				moving = 2;
			} else if (sceneId == 17) {
				// Path entries with row 0 are skipped; entry 0 is the destination and gets the
				// cursor frame from row 1.
				for (int i = 1; i < Game.path.length; i++) {
					if (Game.path[i][0] == 0) {
						continue;
					}
					drawImage(7, 4, g, mapOffsetX + (Game.path[i][1] - 1 << 4) + 5, mapOffsetY + (Game.path[i][0] - 1 << 4) + 5);
				}
				int tx = mapOffsetX + (Game.path[0][1] - 1 << 4) - 4;
				int ty = mapOffsetY + (Game.path[0][0] - 1 << 4) - 4;
				g.setClip(tx, ty, 24, 24);
				drawImage(7, 2, g, tx - arrowFrame * 24, ty - 24);
			}
			g.setClip(cx, cy, 24, 24);
			drawImage(7, 2, g, cx - arrowFrame * 24, cy - moving * 24);
			// Shared by both cursor frames, so the blink rate is one toggle per three map frames.
			if (--arrowTimer <= 0) {
				arrowFrame = 1 - arrowFrame;
				arrowTimer = 3;
			}
		}
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	public void drawSprite(Graphics g, ActorState a) {
		// Tile position plus per-unit pixel offsets from step movement and bobbing.
		int x = mapOffsetX + (a.col - 1 << 4) + a.offsetX;
		int y = mapOffsetY + (a.row - 1 << 4) + a.offsetY + a.bobOffset;
		// Each type owns frameTable.length consecutive 16 px cells in strip 7/1, one per kind.
		int i = a.type * ActorState.frameTable.length + a.kind;
		// Units entirely off screen draw nothing and do not advance their bobbing timer.
		if (x + 16 <= 0 || x >= screenWidth || y + 16 <= 0 || y >= screenHeight) {
			return;
		}
		g.setClip(x, y, 16, 16);
		drawImage(7, 1, g, x - (i << 4), y);
		// Units that acted today get the overlay image 7/8.
		if (a.actedDay >= Game.day) {
			drawImage(7, 8, g, x + 1, y + 1);
		}
		// The level digits end 5 px or 15 px into the cell depending on type, since drawNumber
		// draws right to left.
		int levelOffset = a.type == 0 ? 5 : 15;
		drawNumber(g, a.level, x + levelOffset, y + 16 - 7);
		if (sceneId == 27 && Game.aiPhase == 1 && a == Game.selectedUnit) {
			drawImage(7, 5, g, x + 4, y - 5);
		}
		if (sceneId == 28 && Game.isOnOwnedTile(a)) {
			// Heal icon above units on owned tiles during scene 28, its height following animTick.
			drawImage(7, 6, g, x + 4, y + animTick);
		}
		// A unit with bobbing == 1 bobs up and down one pixel every two frames.
		if (a.bobbing == 1 && --a.bobTimer <= 0) {
			a.bobOffset = 1 - a.bobOffset;
			a.bobTimer = 2;
		}
	}

	private void drawOutlinedText(String text, Graphics g, int x, int y, int anchor) {
		// Black copies at four 1-px offsets under a white copy give an outline.
		g.setFont(fontTitle);
		g.setColor(0);
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.setColor(0xffffff);
		g.drawString(text, x, y, anchor);
	}

	public void drawBattle(Graphics g) {
		// The unit of type 0 always takes the left half, whichever side attacks.
		boolean swap = Game.selectedUnit.type == 0;
		ActorState au = swap ? Game.selectedUnit : Game.targetUnit;
		ActorState du = swap ? Game.targetUnit : Game.selectedUnit;
		// Base byte offset of this unit's figure data in animTable; each figure then uses 8 bytes:
		// its x,y, an effect x,y, and x,y for hit images 15 and 16.
		int auAnimPos = au.moveType == 0 ? au.kind * 40 : 80 + (au.kind - 2) * 16;
		// Three bytes per animation tick: x shift, y shift and effect image number, negative for
		// none.
		int auSymb = 256 + 15 * au.kind + 3 * animTick;
		int duAnimPos = du.moveType == 0 ? 128 + du.kind * 40 : 208 + (du.kind - 2) * 16;
		int duSymb = 331 + 15 * du.kind + 3 * animTick;
		// Current animFrames row; columns 2 and 3 are the left and right counts, 4 and 5 the
		// counts after this step.
		int phase = animFrames[animIndex][0];
		int atkDefIdxA = animFrames[animIndex][1];
		int auNumFrames = animFrames[animIndex][2];
		int duNumFrames = animFrames[animIndex][3];
		int auDeathAnim = animFrames[animIndex][4];
		int duDeathAnim = animFrames[animIndex][5];
		// countSlots turns a count into figures: 2 per figure when moveType is 0, else 5 per figure;
		// for example 7 gives 4 or 2.
		int auNumFordFrames = countSlots(au.moveType, auNumFrames);
		int duNumFordFrames = countSlots(du.moveType, duNumFrames);
		int auDeathFrames = countSlots(au.moveType, auDeathAnim);
		int duDeathFrames = countSlots(du.moveType, duDeathAnim);
		int auSubFrame = au.moveType == 0 ? auDeathAnim % 2 : auDeathAnim % 5;
		int duSubFrame = du.moveType == 0 ? duDeathAnim % 2 : duDeathAnim % 5;
		// Terrain icons are packed by their width plus 1 px.
		int symbIconSize = getImageWidth(9, 21);
		// Centres a 120x100 battle panel, halves 59 px wide with a divider between.
		g.translate(screenWidth - 120 >> 1, screenHeight - 100 >> 1);
		// The tile under each unit selects a terrain row giving the icon count [2] and the
		// background image offset [3].
		int auType = Game.MOVE_COST_BY_TILE[Game.map[au.row][au.col]];
		int duType = Game.MOVE_COST_BY_TILE[Game.map[du.row][du.col]];
		int auTerrain = Game.UNIT_TERRAIN_COST[auType][2];
		int duTerrain = Game.UNIT_TERRAIN_COST[duType][2];
		int auTerrainAnim = Game.UNIT_TERRAIN_COST[auType][3];
		int duTerrainAnim = Game.UNIT_TERRAIN_COST[duType][3];
		drawImage(9, 0 + auTerrainAnim, g, 0, 0);
		drawImage(9, 0 + duTerrainAnim, g, 61, 0);
		g.setColor(0xc0c0c0);
		g.drawRect(59, 0, 1, 99);
		g.setColor(0);
		g.drawRect(-1, -1, 121, 101);
		int kx = 0, ky = 0, kz = -1;
		// In phase 0 the side picked by column 1 fires: its figures shift, show the effect, and
		// play its kind's sound on tick 2.
		if (phase == 0 && atkDefIdxA == 0) {
			kx = animTable[auSymb];
			ky = animTable[auSymb + 1];
			kz = animTable[auSymb + 2];
			if (animDelay == 0 && animTick == 2) {
				playSound(au.kind);
			}
		}
		// Figures past the remaining count vanish after tick 1 when this side is hit in phase 1.
		for (int k = 0; k < auNumFordFrames; k++) {
			int p = auAnimPos + (k << 3);
			if (phase != 1 || atkDefIdxA != 0 || k < auDeathFrames || animTick <= 1) {
				drawImage(9, 5 + au.kind, g, animTable[p] + kx, animTable[p + 1] + ky);
			}
			if (kz >= 0) {
				drawImage(9, 17 + kz, g, animTable[p + 2], animTable[p + 3]);
			}
			// Hit images flash on ticks 1 and 3, with image 16 and a sound chosen by the other
			// unit's kind on tick 2; a last partial figure also flashes when the count drops by
			// less than a whole figure.
			if (phase == 1 && atkDefIdxA == 0 && k >= auDeathFrames || k == auDeathFrames - 1 && auDeathAnim < auNumFrames && auSubFrame > 0) {
				if (animTick == 1 || animTick == 3) {
					drawImage(9, 15, g, animTable[p + 4], animTable[p + 5]);
				}
				if (animTick == 2) {
					drawImage(9, 16, g, animTable[p + 6], animTable[p + 7]);
					if (k == auDeathFrames || k == auDeathFrames - 1 && auDeathAnim < auNumFrames && auSubFrame > 0) {
						if (du.kind == 0) {
							playSound(5);
						} else {
							playSound(6);
						}
					}
				}
			}
		}
		// Shows the old count until tick 3, then the new one, e.g. 7 becoming 4.
		int auShown = auNumFrames != auDeathAnim && animTick > 2 ? auDeathAnim : auNumFrames;
		drawOutlinedText("" + auShown, g, 4, 4, 20);
		// Left icons are packed right to left, ending at x 58.
		for (int k = 0; k < auTerrain; k++) {
			drawImage(9, 21, g, 58 - (symbIconSize + 1) * (auTerrain - k), 4);
		}
		kx = ky = 0;
		kz = -1;
		if (phase == 0 && atkDefIdxA == 1) {
			kx = animTable[duSymb];
			ky = animTable[duSymb + 1];
			kz = animTable[duSymb + 2];
			if (animDelay == 0 && animTick == 2) {
				playSound(du.kind);
			}
		}
		for (int k = 0; k < duNumFordFrames; k++) {
			int p = duAnimPos + (k << 3);
			if (phase != 1 || atkDefIdxA != 1 || k < duDeathFrames || animTick <= 1) {
				drawImage(9, 10 + du.kind, g, animTable[p] + kx, animTable[p + 1] + ky);
			}
			if (kz >= 0) {
				drawImage(9, 17 + kz, g, animTable[p + 2], animTable[p + 3]);
			}
			if (phase == 1 && atkDefIdxA == 1 && k >= duDeathFrames || k == duDeathFrames - 1 && duDeathAnim < duNumFrames && duSubFrame > 0) {
				if (animTick == 1 || animTick == 3) {
					drawImage(9, 15, g, animTable[p + 4], animTable[p + 5]);
				}
				if (animTick == 2) {
					drawImage(9, 16, g, animTable[p + 6], animTable[p + 7]);
					if (k == duDeathFrames || k == duDeathFrames - 1 && duDeathAnim < duNumFrames && duSubFrame > 0) {
						if (au.kind == 0) {
							playSound(5);
						} else {
							playSound(6);
						}
					}
				}
			}
		}
		int duShown = duNumFrames == duDeathAnim || animTick <= 2 ? duNumFrames : duDeathAnim;
		drawOutlinedText("" + duShown, g, 118, 4, 24);
		for (int k = 0; k < duTerrain; k++) {
			drawImage(9, 21, g, 63 + (symbIconSize + 1) * k, 4);
		}
		// Undoes the panel translation so later drawing uses screen coordinates.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
	}

	public void drawLoadingBar(Graphics g) {
		int sx = 10;
		int sy = 10;
		int sizeX = getImageWidth(9, 4);
		int sizeY = getImageHeight(9, 4);
		byte dx1 = animTable[416];
		byte dx2 = animTable[420];
		// Two copies of each image scroll across the panel with a period of width plus the gap
		// from animTable. The top row moves 1 px per tick and the lower row 1.5 px, offset by 45
		// and 40 px of phase.
		int x1 = sx - dx1 + sceneTicks * 3 / 2 % (sizeX + dx1);
		int x2 = sx - dx1 + (sceneTicks * 3 / 2 + 40) % (sizeX + dx1);
		int y1 = sx - dx2 + sceneTicks % (sizeX + dx2);
		int y2 = sx - dx2 + (sceneTicks + 45) % (sizeX + dx2);
		drawImage(9, 4, g, sx, sy);
		g.drawRect(sx - 1, sy - 1, sizeX + 1, sizeY + 1);
		// The clip keeps the wrapped copies inside the panel.
		g.setClip(sx, sy, sizeX, sizeY);
		drawImage(9, 8, g, y1, sy + 28);
		drawImage(9, 8, g, y2, sy + 28);
		drawImage(9, 7, g, x1, sy + 64);
		drawImage(9, 7, g, x2, sy + 64);
	}

	private int countSlots(int kind, int count) {
		// Rounds up to whole figures: 2 per figure for kind 0, else 5 per figure; e.g. 7 gives 4
		// or 2.
		return kind == 0 ? (count + 1) / 2 : (count + 4) / 5;
	}

	public void renderScene(Graphics g) {
		drawY = 0;
		clipWidth = screenWidth;
		clipHeight = screenHeight;
		lastButtonType = -1;
		itemsPerPage = 0;
		pageCount = 1;
		// Per-scene state resets only on the first tick so paging and scroll windows survive
		// across ticks.
		if (sceneTicks == 0) {
			wrapCache = new Hashtable();
			pageIndex = -1;
			visibleFirst = -1;
			visibleLast = -1;
		}
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		int[][] commands = getScreenScript(sceneId);
		// A script starting with opcode 0 sets and draws its own background, so the previous
		// renderMode is not drawn first.
		if (commands.length == 0 || commands[0][0] != 0) {
			renderBackground(g);
		}
		renderCommands(g, sceneId);
	}

	private void renderCommands(Graphics g, int screenId) {
		int buttonAi = -1;
		int[][] commands = getScreenScript(screenId);
		int visibleFirstCmd = -1;
		int visibleLastCmd = -1;
		int btnScroll = -1;
		// First pass finds the scrolled buttons (FLAG_16384 and visible); the first one's index 5
		// gives the window size.
		for (int i = 0; i < commands.length; i++) {
			int[] command = commands[i];
			if ((command[1] & FLAG_16384) == 0 || (command[1] & FLAG_256) != 0 && vars[command[4]] == 0) {
				continue;
			}
			if (visibleFirstCmd < 0) {
				visibleFirstCmd = i;
				btnScroll = command[5];
			}
			visibleLastCmd = i;
		}
		if (visibleFirstCmd > 0) {
			int fc = lastSelections[screenId];
			if (fc == 0 || commands[fc][0] == OP_BRANCH) {
				fc = visibleFirstCmd;
			}
			// Centres the window on the remembered selection: with size 4, scrolled buttons at 4
			// to 9 and selection 9, the window becomes 8 to 11 and is then shifted back to 6 to 9.
			visibleFirst = Math.max(fc - (btnScroll - 1 >> 1), visibleFirstCmd);
			visibleLast = visibleFirst + btnScroll - 1;
			if (visibleLast > visibleLastCmd) {
				visibleFirst -= visibleLast - visibleLastCmd;
				visibleLast -= visibleLast - visibleLastCmd;
			}
		}
		for (int idx = 0; idx < commands.length; idx++) {
			int[] command = commands[idx];
			int opcode = command[0];
			int flags = command[1];
			switch (opcode) {
			case OP_END:
				// Sets the background mode for this and later frames and draws it now.
				renderMode = command[2];
				renderBackground(g);
				break;
			case OP_TEXT: {
				// FLAG_4096 treats the image as a sheet of frames whose width and height are
				// arguments 4 and 5; FLAG_16 reads the index (or frame number) from vars.
				boolean isImPagination = (flags & FLAG_4096) != 0;
				boolean isVarFlag = (flags & FLAG_16) != 0;
				int id = command[2];
				int index = command[3];
				if (isVarFlag && !isImPagination) {
					index = vars[index];
				}
				int imgWidth = getImageWidth(id, index);
				int imgHeight = getImageHeight(id, index);
				int framesWidth = imgWidth;
				if (isImPagination) {
					int framesCount = command[4];
					imgWidth = framesCount;
					imgHeight = command[5];
				}
				// Centred by default; FLAG_1 aligns left, FLAG_2 right, FLAG_4 centres vertically.
				int x = clipWidth - imgWidth >> 1;
				if ((flags & FLAG_1) != 0) {
					x = 0;
				} else if ((flags & FLAG_2) != 0) {
					x = clipWidth - imgWidth;
				}
				if ((flags & FLAG_4) != 0) {
					drawY = clipHeight - imgHeight >> 1;
				}
				if (isImPagination) {
					int frameIndex = command[6];
					if (isVarFlag) {
						frameIndex = vars[frameIndex];
					}
					// Frames run row-major across the sheet: a 64-wide sheet with 32x32 frames
					// puts frame 3 at (96 % 64, 96 / 64 * 32) = (32, 32).
					int lx = frameIndex * imgWidth % framesWidth;
					int ly = frameIndex * imgWidth / framesWidth * imgHeight;
					g.setClip(x, drawY, imgWidth, imgHeight);
					drawImage(id, index, g, x - lx, drawY - ly);
					g.setClip(0, 0, screenWidth, screenHeight);
				} else {
					drawImage(id, index, g, x, drawY);
				}
				// FLAG_8 draws without advancing drawY, so the next command overlays.
				if ((flags & FLAG_8) == 0) {
					drawY += imgHeight + 2;
				}
				break;
			}
			case OP_IMAGE: {
				int id = command[2];
				if ((flags & FLAG_16) != 0) {
					id = vars[id];
				}
				String text;
				// FLAG_32768 draws the error text instead of a string; FLAG_64 uses the bold font.
				if ((flags & FLAG_32768) != 0) {
					text = errorText;
				} else {
					text = getString(id);
				}
				Font f = fontSmall;
				if ((flags & FLAG_64) != 0) {
					f = fontBold;
				}
				g.setFont(f);
				// FLAG_8192 replaces the first '#' with vars[command[4]], e.g. scene 14's {2,
				// 8192, 50, 0, 14} shows the day number.
				if ((flags & FLAG_8192) != 0) {
					int v = vars[command[4]];
					int ii = text.indexOf('#');
					if (ii >= 0) {
						text = text.substring(0, ii) + new Integer(v).toString() + text.substring(ii + 1);
					}
				}
				int tx = 0;
				int ty = 0;
				int maxWidth = clipWidth - 2 - 2;
				int fontHeight = f.getHeight();
				Vector lines = (Vector) wrapCache.get(text);
				if (lines == null) {
					// split the text into lines at spaces, hyphens and newlines so that each fits maxWidth
					lines = new Vector();
					// Breaks lines at spaces, hyphens (kept on the line) and newlines; a trailing
					// newline is added so the last line ends like the others.
					int spaceW = fontSmall.stringWidth(" ");
					int lip = 0;
					if (!text.endsWith("\n")) {
						text += "\n";
					}
					for (;;) {
						int li = lip;
						// Starts at minus one space so the first word adds no leading space width.
						int lw = -spaceW;
						int skip = 1;
						boolean hyph = false;
						int next;
						while (true) {
							int ofs = text.indexOf(" ", lip);
							int hofs = text.indexOf("-", lip);
							int kk = text.indexOf("\n", lip);
							if ((kk < ofs || ofs < 0) && (kk < hofs || hofs < 0)) {
								String s = text.substring(lip, kk);
								int w2 = fontSmall.stringWidth(s);
								if (lw + spaceW + w2 > maxWidth) {
									if (lw > 0) {
										next = hyph ? lip : lip - 1;
									} else {
										int len = s.length();
										if (w2 > maxWidth) {
											// A single word wider than the line is cut at an
											// estimated length and shortened until it fits, with
											// skip 0 so no character is dropped.
											for (len /= w2 / maxWidth; fontSmall.stringWidth(s.substring(0, len)) > maxWidth; len--) {
											}
											skip = 0;
										}
										next = lip + len;
									}
								} else {
									next = kk;
								}
								break;
							}
							boolean hyphenAdd = hyph;
							// A hyphen counts as the break when it comes before the next space.
							hyph = hofs >= ofs && ofs >= 0 || hofs < 0 ? false : true;
							String s = text.substring(lip, hyph ? hofs + 1 : ofs);
							int w2 = fontSmall.stringWidth(s);
							if (lw > 0 && lw + (hyphenAdd ? 0 : spaceW) + w2 >= maxWidth) {
								next = hyphenAdd ? lip : lip - 1;
								break;
							}
							if (w2 > maxWidth) {
								int cut;
								for (cut = s.length() / (w2 / maxWidth); fontSmall.stringWidth(s.substring(0, cut)) > maxWidth; cut--) {
								}
								next = lip + cut;
								skip = 0;
								break;
							}
							if (!hyphenAdd) {
								lw += spaceW;
							}
							lw += w2;
							lip = hyph ? hofs + 1 : ofs + 1;
						}
						// '~' turns into a space only after wrapping, so it joins words that must
						// not be split.
						String line = text.substring(li, next).replace('~', ' ');
						// When paginated, an empty line that would start a page is dropped.
						if ((flags & FLAG_2048) == 0 || line.length() > 0 || lines.size() % command[3] != 0) {
							lines.addElement(line);
							ty += fontHeight + 2;
						}
						lip = next + skip;
						if (hyph) {
							lip--;
						}
						if (lip >= text.length()) {
							wrapCache.put(getString(id), lines);
							break;
						}
					}
				}
				// MIDP anchors: 17 is HCENTER|TOP, 20 LEFT|TOP, 24 RIGHT|TOP.
				int anchorX = 17;
				tx = (maxWidth >> 1) + 1;
				if ((flags & FLAG_1) != 0) {
					anchorX = 20;
					tx = 0;
				} else if ((flags & FLAG_2) != 0) {
					anchorX = 24;
					tx = maxWidth - 1;
				}
				int ofs2 = 0;
				int ofs_ = lines.size();
				if ((flags & FLAG_2048) != 0) {
					if (pageIndex < 0) {
						pageIndex = 0;
					}
					itemsPerPage = command[3];
					ty = (fontHeight + 2) * itemsPerPage - 2;
					ofs2 = pageIndex * itemsPerPage;
					ofs_ = Math.min(ofs2 + itemsPerPage, lines.size());
					pageCount = (lines.size() - 1) / itemsPerPage + 1;
				} else {
					ty = (fontHeight + 2) * lines.size() - 2;
				}
				if ((flags & FLAG_4) != 0) {
					drawY = clipHeight - ty >> 1;
				}
				for (int kkk = ofs2; kkk < ofs_; kkk++) {
					String s = (String) lines.elementAt(kkk);
					// Grey copy 1 px down-right, then black, for a drop shadow.
					g.setColor(0xc0c0c0);
					g.drawString(s, tx + 1, drawY + 1, anchorX);
					g.setColor(0);
					g.drawString(s, tx, drawY, anchorX);
					if ((flags & FLAG_8) == 0) {
						drawY += fontHeight + 2;
					}
				}
				break;
			}
			case OP_JUMP:
			case OP_BRANCH:
			case OP_CALL: {
				// FLAG_128 greys the button when vars[command[4]] is 0: it is drawn but cannot be
				// selected or fired.
				boolean loaded = (flags & FLAG_128) != 0 && vars[command[4]] == 0;
				boolean notVisible = (flags & FLAG_16384) != 0;
				boolean btnVisible = (flags & FLAG_256) == 0 || vars[command[4]] != 0;
				if (!btnVisible) {
					continue;
				}
				// On a scene's first tick, selects the remembered button, or the first enabled one
				// when none is remembered; lists of opcode 4 always start at their first enabled
				// button.
				if (sceneTicks == 0 && (lastSelections[sceneId] == idx && opcode != OP_BRANCH || lastSelections[sceneId] == 0 && lastButtonType == -1
						|| opcode == OP_BRANCH && lastButtonType == -1) && !loaded) {
					selectedIndex = idx;
				}
				// Scrolled-out buttons are still counted for selection but not drawn.
				if (notVisible && (idx < visibleFirst || idx > visibleLast)) {
					continue;
				}
				int activeColor = 0;
				int defAction = -1;
				int symbolIndex = 0;
				if (opcode == OP_BRANCH) {
					symbolIndex = 1;
				} else if (opcode == OP_CALL) {
					symbolIndex = 4;
				}
				if (selectedIndex == idx && !loaded) {
					if (idx > visibleFirstCmd || idx < visibleLastCmd) {
						activeColor = 0xffff00;
						defAction = 0;
					}
					// Fire on the highlighted button records its target scene, which is switched
					// to after the whole script is drawn.
					if (opcode != OP_CALL && currentKey == 5 && keyHeldTicks <= 0) {
						if ((flags & FLAG_128) == 0 || vars[command[4]] != 0) {
							buttonAi = (flags & FLAG_32) != 0 ? vars[command[3]] : command[3];
						}
					}
					if (notVisible) {
						drawArrows(g, idx > visibleFirstCmd, idx < visibleLastCmd);
					}
				}
				int shiftX = (flags & FLAG_1) != 0 ? 0 : clipWidth - getImageWidth(4, symbolIndex) >> 1;
				drawImage(4, symbolIndex, g, shiftX, drawY);
				int textIndex = command[2];
				if ((flags & FLAG_16) != 0) {
					textIndex = vars[textIndex];
				}
				String text = getString(textIndex);
				int textWidth = fontSmall.stringWidth(text);
				int textX = opcode == OP_CALL ? shiftX + (4 + getImageWidth(4, 4)) : shiftX + (getImageWidth(4, symbolIndex) - textWidth >> 1);
				int textY = (getImageHeight(4, symbolIndex) - fontHeight >> 1) + 1;
				g.setFont(fontSmall);
				if (loaded) {
					activeColor = 0x707070;
				}
				if (defAction >= 0) {
					g.setColor(0);
					g.drawString(text, textX, drawY + textY, 20);
				}
				g.setColor(activeColor);
				g.drawString(text, textX - 1, drawY + textY - 1, 20);
				if (opcode == OP_CALL) {
					// Opcode 5 is a checkbox: fire flips vars[command[3]] between 0 and 1, and a
					// set value draws the tick image.
					int count = command[3];
					if (currentKey == 5 && keyHeldTicks <= 0 && selectedIndex == idx) {
						vars[count] = 1 - vars[count];
					}
					boolean ri = vars[count] != 0;
					if (ri) {
						drawImage(4, 5, g, shiftX + 2, drawY + 2);
					}
				}
				if (opcode == OP_JUMP || opcode == OP_CALL) {
					// Only the first enabled button of a frame draws the left soft-key label,
					// string 26 or 27.
					if (lastButtonType < 0) {
						int x = 2;
						int y = clipHeight - 2 - getImageHeight(4, 1);
						if (currentKey == 5) {
							x++;
							y++;
						}
						drawImage(4, 1, g, x, y);
						String l = getString(opcode == OP_CALL ? 27 : 26);
						g.setColor(0);
						g.drawString(l, x + (getImageWidth(4, 1) >> 1), y + (getImageHeight(4, 1) - fontHeight >> 1), 17);
					}
				}
				// Every drawn button advances drawY by its height plus 2.
				drawY += getImageHeight(4, symbolIndex) + 2;
				if (!loaded) {
					lastButtonType = opcode;
				}
				break;
			}
			case 6: {
				// On a page before the last, the left key shows string 22 and fire turns the page;
				// otherwise fire goes to the target scene (from vars with FLAG_32).
				boolean k = !(pageIndex >= 0 && pageIndex != pageCount - 1);
				if ((flags & FLAG_256) == 0 || vars[command[4]] != 0) {
					if ((flags & FLAG_512) == 0 || vars[command[5]] != 0) {
						int x = 2;
						int y = clipHeight - 2 - getImageHeight(4, 1);
						if (currentKey == 5) {
							x++;
							y++;
						}
						drawImage(4, 1, g, x, y);
						int id = command[2];
						if ((flags & FLAG_16) != 0) {
							id = vars[id];
						}
						if (!k) {
							id = 22;
						}
						g.setColor(ACTION_0);
						g.setFont(fontSmall);
						g.drawString(getString(id), x + (getImageWidth(4, 1) >> 1), y + (getImageHeight(4, 1) - fontHeight >> 1), 17);
					}
				}
				// The key is acted on even when the label is hidden by FLAG_256 or FLAG_512.
				if (currentKey == 5 && keyHeldTicks <= 0) {
					if (k) {
						int target = command[3];
						if ((flags & FLAG_32) != 0) {
							target = vars[target];
						}
						setScene(target);
						return;
					} else {
						pageIndex++;
					}
				}
				break;
			}
			case 7: {
				// Mirror of the left key for back: on page 1 or later it shows string 23 and steps
				// back a page.
				boolean k = pageIndex <= 0;
				if ((flags & FLAG_256) == 0 || vars[command[4]] != 0) {
					if ((flags & FLAG_512) == 0 || vars[command[5]] != 0) {
						int x = clipWidth - 2 - getImageWidth(4, 1);
						int y = clipHeight - 2 - getImageHeight(4, 1);
						if (currentKey == 6) {
							x++;
							y++;
						}
						drawImage(4, 1, g, x, y);
						int id = command[2];
						if ((flags & FLAG_16) != 0) {
							id = vars[id];
						}
						if (!k) {
							id = 23;
						}
						g.setColor(ACTION_0);
						g.setFont(fontSmall);
						g.drawString(getString(id), x + (getImageWidth(4, 1) >> 1), y + (getImageHeight(4, 1) - fontHeight >> 1), 17);
					}
				}
				if (currentKey == 6 && keyHeldTicks <= 0) {
					if (k) {
						int target = command[3];
						if ((flags & FLAG_32) != 0) {
							target = vars[target];
						}
						setScene(target);
						return;
					} else {
						pageIndex--;
					}
				}
				break;
			}
			case 8: {
				// FLAG_256 reads both arrow conditions from vars, e.g. {8, 256, 0, 1} tests
				// vars[0] and vars[1].
				int f1 = command[2];
				int f2 = command[3];
				if ((flags & FLAG_256) != 0) {
					f1 = vars[f1];
					f2 = vars[f2];
				}
				drawArrows(g, f1 != 0, f2 != 0);
				break;
			}
			case 9: {
				int x = command[2];
				int y = command[3];
				int w = command[4];
				int h = command[5];
				// Translation adds up within a frame; FLAG_1024 reads all four values from vars,
				// e.g. {9, 1024, 8, 9, 10, 11} uses the panel rectangle layoutButtons writes.
				if ((flags & FLAG_1024) != 0) {
					x = vars[x];
					y = vars[y];
					w = vars[w];
					h = vars[h];
				}
				if (x != 0 || y != 0) {
					g.translate(x, y);
				}
				if (w > 0) {
					clipWidth = w;
				}
				if (h > 0) {
					clipHeight = h;
				}
				g.setClip(0, 0, clipWidth, clipHeight);
				break;
			}
			case 10: {
				int x = command[2];
				int y = command[3];
				int w = command[4];
				int h = command[5];
				// Grey rounded panel with a black outline, in current translated coordinates.
				g.setColor(0xa0a0a0);
				g.fillRoundRect(x, y, w - 1, h - 1, 8, 8);
				g.setColor(0);
				g.drawRoundRect(x, y, w - 1, h - 1, 8, 8);
				break;
			}
			case 11: {
				// Embeds script command[2], gated by vars[command[3]] and vars[command[4]]; it
				// shares drawY, clip and translation, and a scene change inside it returns only
				// from the inner call.
				if ((flags & FLAG_256) != 0 && vars[command[3]] == 0) {
					continue;
				}
				if ((flags & FLAG_512) != 0 && vars[command[4]] == 0) {
					continue;
				}
				int id = command[2];
				if ((flags & FLAG_16) != 0) {
					id = vars[id];
				}
				// embedded screen script
				renderCommands(g, command[2]);
				break;
			}
			case 12:
				// Scene change once sceneTicks reaches command[2], e.g. {12, 0, 10, 1} leaves
				// scene 0 for 1 after 10 ticks.
				if (sceneTicks >= command[2]) {
					int id = command[3];
					if ((flags & FLAG_32) != 0) {
						id = vars[id];
					}
					setScene(id);
					return;
				}
				break;
			case 13:
				// Any fresh key press switches scene.
				if (currentKey != 0 && keyHeldTicks <= 0) {
					int id = command[2];
					if ((flags & FLAG_32) != 0) {
						id = vars[id];
					}
					setScene(id);
					return;
				}
				break;
			}
		}
		// Fire on a button switches only after the rest of the script has drawn this frame.
		if (buttonAi >= 0) {
			setScene(buttonAi);
			return;
		}
		switch (lastButtonType) {
		case OP_JUMP:
		case OP_BRANCH:
		case OP_CALL:
			// Up and down move to the nearest command with the same opcode as the last button
			// drawn, and stay put at either end.
			if (currentKey == 1 || currentKey == 3) {
				if (keyHeldTicks <= 0) {
					int next = currentKey == 1 ? selectedIndex - 1 : selectedIndex + 1;
					int dir = currentKey == 1 ? -1 : 1;
					while (next >= 0 && next < commands.length) {
						int[] cmd2 = commands[next];
						// FLAG_128 + FLAG_256 is 384: a command with either flag and vars[cmd[4]]
						// == 0 is skipped.
						if (cmd2[0] != lastButtonType || (cmd2[1] & FLAG_128 + FLAG_256) != 0 && vars[cmd2[4]] == 0) {
							next += dir;
						} else {
							selectedIndex = next;
							lastSelections[sceneId] = selectedIndex;
							break;
						}
					}
				}
			}
		}
	}

	private void renderBackground(Graphics g) {
		// Mode 0 draws nothing, so the previous frame's pixels remain beneath the script.
		if (renderMode == 1) {
			g.setColor(0x668397);
			g.fillRect(0, 0, screenWidth, screenHeight);
		} else if (renderMode == 2) {
			drawImage(3, 0, g, 0, 0);
		} else if (renderMode == 3) {
			drawMap(g);
		} else if (renderMode == 4) {
			drawMap(g);
			drawBattle(g);
		} else if (renderMode == 5) {
			drawLoadingBar(g);
		}
	}

	public void layoutButtons(int count) {
		int btnHeight = getImageHeight(4, 1);
		// Stacks count buttons above the bottom edge, e.g. height 20 and count 3 start 66 px up.
		int screen = screenHeight - (btnHeight + 2) * count;
		int px = mapOffsetX + (Game.cursorX - 1 << 4);
		int py = mapOffsetY + (Game.cursorY - 1 << 4);
		vars[8] = 2;
		// Moves the panel to the top (y 2) when the cursor tile is in the left 57 px and would be
		// covered.
		vars[9] = px < 57 && py + 16 > screen ? 2 : screen;
		vars[10] = screenWidth - 4;
		vars[11] = screenHeight - vars[9];
	}

	private final void drawNumber(Graphics g, int x, int x_, int y) {
		// Draws right to left from a strip of 5 px digit glyphs, so x_ marks the right edge; e.g.
		// 12 draws '2' then '1'.
		boolean neg = x < 0;
		x = Math.abs(x);
		x_ -= 4;
		do {
			int k = x % 10;
			g.setClip(x_, y, 5, 7);
			drawImage(7, 3, g, x_ - k * 5, y);
			x_ -= 4;
			// A '1' is narrower, so the next digit moves only 2 px instead of 4.
			if (k == 1) {
				x_ += 2;
			}
			x /= 10;
		} while (x > 0);
		// The minus glyph sits after the ten digits, at offset 50.
		if (neg) {
			g.setClip(x_, y, 4, 7);
			drawImage(7, 3, g, x_ - 50, y);
		}
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	private void drawArrows(Graphics g, boolean up, boolean down) {
		// Up and down arrows are stacked, centred horizontally, just above the bottom soft keys.
		int x = clipWidth - getImageWidth(4, 2) >> 1;
		int height = getImageHeight(4, 2);
		int y = clipHeight - (height + 2 << 1);
		if (up) {
			drawImage(4, 2, g, x, y);
		}
		if (down) {
			drawImage(4, 3, g, x, y + height);
		}
	}

	private void rollRandom(int mode) {
		// Ranges are 0 to 3, 4 to 6 or 7 to 9; a value outside the mode's range is re-rolled at
		// once.
		int low = 0;
		int high = 3;
		if (mode == MODE_1) {
			low = 4;
			high = 6;
		} else if (mode == MODE_2) {
			low = 7;
			high = 9;
		}
		if (animDelay > 0) {
			animDelay--;
		}
		// A new pick lasts 4 to 12 ticks before re-rolling; scripts use vars[12] as a frame
		// number.
		if (animDelay <= 0 || vars[12] < low || vars[12] > high) {
			vars[12] = Game.randomInRange(low, high);
			animDelay = Game.randomInRange(4, 12);
		}
	}

	public void centerViewport(int row, int col) {
		// Scrolls so the tile stays at least 16 px inside the screen, clamping so the map edge
		// never moves past the screen edge.
		int px = mapOffsetX + (col - 1 << 4);
		int py = mapOffsetY + (row - 1 << 4);
		// Scrolls only on an axis where the map is bigger than the screen; a smaller map stays
		// centred.
		if (screenWidth < mapWidth) {
			if (px < 16) {
				mapOffsetX -= px - 16;
				if (mapOffsetX > 0) {
					mapOffsetX = 0;
				}
			} else if (px >= screenWidth - 16) {
				mapOffsetX -= px - screenWidth + 16 + 16;
				if (mapOffsetX + mapWidth < screenWidth) {
					mapOffsetX = screenWidth - mapWidth;
				}
			}
		}
		if (screenHeight < mapHeight) {
			if (py < 16) {
				mapOffsetY -= py - 16;
				if (mapOffsetY > 0) {
					mapOffsetY = 0;
				}
			} else if (py >= screenHeight - 16) {
				mapOffsetY -= py - screenHeight + 16 + 16;
				if (mapOffsetY + mapHeight < screenHeight) {
					mapOffsetY = screenHeight - mapHeight;
				}
			}
		}
		// With screen width 128 and mapOffsetX -16, columns 2 to 9 are drawn, column 2 at x 0; a
		// positive offset draws all columns.
		visibleRowStart = mapOffsetY > 0 ? 1 : 1 - mapOffsetY / 16;
		visibleRowEnd = mapOffsetY > 0 ? Game.rows : visibleRowStart + (screenHeight + 16 - 1) / 16 - 1;
		visibleColStart = mapOffsetX > 0 ? 1 : 1 - mapOffsetX / 16;
		visibleColEnd = mapOffsetX > 0 ? Game.cols : visibleColStart + (screenWidth + 16 - 1) / 16 - 1;
	}

	public void updateHudFlags() {
		int px = mapOffsetX + (Game.cursorX - 1 << 4);
		int py = mapOffsetY + (Game.cursorY - 1 << 4);
		// Each flag becomes 0 when the cursor tile overlaps a fixed corner area, and scripts use
		// FLAG_256 or FLAG_512 on vars[20..22] to hide that HUD part.
		vars[21] = px + 16 > 119 && py + 16 > 184 ? 0 : 1;
		vars[20] = px < 57 && py + 16 > 184 ? 0 : 1;
		vars[22] = px + 16 > 100 && py < 19 ? 0 : 1;
	}

	public void saveOptions() {
		// Each option must fit in a byte.
		byte[] array = new byte[5];
		for (int i = 0; i < 5; i++) {
			array[i] = (byte) vars[15 + i];
		}
		saveRecord(Game.OPTIONS_KEY, array);
	}

	public void playSound(int index) {
		// vars[15] is the sound option; 0 silences all playback.
		if (vars[15] == 0) {
			return;
		}
		try {
			// Sound.play(1) plays once; failures, including a missing sound, are ignored.
			if (bluetoothAvailable) {
				activePlayer = sounds[index];
				((Player) activePlayer).start();
			} else {
				activePlayer = sounds[index];
				((Sound) activePlayer).play(1);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Empty; called after options are saved on return to scenes 3 and 29.
	 */
	public void onSceneEnter() {
	}

	// Resource pack "/s<id>": magic, entry count, then per entry library, index, type and data
	public static void loadResources(int id) {
		// A slot already filled counts as loaded; a pack's entries go to the slots they name,
		// which need not be id.
		if (resources[id] != null) {
			return;
		}
		try {
			// "".getClass() supplies a Class for getResourceAsStream with an absolute path.
			DataInputStream in = new DataInputStream("".getClass().getResourceAsStream("/s" + id));
			// A stream without the magic number loads nothing.
			if (in.readInt() == 0x12345678) {
				int size = in.readShort();
				for (int i = 0; i < size; i++) {
					int num = in.readShort();
					int type = in.readShort();
					byte mode = in.readByte();
					Object obj = null;
					switch (mode) {
					case 0: {
						// Size is 24 bits: an unsigned byte then an unsigned short, e.g. 1 and 2
						// give 65538.
						int compressedSize = in.readUnsignedByte() << 16 | in.readUnsignedShort();
						byte[] bytes = new byte[compressedSize];
						{
							int j = 0;
							// read may return fewer bytes than asked, so it loops until the buffer
							// is full.
							while (j < compressedSize) {
								j += in.read(bytes, j, compressedSize - j);
							}
						}
						obj = Image.createImage(bytes, 0, compressedSize);
						break;
					}
					case 1: {
						obj = in.readUTF();
						break;
					}
					case 2: {
						int compressedSize = in.readUnsignedByte() << 16 | in.readUnsignedShort();
						byte[] bytes = new byte[compressedSize];
						{
							int j = 0;
							while (j < compressedSize) {
								j += in.read(bytes, j, compressedSize - j);
							}
						}
						obj = bytes;
						break;
					}
					}
					// Modes 0, 1 and 2 give an image, a string or raw bytes; any other mode stores
					// null.
					if (resources[num] == null) {
						resources[num] = new Object[resourceCounts[num]];
					}
					((Object[]) resources[num])[type] = obj;
				}
			}
			// On any exception the pack stays partly loaded and the error is dropped.
			in.close();
			System.gc();
		} catch (Exception e) {
		}
	}

	public static void unloadResource(int id) {
		// Dropping the reference lets the collector reclaim the slot's data.
		resources[id] = null;
	}

	public static void unloadRange(int l, int r) {
		for (int i = l; i <= r; i++) {
			unloadResource(i);
		}
	}

	public static void unloadAll() {
		// Clears slots 0 to 11; slots 12 and 13 stay loaded.
		unloadRange(0, 11);
	}

	private static Image getImage(int id, int index) {
		// A missing slot, index or a non-image entry all give null.
		try {
			return (Image) ((Object[]) resources[id])[index];
		} catch (Exception e) {
			return null;
		}
	}

	public static int getImageWidth(int id, int index) {
		Image im = getImage(id, index);
		if (im != null) {
			return im.getWidth();
		}
		// A missing image measures 0, so layout collapses instead of failing.
		return 0;
	}

	public static int getImageHeight(int id, int index) {
		Image im = getImage(id, index);
		if (im != null) {
			return im.getHeight();
		}
		return 0;
	}

	public static void drawImage(int id, int index, Graphics g, int x, int y) {
		Image im = getImage(id, index);
		if (im != null) {
			// Anchor 20 is TOP|LEFT; missing images draw nothing.
			g.drawImage(im, x, y, 20);
		}
	}

	public static void initLocale() {
		// Defaults to the first locale entry.
		int id1 = localeLibIndexes[0];
		int id2 = localeIdIndexes[0];
		try {
			// Only the two-letter language part is compared; a null property throws and keeps the
			// default.
			String locale = System.getProperty("microedition.locale").substring(0, 2);
			if (locale != null) {
				for (int i = 0; i < localeCodes.length; i++) {
					// A later match overrides an earlier one.
					if (localeCodes[i].equals(locale)) {
						id1 = localeLibIndexes[i];
						id2 = localeIdIndexes[i];
					}
				}
			}
		} catch (Exception e) {
		}
		// Pack id2 must fill slot id1 for strings to be usable.
		loadResources(id2);
		strings = (Object[]) resources[id1];
	}

	public static String getString(int index) {
		// Throws if strings is not loaded or the index is out of range; inside paint this becomes
		// the error scene.
		return (String) strings[index];
	}

	public static int[][] getScreenScript(int sceneId) {
		// The scene id indexes the table directly.
		return SCREEN_SCRIPTS[sceneId];
	}

	public static byte[] getBytes(int id, int index) {
		// Null for a missing slot, index or non-byte entry.
		try {
			return (byte[]) ((Object[]) resources[id])[index];
		} catch (Exception e) {
			return null;
		}
	}

	public static byte[] loadRecord(String key) {
		RecordStore rs = null;
		byte[] b = null;
		try {
			// Opens or creates the store named key; with several records the last one enumerated
			// is returned.
			rs = RecordStore.openRecordStore(key, true);
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			if (rs.getNumRecords() >= 1) {
				while (re.hasNextElement()) {
					b = re.nextRecord();
				}
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			// rs may still be null here; that exception is swallowed too.
			try {
				rs.closeRecordStore();
			} catch (Exception e2) {
			}
		}
		return b;
	}

	public static void saveRecord(String key, byte[] value) {
		RecordStore rs = null;
		try {
			// Adds the new record first, then deletes every other record, so the store ends with
			// one record.
			rs = RecordStore.openRecordStore(key, true);
			int id = rs.addRecord(value, 0, value.length);
			rs.closeRecordStore();
			rs = RecordStore.openRecordStore(key, true);
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			int total = rs.getNumRecords();
			for (int i = 0; i < total; i++) {
				int next = re.nextRecordId();
				if (next != id) {
					rs.deleteRecord(next);
				}
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			// Failures are swallowed and the store may keep older records.
			try {
				rs.closeRecordStore();
			} catch (Exception e2) {
			}
		}
	}
}
