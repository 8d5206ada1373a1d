/*
 * Room database, schema version 1, storing PacketRecord rows and exposing them through
 * FrogEntryDao.
 */
package com.bramenia.android.frog.persistence

import androidx.room.Database
import androidx.room.RoomDatabase
import unnamed.FrogEntryDao
import unnamed.PacketRecord

@Database(entities = [PacketRecord::class], version = 1)
abstract class StorageDatabase : RoomDatabase() {
    abstract fun getFrogEntryDao(): FrogEntryDao
}
