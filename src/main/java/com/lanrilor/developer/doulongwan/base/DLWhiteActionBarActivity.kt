package com.lanrilor.developer.doulongwan.base

import android.annotation.SuppressLint

/**
 * 白色标题栏页面的基类
 */
@SuppressLint("Registered")
open class DLWhiteActionBarActivity : DLBaseActivity()
