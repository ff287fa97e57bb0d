/*
 * Drives MainActivity under Robolectric with rows put into the database beforehand, switching tabs
 * through the bottom navigation and reading the lists of the fragment that the nav host shows.
 * launch must run first, since every other helper reads the activity it sets. counts and settled
 * record each full data change of a list, so a test can assert that no later query result changes
 * the count again.
 */
package com.eltemex.monhue

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.eltemex.monhue.activities.MainActivity
import com.eltemex.monhue.data.FoodDatabase
import com.eltemex.monhue.fragments.FavoriteFragment
import com.eltemex.monhue.fragments.HomeFragment
import com.eltemex.monhue.fragments.MarketFragment
import com.eltemex.monhue.models.FoodModel
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    private lateinit var activity: MainActivity

    @Before
    fun setUp() = resetDatabase()

    /**
     * The rows are inserted and joined before the activity is created, so the first queries
     * already see them; setup takes the activity through create, start and resume.
     */
    private fun launch(vararg foods: FoodModel) {
        val dao = FoodDatabase(RuntimeEnvironment.getApplication()).getFoodDao()
        thread { foods.forEach(dao::insertFood) }.join()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * The nav host sits among the child fragments of the fragment_main fragment, not in the
     * activity's own fragment manager.
     */
    private val navHost
        get() = activity.supportFragmentManager.findFragmentById(R.id.fragment_main)!!
            .childFragmentManager.findFragmentById(R.id.fragment_main_nav_host_fragment) as NavHostFragment

    private val shown: Fragment get() = navHost.childFragmentManager.primaryNavigationFragment!!

    private fun tab(id: Int) {
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = id
        // Idling runs the work that the selection posted to the main looper before the caller
        // reads shown.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun list(id: Int) = shown.requireView().findViewById<RecyclerView>(id)

    /** Lays the list out so that its rows bind, and returns the row at [position]. */
    private fun row(rv: RecyclerView, position: Int): View {
        // An exact 2000 by 2000 pixel size makes the RecyclerView lay out and bind its first rows;
        // a position outside that area has no view holder, and the non-null assertion fails.
        val spec = View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY)
        rv.measure(spec, spec)
        rv.layout(0, 0, 2000, 2000)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** A bundled recipe: its photo names a drawable. */
    private fun food(name: String, intro: String? = "good", market: Boolean = false, bookmark: Boolean = false) =
        FoodModel(name = name, intro = intro, material = "rice", photo = "ic_heart", isMarket = market, isBookmark = bookmark)

    /** The item counts that the list shows from now on, one for each change. */
    private fun counts(rv: RecyclerView) = mutableListOf<Int>().also { counts ->
        rv.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Only onChanged is overridden, so only full data changes add a count; range
            // notifications add nothing.
            override fun onChanged() { counts += rv.adapter!!.itemCount }
        })
    }

    /** Waits for the first change and for any later one that a query for an older search sends. */
    private fun settled(counts: List<Int>): List<Int> {
        waitFor { counts.isNotEmpty() }
        // The real sleep gives background queries time to post their results, and idling then
        // delivers them; distinct folds repeats, so a stale result shows up as a second value.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return counts.distinct()
    }

    private fun name(row: View) = row.findViewById<TextView>(R.id.tvName).text.toString()

    @Test
    fun bottomMenuSwitchesBetweenTheThreeTabs() {
        launch()
        for ((id, type) in listOf(
            R.id.homeFragment to HomeFragment::class.java,
            R.id.favoriteFragment to FavoriteFragment::class.java,
            R.id.marketFragment to MarketFragment::class.java,
            R.id.homeFragment to HomeFragment::class.java
        )) {
            tab(id)
            assertEquals(id, navHost.navController.currentDestination?.id)
            assertEquals(type, shown.javaClass)
        }
    }

    @Test
    fun homeListsSearchesAndBookmarksIntoFavorite() {
        launch(food("Pho"), food("Bun cha"))
        val rv = list(R.id.rvFood)
        waitFor { rv.adapter?.itemCount == 3 } // two recipes and the footer
        assertEquals(View.GONE, shown.requireView().findViewById<View>(R.id.progressBar).visibility)

        (shown as HomeFragment).onQueryTextChange(" pho ")
        waitFor { rv.adapter?.itemCount == 2 }
        // While the search stands, the list shows only what matches it, also after a change.
        val counts = counts(rv)
        row(rv, 0).findViewById<View>(R.id.imgBookmark).performClick()
        assertEquals(listOf(2), settled(counts))

        tab(R.id.favoriteFragment)
        val favorites = list(R.id.recyclerViewFood)
        // Pho and its footer here show that the bookmark set on the home tab reached the favorites
        // query.
        waitFor { favorites.adapter?.itemCount == 2 }
        assertEquals("Pho", name(row(favorites, 0)))
        assertEquals(View.VISIBLE, favorites.visibility)
    }

    @Test
    fun anAdRowSpansBothColumns() {
        // A null intro marks an ad row, as in the copy test; with the footer, the list has three
        // items.
        launch(food("Pho"), food("Pho", intro = null))
        val rv = list(R.id.rvFood)
        waitFor { rv.adapter?.itemCount == 3 }
        val spans = (rv.layoutManager as GridLayoutManager).spanSizeLookup
        // The recipe at position 0 takes a span of 1 and the ad row at position 1 a span of 2.
        assertEquals(1, spans.getSpanSize(0))
        assertEquals(2, spans.getSpanSize(1))
    }

    @Test
    fun favoriteShowsNotFoundWhenTheSearchMatchesNoBookmarkLeft() {
        launch(food("Pho", bookmark = true), food("Nem", bookmark = true))
        tab(R.id.favoriteFragment)
        val rv = list(R.id.recyclerViewFood)
        (shown as FavoriteFragment).onQueryTextChange("pho")
        waitFor { rv.adapter?.itemCount == 2 }
        val counts = counts(rv)
        // Tapping the bookmark on Pho takes it out of the bookmarks, leaving nothing that matches
        // the search.
        row(rv, 0).findViewById<View>(R.id.imgBookmark).performClick()
        assertEquals(listOf(1), settled(counts)) // only the footer
        // With only the footer left, the fragment shows its not-found text and hides the list.
        assertEquals(View.VISIBLE, shown.requireView().findViewById<View>(R.id.tvNotFound).visibility)
        assertEquals(View.GONE, rv.visibility)
    }

    @Test
    fun marketShowsTheListAndATapTakesARecipeOff() {
        launch(food("Pho", market = true), food("Bun cha"), food("Nem", market = true))
        tab(R.id.marketFragment)
        val rv = list(R.id.recyclerViewFood)
        // The market list has no footer: its two items are the market recipes in the order they
        // were inserted, without Bun cha.
        waitFor { rv.adapter?.itemCount == 2 }
        assertEquals(listOf("Pho", "Nem"), listOf(name(row(rv, 0)), name(row(rv, 1))))

        (shown as MarketFragment).onQueryTextChange("nem")
        waitFor { rv.adapter?.itemCount == 1 }
        val counts = counts(rv)
        // A tap on the row itself takes Nem off the market, so the filtered list settles at zero.
        row(rv, 0).performClick()
        assertEquals(listOf(0), settled(counts))
        (shown as MarketFragment).onQueryTextChange("")
        waitFor { rv.adapter?.itemCount == 1 }
        assertEquals("Pho", name(row(rv, 0)))
    }
}
