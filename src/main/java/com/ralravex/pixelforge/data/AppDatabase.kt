/*
 * Defines the Room database that holds the PixelArt table and hands out one shared instance per
 * process, from which callers take the artwork DAO.
 */
package com.ralravex.pixelforge.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.ralravex.pixelforge.model.PixelArt

@Database(entities = [PixelArt::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun artworkDao(): ArtworkDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        /**
         * Double-checked locking: the volatile field is read once without the lock, then again
         * inside it, so threads racing here build only one database. The application context keeps
         * no Activity alive.
         */
        fun getInstance(context: Context): AppDatabase =
            instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "pixelforge.db"
                ).build().also { instance = it }
            }
    }
}
