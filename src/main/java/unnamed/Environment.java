package unnamed;

/** Where a widget's layer asks for parts of the screen to be drawn again. */
public interface Environment {
    void updateRegion(int x, int y, int width, int height);
}
