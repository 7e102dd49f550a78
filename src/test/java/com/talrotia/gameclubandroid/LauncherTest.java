/*
 * Drives MainActivity under Robolectric against the local server whose address is `server.base`.
 * `launch()` builds a started activity, and each test reaches its WebView to check the page it
 * loaded, the two JavaScript bridges it registered, and what those bridges do when called as the
 * page would. The token test checks that a posted token reaches both `gameDataCentral.userToken`
 * and the default shared preferences, and that it outlives a second launch. The download test
 * steps the main looper by hand so it can watch the progress dialog change.
 */
package com.talrotia.gameclubandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.talrotia.gameclubandroid.data.gameDataCentral;
import com.talrotia.gameclubandroid.game.lobby.GameLobbyActivity;
import com.talrotia.gameclubandroid.tool.WebviewJs;
import com.talrotia.gameclubandroid.tool.WebviewJsToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The launcher and the page's two bridges. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest extends ClubTestBase {

    /**
     * `setup()` runs the activity through create, start and resume, so the page load and bridge
     * registration are finished before the activity is returned.
     */
    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startLoadsSiteAndRegistersBothBridges() {
        WebView web = webView(launch());
        // Passes only if the activity loads exactly the server's base address, trailing slash
        // included.
        assertEquals(server.base, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(web).getJavascriptInterface("WebviewJs") instanceof WebviewJs);
        assertTrue(shadowOf(web).getJavascriptInterface("WebviewJsToken") instanceof WebviewJsToken);
    }

    @Test
    public void postedTokenIsStoredOpensLobbyAndIsReadAtNextStart() {
        MainActivity main = launch();
        WebviewJsToken bridge = (WebviewJsToken) shadowOf(webView(main)).getJavascriptInterface("WebviewJsToken");
        // A message that is not JSON must be dropped quietly: no exception and no activity
        // started.
        bridge.postMessage("not json");
        assertNull(shadowOf(main).getNextStartedActivity());

        // The token sits under `data.token`. One post must set the static field, write preference
        // key "token" and start the lobby.
        bridge.postMessage("{\"data\":{\"token\":\"tok-9\"}}");
        assertEquals("tok-9", gameDataCentral.userToken);
        assertEquals("tok-9", PreferenceManager.getDefaultSharedPreferences(main).getString("token", null));
        assertEquals(GameLobbyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Clearing the static field and then launching a fresh activity shows that the token is
        // read back from preferences at start, not left over in memory from the first launch.
        gameDataCentral.userToken = null;
        launch();
        assertEquals("tok-9", gameDataCentral.userToken);
    }

    @Test
    public void onlyApkUrlsAreDownloadedOneAfterAnother() throws Exception {
        MainActivity main = launch();
        WebviewJs bridge = (WebviewJs) shadowOf(webView(main)).getJavascriptInterface("WebviewJs");
        bridge.downloadUrls(new String[] {server.base + "apk/clubgame.apk", server.base + "img/prize.png", server.base + "apk/missing.apk"});
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        List<CharSequence> messages = new ArrayList<>();
        // One task at a time, so that each message the dialog shows is seen.
        for (int i = 0; i < 1000 && dialog.isShowing(); i++) {
            CharSequence message = shadowOf(dialog).getMessage();
            if (!messages.contains(message)) {
                messages.add(message);
            }
            // The download runs off the main thread, so an idle looper only means nothing has been
            // posted yet. A short sleep waits for it. The 1000-pass bound ends the loop if the
            // dialog never closes, and the asserts below then fail instead of the test hanging.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // The counter runs to 2, the number of apk URLs, not to 3, the number of URLs passed.
        assertEquals(Arrays.asList("正在下載1/2", "正在下載2/2"), messages);
        assertEquals("下载完成：成功1个，失败1个", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("/apk/clubgame.apk", "/apk/missing.apk"), server.requests);
        File folder = new File(Environment.getExternalStorageDirectory(), "download");
        // Only the good file is in the folder, so a failed download leaves no partial file behind.
        assertEquals(Arrays.asList("clubgame.apk"), Arrays.asList(folder.list()));
        // The saved file must have the same length as the source the server sends from
        // `stubs/server/files`.
        assertEquals(new File("stubs/server/files/apk/clubgame.apk").length(), new File(folder, "clubgame.apk").length());
    }
}
