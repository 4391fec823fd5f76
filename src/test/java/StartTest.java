import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {

	@Test
	public void splashScreensLeadToTheMenuWhoseButtonsTheArrowsSelect() throws Exception {
		GameDriver.start();
		GameDriver.waitScene(2);
		GameDriver.waitScene(3);
		assertNotNull("the sounds are made in scene 2", GameDriver.screen.sounds);
		assertEquals("New game", GameScreen.getString(2));
		// without a save Continue is greyed out, so New game is selected; down, down, Enter: Options
		GameDriver.tapAction(Canvas.DOWN);
		GameDriver.tapAction(Canvas.DOWN);
		GameDriver.tapAction(Canvas.UP);
		GameDriver.tapAction(Canvas.DOWN);
		GameDriver.fire();
		GameDriver.waitScene(8);
	}
}
