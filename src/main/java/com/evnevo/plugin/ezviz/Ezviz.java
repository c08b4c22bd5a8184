/*
 * Bridges a JavaScript call to a native player screen and sends that screen's outcome back as
 * JSON. execute handles only the "initSdk" action. It keeps the callback, parses the first
 * argument into an EZBean with Gson and asks PlayerActivity to start. onActivityResult later
 * answers that same stored callback with the serialized ResultBean. Because the callback field is
 * shared state, a result goes to whichever initSdk call came last.
 */
package com.evnevo.plugin.ezviz;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class Ezviz extends CordovaPlugin {
    private CallbackContext mCallbackContext;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Log.i("Ezviz", "action:" + action);
        switch (action) {
            case "initSdk":
                // The callback is stored before validation so that onActivityResult can answer
                // this call later.
                mCallbackContext = callbackContext;
                String param = args.getString(0);
                if (TextUtils.isEmpty(param)) {
                    mCallbackContext.error("传入参数不能为空");
                    return true;
                }
                Gson gson = new Gson();
                EZBean ezBean = gson.fromJson(param, EZBean.class);

                // A false result from startPlayer is reported as an error. On true the callback
                // stays open until onActivityResult.
                boolean result = PlayerActivity.startPlayer(Ezviz.this, ezBean);
                if (!result) {
                    mCallbackContext.error("传入参数不能为空");
                }
                return true;
        }
        // Returning false tells Cordova that the action is unknown.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only results carrying both PlayerActivity codes are answered; any other result leaves
        // the stored callback without a reply.
        if (requestCode == PlayerActivity.REQUEST_CODE && resultCode == PlayerActivity.RESULT_CODE) {
            ResultBean resultBean = (ResultBean) intent.getSerializableExtra(PlayerActivity.RESULT_BEAN);
            Gson gson = new Gson();
            String s = gson.toJson(resultBean);
            // Every "%2F" in the JSON is rewritten as "/", so a value "a%2Fb.jpg" is returned as
            // "a/b.jpg".
            s = s.replace("%2F", "/");
            mCallbackContext.success(s);
        }
    }

}
