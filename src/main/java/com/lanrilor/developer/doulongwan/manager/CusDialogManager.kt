/*
 * Builds dialogs for the given Context in three styles. The first is a custom layout whose two
 * button views forward clicks to the caller. The second is a standard AlertDialog with a title, a
 * message and two buttons. The third is a MaterialDialog that holds a single-line text field. Each
 * method only builds and returns the dialog, and the caller chooses when to show it.
 */
package com.lanrilor.developer.doulongwan.manager

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.InputFilter
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText

import com.lanrilor.developer.doulongwan.interfaces.onTextDialogClickListener

import me.drakeet.materialdialog.MaterialDialog

class CusDialogManager(var c: Context) {

    fun createCusDialog(viewId:Int,viewPosId:Int,viewNegId:Int,onPositiveClickListener:View.OnClickListener,onNegativeClickListener:View.OnClickListener): AlertDialog {
        val builder = AlertDialog.Builder(c)

        // The layout is inflated with no parent, so its root's layout params have no parent to
        // resolve against.
        val view = LayoutInflater.from(c).inflate(viewId,null)

        val dialog = builder.setView(view).create()

        // viewPosId and viewNegId must exist in the inflated layout, or findViewById returns null
        // and the listener setup fails.
        val btnPos = view.findViewById<View>(viewPosId)
        // The button handlers never dismiss the dialog, so the caller's listener must do that if
        // needed.
        btnPos.setOnClickListener {onPositiveClickListener.onClick(btnPos)}

        val btnNega = view.findViewById<View>(viewNegId)
        btnNega.setOnClickListener { onNegativeClickListener.onClick(btnNega) }

        return dialog
    }

    fun normalDialog(title:String,message:String,btnPos:String,btnNeg:String,posListener:DialogInterface.OnClickListener,negListener:DialogInterface.OnClickListener):Dialog {
        val dialog  = AlertDialog.Builder(c)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(btnPos,posListener)
                .setNegativeButton(btnNeg,negListener)
                .create()

        return dialog
    }

    fun editTextMDDialog(title:String,textContent:String,btnPos:String,btnNeg:String,posListener: onTextDialogClickListener,negListener: onTextDialogClickListener):MaterialDialog? {
        val text = EditText(c)
        text.setText(textContent)
        text.maxLines = 1
        text.inputType = InputType.TYPE_CLASS_TEXT
        // Caps input at 16 characters.
        text.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(16))

        val dialog = MaterialDialog(c)
                .setTitle(title)

        dialog.setContentView(text)
                .setPositiveButton(btnPos,View.OnClickListener { t-> posListener.onClick(t,text,text.text.toString()) })
                .setNegativeButton(btnNeg,View.OnClickListener { t -> negListener.onClick(t,text,text.text.toString()) })

        return dialog

    }

}
