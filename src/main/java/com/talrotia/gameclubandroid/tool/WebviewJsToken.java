/*
 * Takes a JSON message posted by page JavaScript, stores its token in the shared game data and in
 * preferences, then notifies a listener.
 */
package com.talrotia.gameclubandroid.tool;

import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import com.talrotia.gameclubandroid.data.gameDataCentral;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android webview JS的接口监听
 */

public class WebviewJsToken {

    SharedPreferences preferences;
    private WebviewJsToken.IWebviewJsToken mListener;

    public WebviewJsToken(SharedPreferences _preferences, WebviewJsToken.IWebviewJsToken listener){
        preferences = _preferences;
        this.mListener = listener;
    }

    public interface IWebviewJsToken {

        public void getToken();
    }
    @JavascriptInterface
    public void postMessage(String msg) {
        try {
            JSONObject json = new JSONObject(msg);
            // Expects a shape like {"data":{"token":"abc"}}; a missing object or key throws and is
            // caught below, leaving the stored token unchanged.
            json = json.getJSONObject("data");
            gameDataCentral.userToken = json.getString("token");
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("token", gameDataCentral.userToken);
            editor.commit();
            // An empty token is still saved over the previous one, but the listener is not called.
            if (!gameDataCentral.userToken.isEmpty()){

                mListener.getToken();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
