package unnamed;

/**
 * Provides kinetic scrolling for a {@link ScrollPanel}, driven by dragging either the content or an attached
 * {@link ScrollBar}.
 */
public final class KineticScroller {

    /**
     * Static, so the delay is shared by every scroller. It is the time in milliseconds before an
     * overscroll or a flick is cut short and coasting back starts.
     */
    private static long stopDelayMs = 500;
    private double velocity = 0;
    boolean active;

    private ScrollPanel slider;
    private ScrollBar track;
    private double offset;

    private long lastStepTime;
    /**
     * Only the low two bits select the drag source. Bit 4 is set once a drag has moved the
     * content.
     */
    private byte mode = 0; // 0 = idle
    // 1 = scroll bar dragging
    // 2 = content dragging
    // 4 = scrolling confirmed
    private Component anchor, lastPoint;
    private int startPos;
    private double speed;
    private boolean ended;
    private long idleSince = 0;
    private int lastPos;
    private long lastTime;
    private int lastDelta;
    private long remainingDistance;
    /**
     * The flick speed is multiplied by this on every update. A 20 px flick moves 15, then 11.25,
     * then 8.44 and so on, until it falls under minSpeed.
     */
    private double friction = 0.75;
    private double minSpeed = 0.5;

    /**
     * handleEvent and update do nothing until this has been called.
     */
    public final void attach(ScrollPanel slider, ScrollBar track) {
        this.slider = slider;
        this.track = track;
        active = true;
    }

    /**
     * Leaves mode and active unchanged.
     */
    final void reset() {
        lastStepTime = 0;
        offset = 0;
        remainingDistance = 0;
        velocity = 0;
        speed = 0;
        ended = false;
        idleSince = 0;
    }

    public final void detach() {
        active = false;
    }

    public final boolean handleEvent(PointerEvent event) {
        if (!active) {
            return false;
        }

        int lastX;
        int target;
        ScrollPanel slider = this.slider;
        lastX = event.x - slider.x;
        if (event.isPressed()) {
            anchor = event.getComponent();

            boolean inSlider = track != null && lastX >= track.x + slider.translateX
                    && lastX <= track.x + track.width + slider.translateX;
            if (inSlider) {
                mode = 1;
            } else {
                mode = 2;
            }

            // Drags are applied relative to the offset at press time.
            startPos = slider.vOffset;
            offset = 0;

            lastPos = event.y;

            remainingDistance = 0;
            speed = 0;
            velocity = 0;
            ended = false;

            this.slider.handleReleased(event);

            return true;
        } else if (event.isDragged()) {
            // After an overshoot ends the drag, further moves and the release are consumed until
            // the next press.
            if (ended) {
                return true;
            }
            // While a snap-back still has distance left, drags do not move the content.
            if (remainingDistance <= 0) {
                if (this.anchor != null) {
                    int offsetY = event.y - this.anchor.y;
                    if (this.slider.getScrollRange() > 0) {
                        target = this.slider.vOffset;
                        switch (mode & 0x3) {
                            case 1: {
                                double percent = track.positionToValue(event.y - this.slider.y);
                                // vOffset runs from 0 down to minus the scroll range. With percent
                                // 0.25 and range 400 the target is -100.
                                target = (int)-(percent * this.slider.getScrollRange());
                                break;
                            }

                            case 2: {
                                target = (int) (startPos + offsetY);
                                break;
                            }
                        }

                        // Dragging more than half the content size past either end stops the drag.
                        // With content size 600 and range 400 that means below -700 or above 300.
                        if (target < -this.slider.getScrollRange() - this.slider.content.getSize() / 2) {
                            startCoasting();
                            handleMove(event);
                            ended = true;
                            return true;
                        } else if (target > this.slider.content.getSize() / 2) {
                            startCoasting();
                            handleMove(event);
                            ended = true;
                            return true;
                        }

                        int currentY = event.y;

                        // The last step and its time feed the flick speed on release.
                        lastDelta = currentY - lastPos;
                        lastTime = System.currentTimeMillis();
                        lastPos = currentY;

                        // Past either end, the idle timer starts so that update snaps back after
                        // stopDelayMs.
                        if (target < -this.slider.maxOffset || target > 0) {
                            idleSince = System.currentTimeMillis();
                        }

                        offset = offsetY;
                        this.slider.vOffset = target;
                        this.slider.updateScrollbar();

                        // Set the confirmed flag
                        mode |= 4;

                        lastPoint = event.getComponent();
                    }
                }
                speed = 0;
                velocity = 0;
            }

            return true;
        } else if (event.isReleased()) {
            if (ended) {
                return true;
            }

            return handleMove(event);
        }

        return false;
    }

    /**
     * Called on release. A confirmed drag sets its final position and may flick. Anything else is
     * handled as a click.
     */
    private boolean handleMove(PointerEvent event) {
        boolean inSlider;
        int target;
        double percent;
        ScrollPanel slider;
        idleSince = 0;

        if (remainingDistance <= 0) {
            if (this.anchor != null) {
                offset = event.y - this.anchor.y;
            }

            if (startPos + offset < -this.slider.maxOffset - this.slider.content.getSize() / 2) {
                offset = -this.slider.maxOffset - this.slider.content.getSize() / 2 - startPos;
            } else if (startPos + offset > this.slider.content.getSize() / 2) {
                offset = this.slider.content.getSize() / 2 - startPos;
            }

            if ((mode & 4) == 4) {
                if (this.slider.getScrollRange() > 0) {
                    switch (mode & 0x3) {
                        case 1: {
                            percent = track.positionToValue(event.y - this.slider.y);
                            this.slider.vOffset = (int)-(percent * this.slider.getScrollRange());
                        }
                        break;

                        case 2:
                            this.slider.vOffset = (int) (startPos + offset);
                            break;
                    }
                    this.slider.updateScrollbar();
                }

                if (lastPoint != null) {
                    long deltaTime;
                    int deltaX;
                    deltaTime = System.currentTimeMillis() - lastTime;
                    // If the last move is more than 300 ms old, there is no flick.
                    deltaX = deltaTime > 300 ? 0 : lastDelta;
                    if (deltaX != 0) {
                        if ((mode & 0x3) == 1) {
                            // For the scroll bar the direction is reversed, since moving the thumb
                            // down lowers vOffset.
                            deltaX = -deltaX;
                        }
                        // velocity keeps only the sign, ±1. speed keeps the signed size.
                        velocity = deltaX / Math.abs(deltaX);
                    }

                    lastStepTime = System.currentTimeMillis();

                    speed = deltaX;
                    friction = 0.75;
                    remainingDistance = 0;
                }

                startCoasting();
            } else {
                slider = this.slider;
                int pointX = event.x - slider.x;
                int pointY = event.y - slider.y;

                if (track != null) {
                    // A click on the track above or below the thumb's center moves by one scroll step
                    target = slider.vOffset;
                    boolean down = false;
                    // Compared against the thumb's center. A click exactly on the center counts in
                    // the first branch.
                    double topQuarter = track.y + track.getTopHeight() + track.thumbOffset + track.thumbSize / 2;
                    inSlider = pointX >= track.x && pointY >= track.y && pointX <= track.x + track.width
                            && pointY <= track.y + track.height;
                    down = inSlider && pointY <= topQuarter;

                    if (down) {
                        target += slider.getScrollStep();
                    } else {
                        double startQuarter = track.y + track.getTopHeight() + track.thumbOffset + track.thumbSize / 2;
                        inSlider = pointX >= track.x && pointY >= track.y && pointX <= track.x + track.width
                                && pointY <= track.y + track.height;
                        down = inSlider && pointY >= startQuarter;
                        if (down) {
                            target -= slider.getScrollStep();
                        }
                    }

                    // Past the lower limit the step coasts back at once. Past the upper limit it
                    // only starts the idle timer.
                    if (target < -slider.maxOffset - slider.content.getSize() / 2) {
                        startCoasting();
                        return true;
                    } else if (target > slider.content.getSize() / 2) {
                        idleSince = System.currentTimeMillis();
                        return true;
                    }

                    if (down) {
                        slider.vOffset = target;
                        slider.updateScrollbar();
                    } else {
                        mode = 0;
                        slider.handlePressed(event);
                    }

                    idleSince = System.currentTimeMillis();
                    return true;
                }
                // With no track, every unconfirmed release is passed on as a press.
                mode = 0;
                this.slider.handlePressed(event);
            }

        }

        return true;
    }

    /**
     * Runs once per tick. It handles, in this order, a snap-back with distance left, a free flick,
     * and the idle timeout.
     */
    public final void update() {
        if (!active) {
            return;
        }
        boolean stop = false;
        if (velocity != 0) {
            if (remainingDistance > 0) {
                // Speed grows by half the friction each tick, so 1 becomes 1.375 and then 1.89. It
                // is cut to the distance left, so the last tick lands exactly.
                speed += speed * friction / 2;
                if (speed > 0) {
                    if (remainingDistance - speed > 0) {
                        remainingDistance -= speed;
                    } else {
                        speed = remainingDistance;
                        remainingDistance = 0;
                    }
                } else if (remainingDistance + speed > 0) {
                    remainingDistance += speed;
                } else {
                    speed = -remainingDistance;
                    remainingDistance = 0;
                }

                // Compound assignment casts back to int, dropping the fraction of speed.
                slider.vOffset += speed;
                if (remainingDistance == 0) {
                    velocity = 0;
                }

                slider.updateScrollbar();

                return;
            }

            speed = speed * friction;

            // Under 1 px the content still moves 1 px in the flick direction, until the speed
            // falls under minSpeed.
            slider.vOffset += Math.abs(speed) < 1 ? 1 * velocity : speed;

            if (slider.vOffset < -slider.maxOffset - slider.content.getSize() / 2) {
                slider.vOffset = -slider.maxOffset - slider.content.getSize() / 2;
                startCoasting();
            } else if (slider.vOffset > slider.content.getSize() / 2) {
                slider.vOffset = slider.content.getSize() / 2;
                startCoasting();
            }

            slider.updateScrollbar();

            if (Math.abs(speed) < minSpeed) {
                stop = true;
                velocity = 0;
            } else if (System.currentTimeMillis() - lastStepTime > stopDelayMs) {
                lastStepTime = System.currentTimeMillis();
                stop = true;
            }

            if (stop) {
                startCoasting();
            }
        } else if (idleSince > 0 && System.currentTimeMillis() - idleSince > stopDelayMs) {
            stop = true;
            idleSince = 0;

            if (stop) {
                startCoasting();
            }
        }
    }

    /**
     * Acts only when out of range, setting remainingDistance to the overshoot. At vOffset -450
     * with range 400 it sets 50 with velocity 1. In range it changes nothing.
     */
    private void startCoasting() {
        if (slider.vOffset < -slider.getScrollRange()) {
            velocity = 1;
            speed = velocity;
            remainingDistance = -slider.getScrollRange() - slider.vOffset;
        } else if (slider.vOffset > 0) {
            velocity = -1;
            speed = velocity;
            remainingDistance = slider.vOffset;
        }
    }
}
