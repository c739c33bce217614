/*
 * Callbacks for a file save: success text, failure code and message, progress.
 */
package com.lanrilor.developer.doulongwan.interfaces

interface onFileSaveListener {
    fun onSaveSuccess(result: String)
    fun onSaveFail(errCode: Int, error: String)
    fun onProgress(values: Array<out Void?>)
}
