/*
 * Holds food state for the UI and routes writes to FoodRepository, most of them on a GlobalScope
 * coroutine on the IO dispatcher, while reads return the repository's LiveData directly.
 * completeCopy and patternSearch are public MutableLiveData fields and are also exposed read-only
 * through getGetCompleteCopy and getGetPatternSearch. copyDataToDatabase turns Food items into
 * FoodModel rows, inserts them, and then sets completeCopy to true on the main thread.
 */
package com.eltemex.monhue.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.eltemex.monhue.models.Food
import com.eltemex.monhue.models.FoodModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FoodViewModel(
    app: Application,
    private val foodRepository: FoodRepository
) : AndroidViewModel(app) {

    /**
     * Starts false; in this class only copyDataToDatabase sets it, and only to true.
     */
    var completeCopy : MutableLiveData<Boolean> = MutableLiveData(false)
    /**
     * Starts as an empty string; searchFood replaces it.
     */
    var patternSearch : MutableLiveData<String> = MutableLiveData("")

    /**
     * Same object as completeCopy, typed as LiveData so holders of it cannot set the value.
     */
    private val getCompleteCopy: LiveData<Boolean> = completeCopy
    private val getPatternSearch: LiveData<String> = patternSearch


    fun addFood(food: FoodModel){
        GlobalScope.launch(Dispatchers.IO) {
            foodRepository.insertFood(food)
        }
    }

    fun addFoodAll(food : ArrayList<FoodModel>){
        GlobalScope.launch(Dispatchers.IO) {
            foodRepository.insertFoodAll(food)
        }
    }

    /**
     * Unlike the other writes, this runs on the caller's thread, not in a coroutine.
     */
    fun deleteFood(food: FoodModel){
        foodRepository.deleteFood(food)
    }

    fun updateFood(food: FoodModel)  {
        GlobalScope.launch(Dispatchers.IO) {
            foodRepository.updateFood(food)
        }
    }

    fun getAllFoods(): LiveData<List<FoodModel>> {
        return foodRepository.getAllFoods()
    }

    fun getSearchAllFoods(pattern : String): LiveData<List<FoodModel>> {
        return foodRepository.getSearchAllFoods(pattern)
    }

    fun getAllFoodBookmarks(pattern: String): LiveData<List<FoodModel>> {
        return foodRepository.getAllFoodBookmarks(pattern)
    }

    fun getAllFoodMarkets(pattern: String): LiveData<List<FoodModel>> {
        return foodRepository.getAllFoodMarkets(pattern)
    }

    fun getGetCompleteCopy(): LiveData<Boolean> {
        return getCompleteCopy
    }

    fun getGetPatternSearch(): LiveData<String> {
        return getPatternSearch
    }


    /**
     * Assigning value is only allowed on the main thread under LiveData's rules, so callers must
     * be on that thread.
     */
    fun searchFood(search : String) {
        patternSearch.value = search
    }

    /**
     * Each source item becomes its own batch of one or two rows, inserted in turn on this
     * coroutine.
     */
    fun copyDataToDatabase(foodList: List<Food>) {
        GlobalScope.launch(Dispatchers.IO) {
            for ((i, v) in foodList.withIndex()) {
                var foodsMix = ArrayList<FoodModel>()
                // id is 0L for every row built here.
                var foodModel = FoodModel(
                    id = 0L,
                    name = v.name,
                    intro = v.intro,
                    material = v.material,
                    photo = v.photo,
                    step = v.step
                )
                foodsMix.add(foodModel)
                // Every fourth item after the first (i = 4, 8, 12...) also gets a second row with
                // the same name and a null intro; index 0 never does.
                if (i != 0) {
                    // For a nine-item list, indices 4 and 8 each add a second row, so 11 rows go
                    // in across nine inserts.
                    if (i % 4 == 0) {
                        // Only id, name and intro are given, so the other fields take FoodModel's
                        // default values.
                        val food = FoodModel(
                            id = 0L, name = v.name, intro = null
                        )
                        foodsMix.add(food)
                    }
                }
                foodRepository.insertFoodAll(foodsMix)
            }
            // completeCopy flips five seconds after the last insert has finished.
            delay(5000)
            // This coroutine runs on Dispatchers.IO, so the value is set from a new coroutine on
            // Main, where LiveData allows setting it.
            GlobalScope.launch(Dispatchers.Main) {
                completeCopy.value = true
            }

        }
    }

}
