/*
 * Subclasses ItemTouchHelper.Callback, the hook through which ItemTouchHelper asks which drag and
 * swipe directions each RecyclerView item allows and reports moves and swipes.
 */
package com.lanrilor.developer.doulongwan.views

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper

class CusItemTouchHelper : ItemTouchHelper.Callback() {
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        TODO("not implemented")
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        TODO("not implemented")
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        TODO("not implemented")
    }
}
