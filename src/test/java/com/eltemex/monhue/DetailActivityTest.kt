/*
 * Robolectric tests of DetailActivity. Each starts from a reset database, may store a recipe and
 * pass it as the detail extra, then checks the shown fields, the edit button, and whether the
 * heart and save taps reach the stored row.
 */
package com.eltemex.monhue

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.eltemex.monhue.activities.DetailActivity
import com.eltemex.monhue.data.FoodDatabase
import com.eltemex.monhue.models.FoodModel
import com.eltemex.monhue.utils.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class DetailActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Builds a new FoodDatabase on each access.
     */
    private val dao get() = FoodDatabase(app).getFoodDao()

    @Before
    fun setUp() = resetDatabase()

    private fun open(food: FoodModel?): DetailActivity {
        // Stored on another thread and joined, so the row exists before the activity starts.
        food?.let { thread { dao.insertFood(it) }.join() }
        val intent = Intent(app, DetailActivity::class.java)
        food?.let { intent.putExtra("detail", it) }
        return Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()
    }

    private fun DetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun userRecipeIsShownWithEditAndItsHeartAndSaveAreStored() {
        // Positional fields are id 7, name, intro, material and step; the HTML fields show as
        // styled text, so tvResource reads just Beef.
        val detail = open(FoodModel(7, "Pho", "Beef soup", "<p>Beef</p>", "<ol><li>Boil</li></ol>", isUser = true))
        assertEquals("Pho", detail.text(R.id.tvTitle))
        assertEquals("Beef soup", detail.text(R.id.tvIntro))
        assertEquals("Beef", detail.text(R.id.tvResource))
        assertTrue(detail.text(R.id.tvStep).contains("Boil"))
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.tvSaved).visibility)
        assertEquals(app.getString(R.string.edit), detail.text(R.id.tvSaved))
        assertEquals(1, SessionManager(app).getNumberFocus())

        detail.findViewById<View>(R.id.imgFavorite).performClick()
        val save = detail.findViewById<View>(R.id.tvSave)
        save.performClick()
        assertEquals(app.getString(R.string.saved), ShadowToast.getTextOfLatestToast())
        assertTrue(!save.isEnabled && save.isSelected)
        // The row is checked once the heart and save taps have set both flags, and it keeps id 7.
        val row = storedFoods { it.singleOrNull()?.run { isBookmark && isMarket } == true }.single()
        assertEquals(7L, row.id)
    }

    @Test
    fun bundledRecipeHasNoEditButton() {
        // The sixth argument is photo, here a drawable name as bundled recipes keep, and isUser
        // stays false.
        val detail = open(FoodModel(3, "Bun", "Noodles", "<p>Rice</p>", "<p>Mix</p>", "ic_heart"))
        assertEquals("Bun", detail.text(R.id.tvTitle))
        assertEquals(View.GONE, detail.findViewById<View>(R.id.tvSaved).visibility)
    }

    @Test
    fun withoutRecipeNothingIsFilledAndTheButtonsDoNothing() {
        // With no detail extra, the title falls back to the app name and both taps leave the table
        // empty.
        val detail = open(null)
        assertEquals(app.getString(R.string.app_name), detail.text(R.id.tvTitle))
        assertEquals("", detail.text(R.id.tvIntro) + detail.text(R.id.tvStep))
        detail.findViewById<View>(R.id.imgFavorite).performClick()
        val save = detail.findViewById<View>(R.id.tvSave)
        save.performClick()
        assertTrue(save.isEnabled)
        assertFalse(save.isSelected)
        assertNull(ShadowToast.getTextOfLatestToast())
        assertTrue(storedFoods { true }.isEmpty())
    }
}
