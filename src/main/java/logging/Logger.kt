package logging

import android.util.Log

/** Writes to the Android log. */
class Logger(private val tag: String = "Consent") {
    fun debug(message: String, cause: Throwable?) {
        Log.d(tag, message, cause)
    }
}
