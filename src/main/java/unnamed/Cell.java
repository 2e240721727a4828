package unnamed;

/**
 * A key event: the key code, its game action and a kind byte (0 pressed, 1 released).
 */
public class Cell {

	public int keyCode;

	public int gameAction;

	public byte kind;
	
	public Cell (int keyCode, int gameAction, byte k) {
		this.keyCode = keyCode;
		this.gameAction = gameAction;
		kind = k;
	}
	
	/**
	 * Internal Cell constructor
	 */
	protected Cell () {
		// do nothing
	}
	
	/**
	 * The key was pressed.
	 */
	public final boolean isPressed () {
		// Only kind 0 counts; values other than 0 and 1 are neither pressed nor released.
		if (kind == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * The key was released.
	 */
	public final boolean isReleased () {
		if (kind == 1) {
			return true;
		}
		return false;
	}
	
	/**
	 * 复制这个Cell的按键和类型到目标Cell中
	 * 
	 * @param target 目标Cell
	 */
	public final void copyTo (Cell target) {
		// target must be non-null.
		target.gameAction = this.gameAction;
		target.keyCode = this.keyCode;
		target.kind = this.kind;
	}
}
