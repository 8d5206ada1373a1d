/*
 * Room database over the log header and entry tables, schema version 1, reached through its DAO.
 */
package com.bramenia.android.common.log.persist

import androidx.room.Database
import androidx.room.RoomDatabase
import unnamed.CommonLogEntry
import unnamed.CommonLogHeader

@Database(entities = [CommonLogHeader::class, CommonLogEntry::class], version = 1)
abstract class CommonLogDatabase : RoomDatabase() {

    abstract fun getDao(): CommonLogDao
}
