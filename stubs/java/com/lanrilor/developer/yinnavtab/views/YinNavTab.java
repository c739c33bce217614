// Stand-in for the unpublished com.lanrilor.developer.yinnavtab library: a horizontal row of
// titles; a tap selects the title and reports its position.
package com.lanrilor.developer.yinnavtab.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;

public class YinNavTab extends LinearLayout {
    public interface OnClickListener { void onClick(View v, int position); }

    private static final int COLOR_SELECTED = Color.rgb(0xE5, 0x39, 0x35), COLOR_NORMAL = Color.rgb(0x33, 0x33, 0x33);
    private OnClickListener mListener;

    public YinNavTab(Context context) { this(context, null); }

    public YinNavTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTitles(ArrayList<String> titles) {
        removeAllViews();
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < titles.size(); i++) {
            final int position = i;
            TextView tv = new TextView(getContext());
            tv.setText(titles.get(i));
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, pad, 0, pad);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    select(position);
                    if (mListener != null) mListener.onClick(v, position);
                }
            });
            addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        select(0);
    }

    public void setOnClickListener(OnClickListener listener) { mListener = listener; }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tv = (TextView) getChildAt(i);
            tv.setSelected(i == position);
            tv.setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }
}
