package custom_class;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * A panel that slides in from its start edge and out again, by show()/hide() or by dragging it
 * (or the other view given to the builder). Listeners hear the hidden share as a percent (100 =
 * hidden, 0 = fully shown) on every step, and the visibility whenever it changes: VISIBLE as the
 * panel starts to show, GONE once it is fully hidden.
 */
public class SlideUp implements View.OnTouchListener {

    private static final String TAG = "SlideUp";
    private static final long DURATION = 300;

    public enum State {HIDDEN, SHOWED}

    public interface Listener {
        interface Events extends Listener {
            void onSlide(float percent);

            void onVisibilityChanged(int visibility);
        }
    }

    private final View sliderView;
    private final List<Listener.Events> listeners;
    private final int direction;
    private final boolean loggingEnabled;

    /**
     * 1 = hidden, 0 = shown.
     */
    private float hiddenFraction;
    private ValueAnimator animator;
    private float touchStartY, touchStartFraction;

    SlideUp(SlideUpBuilder builder) {
        sliderView = builder.sliderView;
        listeners = builder.listeners;
        direction = builder.startGravity == Gravity.TOP ? -1 : 1;
        loggingEnabled = builder.loggingEnabled;

        if (builder.gesturesEnabled) {
            sliderView.setOnTouchListener(this);
            if (builder.slideFromOtherView != null)
                builder.slideFromOtherView.setOnTouchListener(this);
        }

        if (builder.startState == State.HIDDEN) {
            hiddenFraction = 1;
            sliderView.setVisibility(View.GONE);
        } else {
            hiddenFraction = 0;
            sliderView.setVisibility(View.VISIBLE);
        }
        sliderView.setTranslationY(direction * hiddenFraction * distance());
    }

    public void show() {
        animateTo(0);
    }

    public void hide() {
        animateTo(1);
    }

    /**
     * The distance the panel travels: its height, or its parent's while it has never been laid
     * out (a panel that starts GONE).
     */
    private float distance() {
        if (sliderView.getHeight() > 0 || !(sliderView.getParent() instanceof View))
            return sliderView.getHeight();
        return ((View) sliderView.getParent()).getHeight();
    }

    private void animateTo(final float target) {
        if (animator != null)
            animator.cancel();
        animator = ValueAnimator.ofFloat(hiddenFraction, target);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (hiddenFraction == 1)
                    setVisibility(View.GONE);
            }
        });
        if (target < 1)
            setVisibility(View.VISIBLE);
        animator.start();
    }

    private void moveTo(float fraction) {
        hiddenFraction = Math.max(0, Math.min(1, fraction));
        sliderView.setTranslationY(direction * hiddenFraction * distance());
        float percent = hiddenFraction * 100;
        if (loggingEnabled)
            Log.d(TAG, "onSlide " + percent);
        for (Listener.Events listener : listeners)
            listener.onSlide(percent);
    }

    private void setVisibility(int visibility) {
        if (sliderView.getVisibility() == visibility)
            return;
        sliderView.setVisibility(visibility);
        if (loggingEnabled)
            Log.d(TAG, "onVisibilityChanged " + (visibility == View.VISIBLE ? "VISIBLE" : "GONE"));
        for (Listener.Events listener : listeners)
            listener.onVisibilityChanged(visibility);
    }

    /**
     * A drag moves the panel with the finger; on release it settles shown or hidden, whichever is
     * nearer.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        float distance = distance();
        if (distance <= 0)
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (animator != null)
                    animator.cancel();
                touchStartY = event.getRawY();
                touchStartFraction = hiddenFraction;
                return true;
            case MotionEvent.ACTION_MOVE:
                setVisibility(View.VISIBLE);
                moveTo(touchStartFraction + direction * (event.getRawY() - touchStartY) / distance);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                animateTo(hiddenFraction < 0.5f ? 0 : 1);
                return true;
        }
        return false;
    }
}
