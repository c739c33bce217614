// Stand-in for the unpublished com.yanzhenjie:loading library: the view recyclerview-swipe's
// default load-more footer inflates; draws three circles in the colours given.
package com.yanzhenjie.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LoadingView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] mColors = {Color.GRAY, Color.GRAY, Color.GRAY};

    public LoadingView(Context context) { this(context, null); }

    public LoadingView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setCircleColors(int color1, int color2, int color3) {
        mColors = new int[]{color1, color2, color3};
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int d = (int) (8 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(d * 5, widthSpec), resolveSize(d * 2, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth() / 10f, getHeight() / 2f);
        for (int i = 0; i < 3; i++) {
            mPaint.setColor(mColors[i]);
            canvas.drawCircle(getWidth() * (2 * i + 1) / 6f, getHeight() / 2f, r, mPaint);
        }
    }
}
