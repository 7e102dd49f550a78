package com.talrotia.gameclubandroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talrotia.gameclubandroid.game.lobby.GameLobbyActivity;
import com.talrotia.gameclubandroid.tool.WebviewJsToken;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Starts the stand-in game server for each test and points the site setting at it.
 */
public abstract class ClubTestBase {
    protected GameServer server;
    /** Answers that the server gives once, instead of its own, to the path that is their key. */
    protected final Map<String, MockResponse> instead = new ConcurrentHashMap<>();

    @Before
    public void startServer() throws Exception {
        server = new GameServer() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse answer = instead.remove(request.getPath().replaceAll("\\?.*", ""));
                return answer != null ? answer : super.dispatch(request);
            }
        };
        ShareMethod.SiteAddress = server.base;
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean holds = condition.getAsBoolean();
        for (int i = 0; i < 1000 && !holds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            holds = condition.getAsBoolean();
        }
        assertTrue(holds);
    }

    /** Runs the main looper for a while, so that answers which change nothing have come. */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    protected static WebView webView(MainActivity main) {
        return (WebView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The lobby as the launcher opens it when the page posts a token. */
    protected static GameLobbyActivity launchLobby() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebviewJsToken bridge = (WebviewJsToken) shadowOf(webView(main)).getJavascriptInterface("WebviewJsToken");
        bridge.postMessage("{\"data\":{\"token\":\"tok-1\"}}");
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(GameLobbyActivity.class, intent).setup().get();
    }

    /** The lobby, its grid filled. */
    protected static GameLobbyActivity openLobby() throws InterruptedException {
        GameLobbyActivity lobby = launchLobby();
        RecyclerView grid = lobby.findViewById(R.id.rv1);
        waitFor(() -> grid.getChildCount() == 3);
        return lobby;
    }

    /** Taps a game of the lobby's grid. */
    protected static void tapGame(GameLobbyActivity lobby, int position) {
        RecyclerView grid = lobby.findViewById(R.id.rv1);
        View cell = grid.getChildAt(position);
        float x = cell.getX() + cell.getWidth() / 2f;
        float y = cell.getY() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps a game and gives the game screen that the lobby starts. */
    protected static Intent playFromLobby(int position) throws InterruptedException {
        GameLobbyActivity lobby = openLobby();
        tapGame(lobby, position);
        return nextStarted(lobby);
    }

    protected static Intent nextStarted(GameLobbyActivity lobby) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(lobby).getNextStartedActivity()) != null);
        return started[0];
    }
}
