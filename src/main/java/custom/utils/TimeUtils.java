package custom.utils;

import java.util.Locale;

public class TimeUtils
{
    /**
     * A count of seconds as "mm:ss": 75 gives "01:15".
     */
    public static String minuteTime(long seconds)
    {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
