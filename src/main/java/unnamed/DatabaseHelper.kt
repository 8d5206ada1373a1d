package unnamed

import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The database that SqlTable runs its statements on; each table creates itself. The args are bound to the
 * statement's `?` placeholders.
 */
open class DatabaseHelper(context: Context, name: String?, version: Int = 1) :
    SQLiteOpenHelper(context, name, null, version) {

    override fun onCreate(db: SQLiteDatabase) = Unit

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    fun execute(sql: String, vararg args: Any?) {
        writableDatabase.execSQL(sql, args)
    }

    /**
     * Returns the number of rows the statement changed.
     */
    fun update(sql: String, vararg args: Any?): Int = writableDatabase.compileStatement(sql).use { statement ->
        args.forEachIndexed { i, arg -> DatabaseUtils.bindObjectToProgram(statement, i + 1, arg) }
        statement.executeUpdateDelete()
    }

    fun <T> queryList(sql: String, mapper: CursorMapper<T>, vararg args: Any?): List<T> =
        readableDatabase.rawQuery(sql, args.map { it?.toString() }.toTypedArray()).use { cursor ->
            List(cursor.count) { cursor.moveToPosition(it); mapper.map(cursor) }
        }

    /**
     * The first row, or null when there is none.
     */
    fun <T> queryOne(sql: String, mapper: CursorMapper<T>, vararg args: Any?): T? =
        readableDatabase.rawQuery(sql, args.map { it?.toString() }.toTypedArray()).use { cursor ->
            if (cursor.moveToFirst()) mapper.map(cursor) else null
        }
}
