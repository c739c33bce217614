/*
 * A WebView that takes part in nested scrolling as a child. Its touch handling offers each
 * vertical move to the parent before the page scrolls, and hands the parent any scroll toward the
 * top that the page cannot absorb. Because a scrolling parent moves this view on screen, the
 * events forwarded to WebView are shifted by the parent's movement so the page sees steady
 * coordinates. A gesture starts the nested scroll on down and stops it on up, cancel or a second
 * pointer.
 */
package com.lanrilor.developer.doulongwan.views

import android.content.Context
import android.support.v4.view.MotionEventCompat
import android.support.v4.view.NestedScrollingChild
import android.support.v4.view.NestedScrollingChildHelper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView

open class CusScrollWebView:WebView,NestedScrollingChild{
    constructor(c:Context) : super(c)
    constructor(c: Context, attrs: AttributeSet?) : super(c, attrs)
    /**
     * Last event Y with the parent's movement taken out, so the next delta counts only finger
     * travel.
     */
    private var mLastMotionY:Int = 0
    /**
     * Total Y shift from parent scrolling during this gesture, added to every forwarded copy.
     */
    private var mNestedYOffset = 0
    private var mChildHelper:NestedScrollingChildHelper? = null
    /**
     * Output arrays filled by the dispatch calls; index 1 holds the vertical value.
     */
    private val mScrollOffset = IntArray(2)
    private val  mScrollConsumed = IntArray(2)
    init {
        mChildHelper = NestedScrollingChildHelper(this)
        setNestedScrollingEnabled(true)

    }

    // 将竖直方向的滑动分发给嵌套滚动的父布局
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // The copy gets the parent-scroll offsets and is the event WebView receives, except on a down.
        val  vtev = MotionEvent.obtain(event)
        // A new gesture starts with no parent shift.
        if (MotionEventCompat.getActionMasked(event!!) == MotionEvent.ACTION_DOWN){
            mNestedYOffset = 0
        }
        val  y :Int = event.y.toInt()

        vtev.offsetLocation(0f, mNestedYOffset.toFloat())
        when (MotionEventCompat.getActionMasked(event)) {
            MotionEvent.ACTION_DOWN -> {
                mLastMotionY = y
                startNestedScroll(View.SCROLL_AXIS_VERTICAL)
                vtev.recycle()
                return super.onTouchEvent(event)
            }
            MotionEvent.ACTION_MOVE -> {
                var deltaY: Int = mLastMotionY - y
                // The parent gets first claim on deltaY; what it consumed is removed, and if it
                // scrolled, the copy and the running offset shift by that distance.
                if (dispatchNestedPreScroll(0, deltaY, mScrollConsumed, mScrollOffset)) {
                    deltaY -= mScrollConsumed[1]
                    vtev.offsetLocation(0f, mScrollOffset[1].toFloat())
                    mNestedYOffset += mScrollOffset[1]
                }
                var oldY = getScrollY()
                mLastMotionY = y - mScrollOffset[1]
                // Only scroll toward the top is shared after the page: with scrollY 30 and deltaY
                // -50, the page can take -30 (clamped at 0) and -20 goes to the parent as
                // unconsumed.
                if (deltaY < 0) {
                    val newScrollY = Math.max(0, oldY + deltaY)
                    var dyConsumed = newScrollY - oldY
                    val dyUnconsumed = deltaY - dyConsumed
                    if (dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed, mScrollOffset)) {
                        mLastMotionY -= mScrollOffset[1]
                        vtev.offsetLocation(0f, mScrollOffset[1].toFloat())
                        mNestedYOffset += mScrollOffset[1]
                    }
                }
                // The page scrolls its own content from the shifted copy.
                val handled = super.onTouchEvent(vtev)
                vtev.recycle()
                return handled
            }
            // These end the nested scroll, then fall through to pass the shifted copy to WebView
            // below.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_POINTER_DOWN -> stopNestedScroll()
            else -> {
                // Other actions never reach WebView and are reported as unhandled.
                vtev.recycle()
                return false
            }
        }
        val handled = super.onTouchEvent(vtev)
        vtev.recycle()
        return handled
    }
}
