package com.talrotia.gameclubandroid;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import com.talrotia.gameclubandroid.ViewModel.GameConfig;
import com.talrotia.gameclubandroid.data.gameDataCentral;

/**
 * Lucky wheel: the play's images come from the cache that GameLobbyActivity filled. The button
 * spins the wheel to the reward's sector, then shows reward_msg.
 */
public class LuckyWheelActivity extends AppCompatActivity {

    private ImageView wheel;
    private boolean isTurning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lucky_wheel);
        GameConfig config = gameDataCentral.resultdata.game_config;
        findViewById(R.id.background).setBackground(ShareMethod.getGameImage(gameDataCentral.resultdata.getBackgroundSkinFileName()));
        wheel = findViewById(R.id.wheel);
        wheel.setImageDrawable(ShareMethod.getGameImage(config.getSkinFileName()));
        ((ImageView) findViewById(R.id.arrow)).setImageDrawable(ShareMethod.getGameImage(config.getArrowFileName()));
        Button btnStart = findViewById(R.id.start);
        btnStart.setBackground(ShareMethod.getGameImage(config.getButtonFileName()));
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Spin();
            }
        });
    }

    /**
     * The list's items are equal sectors, clockwise from the top where the arrow points. Turning
     * the wheel clockwise by r degrees brings the wheel's angle 360 - r under the arrow.
     */
    private void Spin() {
        if (isTurning) {
            return;
        }
        isTurning = true;
        final GameConfig config = gameDataCentral.resultdata.game_config;
        int index = 0;
        for (int i = 0; i < config.list.size(); i++) {
            if (config.list.get(i).id == config.reward_id) {
                index = i;
            }
        }
        float sector = 360f / config.list.size();
        ObjectAnimator animator = ObjectAnimator.ofFloat(wheel, "rotation", 0, 360 * 5 - (index + 0.5f) * sector);
        animator.setDuration(4000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ShareMethod.showReward(LuckyWheelActivity.this, config.reward_msg);
            }
        });
        animator.start();
    }
}
