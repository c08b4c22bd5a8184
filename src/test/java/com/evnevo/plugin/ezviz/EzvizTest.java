/*
 * Checks the plug-in's initSdk action through CordovaHost. A valid JSON text starts PlayerActivity
 * for a result, with every field carried in the EZBean extra. Empty or incomplete texts get an
 * error answer and start nothing. The screen's result reaches JavaScript only for the success
 * result code. JUnit makes a new instance per test, so each test gets a fresh host whose results
 * begin empty.
 */
package com.evnevo.plugin.ezviz;

import android.content.Intent;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import cordova.CordovaHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EzvizTest {
    /**
     * Gives every EZBean field a distinct value, so a swapped or lost field shows up in the first
     * test.
     */
    private static final String JSON = "{\"ezAppKey\":\"key\",\"ezToken\":\"ez\",\"tenantId\":\"9\",\"shopId\":\"1001\",\"shopName\":\"店\","
            + "\"url\":\"http://127.0.0.1:1\",\"token\":\"tk\",\"deviceCode\":\"S_2\",\"prefix\":\"p\",\"canCheck\":true,"
            + "\"canTalk\":false,\"canReplay\":true,\"replayTs\":42}";
    private final CordovaHost host = new CordovaHost();

    @Test
    public void initSdkOpensThePlayerWithEveryField() throws Exception {
        assertTrue(host.exec("initSdk", JSON));
        ShadowActivity.IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(9527, started.requestCode);
        assertEquals(PlayerActivity.class.getName(), started.intent.getComponent().getClassName());
        EZBean bean = (EZBean) started.intent.getSerializableExtra("ezBean");
        assertEquals(Arrays.asList("key", "ez", "9", "1001", "店", "http://127.0.0.1:1", "tk", "S_2", "p"),
                Arrays.asList(bean.getEzAppKey(), bean.getEzToken(), bean.getTenantId(), bean.getShopId(), bean.getShopName(),
                        bean.getUrl(), bean.getToken(), bean.getDeviceCode(), bean.getPrefix()));
        assertTrue(bean.isCanCheck() && !bean.isCanTalk() && bean.isCanReplay());
        assertEquals(42, bean.getReplayTs());
        // Starting the screen answers nothing yet; the callback is answered only when the screen's
        // result comes back, as the last test shows.
        assertTrue(host.results.isEmpty());
        // Any action other than initSdk is declined by returning false rather than by an error
        // answer.
        assertFalse(host.exec("other", JSON));
    }

    @Test
    public void emptyTextOrAMissingRequiredFieldIsRefused() throws Exception {
        // The four refused inputs are an empty text, an empty object, an empty token and a missing
        // shopName; each must get the same ERROR message.
        String[] refused = {"", "{}", JSON.replace("\"token\":\"tk\"", "\"token\":\"\""), JSON.replace("\"shopName\":\"店\",", "")};
        for (String json : refused) {
            host.exec("initSdk", json);
            // Reads the newest answer, since each refused call adds exactly one, as the count
            // check below confirms.
            PluginResult result = host.results.get(host.results.size() - 1);
            assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
            assertEquals("传入参数不能为空", result.getStrMessage());
        }
        assertEquals(refused.length, host.results.size());
        // None of the refused calls may start the player screen.
        assertNull(shadowOf(host.activity).getNextStartedActivityForResult());
    }

    @Test
    public void theScreensResultAnswersJavaScriptWithSlashesRestored() throws Exception {
        host.exec("initSdk", JSON);
        Intent request = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        ResultBean bean = new ResultBean();
        bean.setShopId("1001");
        bean.setShopName("店");
        bean.setImages(Arrays.asList("http://h/ezviz/p%2Fu%2F1.png"));
        bean.setDeviceCode("S_2");
        Intent data = new Intent().putExtra("resultBean", bean);

        // Result code 0 gives JavaScript no answer, so results stay empty.
        shadowOf(host.activity).receiveResult(request, 0, data);
        assertTrue(host.results.isEmpty());

        // A second initSdk supplies a fresh request intent; result code 333 is the one the test
        // expects to become an OK answer.
        host.exec("initSdk", JSON);
        request = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        shadowOf(host.activity).receiveResult(request, 333, data);
        PluginResult result = host.results.get(0);
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        // The %2F in the uploaded image URL comes back as a plain slash in the JSON that
        // JavaScript receives.
        assertEquals("{\"shopId\":\"1001\",\"shopName\":\"店\",\"images\":[\"http://h/ezviz/p/u/1.png\"],\"deviceCode\":\"S_2\"}",
                result.getStrMessage());
    }
}
