package time

import java.util.Calendar
import java.util.concurrent.TimeUnit

/** A moment in epoch milliseconds; now by default. */
class DateTime @JvmOverloads constructor(private val millis: Long = System.currentTimeMillis()) {
    /** Whole days since the epoch. */
    @JvmField
    val days: Lazy<Int> = lazy { TimeUnit.MILLISECONDS.toDays(millis).toInt() }

    fun timestamp(): Long = millis

    /** This moment moved by [amount] of a [Calendar] field. */
    fun add(calendarField: Int, amount: Int): DateTime =
        DateTime(Calendar.getInstance().apply { timeInMillis = millis; add(calendarField, amount) }.timeInMillis)
}
