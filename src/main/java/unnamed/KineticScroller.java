/*
 * Turns pointer press, drag and release events into vertical scrolling of a panel's vOffset, then
 * animates the remaining motion through repeated update calls. A press records the start offset
 * and picks scroll-bar or content dragging from the pointer's x. Drags set vOffset directly and
 * record the last delta and time. A release either starts a fling or, if no drag was confirmed, is
 * treated as a click on the scroll bar track or an item. update slows a fling by friction and,
 * through startCoasting, pulls any overshoot back into range; nothing happens until attach sets
 * active.
 */
package unnamed;

/**
 * Provides kinetic scrolling for a {@link ScrollPanel}, driven by dragging either the content or an attached
 * {@link ScrollBar}.
 */
public final class KineticScroller {

    /**
     * Static, so shared by every instance: the idle time before a pull-back, and the interval
     * between range checks during a fling.
     */
    private static long stopDelayMs = 500;
    /**
     * Sign of the running animation, -1, 0 or 1; 0 means update has no fling or pull-back to run.
     */
    private double direction = 0;
    boolean active;

    private ScrollPanel panel;
    private ScrollBar scrollbar;
    /**
     * Pointer y measured against the pressed component's y, set by drags and clamped on release.
     */
    private double offset;

    private long lastStepTime;
    /**
     * The low two bits hold the drag kind; bit 4 records that a drag actually moved vOffset.
     */
    private byte mode = 0; // 0 = idle
    // 1 = scroll bar dragging
    // 2 = content dragging
    // 4 = scrolling confirmed
    private Component anchor, lastPoint;
    private int startPos;
    private double speed;
    /**
     * Set when a drag goes too far past either end; later drags and the release are swallowed
     * until the next press.
     */
    private boolean ended;
    /**
     * Time in ms from which update waits stopDelayMs before pulling back; 0 means none is pending.
     */
    private long idleSince = 0;
    private int lastPos;
    private long lastTime;
    private int lastDelta;
    /**
     * Overshoot still to pull back; while above 0, drags are ignored and update runs the pull-back
     * phase.
     */
    private long remainingDistance;
    private double friction = 0.75;
    private double minSpeed = 0.5;

    /**
     * scrollbar may be null, in which case every press becomes a content drag and releases skip
     * the track-click handling.
     */
    public final void attach(ScrollPanel panel, ScrollBar scrollbar) {
        this.panel = panel;
        this.scrollbar = scrollbar;
        active = true;
    }

    /**
     * Clears motion state only; mode, anchor and active keep their values.
     */
    final void reset() {
        lastStepTime = 0;
        offset = 0;
        remainingDistance = 0;
        direction = 0;
        speed = 0;
        ended = false;
        idleSince = 0;
    }

    public final void detach() {
        active = false;
    }

    /**
     * Returns true for presses, drags and releases it handles, and false when inactive or for any
     * other event kind.
     */
    public final boolean handleEvent(PointerEvent event) {
        if (!active) {
            return false;
        }

        int pointX;
        int target;
        pointX = event.x - panel.x;
        if (event.isPressed()) {
            anchor = event.getComponent();

            // Only x is tested, shifted by the panel's translateX, so a press anywhere in the
            // bar's column starts a scroll bar drag.
            boolean onScrollbar = scrollbar != null && pointX >= scrollbar.x + panel.translateX
                    && pointX <= scrollbar.x + scrollbar.width + panel.translateX;
            if (onScrollbar) {
                mode = 1;
            } else {
                mode = 2;
            }

            startPos = panel.vOffset;
            offset = 0;

            lastPos = event.y;

            remainingDistance = 0;
            speed = 0;
            direction = 0;
            ended = false;

            this.panel.focusItemAt(event);

            return true;
        } else if (event.isDragged()) {
            if (ended) {
                return true;
            }
            // During a pull-back the drag is ignored entirely, including the speed and direction
            // reset.
            if (remainingDistance <= 0) {
                if (this.anchor != null) {
                    int offsetY = event.y - this.anchor.y;
                    // With nothing to scroll, the confirmed bit stays clear, so the release counts
                    // as a click.
                    if (this.panel.getScrollRange() > 0) {
                        target = this.panel.vOffset;
                        switch (mode & 0x3) {
                            case 1: {
                                double fraction = scrollbar.positionToValue(event.y - this.panel.y);
                                // vOffset runs from 0 down to minus the scroll range. With fraction
                                // 0.25 and range 400 the target is -100.
                                target = (int)-(fraction * this.panel.getScrollRange());
                                break;
                            }

                            case 2: {
                                // Content drags follow the pointer one to one from the offset at
                                // press.
                                target = startPos + offsetY;
                                break;
                            }
                        }

                        // A drag past either end by more than half the content size ends the
                        // gesture; with range 400 and size 600 that is below -700 or above 300.
                        if (target < -this.panel.getScrollRange() - this.panel.content.getSize() / 2) {
                            startCoasting();
                            handleRelease(event);
                            ended = true;
                            return true;
                        } else if (target > this.panel.content.getSize() / 2) {
                            startCoasting();
                            handleRelease(event);
                            ended = true;
                            return true;
                        }

                        int currentY = event.y;

                        // The last delta and its time are what a release turns into fling speed.
                        lastDelta = currentY - lastPos;
                        lastTime = System.currentTimeMillis();
                        lastPos = currentY;

                        // Outside the range an idle time is marked, so update pulls back if the
                        // pointer then stops for stopDelayMs.
                        if (target < -this.panel.maxOffset || target > 0) {
                            idleSince = System.currentTimeMillis();
                        }

                        offset = offsetY;
                        this.panel.vOffset = target;
                        this.panel.updateScrollbar();

                        // Set the confirmed flag
                        mode |= 4;

                        lastPoint = event.getComponent();
                    }
                }
                // Any applied drag cancels a running fling.
                speed = 0;
                direction = 0;
            }

            return true;
        } else if (event.isReleased()) {
            if (ended) {
                return true;
            }

            return handleRelease(event);
        }

        return false;
    }

    /**
     * Also called from handleEvent to end a drag that went too far, after which ended blocks the
     * real release.
     */
    private boolean handleRelease(PointerEvent event) {
        boolean onScrollbar;
        int target;
        double fraction;
        idleSince = 0;

        if (remainingDistance <= 0) {
            if (this.anchor != null) {
                offset = event.y - this.anchor.y;
            }

            // Keeps startPos plus offset within half the content size past either end.
            if (startPos + offset < -this.panel.maxOffset - this.panel.content.getSize() / 2) {
                offset = -this.panel.maxOffset - this.panel.content.getSize() / 2 - startPos;
            } else if (startPos + offset > this.panel.content.getSize() / 2) {
                offset = this.panel.content.getSize() / 2 - startPos;
            }

            if ((mode & 4) == 4) {
                if (this.panel.getScrollRange() > 0) {
                    switch (mode & 0x3) {
                        case 1: {
                            fraction = scrollbar.positionToValue(event.y - this.panel.y);
                            this.panel.vOffset = (int)-(fraction * this.panel.getScrollRange());
                        }
                        break;

                        case 2:
                            this.panel.vOffset = (int) (startPos + offset);
                            break;
                    }
                    this.panel.updateScrollbar();
                }

                if (lastPoint != null) {
                    long deltaTime;
                    int deltaY;
                    deltaTime = System.currentTimeMillis() - lastTime;
                    // A release more than 300 ms after the last drag movement gives no fling; a
                    // last delta of 12 within that time gives speed 12 and direction 1.
                    deltaY = deltaTime > 300 ? 0 : lastDelta;
                    if (deltaY != 0) {
                        // Scroll bar drags move content against the pointer, so the sign flips.
                        if ((mode & 0x3) == 1) {
                            deltaY = -deltaY;
                        }
                        // direction keeps only the sign, ±1. speed keeps the signed size.
                        direction = deltaY / Math.abs(deltaY);
                    }

                    // Starts the stopDelayMs interval that update uses for range checks.
                    lastStepTime = System.currentTimeMillis();

                    speed = deltaY;
                    friction = 0.75;
                    remainingDistance = 0;
                }

                // Acts only if vOffset is already out of range, replacing the fling with a
                // pull-back.
                startCoasting();
            } else {
                int pointX = event.x - panel.x;
                int pointY = event.y - panel.y;

                if (scrollbar != null) {
                    // A click on the track above or below the thumb's center moves by one scroll step
                    target = panel.vOffset;
                    boolean down = false;
                    // Track clicks compare against the thumb's center: its top is the bar's y plus
                    // the top height and thumb offset.
                    double thumbCenterY = scrollbar.y + scrollbar.getTopHeight() + scrollbar.thumbOffset + scrollbar.thumbSize / 2;
                    onScrollbar = pointX >= scrollbar.x && pointY >= scrollbar.y && pointX <= scrollbar.x + scrollbar.width
                            && pointY <= scrollbar.y + scrollbar.height;
                    // A click exactly at the center counts as above it and adds one step.
                    down = onScrollbar && pointY <= thumbCenterY;

                    if (down) {
                        target += panel.getScrollStep();
                    } else {
                        onScrollbar = pointX >= scrollbar.x && pointY >= scrollbar.y && pointX <= scrollbar.x + scrollbar.width
                                && pointY <= scrollbar.y + scrollbar.height;
                        down = onScrollbar && pointY >= thumbCenterY;
                        if (down) {
                            target -= panel.getScrollStep();
                        }
                    }

                    // Neither case applies target: past the lower limit a pull-back of the current
                    // offset starts; past the upper limit only an idle time is marked.
                    if (target < -panel.maxOffset - panel.content.getSize() / 2) {
                        startCoasting();
                        return true;
                    } else if (target > panel.content.getSize() / 2) {
                        idleSince = System.currentTimeMillis();
                        return true;
                    }

                    if (down) {
                        panel.vOffset = target;
                        panel.updateScrollbar();
                    } else {
                        // A release off the bar clears mode and goes to the panel's item handling.
                        mode = 0;
                        panel.handleItemPointer(event);
                    }

                    // Marks an idle time so update pulls back if the step left vOffset out of
                    // range.
                    idleSince = System.currentTimeMillis();
                    return true;
                }
                // With no scroll bar, every unconfirmed release is passed on as a press.
                mode = 0;
                this.panel.handleItemPointer(event);
            }

        }

        return true;
    }

    /**
     * Meant to be called once per frame; each call moves vOffset by one step of the fling or
     * pull-back.
     */
    public final void update() {
        if (!active) {
            return;
        }
        boolean stop = false;
        if (direction != 0) {
            if (remainingDistance > 0) {
                // Pull-back speed grows by half the friction each call, times 1.375 at 0.75, and
                // the last step is cut to what remains.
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

                // The compound assignment truncates: -450 plus 1.375 gives -448.
                panel.vOffset += speed;
                if (remainingDistance == 0) {
                    direction = 0;
                }

                panel.updateScrollbar();

                return;
            }

            // Fling speed shrinks by friction each call; below 1 pixel it still moves one pixel in
            // direction.
            speed = speed * friction;

            panel.vOffset += Math.abs(speed) < 1 ? 1 * direction : speed;

            // The fling is clamped to half the content size past either end, then pulled back.
            if (panel.vOffset < -panel.maxOffset - panel.content.getSize() / 2) {
                panel.vOffset = -panel.maxOffset - panel.content.getSize() / 2;
                startCoasting();
            } else if (panel.vOffset > panel.content.getSize() / 2) {
                panel.vOffset = panel.content.getSize() / 2;
                startCoasting();
            }

            panel.updateScrollbar();

            // From speed 12 at friction 0.75 the speed falls under 0.5 on the twelfth call.
            if (Math.abs(speed) < minSpeed) {
                stop = true;
                direction = 0;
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
     * with range 400 it sets 50 with direction 1. In range it changes nothing.
     */
    private void startCoasting() {
        if (panel.vOffset < -panel.getScrollRange()) {
            direction = 1;
            speed = direction;
            remainingDistance = -panel.getScrollRange() - panel.vOffset;
        } else if (panel.vOffset > 0) {
            direction = -1;
            speed = direction;
            remainingDistance = panel.vOffset;
        }
    }
}
