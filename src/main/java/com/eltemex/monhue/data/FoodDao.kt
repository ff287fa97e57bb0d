/*
 * Declares Room's data access for the food table behind FoodModel. Writes run synchronously on the
 * calling thread, and Room rejects them on the main thread because the database builder does not
 * allow main-thread queries. Queries return LiveData that Room refreshes whenever the table
 * changes.
 */
package com.eltemex.monhue.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.eltemex.monhue.models.FoodModel

@Dao
interface FoodDao {
    /**
     * REPLACE deletes any row whose primary key or unique index clashes and then inserts this one,
     * so inserting again acts as an upsert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFood(food: FoodModel)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFoodAll(food: ArrayList<FoodModel>)

    @Delete
    fun deleteFood(food: FoodModel)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateFood(food: FoodModel)

    @Query("SELECT * FROM food")
    fun getAllFoods(): LiveData<List<FoodModel>>

    /**
     * Compares the column to the given string for exact equality, and the notify and name queries
     * that follow work the same way.
     */
    @Query("SELECT * FROM food WHERE bookmark = :pattern")
    fun getAllFoodBookmarks(pattern: String?): LiveData<List<FoodModel>?>?

    @Query("SELECT * FROM food WHERE notify = :pattern")
    fun getAllFoodMarkets(pattern: String?): LiveData<List<FoodModel>?>?

    @Query("SELECT * FROM food WHERE name = :pattern")
    fun getSearchAllFoods(pattern: String?): LiveData<List<FoodModel>?>?

    @Query("SELECT * FROM food WHERE name LIKE :pattern")
    fun searchAllFoods(pattern: String): LiveData<List<FoodModel>>

    /**
     * In SQLite the bare bookmark column acts as a condition, so rows with a nonzero value pass.
     * The caller supplies the wildcards, so "%pho%" matches names containing "pho".
     */
    @Query("SELECT * FROM food WHERE bookmark AND name LIKE :pattern")
    fun searchFoodBookmarks(pattern: String): LiveData<List<FoodModel>>

    /**
     * Same as the bookmark search, but filtered on the notify column.
     */
    @Query("SELECT * FROM food WHERE notify AND name LIKE :pattern")
    fun searchFoodMarkets(pattern: String): LiveData<List<FoodModel>>
}
