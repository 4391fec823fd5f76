import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GermanTest {

	@Test
	public void startedInGermanTheGameShowsTheGermanStrings() throws Exception {
		// what MicroEmulator answers for microedition.locale when the JVM's language is German
		System.setProperty("microedition.locale", "de");
		GameDriver.toMenu();
		assertEquals("Neues Spiel", GameScreen.getString(2));
		// 81 is the name of mission 1, from library 12.
		assertEquals("Grundausbildung", GameScreen.getString(81));
		Resources.selectLocale();
		assertEquals(GameScreen.getString(35), Resources.getString(35));
	}
}
