package custom.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Identifiers of this device, used to look up and send its registrations.
 */
public class Hardware
{
    /**
     * The Wi-Fi MAC address, or null when Wi-Fi can't be asked.
     */
    public static String getLocalMacAddress(Context context)
    {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null)
            return null;
        WifiInfo info = wifi.getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }

    /**
     * The telephony device id; null where there is none or it is not permitted, so callers fall
     * back to the Android id.
     */
    public static String getIMEI(Context context)
    {
        try
        {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephony == null ? null : telephony.getDeviceId();
        }
        catch (SecurityException e)
        {
            return null;
        }
    }

    public static String getAndroidID(Context context)
    {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
