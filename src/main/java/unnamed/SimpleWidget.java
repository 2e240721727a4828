/*
 * Concrete ChildNode with empty content, for a plain node that draws nothing itself.
 */
package unnamed;

final class SimpleWidget extends ChildNode {
    protected SimpleWidget(int width, int height) {
        super(width, height);
    }

    public SimpleWidget(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    protected final void initContent() {
    }
}
