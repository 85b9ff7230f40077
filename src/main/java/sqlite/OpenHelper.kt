package sqlite

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import records.RefHolder

/** What the caller does with its database: its version, and what creates and upgrades it. */
interface Callback {
    val version: Int

    fun onCreate(db: SQLiteDatabase)

    fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int)
}

/** The caller's request for an open helper. */
class FrameworkOpenHelper(
    val context: Context,
    val name: String?,
    val callback: Callback,
    val useNoBackupDirectory: Boolean,
    val allowDataLoss: Boolean,
    val writeAheadLoggingEnabled: Boolean
)

class OpenHelper(context: Context, name: String?, val dbRef: RefHolder, val callback: Callback, val allowDataLoss: Boolean) :
    SQLiteOpenHelper(context, name, null, callback.version) {
    override fun onCreate(db: SQLiteDatabase) = callback.onCreate(db)

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = callback.onUpgrade(db, oldVersion, newVersion)
}
