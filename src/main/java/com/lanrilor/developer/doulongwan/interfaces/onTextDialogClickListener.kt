/*
 * Click callback passing the clicked view, an EditText and its text.
 */
package com.lanrilor.developer.doulongwan.interfaces

import android.view.View
import android.widget.EditText

interface onTextDialogClickListener {
    fun onClick(v: View, editText: EditText, text: String)
}
