/*
 * Shows a splash page of title, people and product images, plus an animated anykey sprite stored
 * on the owner container. The constructor loads the images, installs the sprite and lays
 * everything out through setSize. Each paint draws the static images and advances the sprite. Any
 * key cell calls initialize(), and initContent drops the images and calls owner.onSplashClosed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SplashScreen extends Widget implements Dispatcher, RecordMatcher {

    private byte peopleIndex;
    private byte anykeyIndex;
    private byte productIndex;
    private byte titleIndex;
    private Image[] images;
    private int[][] layout;
    private final Container owner;

    public SplashScreen(Container owner) {
        this.owner = owner;
        peopleIndex = 0;
        anykeyIndex = 1;
        productIndex = 2;
        titleIndex = 3;

        String[] names = {"people", "anykey", "product", "title"};
        images = new Image[names.length];
        for (int i = 0; i < names.length; i++) {
            images[i] = UIUtil.loadImage(new StringBuffer("/res/splash/").append(names[i]).toString());
        }

        ResourceLoader loader = new ResourceLoader(null);
        // The sprite must be on the owner before setSize runs below, since setSize positions it
        // through Container.getSprite.
        Container.setSprite(owner, new AnimatedSprite(loader, "/res/splash/anykey.sprite", images[anykeyIndex]));

        this.setHandler(this);
        this.setDispatcher(this);
        setSize(getBoundsWidth(), getBoundsHeight());
    }

    protected final void setSize(int width, int height) {
        int safeTop = 0;
        // The top margin is 0 up to height 320, 10 below 480, and 20 from 480 up.
        if (height > 320 && height < 480) {
            safeTop = 10;
        } else if (height >= 480) {
            safeTop = 20;
        }

        int titleY = safeTop + 10;
        int productY = height - 18 - safeTop;
        int anykeyY = productY - 20;
        int peopleTop = titleY + images[titleIndex].getHeight();
        // Space between the title's bottom and the anykey row. With height 320 the title is at 10 and
        // anykey at 282.
        int gap = anykeyY - titleY - images[titleIndex].getHeight();
        int peopleY;
        // When the gap is shorter than the people image, the image is raised so its bottom meets
        // the anykey row and it overlaps the title. Otherwise it is centred, so a gap of 200 and
        // an image of 150 put it 25 below the title.
        if (gap < images[peopleIndex].getHeight()) {
            peopleY = peopleTop - (images[peopleIndex].getHeight() - gap);
        } else {
            peopleY = peopleTop + (gap - images[peopleIndex].getHeight()) / 2;
        }

        // Each row holds an image index, x and y, in the same order as the index fields, so
        // layout[anykeyIndex] is the anykey row.
        layout = new int[][]{
            {peopleIndex, (width - images[peopleIndex].getWidth()) / 2, peopleY},
            {anykeyIndex, width - images[anykeyIndex].getWidth() >> 1, anykeyY},
            {productIndex, width - images[productIndex].getWidth() >> 1, productY},
            {titleIndex, (width - images[titleIndex].getWidth()) / 2, titleY}
        };

        Container.getSprite(owner).setPosition(layout[anykeyIndex][1], layout[anykeyIndex][2]);
    }

    protected final void paintContent(Graphics graphics) {
        if (images == null) {
            return;
        }

        int width = getBoundsWidth();
        UIUtil.fillBackground(graphics, width, getBoundsHeight());
        for (int i = 0; i < layout.length; i++) {
            // The anykey image appears only through the sprite, and the people image is left out
            // on widths 176 to 239.
            if (i == anykeyIndex) {
                continue;
            }
            if (i == peopleIndex && width >= 176 && width < 240) {
                continue;
            }
            graphics.drawImage(images[layout[i][0]], layout[i][1], layout[i][2], 0);
        }

        // Gives the owner an alert manager on the first paint if it has none.
        if (owner.alertManager == null) {
            owner.alertManager = new AlertManager(getContainer());
        }
        Container.getSprite(owner).nextFrame();
        Container.getSprite(owner).paint(graphics);
    }

    public final boolean matches(Cell inputEvent) {
        initialize();
        return true;
    }

    public final boolean handlePointer(PointerEvent pointerEvent) {
        return true;
    }

    protected final void initContent() {
        AppBase.manager.unregister(this);
        layout = null;
        images = null;
        owner.onSplashClosed();
    }
}
