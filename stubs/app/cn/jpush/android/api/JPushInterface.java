// Stand-in for the JPush push service (cn.jpush.android.api.JPushInterface): there is no push server
// here, so setAlias keeps the alias the app registers under and logs it.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private static String sAlias;

    public static void setAlias(Context context, int sequence, String alias) {
        sAlias = alias;
        Log.i("JPushInterface", "setAlias sequence=" + sequence + " alias=" + alias);
    }
}
