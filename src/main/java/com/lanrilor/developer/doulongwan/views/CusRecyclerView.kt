/*
 * A RecyclerView subclass with just the Context constructor, for creation in code.
 */
package com.lanrilor.developer.doulongwan.views

import android.content.Context
import android.support.v7.widget.RecyclerView

class CusRecyclerView:RecyclerView{
    constructor(c:Context) : super(c)

}
