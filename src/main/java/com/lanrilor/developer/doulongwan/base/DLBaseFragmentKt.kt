@file:JvmName("DLBaseFragmentKt")

package com.lanrilor.developer.doulongwan.base

/**
 * Bundle keys written by newInstance and read back in onCreate.
 */
internal const val ARG_PARAM1 = "param1"
internal const val ARG_PARAM2 = "param2"
