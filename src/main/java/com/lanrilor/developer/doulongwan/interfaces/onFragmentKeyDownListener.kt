/*
 * Back-key callback given a key code and possibly null event, returning Boolean.
 */
package com.lanrilor.developer.doulongwan.interfaces

import android.view.KeyEvent

interface onFragmentKeyDownListener {
    fun onKeyBack(keyCode: Int, event: KeyEvent?): Boolean
}
