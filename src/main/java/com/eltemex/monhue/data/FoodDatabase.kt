/*
 * Builds the Room database that stores FoodModel rows in the "food_db" file at schema version 1,
 * and shares a single instance through FoodDatabase(context). Callers get FoodDao from that
 * instance.
 */
package com.eltemex.monhue.data

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.eltemex.monhue.models.FoodModel

@Database(entities = [FoodModel::class], version = 1)
abstract class FoodDatabase : RoomDatabase() {
    abstract fun getFoodDao(): FoodDao

    companion object {
        @Volatile
        private var instance: FoodDatabase? = null
        private val LOCK = Any()
        /**
         * This is double-checked locking: the volatile read skips the lock once the database
         * exists, and the second check under LOCK stops two threads from each creating one.
         */
        operator fun invoke(context: Context) = instance ?: synchronized(LOCK) {
            instance ?: createDatabase(context).also { instance = it }
        }

        private fun createDatabase(context: Context) =
            Room.databaseBuilder(
                context. applicationContext,
                FoodDatabase::class.java, "food_db"
            ).build()
    }
}
