/*
 * Loads packed resource files from the jar into a shared static table of libraries, each an
 * Object[] holding images, strings or raw byte arrays, and hands them out through lookups that
 * give null or 0 for anything missing. loadLib fills the table, the unload methods clear it, and
 * selectLocale loads one locale library and points currentLib at it, so selectLocale must run
 * before getString. readRecord and writeRecord keep one saved byte array per record store, and
 * their failures end up in GameScreen.pendingError instead of being thrown.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class Resources implements ResourceIds {

	public static final int libImage = 0;
	public static final int libText = 1;
	public static final int libBytes = 2;

	/**
	 * Indexed by library number; each set entry is an Object[] sized from libSizeTable and filled
	 * by loadLib.
	 */
	private static Object[] libs = new Object[14];
	private static Object[] currentLib;
	private static int[] libSizes = ResourceIds.libSizeTable;

	// Reads resource file "/s<i>"; each entry names its target library, slot and type
	// (0 = image, 1 = text, 2 = raw bytes), followed by the data.
	public static void loadLib(int i) {
		DataInputStream in;
		// Only libs[i] is checked, while each entry is stored under the slot read from the file,
		// which need not be i.
		if (libs[i] != null)
			return;
		try {
			in = new DataInputStream("".getClass().getResourceAsStream("/s" + i));
			Object lib;
			int version = in.readInt();
			// Any other leading int adds nothing, but the stream is still closed.
			if (version == 0x12345678) {
				short elemCount = in.readShort();
				for (int i1 = 0; i1 < elemCount; i1++) {
					short slot = in.readShort();
					short offset = in.readShort();
					lib = null;
					int type = in.readByte();
					switch (type) {
					case libImage:
						// The size is a 24-bit big-endian value, a high byte then a short, so
						// bytes 01 00 10 give 65536 | 16 = 65552.
						int elemSize = in.readUnsignedByte() << 16 | in.readUnsignedShort();
						byte[] rawData = new byte[elemSize];
						int bytesRead = 0;
						// A single read may return fewer bytes than asked for, so this loops until
						// the buffer is full.
						while (bytesRead < elemSize)
							bytesRead += in.read(rawData, bytesRead, elemSize - bytesRead);
						lib = Image.createImage(rawData, 0, rawData.length);
						break;
					case libText:
						lib = in.readUTF();
						break;
					case libBytes:
						elemSize = in.readUnsignedByte() << 16 | in.readUnsignedShort();
						rawData = new byte[elemSize];
						bytesRead = 0;
						while (bytesRead < elemSize)
							bytesRead += in.read(rawData, bytesRead, elemSize - bytesRead);
						lib = rawData;
						break;
					}
					// A slot's array is created on first use with its libSizeTable count; an
					// offset at or past that count throws, and the catch ends the load.
					if (libs[slot] == null)
						libs[slot] = new Object[libSizes[slot]];
					((Object[]) libs[slot])[offset] = lib;
				}
			}
			in.close();
			System.gc();
		} catch (Exception e) {

		}
	}

	public static void unloadLib(int libIndex) {
		libs[libIndex] = null;
	}

	public static void unloadRange(int from, int to) {
		for (int i = from; i <= to; i++) {
			unloadLib(i);
		}
	}

	public static void unloadAll() {
		// Libraries 12 and 13, the locale libraries, stay loaded.
		unloadRange(0, 11);
	}

	private static Image getImage(int lib, int idx) {
		try {
			return (Image) ((Object[]) libs[lib])[idx];
		} catch (Exception e) {
			return null;
		}
	}

	public static int getImageWidth(int lib, int idx) {
		Image img = getImage(lib, idx);
		return img == null ? 0 : img.getWidth();
	}

	public static int getImageHeight(int lib, int idx) {
		Image img = getImage(lib, idx);
		return img == null ? 0 : img.getHeight();
	}

	public static void drawImage(int lib, int idx, Graphics g, int x, int y) {
		Image img = getImage(lib, idx);
		// Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4), so x, y is the image's top-left
		// corner.
		if (img != null)
			g.drawImage(img, x, y, 20);
		else
			System.out.println("Resources.drawImage() - invalid image: lib=" + lib + ", id=" + idx);
	}

	public static void selectLocale() {
		int locId = localeLibIndexes[0];
		int libIdx = localeIdIndexes[0];
		try {
			// A locale such as "de-DE" gives "de" and selects library 12; a missing property
			// throws, which keeps the defaults from entry 0.
			String locale = System.getProperty("microedition.locale").substring(0, 2);
			if (locale != null) {
				for (int i = 0; i < localeCodes.length; i++) {
					if (localeCodes[i].equals(locale)) {
						locId = localeLibIndexes[i];
						libIdx = localeIdIndexes[i];
					}
				}
			}
		} catch (Exception ex) {
		}
		loadLib(libIdx);
		// getString reads currentLib, so it needs this call first.
		currentLib = (Object[]) libs[locId];
	}

	public static String getString(int id) {
		return (String) currentLib[id];
	}

	public static int[][] getTable(int id) {
		return GameScreen.SCREEN_SCRIPTS[id];
	}

	public static byte[] getBytes(int lib, int id) {
		try {
			return (byte[]) ((Object[]) libs[lib])[id];
		} catch (Exception e) {
			return null;
		}
	}

	public static byte[] readRecord(String name) {
		RecordStore rs = null;
		byte[] buf = null;

		try {
			rs = RecordStore.openRecordStore(name, true);
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			if (rs.getNumRecords() >= 1) {
				// Keeps the last record enumerated; writeRecord leaves just one record, so that
				// one is the save.
				while (re.hasNextElement()) {
					buf = re.nextRecord();
				}
			}
			rs.closeRecordStore();
		} catch (Exception ex) {
			// buf stays null, or holds whatever was read before the failure.
			GameScreen.pendingError = ex.toString();
			try {
				rs.closeRecordStore();
			} catch (Exception exx) {
				GameScreen.pendingError = exx.toString();
			}
		}
		return buf;
	}

	public static void writeRecord(String name, byte[] buf) {
		RecordStore rs = null;

		try {
			rs = RecordStore.openRecordStore(name, true);
			int id = rs.addRecord(buf, 0, buf.length);
			rs.closeRecordStore();

			// delete all records but one
			rs = RecordStore.openRecordStore(name, true);
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			int cnt = rs.getNumRecords();
			// Deletes every record but the one just added, whatever the enumeration order.
			for (int i = 0; i < cnt; i++) {
				int next = re.nextRecordId();
				if (next != id)
					rs.deleteRecord(next);
			}
			rs.closeRecordStore();
		} catch (Exception ex) {
			GameScreen.pendingError = ex.toString();
			try {
				rs.closeRecordStore();
			} catch (Exception exx) {
				GameScreen.pendingError = exx.toString();
			}
		}
	}

	public static void deleteRecord(String name) throws IOException {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
			throw new IOException("write('" + name + "')");
		}
	}
}
