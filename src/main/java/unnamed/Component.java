package unnamed;

/** A point: the position every component and rectangle has. */
public class Component {
    public int x;
    public int y;

    public Component(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
