import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

	@Test
	public void splashScreensLeadToTheMainMenu() throws Exception {
		GameDriver.start();
		GameDriver.waitScene(2);
		GameDriver.waitScene(3);
		assertEquals("New game", GameScreen.getString(2));
	}
}
