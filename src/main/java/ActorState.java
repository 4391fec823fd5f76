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

	// initial moveType, attack, defence, minRange, maxRange and moveRange, one row per kind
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
	public int moveType, attack, defence,minRange,maxRange,moveRange;
	public int row, col, level;
	public int actedDay;
	public int undoRow;
	public int undoCol;
	public int stepsLeft;
	public int offsetX;
	public int offsetY;
	public int damage;
	public boolean strikesBack,battleShown;
	public int priority;
	public int moveStartRow,moveStartCol;
	/**
	 * The arguments come in the order type, kind, col, row. kind must be 0..4, one row of frameTable.
	 * row and moveStartRow store row + 1, so row = 0 gives 1.
	 */
	public ActorState(int type, int kind, int col, int row) {
		this.type = type;
		this.kind = kind;
		this.row = moveStartRow = row + 1;
		this.col = moveStartCol = col + 1;
		level = MAX_LEVEL;
		moveType = frameTable[this.kind][0];
        attack = frameTable[this.kind][1];
        defence = frameTable[this.kind][2];
        minRange = frameTable[this.kind][3];
        maxRange = frameTable[this.kind][4];
        moveRange = frameTable[this.kind][5];
		actedDay = -1;
		stepsLeft = 0;
		offsetX = 0;
		offsetY = 0;
		bobbing = 0;
		bobOffset = 0;
		bobTimer = 0;
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeByte(this.type);
		out.writeByte(this.kind);
		// Subtracting 1 undoes the +1 from the constructor, so read() rebuilds the same row and
		// col.
		out.writeByte(this.col - 1);
		out.writeByte(this.row - 1);
		out.writeByte(this.level);
		// writeByte keeps only the low 8 bits, and read() reads them back signed. So actedDay -1
		// survives the round trip, but values above 127 come back negative. bobbing, bobOffset,
		// bobTimer and the stats are not saved.
		out.writeByte(this.actedDay);
	}

	public static ActorState read(DataInputStream in) throws IOException {
		ActorState actor = new ActorState(in.readByte(), in.readByte(), in.readByte(), in.readByte());
		actor.level = in.readByte();
		actor.actedDay = in.readByte();
		return actor;
	}
public int bobbing;
	public int bobOffset;
	public int bobTimer;
}
