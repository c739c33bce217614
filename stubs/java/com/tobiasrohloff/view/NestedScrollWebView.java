// Stand-in for the unpublished com.tobiasrohloff:nestedscrollwebview library: a WebView that
// scrolls inside a NestedScrollView, built on the app's own nested-scrolling CusScrollWebView.
package com.tobiasrohloff.view;

import android.content.Context;
import android.util.AttributeSet;
import com.lanrilor.developer.doulongwan.views.CusScrollWebView;

public class NestedScrollWebView extends CusScrollWebView {
    public NestedScrollWebView(Context context, AttributeSet attrs) { super(context, attrs); }
}
