import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HelpAboutTest {

	/** Presses the left soft key, Next then OK, until the scene leaves; answers the presses. */
	static int presses(int scene) throws Exception {
		// Fire is the left soft key here. The loop stops once Next has become OK and OK has been
		// pressed.
		GameDriver.waitScene(scene);
		int presses = 0;
		while (GameDriver.screen.sceneId == scene) {
			GameDriver.fire();
			presses++;
		}
		return presses;
	}

	@Test
	public void helpAndAboutPageOnWithNextAndReturnToTheMenuWithOk() throws Exception {
		GameDriver.toMenu();
		GameDriver.tapAction(Canvas.DOWN);
		GameDriver.fire();
		// Help is the second menu item and has at least three pages.
		assertTrue(presses(7) > 2);
		GameDriver.waitScene(3);
		// About is the third menu item.
		for (int i = 0; i < 2; i++) {
			GameDriver.tapAction(Canvas.DOWN);
		}
		GameDriver.fire();
		assertTrue(presses(9) > 1);
		GameDriver.waitScene(3);
	}
}
