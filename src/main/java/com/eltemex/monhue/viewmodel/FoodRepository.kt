/*
 * Wraps a FoodDatabase and forwards each write and query to the DAO from getFoodDao(), which it
 * calls again on every method call; the query methods return the DAO's LiveData unchanged.
 */
package com.eltemex.monhue.viewmodel

import androidx.lifecycle.LiveData
import com.eltemex.monhue.data.FoodDatabase
import com.eltemex.monhue.models.FoodModel

class FoodRepository(
    private val db : FoodDatabase
) {
    fun insertFood(food: FoodModel) {
        db.getFoodDao().insertFood(food)
    }

    fun insertFoodAll(food: ArrayList<FoodModel>) {
        db.getFoodDao().insertFoodAll(food)
    }

    fun deleteFood(food: FoodModel) {
        db.getFoodDao().deleteFood(food)
    }

    fun updateFood(food: FoodModel) {
        db.getFoodDao().updateFood(food)
    }

    fun getAllFoods() : LiveData<List<FoodModel>> {
        return db.getFoodDao().getAllFoods()
    }

    /**
     * The pattern goes to the DAO exactly as given; how it matches depends on the DAO's query.
     */
    fun getSearchAllFoods(pattern : String): LiveData<List<FoodModel>> {
        return db.getFoodDao().searchAllFoods(pattern)
    }

    fun getAllFoodBookmarks(pattern: String): LiveData<List<FoodModel>> {
        return db.getFoodDao().searchFoodBookmarks(pattern)
    }

    fun getAllFoodMarkets(pattern : String): LiveData<List<FoodModel>> {
        return db.getFoodDao().searchFoodMarkets(pattern)
    }

}
