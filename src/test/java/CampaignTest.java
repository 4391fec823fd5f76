import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class CampaignTest {

	@Test
	public void victoriesGiveMedalsOnTimedMissionsAndTheLastOneWinsTheCampaign() throws Exception {
		GameDriver.toMenu();
		// Wins missions 1 to 3 on their briefings.
		GameDriver.skipTo(3);
		// mission 4 is turn-limited: its victory shows the first medal
		GameDriver.winMission();
		// 114 = 81 + 15*2 + 3, the victory text of the fourth mission, as Packer numbers it.
		assertEquals(111 + 3, GameDriver.screen.vars[4]);
		GameDriver.fireUntil(35);
		assertEquals(54, GameDriver.screen.vars[4]);
		assertEquals(0, GameDriver.screen.vars[6]);
		GameDriver.fireUntil(32);
		// Save and quit, then Continue: the next mission's briefing
		GameDriver.tapAction(Canvas.DOWN);
		GameDriver.fire();
		GameDriver.waitScene(3);
		GameDriver.fire();
		GameDriver.waitScene(12);
		assertEquals(4, Game.level);
		// Missions 5 to 14 are won the same way.
		for (int level = 4; level < 14; level++) {
			GameDriver.winMission();
			GameDriver.fireUntil(32);
			// the menu remembers Save and quit: up to Next mission
			GameDriver.tapAction(Canvas.UP);
			GameDriver.fire();
			GameDriver.waitScene(12);
		}
		// Holding # on the last briefing wins the campaign.
		GameDriver.screen.keyPressed(Canvas.KEY_POUND);
		GameDriver.frames(8);
		GameDriver.screen.keyReleased(Canvas.KEY_POUND);
		GameDriver.waitScene(36);
		GameDriver.frames(20);
		GameDriver.fireUntil(3);
		GameDriver.fire();
		GameDriver.waitScene(36);
	}
}
