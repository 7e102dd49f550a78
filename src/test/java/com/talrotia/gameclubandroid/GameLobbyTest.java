/*
 * Drives the lobby end to end against the local game server from ClubTestBase. It covers the grid
 * and marquee after loading, closing on skip or an unreachable server, the unfinished-play prompt,
 * starting a game with its image caching, and failure paths. Each test opens the lobby through the
 * launcher's token bridge, taps cells with synthetic touches and idles the main looper until
 * answers land. An entry in `instead` replaces one server answer for its path.
 */
package com.talrotia.gameclubandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrotia.gameclubandroid.data.gameDataCentral;
import com.talrotia.gameclubandroid.data.gamelifeStatus;
import com.talrotia.gameclubandroid.game.lobby.GameLobbyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;

/**
 * Robolectric runs the activities, dialogs and looper on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLobbyTest extends ClubTestBase {

    @Test
    public void lobbyShowsGamesInTwoColumnsAndMessagesAndSkipCloses() throws Exception {
        GameLobbyActivity lobby = openLobby();
        RecyclerView grid = lobby.findViewById(R.id.rv1);
        // The grid lays games out in two columns.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The second cell holds the scratch-card game, in the order the server lists them.
        assertEquals("刮刮乐", ((TextView) grid.getChildAt(1).findViewById(R.id.game_name)).getText().toString());
        ViewGroup marquee = lobby.findViewById(R.id.marqueeView);
        // The marquee fills from its own answer after the grid, so it needs a separate wait. The
        // server supplies three messages.
        waitFor(() -> marquee.getChildCount() == 3);
        assertEquals("玩家 B*** 在刮刮乐刮中 18 元", ((TextView) marquee.getChildAt(1)).getText().toString());
        lobby.findViewById(R.id.skip).performClick();
        assertTrue(lobby.isFinishing());
    }

    @Test
    public void unreachableServerToastsAndCloses() throws Exception {
        // Nothing listens on port 1 here, so every call fails at once. The lobby has to toast and
        // finish rather than wait.
        ShareMethod.SiteAddress = "http://127.0.0.1:1/";
        GameLobbyActivity lobby = launchLobby();
        waitFor(lobby::isFinishing);
        // The toast text must match the lobby's wording exactly.
        assertEquals("目前没有任合优惠活动", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unfinishedPlayPromptCancelsOrResumesTheFirst() throws Exception {
        GameLobbyActivity lobby = openLobby();
        // The prompt comes only after the unfinished-play list arrives. The server holds one such
        // play, hence the count in the message.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您有1未完成的游戏", shadowOf(prompt).getMessage().toString());
        // Declining closes the prompt without starting a screen or closing the lobby.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !prompt.isShowing());
        assertNull(shadowOf(lobby).getNextStartedActivity());
        assertFalse(lobby.isFinishing());

        GameLobbyActivity again = openLobby();
        // Waiting for a dialog other than the first one makes sure the second lobby's own prompt
        // is being checked.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != prompt);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The resumed play is a scratch card, so the lobby picks the screen from the play's game
        // type.
        assertEquals(ScratchlotteryActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        // _old marks a play resumed from history, as opposed to a new grant.
        assertEquals(gamelifeStatus._old, gameDataCentral.lifeStatus);
        // All three of the resumed play's images are cached before its screen opens.
        for (String image : new String[] {"card_bg.png", "card_mask.png", "prize.png"}) {
            assertTrue(image, ShareMethod.isExistImage(image));
        }
    }

    @Test
    public void tappedGameCachesEachImageOnceAndOpensOnce() throws Exception {
        GameLobbyActivity lobby = openLobby();
        // A second tap while the first is still loading must not send a second bonus request or
        // open a second screen.
        tapGame(lobby, 0);
        tapGame(lobby, 0);
        assertEquals(LuckyWheelActivity.class.getName(), nextStarted(lobby).getComponent().getClassName());
        // Gives any stray second request or start time to show up before asserting that there is
        // none.
        settle();
        assertNull(shadowOf(lobby).getNextStartedActivity());
        assertEquals(gamelifeStatus._new, gameDataCentral.lifeStatus);
        String uuid = gameDataCentral.uuid;
        // The bonus request carries the bridge's token, the play's generated uuid and 101, the
        // first game's id.
        assertEquals(1, Collections.frequency(server.requests, "/request_bonus?token=tok-1&uuid=" + uuid + "&player_game_id=101"));
        assertEquals(1, server.requests.stream().filter(path -> path.startsWith("/request_bonus")).count());
        for (String image : new String[] {"wheel_bg.png", "wheel_arrow.png", "wheel_button.png", "wheel_skin.png"}) {
            // Each wheel image is fetched exactly once and then found in the cache.
            assertEquals(image, 1, Collections.frequency(server.requests, "/img/" + image));
            assertTrue(image, ShareMethod.isExistImage(image));
        }

        // A second play of the same game finds every image in the cache.
        server.requests.clear();
        // A second play gets a fresh uuid, but it is served wholly from the cache, with no
        // /img/wheel requests.
        tapGame(lobby, 0);
        assertEquals(LuckyWheelActivity.class.getName(), nextStarted(lobby).getComponent().getClassName());
        assertNotEquals(uuid, gameDataCentral.uuid);
        assertTrue(server.requests.toString(), server.requests.stream().noneMatch(path -> path.startsWith("/img/wheel")));
    }

    @Test
    public void playNotAllowedClosesTheDialogAndOpensNothing() throws Exception {
        GameLobbyActivity lobby = openLobby();
        // The server refuses game 103. The lobby shows a progress dialog while asking and closes
        // it on refusal.
        tapGame(lobby, 2);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> !progress.isShowing());
        assertTrue(server.requests.toString(), server.requests.stream().anyMatch(path -> path.endsWith("player_game_id=103")));
        assertNull(shadowOf(lobby).getNextStartedActivity());
    }

    @Test
    public void failedBonusRequestOrImageClosesTheDialogAndOpensNothing() throws Exception {
        GameLobbyActivity lobby = openLobby();
        // Three failures in turn: HTTP 500 on the bonus request, a body with success false, and a
        // 404 for one image. Each override is used once, so each tap meets the next failure.
        String[] paths = {"/request_bonus", "/request_bonus", "/img/wheel_arrow.png"};
        MockResponse[] answers = {new MockResponse().setResponseCode(500), new MockResponse().setBody("{\"success\":false}"), new MockResponse().setResponseCode(404)};
        for (int i = 0; i < paths.length; i++) {
            instead.put(paths[i], answers[i]);
            tapGame(lobby, 0);
            Dialog progress = ShadowDialog.getLatestDialog();
            waitFor(() -> !progress.isShowing());
        }
        assertNull(shadowOf(lobby).getNextStartedActivity());
        // An image whose download failed is not left in the cache.
        assertFalse(ShareMethod.isExistImage("wheel_arrow.png"));
    }

    @Test
    public void emptyListOnResumeKeepsTheShownGamesPlayable() throws Exception {
        GameLobbyActivity lobby = openLobby();
        // An empty game list arriving on resume must not clear the grid, so cell 0 still starts
        // the wheel.
        instead.put("/request_play_game_list", new MockResponse().setBody("{\"success\":true,\"resultdata\":{\"game_list\":[]}}"));
        // Calls onResume directly. Waiting until the override is taken shows that the lobby asked
        // for the list again.
        new Instrumentation().callActivityOnResume(lobby);
        waitFor(() -> !instead.containsKey("/request_play_game_list"));
        // Lets the empty answer be applied before the tap.
        settle();
        tapGame(lobby, 0);
        assertEquals(LuckyWheelActivity.class.getName(), nextStarted(lobby).getComponent().getClassName());
    }
}
