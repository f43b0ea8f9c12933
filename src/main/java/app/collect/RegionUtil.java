package app.collect;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public final class RegionUtil {

    /**
     * True when the SIM's country, or without one the device locale's country, is China.
     */
    public static boolean isChinaRegion(Context context) {
        String country = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            country = tm.getSimCountryIso();
        }
        if (TextUtils.isEmpty(country)) {
            country = context.getResources().getConfiguration().locale.getCountry();
        }
        return "cn".equalsIgnoreCase(country);
    }
}
