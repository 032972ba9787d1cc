/*
 * MobTech MobSDK 的替身（本机拿不到 MobTech 的 SDK）：只有本应用调用的成员。
 */
package com.mob;

import android.content.Context;

public class MobSDK {

    private static Context context;

    public static void init(Context ctx) {
        // Only the application context is kept; no other SDK setup happens in this stub.
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
