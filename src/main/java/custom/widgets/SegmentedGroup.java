package custom.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A RadioGroup drawn as one segmented control: the checked button is filled with the tint, the
 * others are outlined in it.
 */
public class SegmentedGroup extends RadioGroup
{
    public SegmentedGroup(Context context)
    {
        super(context);
    }

    public SegmentedGroup(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Styles the buttons the group holds now, so it is called after they are added.
     */
    public void setTintColor(int tintColor, int checkedTextColor)
    {
        int stroke = Math.max(1, Math.round(getResources().getDisplayMetrics().density));
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            if (!(child instanceof RadioButton))
                continue;
            RadioButton button = (RadioButton) child;

            GradientDrawable checked = new GradientDrawable();
            checked.setColor(tintColor);
            checked.setStroke(stroke, tintColor);
            GradientDrawable normal = new GradientDrawable();
            normal.setColor(Color.TRANSPARENT);
            normal.setStroke(stroke, tintColor);

            StateListDrawable background = new StateListDrawable();
            background.addState(new int[] { android.R.attr.state_checked }, checked);
            background.addState(new int[] {}, normal);
            button.setBackgroundDrawable(background);
            button.setButtonDrawable(null);
            button.setTextColor(new ColorStateList(
                    new int[][] { new int[] { android.R.attr.state_checked }, new int[] {} },
                    new int[] { checkedTextColor, tintColor }));
        }
    }

    /**
     * The position among the group's children of the button with that id, -1 when none has it.
     */
    public static int getCheckedIndex(RadioGroup group, int checkedId)
    {
        View checked = group.findViewById(checkedId);
        return checked == null ? -1 : group.indexOfChild(checked);
    }
}
