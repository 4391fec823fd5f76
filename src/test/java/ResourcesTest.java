/*
 * Calls the resource and record layer directly on the host. Image packs report sizes and draw
 * pixels, a byte pack loads, an unloaded library gives null, and strings and scene tables come
 * from the selected locale. Records keep only the last write.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ResourcesTest {

	@Test
	public void packsLoadIntoTheirLibraries() {
		GameDriver.host();
		Resources.loadLib(4);
		assertEquals(120, Resources.getImageWidth(4, 0));
		assertEquals(16, Resources.getImageHeight(4, 1));
		// An index past the pack's images yields width 0 rather than an exception.
		assertEquals(0, Resources.getImageWidth(4, 99));
		Image screen = Image.createImage(176, 220);
		Resources.drawImage(4, 5, screen.getGraphics(), 10, 20);
		int[] pixel = new int[1];
		// Pixel 12,22 lies two pixels into the image drawn at 10,20.
		screen.getRGB(pixel, 0, 1, 12, 22, 1, 1);
		assertEquals(0x20a020, pixel[0] & 0xffffff);
		Resources.loadLib(10);
		assertEquals(true, Resources.getBytes(10, 0).length > 420);
		assertNull(Resources.getBytes(3, 0));
		Resources.selectLocale();
		assertEquals("New game", Resources.getString(2));
		assertSame(GameScreen.SCREEN_SCRIPTS[3], Resources.getTable(3));
	}

	@Test
	public void recordsKeepTheLastWriteAndCanBeDeleted() throws Exception {
		GameDriver.host();
		Resources.writeRecord("test", new byte[] {1});
		Resources.writeRecord("test", new byte[] {2, 3});
		Resources.writeRecord("test", new byte[] {4});
		assertArrayEquals(new byte[] {4}, Resources.readRecord("test"));
		Resources.deleteRecord("test");
		assertNull(Resources.readRecord("test"));
		// Deleting a record a second time does not throw, while deleting "none" fails with a
		// message naming a write.
		Resources.deleteRecord("test");
		try {
			Resources.deleteRecord("none");
			fail();
		} catch (IOException e) {
			assertEquals("write('none')", e.getMessage());
		}
	}
}
