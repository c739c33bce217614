/*
 * Reports a permission request's outcome per request code: success, denial, failure.
 */
package com.lanrilor.developer.doulongwan.interfaces

interface onPermissionRequestListener {
    fun onSuccess(requestCode: Int)
    fun onDenied(requestCode: Int)
    fun onFailed(requestCode: Int)
}
