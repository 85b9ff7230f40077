package androidx.camera.core.impl

import android.content.Context

/** Holds the app's context for the share provider. */
class ShareContextHolder(private val context: Context) {
    fun context(): Context = context
}
