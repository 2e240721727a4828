/*
 * Shows one of three screens, picked by an integer state. In 10001 it shows a logo and a tiled
 * progress bar, in 10002 an optional black fill, and in 10004 a scrollable error text with a back
 * command. setState loads the images and computes the logo and bar positions once per state
 * change. setData then feeds the percentage in 10001 or drops the images in 10002, and
 * paintContent draws what the current state needs. initContent unregisters the widget, releases
 * its resources and, when it ends in 10004, sends the stored task back.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen extends Widget implements Listener, RecordMatcher {

    /**
     * Current screen value; only 10001, 10002 and 10004 get behaviour in setState, setData and
     * paintContent.
     */
    private int state;
    /**
     * Pixel height of the wrapped error text, written by each 10004 paint and read by matches to
     * limit downward scrolling.
     */
    private int contentHeight;
    /**
     * Percentage kept between 0 and 100 by setData; sets the fill width.
     */
    private int progress;
    private Image progressFrame;
    private Image progressFill;
    private Image progressBg;
    private Font font;
    private int errorColor;
    private int backgroundColor;
    private String errorMessage;
    private Command backCommand;
    /**
     * Vertical offset of the error text in pixels, starting at 0 and moved in steps of the font
     * height.
     */
    private int scrollOffset;
    private int logoX;
    private int logoY;
    private int barX;
    private int barY;
    private Image logo;
    private AnimatedSprite logoSprite;
    /**
     * Task sent back by initContent when the widget ends in 10004; it is cleared there, so goBack
     * runs at most once.
     */
    private Task returnTarget;
    private ResourceLoader loader;
    private AlertManager alertManager;

    static {
        Logger.log("GameViewer");
    }

    /**
     * The state field starts at 0, so setState(10001) passes its equality check and loads the
     * images and layout at once.
     */
    public LoadingScreen(Task target, ResourceLoader loader) {
        this.progress = 0;
        this.font = FontHolder.textFont;
        this.errorColor = 16711680;
        this.backgroundColor = 16777215;
        this.errorMessage = "程序错误，请与客服联系!";
        this.alertManager = new AlertManager(getContainer());
        this.returnTarget = target;
        this.loader = loader;
        setState(10001);
    }

    public final AlertManager getAlertManager() {
        return this.alertManager;
    }

    protected final void initContent() {
        AppBase.manager.unregister(this);
        if (this.alertManager != null) {
            this.alertManager.release();
            this.alertManager = null;
        }

        this.progressFrame = null;
        this.progressFill = null;
        this.progressBg = null;
        this.backCommand = null;
        this.font = null;
        this.errorMessage = null;
        System.gc();

        // Only 10004 returns to the task; the field is nulled before goBack so the task is not
        // kept.
        if (state == 10004 && this.returnTarget != null) {
            Task task = this.returnTarget;
            this.returnTarget = null;
            task.goBack();
        }
        this.returnTarget = null;
    }

    @Override
    public final void setState(int state) {
        // Repeating the current state does nothing, so images are not reloaded and nothing is
        // repainted.
        if (this.state == state) {
            return;
        }

        this.state = state;
        switch (state) {
            case 10001: {
                // The cached sprite is used only when both cache entries exist and the png
                // record's version is not "0"; otherwise the bundled static logo is loaded.
                boolean loadLogo;
                try {
                    this.progressFrame = UIUtil.loadImage("/res/ui/gameloading/progressFrame.png");
                    this.progressFill = UIUtil.loadImage("/res/ui/gameloading/progressFill.png");
                    this.progressBg = UIUtil.loadImage("/res/ui/gameloading/progressBg.png");
                    //load logo image
                    if (!CacheManager.getInstance().hasCache("ksp/logo.png") || !CacheManager.getInstance().hasCache("ksp/logo.sprite")) {
                        loadLogo = true;
                    } else {
                        SaveRecord logoRecord = CacheManager.getInstance().getRecord("ksp/logo.png");
                        if (!"0".equals(logoRecord.version)) {
                            loadLogo = false;
                        } else {
                            loadLogo = true;
                        }
                    }
                    if (!loadLogo) {
                        this.logoSprite = new AnimatedSprite(loader, "ksp/logo.sprite", "ksp/logo.png");
                        // The subtraction binds before >> 1, so this centres the logo: a 240-pixel
                        // bounds width and a 100-pixel sprite give x 70.
                        this.logoX = this.getBoundsWidth() - this.logoSprite.getWidth() >> 1;
                        this.logoY = 0;
                        this.logoSprite.setPosition(this.logoX, this.logoY);
                        // Puts the bar three quarters of the way down the space below the sprite:
                        // height 320, sprite 80 and frame 20 give 80 + 220 * 6 / 8 = 245.
                        barY = this.logoSprite.getHeight() + ((this.getBoundsHeight() - this.logoSprite.getHeight() - this.progressFrame.getHeight()) * 6 / 8);
                    } else {
                        this.logo = Image.createImage("/res/ui/gameloading/logo.png");
                        this.logoX = this.getBoundsWidth() - this.logo.getWidth() >> 1;
                        // The static logo sits one sixth of the way down, and the bar is centred
                        // in the space left below it.
                        this.logoY = this.getBoundsHeight() / 6;
                        this.barY = this.logoY + this.logo.getHeight() + ((this.getBoundsHeight() - this.logoY - this.logo.getHeight() - this.progressFrame.getHeight()) >> 1);
                    }
                    barX = this.getBoundsWidth() - this.progressFrame.getWidth() >> 1;
                } catch (Exception e) {
                    // images that failed to load stay unset
                }
            } break;
            case 10004: {
                this.setHandler(this);
            } break;
        }
        // Repaints the whole widget after every state change, including states with no case above.
        this.updateRegion(0, 0, this.bounds.width, this.bounds.height);
    }

    @Override
    public final void setData(Object data) {
        switch (this.state) {
            case 10001: {
                // Clamps to 0..100, so 150 becomes 100 and -5 becomes 0; in this state the data
                // must be an Integer or the cast throws.
                progress = Math.min(100, Math.max(0, ((Integer) data).intValue()));
            } break;
            case 10002: {
                // In 10002 any data, even null, releases the loading images.
                loadEnd();
                break;
            }
        }
    }

    private void loadEnd() {
        this.logoSprite = null;
        this.logo = null;
        this.progressFrame = null;
        this.progressFill = null;
        this.progressBg = null;
    }

    protected final void paintContent(Graphics graphics) {
        switch (this.state) {
            case 10001: {
                UIUtil.drawTitleBar(graphics, getBoundsWidth(), getBoundsHeight());
                if (logo != null) {
                    graphics.drawImage(logo, logoX, logoY, 0);
                } else if (logoSprite != null) {
                    logoSprite.paint(graphics);
                    logoSprite.nextFrame();
                }

                int oldClipX = graphics.getClipX();
                int oldClipY = graphics.getClipY();
                int oldClipW = graphics.getClipWidth();
                int oldClipH = graphics.getClipHeight();

                // Drawing stays inside the frame rectangle; the clip saved above is restored at
                // the end.
                graphics.setClip(barX, barY, progressFrame.getWidth(), progressFrame.getHeight());

                int bgTileW = progressBg.getWidth();
                // Background tiles cover the frame minus a 4-pixel inset on each side, in whole
                // tiles only: a 200-pixel frame and a 16-pixel tile give 192 / 16 = 12 tiles.
                int bgTileCount = (progressFrame.getWidth() - 8) / bgTileW;
                int bgY = barY + (progressFrame.getHeight() - progressBg.getHeight()) / 2;
                for (int i = 0; i < bgTileCount; i++) {
                    graphics.drawImage(progressBg, barX + 4 + i * bgTileW, bgY, 0);
                }
                // The fill width scales with progress, so 50 percent of a 200-pixel frame is 100;
                // the clip then trims 4 pixels on each side, leaving 92.
                int fillW = progress * progressFrame.getWidth() / 100;
                graphics.setClip(barX + 4, barY + 4, fillW - 8, progressFrame.getHeight() - 8);
                int fillTileW = progressFill.getWidth();
                // The count is rounded up so the clip, not a missing tile, ends the fill: 100 / 16
                // is 6 remainder 4, giving 7 tiles.
                int fillTileCount = fillW / fillTileW + (fillW % fillTileW == 0 ? 0 : 1);
                for (int i = 0; i < fillTileCount; i++) {
                    graphics.drawImage(progressFill, barX + 4 + i * fillTileW, barY + 4, 0);
                }

                graphics.setClip(barX, barY, progressFrame.getWidth(), progressFrame.getHeight());
                // The frame is drawn last so it covers the edges of the background and the fill.
                graphics.drawImage(progressFrame, barX, barY, 0);

                graphics.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
            } break;
            case 10002: {
                if (backCommand != null) {
                    removeCommand(backCommand);
                    backCommand = null;
                }

                if (getContainer().clearBackground) {
                    graphics.setColor(0xff000000);
                    graphics.fillRect(0, 0, bounds.width, bounds.height);
                }
            } break;
            case 10004: {
                // The back command is created on the first paint in 10004 and reused after that;
                // the widget listens to itself so onEvent receives it.
                if (backCommand == null) {
                    this.backCommand = new Command("返回", (byte) 1);
                    this.addCommand(this.backCommand);
                    this.setListener(this);
                }
                graphics.setColor(this.backgroundColor);
                graphics.fillRect(0, 0, this.bounds.width, this.bounds.height);
                // Shifts drawing up by the scroll offset, draws the text 4 pixels in from each
                // side, then shifts back so later drawing is unaffected.
                graphics.translate(0, -this.scrollOffset);
                this.contentHeight = UIUtil.drawWrappedText(graphics, this.errorMessage, 4, 0, 0, this.errorColor, this.font, this.bounds.width - 8);
                graphics.translate(0, this.scrollOffset);
            } break;
        }
    }

    public final void setErrorMessage(String message) {
        this.errorMessage = message;
    }

    @Override
    public final void onEvent(Event event) {
        // Only the back command reacts; any other command is ignored.
        if (event.command == this.backCommand) {
            initialize();
        }
    }

    @Override
    public final boolean matches(Cell cell) {
        // Up scrolls back one font line, never below 0. Down scrolls forward while text still lies
        // below the screen. All cells are consumed.
        if (cell.isPressed()) {
            switch (cell.gameAction) {
                case Canvas.UP: {
                    if (this.scrollOffset > 0) {
                        this.scrollOffset = Math.max(0, this.scrollOffset - this.font.getHeight());
                    }
                } break;
                case Canvas.DOWN: {
                    // Example: text 500 pixels high on a 320-pixel screen with a 16-pixel font
                    // steps the offset 0, 16, …, 176, 192, then stops because 192 is past 180.
                    if (this.contentHeight > this.getBoundsHeight() && this.scrollOffset < this.contentHeight - this.getBoundsHeight()) {
                        this.scrollOffset += this.font.getHeight();
                    }
                } break;
            }
        }
        return true;
    }
}
