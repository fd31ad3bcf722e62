package start;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Environment;

import com.example.hp.xinmimagicmed.Configure.appConfigure;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import server.CloudServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the phone supplies beside Robolectric, for the start and the tests: the app's settings pointed at the
 * stand-ins on this machine, and a Wi-Fi network that the phone reports as Android does.
 */
public class Phone {

    /** Points the app's settings (Configure/appConfigure) at the server stand-in and the phone's storage. */
    public static void settings(CloudServer server) {
        appConfigure.SERVER_URL = server.url();
        appConfigure.VERSION_SERVER_URL = server.url();
        appConfigure.WEIXIN_URL = server.url();
        appConfigure.CR_PATH = new File(Environment.getExternalStorageDirectory(), "XinMi").getAbsolutePath();
    }

    /** Wi-Fi connected or disconnected, mobile data off, and the connectivity broadcast that tells the app so. */
    public static void wifi(boolean connected) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (Network network : manager.getAllNetworks()) {
            boolean wifi = manager.getNetworkInfo(network).getType() == ConnectivityManager.TYPE_WIFI;
            NetworkInfo info = ShadowNetworkInfo.newInstance(
                    wifi && connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, wifi,
                    wifi && connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
            ReflectionHelpers.setField(info, "mTypeName", wifi ? "WIFI" : "MOBILE");
            shadowOf(manager).addNetwork(network, info);
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
