/*
 * Hosts the club's site in a full-screen WebView and lets its JavaScript call into the app through
 * two bridges, one for the login token and one for downloads. onCreate first puts the saved token
 * into gameDataCentral.userToken and then loads the page. Once a token arrives, getToken opens the
 * lobby. A download reports to the three progress methods, and each posts its dialog change to the
 * UI thread.
 */
package com.talrotia.gameclubandroid;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.Toast;

import com.talrotia.gameclubandroid.data.gameDataCentral;
import com.talrotia.gameclubandroid.game.lobby.GameLobbyActivity;
import com.talrotia.gameclubandroid.tool.WebviewJs;
import com.talrotia.gameclubandroid.tool.WebviewJsToken;

/**
 * The launcher: the club's site in a web view, with the token bridge and the APK download bridge.
 */
public class MainActivity extends AppCompatActivity implements WebviewJs.IWebViewJs, WebviewJsToken.IWebviewJsToken {

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default is the empty string, so userToken is never null after launch even when no token
        // has been saved yet.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        gameDataCentral.userToken = preferences.getString("token", "");
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Both bridge objects get this activity as their callback target, so their calls land in
        // getToken and the progress methods below.
        webView.addJavascriptInterface(new WebviewJs(this, this), "WebviewJs");
        webView.addJavascriptInterface(new WebviewJsToken(preferences, this), "WebviewJsToken");
        setContentView(webView);
        webView.loadUrl(ShareMethod.SiteAddress);
    }

    @Override
    public void getToken() {
        // The intent carries no extras.
        startActivity(new Intent(this, GameLobbyActivity.class));
    }

    @Override
    public void showProgressHUD(final String msg) {
        // Bridge and download callbacks can arrive off the main thread, so every dialog change is
        // posted with runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is created once and reused until hideProgressHUD clears it. It cannot
                // be cancelled, so the user cannot close it during a download.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(MainActivity.this);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setCancelable(false);
                }
                progressDialog.setMessage(msg);
                // Each show starts the bar at zero again, even when the dialog is being reused.
                progressDialog.setProgress(0);
                progressDialog.show();
            }
        });
    }

    @Override
    public void setProgressHUD(final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Updates that come before a show or after a hide are dropped.
                if (progressDialog != null) {
                    progressDialog.setProgress(progress);
                }
            }
        });
    }

    @Override
    public void hideProgressHUD(final int successNum, final int failedNum) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    // Cleared so that the next show builds a fresh dialog.
                    progressDialog = null;
                }
                // The toast with the success and failure counts appears even if no dialog was
                // open.
                Toast.makeText(MainActivity.this, "下载完成：成功" + successNum + "个，失败" + failedNum + "个", Toast.LENGTH_LONG).show();
            }
        });
    }
}
