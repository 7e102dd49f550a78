/*
 * Checks both game screens after a real lobby flow. For the wheel it covers the cached skin, a
 * single spin, the sector it stops on and the reward dialog. For the scratch card it checks that
 * the mask clears only along the stroke. Native graphics mode gives bitmaps real pixels, so the
 * tests can read colours.
 */
package com.talrotia.gameclubandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameScreensTest extends ClubTestBase {

    @Test
    public void wheelStopsWithTheRewardsSectorUnderTheArrow() throws Exception {
        LuckyWheelActivity screen = Robolectric.buildActivity(LuckyWheelActivity.class, playFromLobby(0)).setup().get();
        ImageView wheel = screen.findViewById(R.id.wheel);
        // The skin pixel has the colour the server's image holds, which shows the drawable came
        // from the image cache.
        assertEquals(0xFFFFEB3B, ((BitmapDrawable) wheel.getDrawable()).getBitmap().getPixel(5, 5));
        View start = screen.findViewById(R.id.start);
        int dialogs = ShadowDialog.getShownDialogs().size();
        // The second click falls inside the 4 s spin and isTurning ignores it, so only one reward
        // dialog appears.
        start.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        start.performClick();
        // Ten seconds covers the 4000 ms animation and its end listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        // Six sectors from the top, clockwise; reward_id 4 is the fourth.
        float rotation = wheel.getRotation();
        // With index 3 and 60° sectors the rotation is 1800 - 3.5 × 60 = 1590. Then 1590 % 360 =
        // 150, 360 - 150 = 210, and 210 / 60 gives sector 3.
        assertEquals(3, (int) (((360 - rotation % 360) % 360) / 60));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("恭喜您抽中 18 元红包", shadowOf(dialog).getMessage().toString());
        // Confirming the reward closes the game screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cardMaskIsClearedUnderTheStrokeOnly() throws Exception {
        ScratchlotteryActivity screen = Robolectric.buildActivity(ScratchlotteryActivity.class, playFromLobby(1)).setup().get();
        // Idling lets layout run, so the view has a size and onSizeChanged has built the mask.
        shadowOf(Looper.getMainLooper()).idle();
        View scratch = screen.findViewById(R.id.scratch);
        int w = scratch.getWidth();
        int h = scratch.getHeight();
        long t = SystemClock.uptimeMillis();
        // A horizontal stroke at mid height, from x = 10 to the middle.
        scratch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, h / 2f, 0));
        scratch.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, w / 2f, h / 2f, 0));
        scratch.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, w / 2f, h / 2f, 0));
        View card = screen.findViewById(R.id.card);
        Bitmap picture = Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888);
        card.draw(new Canvas(picture));
        // The point w/4 lies on the stroke, so the prize colour shows. w×3/4 lies past the
        // stroke's end and y = 5 lies well above its 60 px width, so both keep the mask colour.
        assertEquals(0xFFFFC107, picture.getPixel(w / 4, h / 2));
        assertEquals(0xFF9E9E9E, picture.getPixel(w * 3 / 4, h / 2));
        assertEquals(0xFF9E9E9E, picture.getPixel(w / 4, 5));
        // The first lift of the stroke is what shows the reward message.
        assertEquals("恭喜您刮中 8 元红包", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
