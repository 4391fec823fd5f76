import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ActorState {

	public static final int TYPE_PLAYER    = 0;
	public static final int TYPE_ENEMY     = 1;

	// columns of frameTable
	public static final int COL_PARAM0 = 0;
	public static final int COL_PARAM1 = 1;
	public static final int COL_PARAM2 = 2;
	public static final int COL_PARAM3 = 3;
	public static final int COL_PARAM4 = 4;
	public static final int COL_PARAM5 = 5;

	// initial param0..param5 values, one row per kind
	  public static final int[][] frameTable = {
				{0,2,2,1,1,3},
				{0,5,2,1,1,2},
				{1,4,4,1,1,5},
				{1,6,6,1,1,4},
				{1,5,1,2,3,3}};
	
	public static final int MAX_LEVEL = 10;
	// star phase flags
	public static final int STAR_FALL = 0, STAR_KEY = 1, STAR_EXTRA = 2;

	public int kind, type;
	public int param0, param1, param2,param3,param4,param5;
	public int maxX, maxY, level;
	public int target;
	public int speed;
	public int timer;
	public int state;
	public int cursor;
	public int counter;
	public int score;
	public boolean flagA,flagB;
	public int extra;
	public int endX,endY;
	/**
	 * The arguments come in the order type, kind, y, x. kind must be 0..4, one row of frameTable.
	 * maxX and endX store x + 1, so x = 0 gives 1.
	 */
	public ActorState(int type, int kind, int y, int x) {
		this.type = type;
		this.kind = kind;
		maxX = endX = x + 1;
		maxY = endY = y + 1;
		level = MAX_LEVEL;
		param0 = frameTable[this.kind][0];
        param1 = frameTable[this.kind][1];
        param2 = frameTable[this.kind][2];
        param3 = frameTable[this.kind][3];
        param4 = frameTable[this.kind][4];
        param5 = frameTable[this.kind][5];
		target = -1;
		state = 0;
		cursor = 0;
		counter = 0;
		lives = 0;
		stage = 0;
		bonus = 0;
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeByte(this.type);
		out.writeByte(this.kind);
		// Subtracting 1 undoes the +1 from the constructor, so read() rebuilds the same maxX and
		// maxY.
		out.writeByte(this.maxY - 1);
		out.writeByte(this.maxX - 1);
		out.writeByte(this.level);
		// writeByte keeps only the low 8 bits, and read() reads them back signed. So target -1
		// survives the round trip, but values above 127 come back negative. lives, stage, bonus
		// and the params are not saved.
		out.writeByte(this.target);
	}

	public static ActorState read(DataInputStream in) throws IOException {
		ActorState actor = new ActorState(in.readByte(), in.readByte(), in.readByte(), in.readByte());
		actor.level = in.readByte();
		actor.target = in.readByte();
		return actor;
	}
public int lives;
	public int stage;
	public int bonus;
}
