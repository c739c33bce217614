/*
 * Immutable key/value pair of Strings; either side may be null.
 */
package com.lanrilor.developer.doulongwan.model

data class FormatIds(
        val key: String?,
        val value: String?
)
