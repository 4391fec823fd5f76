import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HelpAboutTest {

	/** Pages with Next until OK, counting the pages; answers to the menu. */
	static int pages(int scene) throws Exception {
		GameDriver.waitScene(scene);
		int pages = 1;
		while (GameDriver.screen.sceneId == scene) {
			GameDriver.fire();
			pages++;
		}
		return pages - 1;
	}

	@Test
	public void helpAndAboutPageThroughTheirTextsAndReturnToTheMenu() throws Exception {
		GameDriver.toMenu();
		GameDriver.tapAction(Canvas.DOWN);
		GameDriver.fire();
		assertTrue(pages(7) > 2);
		GameDriver.waitScene(3);
		for (int i = 0; i < 2; i++) {
			GameDriver.tapAction(Canvas.DOWN);
		}
		GameDriver.fire();
		assertTrue(pages(9) > 1);
		GameDriver.waitScene(3);
	}
}
