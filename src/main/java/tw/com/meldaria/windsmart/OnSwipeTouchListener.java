/*
 * Feeds every touch event to a GestureDetector whose inner listener works out the gesture and
 * calls one of three empty hooks, so a subclass overrides only onSwipeLeft, onSwipeRight or
 * onClick. A fling counts as a swipe only when it moves further across than up or down, covers
 * over 100 pixels and is faster than 100 pixels per second. Any other fling is left unconsumed.
 */
package tw.com.meldaria.windsmart;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that turns a horizontal fling into onSwipeLeft or onSwipeRight and a single tap
 * into onClick. Callers override the hooks they need.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The view claims the event only when the detector does, and onDown below makes it claim
        // each gesture from its start.
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onClick() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Without consuming the down event no fling or tap follows.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            onClick();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The detector can report a fling without its starting event, and with no start point
            // the distance can't be measured.
            if (e1 == null) {
                return false;
            }
            float dX = e2.getX() - e1.getX();
            float dY = e2.getY() - e1.getY();
            // Example: a move of 150 px right and 40 px down at 300 px/s passes all three tests
            // and calls onSwipeRight, while a move of 80 px right fails the distance test.
            if (Math.abs(dX) > Math.abs(dY) && Math.abs(dX) > SWIPE_THRESHOLD
                    && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                if (dX > 0) {
                    onSwipeRight();
                } else {
                    onSwipeLeft();
                }
                return true;
            }
            return false;
        }
    }
}
