package app.collect;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 使用SharedPreferences工具类
 */
public final class SharedPrefs {

    /**
     * 获取保存在sharedpref中的string数值
     *
     * @param key sharedpref key
     * @return 获取到的数值. key不存在时, 返回defVal 的值.
     */
    public static String getStringPref(Context context, String key, String defVal) {
        // This is the same "default" file that UpdateCheckTask writes, so keys are shared between
        // them.
        final SharedPreferences prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        return prefs.getString(key, defVal);
    }

    /**
     * 获取保存在sharedpref中的整型数值
     *
     * @param key sharedpref key
     * @return 获取到的数值. key不存在时, 返回0
     */
    public static int getIntPref(Context context, String key) {
        final SharedPreferences prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        // A stored 0 and a missing key both return 0.
        return prefs.getInt(key, 0);
    }
}
