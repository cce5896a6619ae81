/*
 * Each touch event goes through the GestureDetector first, and its fling callback classifies the
 * gesture. The listener then returns false, so the view receives the same event object. The four
 * swipe callbacks do nothing here; a subclass overrides the ones it needs.
 */
package app.data;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns flings over a view into swipes: a horizontal one calls onSwipeNext (to the left) or
 * onSwipePrevious (to the right), a vertical one onHideBar (up) or onShowBar (down). The touches
 * still reach the view, so it keeps scrolling and taking clicks; a sideways swipe reaches it as
 * cancelled, so it is not taken as a click.
 */
public class SwipeListener implements View.OnTouchListener {
    /**
     * Minimum distance along the dominant axis, in pixels, between the fling's first and last
     * events.
     */
    private static final int SWIPE_DISTANCE = 120;
    /**
     * Minimum fling speed along the same axis, in pixels per second as GestureDetector reports it.
     */
    private static final int SWIPE_VELOCITY = 200;
    private final GestureDetector detector;
    /**
     * Set by onFling while the current event is being fed to the detector, and read right after it
     * in onTouch.
     */
    private boolean swiped;

    public SwipeListener(Context context) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
                // The starting event can be null when the detector never saw the down event; with
                // no start point, no distance can be measured.
                if (start == null) {
                    return false;
                }
                float dx = end.getX() - start.getX();
                float dy = end.getY() - start.getY();
                // The longer axis decides the direction. Example: dx = -150, dy = 40 is horizontal
                // and leftward, so onSwipeNext runs if |velocityX| is at least 200.
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (Math.abs(dx) < SWIPE_DISTANCE || Math.abs(velocityX) < SWIPE_VELOCITY) {
                        return false;
                    }
                    // Only horizontal swipes set this, so a vertical swipe still reaches the view
                    // as an ordinary touch and can scroll it.
                    swiped = true;
                    if (dx < 0) {
                        onSwipeNext();
                    } else {
                        onSwipePrevious();
                    }
                } else {
                    if (Math.abs(dy) < SWIPE_DISTANCE || Math.abs(velocityY) < SWIPE_VELOCITY) {
                        return false;
                    }
                    if (dy < 0) {
                        onHideBar();
                    } else {
                        onShowBar();
                    }
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Cleared on every event, so a cancel only ever applies to the event that completed the
        // fling.
        swiped = false;
        detector.onTouchEvent(event);
        if (swiped) {
            // The event is rewritten in place; returning false then hands the cancelled event to
            // the view instead of the lift that would have clicked.
            event.setAction(MotionEvent.ACTION_CANCEL);
        }
        return false;
    }

    public void onSwipeNext() {
    }

    public void onSwipePrevious() {
    }

    public void onHideBar() {
    }

    public void onShowBar() {
    }
}
