package cordova;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import com.evnevo.plugin.ezviz.Ezviz;
import com.evnevo.plugin.ezviz.FakeR;
import com.evnevo.plugin.ezviz.PlayerActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does Cordova's part for the plug-in, as a Cordova app does it, with the real org.apache.cordova
 * classes: an app Activity wrapped in CordovaInterfaceImpl, the Ezviz plug-in initialised as the
 * PluginManager does, execute called as the bridge calls it, and the activity it asks for handed
 * back through CordovaInterfaceImpl.onActivityResult. Runs under Robolectric: Cordova's JavaScript
 * bridge can't run here, so the callback's answers are kept in results.
 */
public class CordovaHost {
    public final HostActivity activity = Robolectric.setupActivity(HostActivity.class);
    public final Ezviz plugin = new Ezviz();
    public final List<PluginResult> results = new ArrayList<>();
    private Intent playerIntent;

    public CordovaHost() {
        plugin.privateInitialize("Ezviz", activity.cordova, null, new CordovaPreferences());
    }

    /**
     * cordova.exec(ok, fail, "Ezviz", "initSdk", [json]).
     */
    public boolean exec(String action, String json) throws JSONException {
        return plugin.execute(action, new JSONArray().put(json), new CallbackContext("Ezviz" + results.size(), null) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                results.add(pluginResult);
            }
        });
    }

    /**
     * Starts the activity that the plug-in asked for and creates its video surface, as Android
     * does for a shown window; returns null when the plug-in asked for none.
     */
    public ActivityController<PlayerActivity> openPlayer() {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started == null) {
            return null;
        }
        playerIntent = started.intent;
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, playerIntent).setup();
        SurfaceView surface = controller.get().findViewById(new FakeR(controller.get()).getId("sf_player_ezviz"));
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        return controller;
    }

    /**
     * Hands the closed player's result to the app activity, as Android does.
     */
    public void returnResult(PlayerActivity player) {
        shadowOf(activity).receiveResult(playerIntent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
    }

    /**
     * Runs what the screen has queued, on the main looper and on its thread pool, until both are
     * quiet. A task handed to an idle pool thread is counted only once that thread runs it, so the
     * pool must stay quiet for three checks in a row.
     */
    public static void settle(PlayerActivity player) throws Exception {
        Field field = PlayerActivity.class.getDeclaredField("mThreadPool");
        field.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(player);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int round = 0; round < 100; round++) {
            looper.idleFor(Duration.ofSeconds(1));
            long deadline = System.currentTimeMillis() + 30_000;
            for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < deadline; ) {
                Thread.sleep(10);
                quiet = pool.getCompletedTaskCount() == pool.getTaskCount() ? quiet + 1 : 0;
            }
            if (looper.isIdle() && looper.getNextScheduledTaskTime().isZero()) {
                return;
            }
        }
    }

    public static class HostActivity extends AppCompatActivity {
        CordovaInterfaceImpl cordova;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
            cordova = new CordovaInterfaceImpl(this);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
            super.onActivityResult(requestCode, resultCode, intent);
            cordova.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
