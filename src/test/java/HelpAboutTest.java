import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HelpAboutTest {

	/** Next pages on, Back pages back and leaves from the first page; answers the pages. */
	static int pages(int scene) throws Exception {
		GameDriver.waitScene(scene);
		GameDriver.fire();
		GameDriver.tap(GameDriver.BACK);
		assertEquals(scene, GameDriver.screen.sceneId);
		int pages = 0;
		while (GameDriver.screen.sceneId == scene) {
			GameDriver.fire();
			pages++;
		}
		return pages;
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
		GameDriver.fire();
		GameDriver.tap(GameDriver.BACK);
		GameDriver.waitScene(3);
	}
}
