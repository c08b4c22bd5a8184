package cordova;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnevo.plugin.ezviz.FakeR;
import com.evnevo.plugin.ezviz.PlayerActivity;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import luwu.ShopBackend;

/**
 * The start. A Cordova app calls cordova.exec(ok, fail, "Ezviz", "initSdk", [json]); this does the
 * same through CordovaHost with the JSON text of a file, starts the shop backend stand-in at the
 * JSON's url first, opens the player screen, taps 查看 (check) and prints what JavaScript would
 * get back.
 * Run: mvn -q test -Dtest=EzvizExample -Dezviz.json=example/shop.json
 */
@RunWith(RobolectricTestRunner.class)
public class EzvizExample {

    @Test
    public void run() throws Exception {
        String json = new String(Files.readAllBytes(Paths.get(System.getProperty("ezviz.json", "example/shop.json"))), StandardCharsets.UTF_8);
        ShadowLog.stream = System.out;
        ShopBackend backend = startBackend(json);
        try {
            CordovaHost host = new CordovaHost();
            host.exec("initSdk", json);
            ActivityController<PlayerActivity> controller = host.openPlayer();
            if (controller != null) {
                PlayerActivity player = controller.get();
                showScreen(player);
                player.findViewById(new FakeR(player).getId("ll_player_check")).performClick();
                CordovaHost.settle(player);
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                host.returnResult(player);
            }
            for (PluginResult result : host.results) {
                System.out.println((result.getStatus() == PluginResult.Status.OK.ordinal() ? "ok: " : "fail: ") + result.getStrMessage());
            }
        } finally {
            if (backend != null) {
                backend.stop();
            }
        }
    }

    /**
     * The backend at a loopback url of the JSON, with its token and tenant; none for another url.
     */
    private static ShopBackend startBackend(String json) throws Exception {
        JSONObject params = new JSONObject(json);
        URI url = URI.create(params.optString("url", ""));
        if (!"127.0.0.1".equals(url.getHost()) && !"localhost".equals(url.getHost())) {
            return null;
        }
        return ShopBackend.start(url.getPort(), params.optString("token"), params.optString("tenantId"),
                Paths.get("stubs/backend/luwu/cameras.tsv"));
    }

    private static void showScreen(PlayerActivity player) throws Exception {
        FakeR r = new FakeR(player);
        CordovaHost.settle(player);
        System.out.println("shop: " + text(player, "tv_shop_name") + ", quality: " + text(player, "btn_player_quality")
                + ", loading shown: " + (player.findViewById(r.getId("rl_loading")).getVisibility() == View.VISIBLE));
        RecyclerView list = player.findViewById(r.getId("rclv_player"));
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("camera: " + ((TextView) list.getChildAt(i).findViewById(r.getId("tv_camera_name"))).getText());
        }
    }

    private static CharSequence text(PlayerActivity player, String id) {
        return ((TextView) player.findViewById(new FakeR(player).getId(id))).getText();
    }
}
