package custom_class;

import android.view.Gravity;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Collects the settings of a SlideUp panel; build() makes the panel and puts it in its start
 * state.
 */
public class SlideUpBuilder {

    View sliderView;
    List<SlideUp.Listener.Events> listeners = new ArrayList<>();
    int startGravity = Gravity.BOTTOM;
    SlideUp.State startState = SlideUp.State.HIDDEN;
    boolean loggingEnabled;
    boolean gesturesEnabled;
    View slideFromOtherView;

    public SlideUpBuilder(View sliderView) {
        this.sliderView = sliderView;
    }

    public SlideUpBuilder withListeners(SlideUp.Listener.Events... listeners) {
        this.listeners.addAll(Arrays.asList(listeners));
        return this;
    }

    /**
     * Gravity.BOTTOM: the panel hides below the bottom edge and slides up to show; Gravity.TOP:
     * it hides above the top edge.
     */
    public SlideUpBuilder withStartGravity(int gravity) {
        this.startGravity = gravity;
        return this;
    }

    public SlideUpBuilder withStartState(SlideUp.State state) {
        this.startState = state;
        return this;
    }

    public SlideUpBuilder withLoggingEnabled(boolean enabled) {
        this.loggingEnabled = enabled;
        return this;
    }

    /**
     * Lets the panel be dragged by touching it.
     */
    public SlideUpBuilder withGesturesEnabled(boolean enabled) {
        this.gesturesEnabled = enabled;
        return this;
    }

    /**
     * Lets the panel also be dragged by touching this other view, e.g. a bar left on screen while
     * the panel is hidden.
     */
    public SlideUpBuilder withSlideFromOtherView(View view) {
        this.slideFromOtherView = view;
        return this;
    }

    public SlideUp build() {
        return new SlideUp(this);
    }
}
