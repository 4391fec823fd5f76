import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Build tool: writes the resource packs "/s<lib>" that GameScreen.loadResources reads, from the
 * readable sources in the data folder. A pack is: int 0x12345678, short entry count, then per
 * entry short library, short index, byte type (0 image, 1 string, 2 bytes) and the data.
 *
 * Sources, each named by its library number:
 *   <lib>/<index>-name.png|.wav   an image (type 0) or raw bytes (type 2)
 *   <lib>-strings-*.txt           "id text" lines, '\n' written as backslash n (type 1)
 *   <lib>-animation.txt           the numbers of one byte table, entry 0 (type 2)
 *   <lib>-levels.txt              the levels, entry = level (type 2), and their texts
 */
public class Packer {

	// library -> (index -> byte[] entry with its type in front)
	static TreeMap libs = new TreeMap();

	/**
	 * A map character's position in this string is the tile byte written for it, so reordering
	 * these characters renumbers every tile; a character not in the string stops the build.
	 */
	static final String TILES = ".fm~-|+/\\T=:(){}hiQqBboCcn";
	/**
	 * A unit character's position here is the byte written, team*5+kind: '0' to '4' give 0 to 4
	 * and 'a' to 'e' give 5 to 9, so 'b' is 6. Any other character, such as '.', places no unit.
	 */
	static final String UNITS = "01234abcde";

	public static void main(String[] args) throws Exception {
		File[] files = new File(args[0]).listFiles();
		// listFiles has no set order; sorting by name makes the output repeatable, and the later
		// name wins when two sources give the same library and index.
		Arrays.sort(files);
		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			String name = f.getName();
			// Every name in the data folder must start with digits, or parseInt stops the build.
			int lib = number(name);
			if (f.isDirectory()) {
				File[] entries = f.listFiles();
				for (int j = 0; j < entries.length; j++) {
					// Anything that is not a .png, such as a .wav, is packed as raw bytes.
					int type = entries[j].getName().endsWith(".png") ? 0 : 2;
					put(lib, number(entries[j].getName()), type, read(entries[j]));
				}
			} else if (name.indexOf("-strings") > 0) {
				readStrings(f, lib);
			} else if (name.indexOf("-animation") > 0) {
				// The animation table is entry 0 of its library, so it shares that slot with a
				// file numbered 0 in the library's folder.
				put(lib, 0, 2, numbers(f));
			} else if (name.indexOf("-levels") > 0) {
				readLevels(f, lib);
			}
		}
		File out = new File(args[1]);
		out.mkdirs();
		for (Iterator it = libs.keySet().iterator(); it.hasNext();) {
			Integer lib = (Integer) it.next();
			TreeMap entries = (TreeMap) libs.get(lib);
			DataOutputStream d = new DataOutputStream(new FileOutputStream(new File(out, "s" + lib)));
			d.writeInt(0x12345678);
			// The count is one short, so a library must hold at most 32767 entries.
			d.writeShort(entries.size());
			for (Iterator e = entries.keySet().iterator(); e.hasNext();) {
				Integer index = (Integer) e.next();
				d.writeShort(lib.intValue());
				d.writeShort(index.intValue());
				d.write((byte[]) entries.get(index));
			}
			d.close();
		}
	}

	static int number(String name) {
		int end = 0;
		while (end < name.length() && Character.isDigit(name.charAt(end))) {
			end++;
		}
		// Only the leading digits count: "12-name.png" gives 12.
		return Integer.parseInt(name.substring(0, end));
	}

	static byte[] read(File f) throws Exception {
		FileInputStream in = new FileInputStream(f);
		byte[] b = new byte[(int) f.length()];
		int n = 0;
		while (n < b.length) {
			// read may fill less than asked, so this loops until the whole file is in.
			n += in.read(b, n, b.length - n);
		}
		in.close();
		return b;
	}

	static String[] lines(File f) throws Exception {
		BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
		StringBuffer all = new StringBuffer();
		for (String l = r.readLine(); l != null; l = r.readLine()) {
			all.append(l).append('\n');
		}
		r.close();
		// split drops trailing empty strings, so blank lines at the end of a file give no entries.
		return all.toString().split("\n");
	}

	static void put(int lib, int index, int type, byte[] data) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		d.writeByte(type);
		if (type == 1) {
			// writeUTF writes a two-byte length, so a text whose encoded form passes 65535 bytes
			// fails here.
			d.writeUTF(new String(data, "UTF-8"));
		} else {
			// 24-bit length: an unsigned byte, then an unsigned short
			d.writeByte(data.length >> 16);
			// For 70000 bytes this writes 1, then 4464 (70000 - 65536). Data of 16 MB or more does
			// not fit.
			d.writeShort(data.length & 0xffff);
			d.write(data);
		}
		TreeMap entries = (TreeMap) libs.get(new Integer(lib));
		if (entries == null) {
			entries = new TreeMap();
			libs.put(new Integer(lib), entries);
		}
		// A later put with the same library and index replaces the earlier entry.
		entries.put(new Integer(index), b.toByteArray());
	}

	static void putString(int lib, int id, String text) throws Exception {
		// The two characters backslash and n become a line break.
		put(lib, id, 1, text.replace("\\n", "\n").getBytes("UTF-8"));
	}

	static void readStrings(File f, int lib) throws Exception {
		String[] l = lines(f);
		for (int i = 0; i < l.length; i++) {
			if (l[i].length() == 0 || l[i].startsWith("#")) {
				continue;
			}
			int sp = l[i].indexOf(' ');
			// The id ends at the first space and the text is the rest, spaces included; a line
			// without a space stops the build.
			putString(lib, Integer.parseInt(l[i].substring(0, sp)), l[i].substring(sp + 1));
		}
	}

	static byte[] numbers(File f) throws Exception {
		String[] l = lines(f);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < l.length; i++) {
			// '#' starts a comment anywhere on the line.
			String s = l[i].indexOf('#') >= 0 ? l[i].substring(0, l[i].indexOf('#')) : l[i];
			String[] n = s.trim().split("\\s+");
			for (int j = 0; j < n.length; j++) {
				if (n[j].length() > 0) {
					// write keeps only the low byte: 300 is written as 44 and -1 as 255.
					b.write(Integer.parseInt(n[j]));
				}
			}
		}
		return b.toByteArray();
	}

	/**
	 * A level: "level N", then "key value" lines (the texts as name.en, name.de, briefing.*,
	 * victory.*, defeat.*; win, lose, ai, scroll, medal), then "map", one line a row: the tiles,
	 * a space and the units of that row, up to "end". Written as Game.loadLevel reads it: rows,
	 * cols, the tiles, unit count, per unit team*5+kind, column, row, then win type and param,
	 * lose type and param, strategy, scroll modes x and y, turn limit.
	 */
	static void readLevels(File f, int lib) throws Exception {
		String[] l = lines(f);
		int level = -1;
		TreeMap keys = new TreeMap();
		for (int i = 0; i < l.length; i++) {
			if (l[i].length() == 0 || l[i].startsWith("#")) {
				continue;
			}
			int sp = l[i].indexOf(' ');
			String key = sp < 0 ? l[i] : l[i].substring(0, sp);
			String value = sp < 0 ? "" : l[i].substring(sp + 1);
			if (key.equals("level")) {
				// Levels are numbered from 1 in the file, but from 0 in the pack and in the string
				// ids.
				level = Integer.parseInt(value) - 1;
				// Keys do not carry over from one level to the next.
				keys.clear();
			} else if (!key.equals("map")) {
				keys.put(key, value);
			} else {
				int end = i + 1;
				// Each map must end with a line that is exactly "end".
				while (!l[end].equals("end")) {
					end++;
				}
				int rows = end - i - 1;
				// The first space in the first row gives the width. Every row needs 2*cols+1
				// characters: with 10 columns, the tiles are at 0 to 9, the space at 10 and the
				// units at 11 to 20.
				int cols = l[i + 1].indexOf(' ');
				ByteArrayOutputStream tiles = new ByteArrayOutputStream();
				ByteArrayOutputStream units = new ByteArrayOutputStream();
				int count = 0;
				for (int r = 0; r < rows; r++) {
					String row = l[i + 1 + r];
					for (int c = 0; c < cols; c++) {
						int t = TILES.indexOf(row.charAt(c));
						int u = UNITS.indexOf(row.charAt(cols + 1 + c));
						if (t < 0) {
							throw new Exception(f + ": level " + (level + 1) + " row " + (r + 1) + ": tile " + row.charAt(c));
						}
						tiles.write(t);
						if (u >= 0) {
							units.write(u);
							// The column and row are counted from 0, as they stand in the map
							// text.
							units.write(c);
							units.write(r);
							count++;
						}
					}
				}
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				// Rows, cols and the unit count are one byte each, so each must stay below 256.
				b.write(rows);
				b.write(cols);
				b.write(tiles.toByteArray());
				b.write(count);
				b.write(units.toByteArray());
				String[] order = {"win", "lose", "ai", "scroll", "medal"};
				for (int k = 0; k < order.length; k++) {
					// Each of these keys must be given for every level. Values are split on single
					// spaces, and each value is one byte.
					String[] n = ((String) keys.get(order[k])).split(" ");
					for (int j = 0; j < n.length; j++) {
						b.write(Integer.parseInt(n[j]));
					}
				}
				put(lib, level, 2, b.toByteArray());
				String[] texts = {"name", "briefing", "victory", "defeat"};
				for (int k = 0; k < texts.length; k++) {
					// The ids are 81 + 15*k + level, so level 0 gets name 81, briefing 96, victory
					// 111 and defeat 126, which allows 15 levels. Library 13 holds the .en texts
					// and library 12 the .de texts.
					putString(13, 81 + 15 * k + level, (String) keys.get(texts[k] + ".en"));
					putString(12, 81 + 15 * k + level, (String) keys.get(texts[k] + ".de"));
				}
				// Goes on after the "end" line.
				i = end;
			}
		}
	}
}
