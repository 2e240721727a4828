/*
 * Static drawing helpers. The class initializer loads two five-image corner sets and the title bar
 * strips from resources. The frame and title bar methods draw with these images, and any that
 * failed to load are null. The other methods are independent utilities for image loading, tiling,
 * wrapped and outlined text, gradients, outlines and rectangle geometry.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UIUtil {
    /**
     * Index i names the image in slot i of frameImages (and of the "2" set for frameImagesAlt): 0
     * top-left, 1 top-right, 2 bottom-right, 3 bottom-left, 4 "ct". The frame methods use only
     * slots 0 to 3.
     */
    private static String[] frameNames = { "tl", "tr", "br", "bl", "ct" };
    private static String[] frameNamesAlt = { "tl2", "tr2", "br2", "bl2", "ct2" };
    private static final Image[] frameImages;
    private static final Image[] frameImagesAlt;

    private static Image titleBarTop;
    private static Image titleBarBottom;
    
    // 静的初期化ブロック
    static {
        Logger.log("UIUtil");
        frameImages = new Image[frameNames.length];
        frameImagesAlt = new Image[frameNamesAlt.length];
        // loadImage catches its own exceptions, so a missing resource leaves a null entry rather
        // than stopping the loop.
        try {
            for (int i = 0; i < frameImages.length; i++) {
                frameImages[i] = loadImage("/res/ui/" + frameNames[i]);
                frameImagesAlt[i] = loadImage("/res/ui/" + frameNamesAlt[i]);
            }
            titleBarTop = loadImage("/res/ui/platform/bg_t");
            titleBarBottom = loadImage("/res/ui/platform/bg_b");
        } catch (Exception e) {
        }
    }

    public static Image loadImage(String name) {
        try {
            // "/res/ui/tl" becomes "/res/ui/tl.png". Any exception, including a missing resource,
            // yields null.
            if (!name.endsWith(".png")) {
                name += ".png";
            }
            return Image.createImage(name);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The image a script value names: an Image, a script object holding one, a resource path
     * ("/res/...") or the name of an image in the record store.
     */
    public static Image toImage(Object value) {
        // A script object is unwrapped through "__native_instance" before the checks, and null
        // passes through as null.
        if (value instanceof ScriptObject) {
            value = ((ScriptObject) value).get("__native_instance");
        }
        if (value instanceof Image || value == null) {
            return (Image) value;
        }
        String name = value.toString();
        // A string starting with "/" goes through loadImage and gets ".png" appended; any other
        // string goes to ResourceLoader.
        return name.startsWith("/") ? loadImage(name) : new ResourceLoader(null).loadImage(name);
    }

    public static void drawFrame(Graphics g, int width, int height) {
        drawBorderedFrame(g, 0, 0, width, height);
    }

    public static void drawFrameAt(Graphics g, int x, int y, int width, int height) {
        drawBorderedFrame(g, x, y, width, height);
    }

    private static void drawBorderedFrame(Graphics g, int x, int y, int width, int height) {
        // Corners are taken as 10×10. A 100×60 frame gives top and bottom strips 80 wide and a
        // centre band 100×40.
        int innerWidth = width - 20;
        int innerHeight = height - 20;
        
        // コーナー描画
        g.drawImage(frameImagesAlt[0], x, y, 0);
        g.drawImage(frameImagesAlt[3], x, y + height - 10, 0);        // bl
        g.drawImage(frameImagesAlt[1], x + width - 10, y, 0);         // tr
        g.drawImage(frameImagesAlt[2], x + width - 10, y + height - 10, 0); // br
        
        // エッジ描画
        g.setColor(0xAA7B00);
        g.fillRect(x + 10, y, innerWidth, 10);                // 上辺
        g.fillRect(x + 10, y + height - 10, innerWidth, 10);  // 下辺
        // The centre band spans the full width, so the left and right edges need no images of
        // their own.
        g.fillRect(x, y + 10, width, innerHeight);            // 中央
    }

    /**
     * Same geometry as drawBorderedFrame, but with the other corner set and another colour.
     */
    public static void drawHighlightFrame(Graphics g, int x, int y, int width, int height) {
        int innerWidth = width - 20;
        int innerHeight = height - 20;
        
        // コーナー描画
        g.drawImage(frameImages[0], x, y, 0);
        g.drawImage(frameImages[3], x, y + height - 10, 0);           // bl
        g.drawImage(frameImages[1], x + width - 10, y, 0);            // tr
        g.drawImage(frameImages[2], x + width - 10, y + height - 10, 0); // br
        
        // エッジ描画
        g.setColor(0x0E53A0);
        g.fillRect(x + 10, y, innerWidth, 10);                // 上辺
        g.fillRect(x + 10, y + height - 10, innerWidth, 10);  // 下辺
        g.fillRect(x, y + 10, width, innerHeight);            // 中央
    }

    public static void tileImage(Graphics g, Image img, int offsetX, int offsetY, 
                                 int rows, int cols) {
        // Draws rows × cols copies left to right and top to bottom, with no clipping; callers clip
        // any overhang.
        int imgW = img.getWidth();
        int imgH = img.getHeight();
        
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                g.drawImage(img, offsetX + col * imgW, offsetY + row * imgH, 0);
            }
        }
    }

    // 描画位置は引数によらず (4, 0) から
    public static int drawWrappedText(Graphics g, String text, int startX, int startY, 
                                       int width, int color, Font font, int maxWidth) {
        // The return value is the height used: the font height for one line, or lines × (font
        // height + 2) when wrapped. For example, 3 lines in a 12 px font give 42.
        g.setColor(color);
        g.setFont(font);
        
        // 小文字列判定
        int textWidth = font.stringWidth(text);
        // maxWidth alone decides whether the text wraps.
        if (textWidth <= maxWidth) {
            // 1行描画
            g.drawString(text, 4, 0, 0);
            return font.getHeight();
        }
        
        Vector lines = TextWrapper2.wrap(text, font, maxWidth, 0);
        int lineHeight = font.getHeight() + 2;
        int yOffset = 0;
        
        for (int i = 0; i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(i), 4, yOffset, 0);
            yOffset += lineHeight;
        }
        return yOffset;
    }

    public static void drawRectOutline(Graphics g, int color, int x, int y, int width, int height) {
        // The outline lies one pixel outside the rectangle: (10, 10, 20, 20) gives lines from (9,
        // 9) to (30, 30).
        int adjustedX = x - 1;
        int adjustedY = y - 1;
        int adjustedWidth = width + 1;
        int adjustedHeight = height + 1;
        
        g.setColor(color);
        g.drawLine(adjustedX, adjustedY, adjustedX + adjustedWidth, adjustedY);                    // 上
        g.drawLine(adjustedX, adjustedY, adjustedX, adjustedY + adjustedHeight);                   // 左
        g.drawLine(adjustedX + adjustedWidth, adjustedY, adjustedX + adjustedWidth, adjustedY + adjustedHeight);  // 右
        g.drawLine(adjustedX, adjustedY + adjustedHeight, adjustedX + adjustedWidth, adjustedY + adjustedHeight); // 下
    }

    public static void drawTitleBar(Graphics g, int width, int height) {
        // Needs titleBarTop loaded. The bottom strip is tiled with the top strip's width and
        // height. The tile count is a ceiling: width 100 with 30 px tiles gives 4.
        int topW = titleBarTop.getWidth();
        int topH = titleBarTop.getHeight();
        int bgColor = 0x0090FF;
        int tileCount = width / topW + (width % topW > 0 ? 1 : 0);
        // The fill covers only what lies between the two strips.
        int middleHeight = height - (titleBarTop.getHeight() * 2);
        
        for (int i = 0; i < tileCount; i++) {
            g.drawImage(titleBarTop, i * topW, 0, 0);
            g.drawImage(titleBarBottom, i * topW, height - topH, 0);
        }
        
        g.setColor(bgColor);
        g.fillRect(0, topH, width, middleHeight);
    }

    public static void fillBackground(Graphics g, int width, int height) {
        g.setColor(0x0081FF);
        g.fillRect(0, 0, width, height);
    }

    public static Image createGradientImage(int width, int height, 
                                             int startR, int endR, 
                                             int startG, int endG, 
                                             int startB, int endB, 
                                             int alpha, boolean isHorizontal) {
        // Every pixel of the array is overwritten by the loops below.
        Image img = Image.createImage(width, height);
        int[] pixels = new int[width * height];
        img.getRGB(pixels, 0, width, 0, 0, width, height);
        
        int rRange = endR - startR;
        int gRange = endG - startG;
        int bRange = endB - startB;
        
        // Alpha is reduced modulo 256 and moved to the top byte: 128 becomes 0x80000000.
        alpha %= 256;
        alpha <<= 24;
        
        if (isHorizontal) {
            for (int x = 0; x < width; x++) {
                // Each column is interpolated linearly. startR 0, endR 255 and width 4 give 127 at
                // x = 2. The last column reaches start + range·(width−1)/width, never the end
                // value itself, and % 256 wraps channels outside 0–255.
                int r = (startR + rRange * x / width) % 256;
                int g = (startG + gRange * x / width) % 256;
                int b = (startB + bRange * x / width) % 256;
                r <<= 16;
                g <<= 8;
                
                for (int y = 0; y < height; y++) {
                    pixels[x + width * y] = alpha | r | g | b;
                }
            }
        } else {
            for (int y = 0; y < height; y++) {
                // Same interpolation as the horizontal case, taken per row across height.
                int r = (startR + rRange * y / height) % 256;
                int g = (startG + gRange * y / height) % 256;
                int b = (startB + bRange * y / height) % 256;
                r <<= 16;
                g <<= 8;
                
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = alpha | r | g | b;
                }
            }
        }
        
        // processAlpha is true, so the alpha byte is used.
        return Image.createRGBImage(pixels, width, height, true);
    }

    public static void drawOutlinedString(Graphics g, int x, int y, String text, 
                                           int outlineColor, int fillColor) {
        // 縁線描画
        g.setColor(outlineColor);
        // The eight one-pixel offsets form the outline. The fill is drawn last so it lands on top.
        g.drawString(text, x - 1, y - 1, 0);
        g.drawString(text, x + 1, y - 1, 0);
        g.drawString(text, x + 1, y + 1, 0);
        g.drawString(text, x - 1, y + 1, 0);
        g.drawString(text, x - 1, y, 0);
        g.drawString(text, x + 1, y, 0);
        g.drawString(text, x, y - 1, 0);
        g.drawString(text, x, y + 1, 0);
        
        // テキスト本体描画
        g.setColor(fillColor);
        g.drawString(text, x, y, 0);
    }

    /**
     * Returns (x1 - x2)² + (y1 - y2)² with no square root, e.g. (3, 4, 0, 0) gives
     * 25. Differences above about 46340 overflow int.
     */
    public static int squaredDistance(int x1, 
                                         int y1, int x2, int y2) {
        return (x1 - x2) * (x1 - x2) 
                + (y1 - y2) * (y1 - y2);
    }

    public static boolean intersects(int x1, int y1, int width1, int height1, 
                                    int x2, int y2, int width2, int height2) {
        // Comparisons are strict, so rectangles that only touch do not intersect: (0, 0, 10, 10)
        // and (10, 0, 10, 10) give false.
        return x1 + width1 > x2 && x1 < x2 + width2
                && y1 + height1 > y2 && y1 < y2 + height2;
    }
}
