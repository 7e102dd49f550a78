/*
 * Runs the app once, end to end, in a single test. It waits until the lobby's marquee has entries
 * and an alert dialog exists, then prints each game name in the grid, each marquee line and the
 * dialog's message. It then lays out the window at 480 by 800 and draws it into a bitmap with
 * native graphics.
 */
package com.talrotia.gameclubandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrotia.gameclubandroid.game.lobby.GameLobbyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (mvn -q test -Dtest=StartApp): the launcher against the stand-in game server, a token
 * posted as the site's page does, then the lobby that opens, printed and saved as target/lobby.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ClubTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("站点: " + ShareMethod.SiteAddress);
        GameLobbyActivity lobby = openLobby();
        ViewGroup marquee = lobby.findViewById(R.id.marqueeView);
        // The marquee entries and the alert both appear after the lobby opens, so the test waits
        // for both. The sleep and `idle()` that follow let tasks still posted run before the views
        // are read.
        waitFor(() -> marquee.getChildCount() > 0 && ShadowAlertDialog.getLatestAlertDialog() != null);
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView grid = lobby.findViewById(R.id.rv1);
        // A RecyclerView holds children only for the rows it has laid out, so games beyond the
        // visible area are not printed.
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println("游戏: " + ((TextView) grid.getChildAt(i).findViewById(R.id.game_name)).getText());
        }
        for (int i = 0; i < marquee.getChildCount(); i++) {
            System.out.println("消息: " + ((TextView) marquee.getChildAt(i)).getText());
        }
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("提示: " + shadowOf(prompt).getMessage());

        View screen = lobby.getWindow().getDecorView();
        // The window is measured and laid out by hand at exactly the bitmap's size, so the drawing
        // covers the picture with nothing cut off.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // An absolute path makes the printed location usable. The `target` folder must already
        // exist, or `FileOutputStream` throws.
        File png = new File("target/lobby.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("画面: " + png);
    }
}
