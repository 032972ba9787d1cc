/*
 * 极光推送 JPushInterface 的替身（本机拿不到 JPush 的 SDK，也没有推送服务）：
 * 别名记在本应用的 SharedPreferences 里。
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

    public static void setAlias(Context context, int sequence, String alias) {
        // Only stored in local preferences in this stub; JPush itself registers the alias with its
        // push service.
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().putString("alias", alias).apply();
        Log.i("JPush", "setAlias sequence = " + sequence + ", alias = " + alias);
    }
}
