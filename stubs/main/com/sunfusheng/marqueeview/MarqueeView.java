// Stand-in for the MarqueeView library (com.sunfusheng:marqueeview), which no registry here serves:
// a ViewFlipper that shows each string of the list in turn.
package com.sunfusheng.marqueeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

public class MarqueeView extends ViewFlipper {

    public MarqueeView(Context context) {
        super(context);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startWithList(List<String> notices) {
        stopFlipping();
        removeAllViews();
        for (String notice : notices) {
            TextView textView = new TextView(getContext());
            textView.setText(notice);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setSingleLine();
            addView(textView);
        }
        setFlipInterval(3000);
        startFlipping();
    }
}
