package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An image cut into frames and played in a sequence. The sprite data: short frame width, short
 * frame height, byte count, then count bytes of frame sequence. Without readable data the whole
 * image is the one frame.
 */
public final class AnimatedSprite {
    private final Sprite sprite;

    public AnimatedSprite(ResourceLoader loader, String spriteName, String imageName) {
        this(loader, spriteName, loader.loadImage(imageName));
    }

    public AnimatedSprite(ResourceLoader loader, String spriteName, Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] sequence = null;
        try {
            DataInputStream in = new DataInputStream(loader.openStream(spriteName));
            try {
                width = in.readShort();
                height = in.readShort();
                sequence = new int[in.readByte()];
                for (int i = 0; i < sequence.length; i++) {
                    sequence[i] = in.readByte();
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            width = image.getWidth();
            height = image.getHeight();
            sequence = null;
        }
        this.sprite = new Sprite(image, width, height);
        if (sequence != null && sequence.length > 0) {
            this.sprite.setFrameSequence(sequence);
        }
    }

    public void setPosition(int x, int y) {
        this.sprite.setPosition(x, y);
    }

    public void nextFrame() {
        this.sprite.nextFrame();
    }

    public void paint(Graphics g) {
        this.sprite.paint(g);
    }

    public int getWidth() {
        return this.sprite.getWidth();
    }

    public int getHeight() {
        return this.sprite.getHeight();
    }
}
