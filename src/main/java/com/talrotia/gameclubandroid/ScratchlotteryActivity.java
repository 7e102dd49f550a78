/*
 * Shows a scratch card, with the prize image lying under a custom view that paints a mask bitmap.
 * Finger strokes erase the mask. onCreate reads the current play's config from gameDataCentral,
 * sets the background and prize images, and gives ScratchView the decoded masking image and a
 * callback. When the first stroke lifts, the view runs that callback once, and it shows the reward
 * message.
 */
package com.talrotia.gameclubandroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.talrotia.gameclubandroid.ViewModel.GameConfig;
import com.talrotia.gameclubandroid.data.gameDataCentral;

/**
 * Scratch card: the first list item's image under the masking image, both from the cache that
 * GameLobbyActivity filled. The first stroke ends with reward_msg.
 */
public class ScratchlotteryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scratchlottery);
        final GameConfig config = gameDataCentral.resultdata.game_config;
        findViewById(R.id.background).setBackground(ShareMethod.getGameImage(gameDataCentral.resultdata.getBackgroundSkinFileName()));
        // With an empty list the prize view keeps whatever its layout gives it.
        if (config.list.size() > 0) {
            ((ImageView) findViewById(R.id.prize)).setImageDrawable(ShareMethod.getGameImage(config.list.get(0).getImageFileName()));
        }
        ScratchView scratchView = findViewById(R.id.scratch);
        // onSizeChanged draws maskImage. Setting it here in onCreate comes before the view's first
        // layout, so the bitmap is there when the size is first known.
        scratchView.maskImage = BitmapFactory.decodeFile(ShareMethod.getGameImagePath(config.getMaskingFileName()));
        scratchView.onScratched = new Runnable() {
            @Override
            public void run() {
                ShareMethod.showReward(ScratchlotteryActivity.this, config.reward_msg);
            }
        };
    }

    /**
     * The mask over the card; a finger clears it along its path.
     */
    public static class ScratchView extends View {
        /**
         * Set by the activity. onSizeChanged needs it and draws it stretched to the view.
         */
        Bitmap maskImage;
        /**
         * Run on the first finger lift. It must be set before the user can touch the view.
         */
        Runnable onScratched;
        /**
         * The working copy that strokes erase. onDraw paints only this, so cleared pixels let the
         * views beneath show through.
         */
        private Bitmap mask;
        private Canvas maskCanvas;
        private Path path = new Path();
        private Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Makes onScratched fire once per view, however many strokes follow.
         */
        private boolean isScratched = false;

        public ScratchView(Context context, AttributeSet attrs) {
            super(context, attrs);
            // CLEAR turns every pixel the stroke covers fully transparent in the mask. A 60 px
            // width with round caps and joins leaves no gaps at corners or path ends.
            eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            eraser.setStyle(Paint.Style.STROKE);
            eraser.setStrokeWidth(60);
            eraser.setStrokeCap(Paint.Cap.ROUND);
            eraser.setStrokeJoin(Paint.Join.ROUND);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Rebuilt on every size change, so any scratching done before a resize is lost and the
            // full mask returns.
            mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(mask);
            maskCanvas.drawBitmap(maskImage, null, new Rect(0, 0, w, h), null);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(mask, 0, 0, null);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Starts a new subpath at the finger. Nothing is erased until the finger
                    // moves, so a bare tap clears nothing.
                    path.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    path.lineTo(event.getX(), event.getY());
                    // The whole accumulated path is drawn onto the mask. invalidate then makes
                    // onDraw show the result.
                    maskCanvas.drawPath(path, eraser);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    // The first lift counts as scratched no matter how much was cleared. Later
                    // lifts do nothing.
                    if (!isScratched) {
                        isScratched = true;
                        onScratched.run();
                    }
                    break;
            }
            // Returning true from ACTION_DOWN is what makes the view receive the MOVE and UP
            // events that follow.
            return true;
        }
    }
}
