import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.microedition.lcdui.Canvas;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: runs the real Game in MicroEmulator's headless setup (as org.microemu.app.Headless
 * does), in the tests' own class loader, and plays it through the keys.
 */
public class GameDriver {

	/**
	 * Raw key codes, passed straight to keyPressed; the tests use BACK to open and leave the
	 * in-game menu.
	 */
	public static final int FIRE = -6, BACK = -7;

	public static Game game;
	private static EmulatorContext context;
	public static GameScreen screen;

	/** MicroEmulator's host, as org.microemu.app.Headless sets it up, with the memory record store. */
	public static void host() {
		// The host is set up once per JVM and shared by every test.
		if (context == null) {
			context = new EmulatorContext() {
				private DisplayComponent displayComponent = new NoUiDisplayComponent();
				private InputMethod inputMethod = new J2SEInputMethod();
				private DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
				private FontManager fontManager = new J2SEFontManager();

				public DisplayComponent getDisplayComponent() {
					return displayComponent;
				}

				public InputMethod getDeviceInputMethod() {
					return inputMethod;
				}

				public DeviceDisplay getDeviceDisplay() {
					return deviceDisplay;
				}

				public FontManager getDeviceFontManager() {
					return fontManager;
				}

				public InputStream getResourceAsStream(String name) {
					return getClass().getResourceAsStream(name);
				}

				public boolean platformRequest(String url) {
					return false;
				}
			};
			ArrayList params = new ArrayList();
			// The record store is kept in memory, so saving writes no files.
			params.add("--rms");
			params.add("memory");
			new Common(context).initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
		}
	}

	public static void start() throws Exception {
		host();
		// One Game per JVM; each start runs startApp on it again.
		if (game == null) {
			game = new Game();
		}
		// as the emulator starts a MIDlet: it becomes the current one, whose display gets the paints
		MIDletBridge.getMIDletAccess(game).startApp();
		// Taken after startApp, which sets the canvas.
		screen = Game.canvas;
	}

	/** Starts the game and stops its paint loop, so that a test runs its rules at full speed. */
	public static void stopPaintLoop() throws Exception {
		toMenu();
		Field runner = GameScreen.class.getDeclaredField("runner");
		runner.setAccessible(true);
		// With the runner field null the paint loop ends. The sleep gives the loop time to see
		// this before the tests call Game directly.
		runner.set(screen, null);
		Thread.sleep(300);
		// A fresh array, so hints shown earlier in this JVM do not count.
		Game.hintsShown = new byte[17];
	}

	/** Starts the game and passes the splash screens to the main menu, once the sounds are made. */
	public static void toMenu() throws Exception {
		start();
		waitScene(2);
		// Frames pass before fire, so that the splash takes the key.
		frames(3);
		fire();
		waitScene(3);
	}

	/** Main menu to the map of mission 1: New game, the story, the briefing, loading, "Day 1". */
	public static void newGame() throws Exception {
		fire();
		fireUntil(12);
		toMap();
	}

	/** From a briefing: pages through it, then loading, saving and "Day 1" to the map. */
	public static void toMap() throws InterruptedException {
		waitScene(12);
		// Each fire turns a page until the briefing leaves.
		while (screen.sceneId == 12) {
			fire();
		}
		reach(15);
	}

	/** Holds # on a briefing, which wins the mission (scene 31). */
	public static void winMission() throws Exception {
		waitScene(12);
		screen.keyPressed(Canvas.KEY_POUND);
		frames(8);
		screen.keyReleased(Canvas.KEY_POUND);
		waitScene(31);
	}

	/** Waits for a scene, and OKs each hint that shows on the way. */
	public static void reach(int id) throws InterruptedException {
		// After 20 seconds, waitScene reports the scene that stands instead and any pending error.
		long timeout = System.currentTimeMillis() + 20000;
		while (screen.sceneId != id && System.currentTimeMillis() < timeout) {
			// Scene 37 is a hint, which needs an OK.
			if (screen.sceneId == 37) {
				fire();
			} else {
				Thread.sleep(10);
			}
		}
		waitScene(id);
	}

	/** Selects the unit at a tile and sends it to another; its menu (scene 20) comes when it arrives. */
	public static void moveTo(int row, int col, int toRow, int toCol) throws Exception {
		cursorTo(row, col);
		fire();
		// Gives the selection time to show a hint or a menu before the scene is checked.
		frames(2);
		while (screen.sceneId == 37) {
			fire();
		}
		// In scene 16, two DOWN taps reach Move.
		if (screen.sceneId == 16) {
			// the unit could fire or capture where it stands: Move is its last button
			tapAction(Canvas.DOWN);
			tapAction(Canvas.DOWN);
			fire();
		}
		reach(17);
		cursorTo(toRow, toCol);
		fire();
	}

	/** Moves a unit and lets it wait there: Wait is the last button of its menu. */
	public static void moveAndWait(int row, int col, int toRow, int toCol) throws Exception {
		moveTo(row, col, toRow, toCol);
		reach(20);
		tapAction(Canvas.DOWN);
		tapAction(Canvas.DOWN);
		fire();
		reach(15);
	}

	/** From the menu, a new game whose first missions are won on their briefings. */
	public static void skipTo(int level) throws Exception {
		fire();
		fireUntil(12);
		for (int i = 0; i < level; i++) {
			winMission();
			fireUntil(32);
			fire();
			waitScene(12);
		}
	}

	/** The in-game menu's last button: Save and quit, to the main menu. */
	public static void saveAndQuit() throws InterruptedException {
		tap(BACK);
		waitScene(29);
		for (int i = 0; i < 3; i++) {
			tapAction(Canvas.DOWN);
		}
		fire();
		waitScene(3);
	}

	/** Taps fire until the scene comes, as a player pages through texts. */
	public static void fireUntil(int id) throws InterruptedException {
		// At most 30 taps; after that, waitScene fails if the scene has not come.
		for (int i = 0; i < 30 && screen.sceneId != id; i++) {
			fire();
		}
		waitScene(id);
	}

	public static void frames(int n) throws InterruptedException {
		int end = screen.frameCount + n;
		// Allows 100 ms per frame plus 5 seconds, then returns without failing.
		long timeout = System.currentTimeMillis() + 100L * n + 5000;
		while (screen.frameCount < end && System.currentTimeMillis() < timeout) {
			Thread.sleep(10);
		}
	}

	public static void waitScene(int id) throws InterruptedException {
		long timeout = System.currentTimeMillis() + 20000;
		while (screen.sceneId != id && System.currentTimeMillis() < timeout) {
			Thread.sleep(10);
		}
		if (screen.sceneId != id) {
			throw new AssertionError("scene " + screen.sceneId + " instead of " + id + ", error: " + GameScreen.pendingError);
		}
		// Lets the new scene run a couple of frames before the next key.
		frames(2);
	}

	/** A press and release, as a player taps a key, then the frames that take it. */
	public static void tap(int code) throws InterruptedException {
		screen.keyPressed(code);
		screen.keyReleased(code);
		frames(3);
	}

	public static void tapAction(int gameAction) throws InterruptedException {
		// getKeyCode maps the game action to this device's key code.
		tap(screen.getKeyCode(gameAction));
	}

	public static void fire() throws InterruptedException {
		tapAction(Canvas.FIRE);
	}

	/** Moves the cursor on the map to a tile, row and column from 1. */
	public static void cursorTo(int row, int col) throws InterruptedException {
		// Rows first, then columns, at most 40 taps each; a cursor that cannot get there leaves
		// the loop without an error.
		for (int i = 0; i < 40 && Game.cursorY != row; i++) {
			tapAction(Game.cursorY < row ? Canvas.DOWN : Canvas.UP);
		}
		for (int i = 0; i < 40 && Game.cursorX != col; i++) {
			tapAction(Game.cursorX < col ? Canvas.RIGHT : Canvas.LEFT);
		}
	}
}
