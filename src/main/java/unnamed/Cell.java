package unnamed;

/**
 * A grid cell: column posX, row posY and a kind byte.
 */
public class Cell {

	/* 位于第X列 */
	public int posX;

	/* 位于第Y行 */
	public int posY;

	/* Cell的种类 */
	public byte kind;
	
	public Cell (int x, int y, byte k) {
		posX = x;
		posY = y;
		kind = k;
	}
	
	/**
	 * Internal Cell constructor
	 */
	protected Cell () {
		// do nothing
	}
	
	/**
	 * 该格子属于第一种类型
	 * 
	 * @return <code>true</code> 这个格子属于第一种类型<br>
	 *         <code>false</code> 这个格子不属于第一种类型
	 */
	public final boolean isFirstKind () {
		// Only kind 0 counts; values other than 0 and 1 are neither first nor second kind.
		if (kind == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * 该格子属于第二种类型
	 * 
	 * @return <code>true</code> 这个格子属于第二种类型<br>
	 *         <code>false</code> 这个格子不属于第二种类型
	 */
	public final boolean isSecondKind () {
		if (kind == 1) {
			return true;
		}
		return false;
	}
	
	/**
	 * 复制这个Cell的坐标和类型到目标Cell中
	 * 
	 * @param target 目标Cell
	 */
	public final void copyTo (Cell target) {
		// target must be non-null.
		target.posY = this.posY;
		target.posX = this.posX;
		target.kind = this.kind;
	}
}
