/*
 * Checks the food store through the view model and a Room database under Robolectric: one test
 * copies recipes in and inspects the stored rows, and the other inserts rows directly and runs the
 * list searches. setUp clears the shared database first, so each test sees only its own rows, and
 * then builds the view model over a fresh repository. Every read goes through await, which idles
 * the main looper until a value arrives.
 */
package com.eltemex.monhue

import androidx.lifecycle.LiveData
import com.eltemex.monhue.data.FoodDatabase
import com.eltemex.monhue.models.Food
import com.eltemex.monhue.models.FoodModel
import com.eltemex.monhue.viewmodel.FoodRepository
import com.eltemex.monhue.viewmodel.FoodViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class FoodStoreTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var foodViewModel: FoodViewModel

    @Before
    fun setUp() {
        resetDatabase()
        foodViewModel = FoodViewModel(app, FoodRepository(FoodDatabase(app)))
    }

    /**
     * Observes forever without removing the observer, and returns the value held when condition
     * first holds. A null value counts as not yet met, so the non-null assertion on return cannot
     * fail once waitFor has returned.
     */
    private fun <T> LiveData<T>.await(condition: (T) -> Boolean = { true }): T {
        var value: T? = null
        observeForever { value = it }
        waitFor { value?.let(condition) == true }
        return value!!
    }

    @Test
    fun copyAddsAnAdRowAfterEveryFourthItem() {
        val foods = (0..4).map { Food("Dish $it", "Intro $it", "<p>m</p>", "photo_$it", "<p>s</p>") }
        foodViewModel.copyDataToDatabase(foods)
        // The condition is the Boolean itself, so this waits until the copy reports true.
        foodViewModel.getGetCompleteCopy().await { it }
        val rows = foodViewModel.getAllFoods().await().sortedBy { it.id }
        assertEquals(6, rows.size)
        // Five recipes give six rows: the sorted names list Dish 4 twice, once as the recipe and
        // once as the extra row.
        assertEquals(listOf("Dish 0", "Dish 1", "Dish 2", "Dish 3", "Dish 4", "Dish 4"), rows.mapNotNull { it.name }.sorted())
        // The extra row is told apart by its null intro: it takes the name of Dish 4, the fifth
        // recipe, but none of its material.
        val ad = rows.single { it.intro == null }
        assertEquals("Dish 4", ad.name)
        assertNull(ad.material)
        assertEquals("Intro 4", rows.single { it.name == "Dish 4" && it.intro != null }.intro)
    }

    @Test
    fun searchesMatchNamesWithinTheirList() {
        val dao = FoodDatabase(app).getFoodDao()
        // The inserts run on a separate thread, and join waits for all three before any query.
        thread {
            dao.insertFood(FoodModel(name = "Bun bo", intro = "i", isBookmark = true))
            dao.insertFood(FoodModel(name = "Com hen", intro = "i", isMarket = true))
            dao.insertFood(FoodModel(name = "Banh beo", intro = "i"))
        }.join()
        fun names(list: LiveData<List<FoodModel>>) = list.await().mapNotNull { it.name }.sorted()
        assertEquals(listOf("Banh beo", "Bun bo", "Com hen"), names(foodViewModel.getSearchAllFoods("%%")))
        // The arguments are SQL LIKE patterns: %% matches every name, and %b% matches the two
        // names that contain a b.
        assertEquals(listOf("Banh beo", "Bun bo"), names(foodViewModel.getSearchAllFoods("%b%")))
        assertEquals(emptyList<String>(), names(foodViewModel.getSearchAllFoods("%pho%")))
        // The bookmark and market searches keep to their own lists: Com hen matches %com% but is
        // not bookmarked, so it is not found.
        assertEquals(listOf("Bun bo"), names(foodViewModel.getAllFoodBookmarks("%%")))
        assertEquals(emptyList<String>(), names(foodViewModel.getAllFoodBookmarks("%com%")))
        assertEquals(listOf("Com hen"), names(foodViewModel.getAllFoodMarkets("%%")))
        assertEquals(emptyList<String>(), names(foodViewModel.getAllFoodMarkets("%bun%")))
    }
}
