/*
 * A RecyclerView LinearLayoutManager that catches an IndexOutOfBoundsException thrown during child
 * layout. It logs the exception and drops that layout pass instead of letting the app crash.
 */
package com.lanrilor.developer.doulongwan.manager

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.lanrilor.developer.doulongwan.base.DLog

class WrapContentLinearLayoutManager : LinearLayoutManager{
    constructor(c: Context, orientation: Int, reverseLayout: Boolean) : super(c, orientation, reverseLayout)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            DLog.e("WrapContentLinearLayoutManager" + e)
            e.printStackTrace()
        }

    }
}
