package start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.hp.xinmimagicmed.Activity.guide_page;
import com.example.hp.xinmimagicmed.Activity.start_page;
import com.example.hp.xinmimagicmed.Configure.appConfigure;
import com.example.hp.xinmimagicmed.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.Broker;
import server.CloudServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): runs the app from its launcher screen on Robolectric, the phone here, with the
 * stand-ins up on 127.0.0.1, follows the screens it opens, prints each one's name and texts and saves a screenshot
 * of each under target/screens/. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private final File screens = new File("target/screens");
    private int shown;

    @Test
    public void start() throws Exception {
        CloudServer server = CloudServer.start();
        Broker broker = Broker.start();
        Phone.settings(server);
        appConfigure.MQTT_BROKER_URL = broker.uri();
        screens.mkdirs();
        try {
            Phone.wifi(true);
            Activity screen = show(start_page.class, new Intent(Intent.ACTION_MAIN));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            screen = show(follow(), null);
            if (screen instanceof guide_page) {
                screen.findViewById(R.id.image_start).performClick();
                show(follow(), null);
            }
        } finally {
            broker.stop();
            server.stop();
        }
    }

    /** The screen the app started last, waiting for the server's replies. */
    private Class<? extends Activity> follow() throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null)
                return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Thread.sleep(20);
        }
        throw new IllegalStateException("the app opened no further screen");
    }

    private Activity show(Class<? extends Activity> type, Intent intent) throws Exception {
        if (intent == null) intent = new Intent();
        Activity screen = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== screen: " + type.getSimpleName() + "\n   texts: " + texts);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(screens, (++shown) + "-" + type.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file.getPath());
        return screen;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
