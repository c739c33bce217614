/*
 * Application subclass whose onCreate adds nothing to the default.
 */
package com.lanrilor.developer.doulongwan.base

import android.app.Application

class DLBaseApplication: Application() {
    override fun onCreate() {
        super.onCreate()
    }

}
