/*
 * Converts dp sizes to pixels for the current screen.
 */
package custom.utils;

import android.content.Context;

public class DensityUtils
{
    /**
     * Device-independent pixels to whole pixels, rounded.
     */
    public static int dip2px(Context context, float dip)
    {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds: 10dp at density 1.55 is 15.5 plus 0.5, which gives
        // 16.
        return (int) (dip * density + 0.5f);
    }
}
