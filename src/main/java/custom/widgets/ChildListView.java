package custom.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView nested in another list's row: it measures to its whole content height,
 * so every row shows without scrolling of its own.
 */
public class ChildListView extends ExpandableListView
{
    public ChildListView(Context context)
    {
        super(context);
    }

    public ChildListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
