/*
 * Sets a pending error on the main menu and checks the error scene, 38, takes it, keeps scene 3 in
 * vars[7] and returns there on OK.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ErrorScreenTest {

	@Test
	public void anErrorShowsItsMessageAndOkReturnsToTheSceneBefore() throws Exception {
		GameDriver.toMenu();
		GameScreen.pendingError = "java.io.IOException: broken";
		GameDriver.waitScene(38);
		assertEquals(3, GameDriver.screen.vars[7]);
		assertEquals(null, GameScreen.pendingError);
		GameDriver.fire();
		GameDriver.waitScene(3);
	}
}
