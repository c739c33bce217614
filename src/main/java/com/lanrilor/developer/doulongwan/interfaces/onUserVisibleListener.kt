/*
 * Two visibility callbacks, for visible and invisible, each passed the flag.
 */
package com.lanrilor.developer.doulongwan.interfaces

interface onUserVisibleListener {
    fun onUserVisible(visibleToUser: Boolean)
    fun onUserInvisible(visibleToUser: Boolean)
}
