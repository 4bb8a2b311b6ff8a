package custom_control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * This custom control is made for disabling scroll in ListView so that other elements in the page can be scrolled instead.
 */
public class NonScrollListView extends ListView {
    // class function constructors
    public NonScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public NonScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public NonScrollListView(Context context) {
        super(context);
    }

    /**
     * This function is overridden to make the listview height fit all contents.
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits, so the size must fit in the lower 30.
        // Shifting right by two gives the largest size that fits, and AT_MOST then lets the list
        // measure every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
        ViewGroup.LayoutParams params = getLayoutParams();
        // Keeping the full measured height in the layout params holds the list at its expanded
        // height, so the enclosing page scrolls instead of the list.
        params.height = getMeasuredHeight();
    }
}
