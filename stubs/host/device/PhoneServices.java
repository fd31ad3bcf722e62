// Stand-in for what the phone itself does around the device, which Robolectric leaves to the test: Bluetooth
// switched on, the WeChat app installed, its storage mounted, the services the app starts and stops run as Android runs them (Robolectric only records the
// intents), and the media player knowing the app's raw sound (MediaPlayer.create returns null for media that
// Robolectric was not told about).
package device;

import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.example.hp.xinmimagicmed.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public class PhoneServices {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> mRunning = new LinkedHashMap<>();

    public PhoneServices() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(mApp.getPackageManager()).installPackage(weChat);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the silent track the service loops; given a day's length, since Robolectric's looping playback posts
        // two completions per loop and so doubles its work with each second of a one-second track
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + mApp.getPackageName() + "/" + R.raw.silent),
                new ShadowMediaPlayer.MediaInfo(24 * 3600 * 1000, 0));
    }

    /** Runs what the app asked for since the last call: each started service is created once and gets its
     *  start command, each stopped one is destroyed. */
    @SuppressWarnings("unchecked")
    public void run() {
        Intent intent;
        while ((intent = shadowOf(mApp).getNextStoppedService()) != null) {
            ServiceController<?> service = mRunning.remove(intent.getComponent().getClassName());
            if (service != null) service.destroy();
        }
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = mRunning.get(name);
            try {
                if (service == null) {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                    mRunning.put(name, service);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    public <T extends Service> T get(Class<T> type) {
        ServiceController<? extends Service> service = mRunning.get(type.getName());
        return service == null ? null : type.cast(service.get());
    }

    /** The app's process ends: its services are destroyed. */
    public void stopAll() {
        for (ServiceController<?> service : new ArrayList<>(mRunning.values())) service.destroy();
        mRunning.clear();
    }
}
