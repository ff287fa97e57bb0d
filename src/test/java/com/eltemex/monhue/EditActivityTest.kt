/*
 * Robolectric tests of EditActivity in add and edit mode. Each opens the screen with an add flag
 * and an optional recipe, fills the name, intro and two Editor fields, saves and waits out the
 * loading dialog. It then reads the stored row and the dialog's message. Photo tests pass through
 * the bottom sheet and answer the started intent themselves. One test drives the editor toolbar
 * through every block style and an image, then checks the HTML and its rendered round trip.
 */
package com.eltemex.monhue

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.text.style.ImageSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.eltemex.editor.Editor
import com.eltemex.monhue.activities.EditActivity
import com.eltemex.monhue.data.FoodDatabase
import com.eltemex.monhue.fragments.BottomSheetFragment
import com.eltemex.monhue.fragments.LoadingDialogFragment
import com.eltemex.monhue.models.FoodModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class EditActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dao get() = FoodDatabase(app).getFoodDao()

    @Before
    fun setUp() = resetDatabase()

    private fun open(add: Boolean, food: FoodModel? = null): EditActivity {
        val intent = Intent(app, EditActivity::class.java).putExtra("add", add).putExtra("detail", food)
        return Robolectric.buildActivity(EditActivity::class.java, intent).setup().get()
    }

    private fun EditActivity.edit(id: Int) = findViewById<EditText>(id)
    private fun EditActivity.editor(id: Int) = findViewById<Editor>(id)

    /** Saves, waits out the dialog's 3 s and returns its view. */
    private fun EditActivity.save(): View {
        findViewById<View>(R.id.tvSaved).performClick()
        // Moves the main looper 3 s on, so the delayed dialog work has run before its view is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        return supportFragmentManager.fragments.filterIsInstance<LoadingDialogFragment>().single().requireView()
    }

    /** Opens the photo sheet, taps one of its entries and returns the intent that it starts. */
    private fun EditActivity.pickPhoto(entry: Int): Intent {
        // Granted up front so tapping an entry starts the pick intent instead of a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        findViewById<View>(R.id.containerProfile).performClick()
        // Lets the bottom sheet attach before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = supportFragmentManager.fragments.filterIsInstance<BottomSheetFragment>().single()
        sheet.requireView().findViewById<View>(entry).performClick()
        return shadowOf(this).nextStartedActivityForResult.intent
    }

    private fun EditActivity.fillForm() {
        edit(R.id.edtName).setText("Pho")
        edit(R.id.edtIntro).setText("Soup")
        // Plain text set straight into an Editor is written back as one paragraph, <p>Beef</p>.
        editor(R.id.editorMaterial).setText("Beef")
        editor(R.id.editorStep).setText("Boil")
    }

    @Test
    fun addModeRefusesABlankName() {
        val edit = open(true)
        edit.edit(R.id.edtIntro).setText("Soup")
        edit.editor(R.id.editorMaterial).setText("Beef")
        edit.editor(R.id.editorStep).setText("Boil")
        edit.findViewById<View>(R.id.tvSaved).performClick()
        assertEquals(app.getString(R.string.error_warning), edit.edit(R.id.edtName).error)
        assertTrue(edit.supportFragmentManager.fragments.isEmpty())
        assertTrue(storedFoods { true }.isEmpty())
    }

    @Test
    fun addModeStoresTheFormWithAGalleryPhotoAndClearsItForAnother() {
        val edit = open(true)
        val pick = edit.pickPhoto(R.id.galleryView)
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        // An empty file is enough, since what gets stored is this file's path.
        val photo = File(app.cacheDir, "pho.jpg").apply { writeText("") }
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))

        edit.fillForm()
        val dialog = edit.save()
        val row = storedFoods { it.isNotEmpty() }.single()
        // Full equality also checks that the unset flags stay false and isUser is true.
        assertEquals(FoodModel(row.id, "Pho", "Soup", "<p>Beef</p>", "<p>Boil</p>", photo.path, isUser = true), row)
        assertEquals(app.getString(R.string.add_success), dialog.findViewById<TextView>(R.id.tvMessage).text.toString())
        val other = dialog.findViewById<View>(R.id.tvAddOther)
        assertEquals(View.VISIBLE, other.visibility)

        other.performClick()
        assertEquals("", edit.edit(R.id.edtName).text.toString())
        assertEquals("", edit.edit(R.id.edtIntro).text.toString())
        // An emptied Editor has no visible paragraph, so its HTML is "".
        assertEquals("", edit.editor(R.id.editorMaterial).contentAsHTML)
        assertEquals("", edit.editor(R.id.editorStep).contentAsHTML)
    }

    @Test
    fun aCameraPhotoShowsAndIsStoredAsItsFile() {
        val edit = open(true)
        val capture = edit.pickPhoto(R.id.cameraView)
        // The camera intent names where the picture should go, and the test writes a 40x30 PNG
        // there itself.
        val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        app.contentResolver.openOutputStream(output)!!.use {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // Null data, as a camera returns after writing to EXTRA_OUTPUT.
        shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null)
        waitFor { edit.findViewById<ImageView>(R.id.imgProfile).drawable != null }

        edit.fillForm()
        edit.save()
        val photo = File(storedFoods { it.isNotEmpty() }.single().photo!!)
        // The stored path must point at a real, non-empty file.
        assertTrue(photo.isFile && photo.length() > 0)
    }

    @Test
    fun editModeFillsTheFormUpdatesTheRecipeAndReturnsIt() {
        // isBookmark is set beforehand to check that the update keeps it.
        val food = FoodModel(7, "Pho", "Soup", "<p>Beef</p>", "<p>Boil</p>", isBookmark = true, isUser = true)
        thread { dao.insertFood(food) }.join()
        val edit = open(false, food)
        assertEquals("Pho", edit.edit(R.id.edtName).text.toString())
        assertEquals("Soup", edit.edit(R.id.edtIntro).text.toString())
        assertEquals("<p>Beef</p>", edit.editor(R.id.editorMaterial).contentAsHTML)
        assertEquals("<p>Boil</p>", edit.editor(R.id.editorStep).contentAsHTML)

        edit.edit(R.id.edtName).setText("Pho bo")
        val dialog = edit.save()
        assertEquals(app.getString(R.string.update_success), dialog.findViewById<TextView>(R.id.tvMessage).text.toString())
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tvAddOther).visibility)
        val row = storedFoods { it.singleOrNull()?.name == "Pho bo" }.single()
        assertTrue(row.id == 7L && row.isBookmark)

        dialog.findViewById<View>(R.id.tvCancel).performClick()
        // The finished activity hands back this result code with the updated row as detail.
        assertEquals(192, shadowOf(edit).resultCode)
        assertEquals(row, shadowOf(edit).resultIntent.getParcelableExtra<FoodModel>("detail"))
        assertTrue(edit.isFinishing)
    }

    @Test
    fun editorToolbarStylesTheContentAndRenderShowsItBack() {
        val edit = open(true)
        val tools = edit.findViewById<View>(R.id.materialView)
        fun tap(action: Int) = tools.findViewById<View>(action).performClick()
        val editor = edit.editor(R.id.editorMaterial)
        // Paragraphs start at offsets 0, 5, 10, 15 and 20, and 24 is the end of the text.
        editor.setText("Beef\nSoup\nSalt\nBoil\nDone")
        // Beef is selected for bold and indent, giving its p a 40px margin with <b> inside.
        editor.setSelection(0, 4)
        tap(R.id.action_bold)
        tap(R.id.action_indent)
        // A caret alone styles its whole paragraph: Soup becomes h1, with its heading bold left
        // out of the HTML.
        editor.setSelection(5)
        tap(R.id.action_h1)
        // Salt goes into an ol, and Boil, tapped bulleted next, gets a separate ul.
        editor.setSelection(10)
        tap(R.id.action_unordered_numbered)
        editor.setSelection(15)
        tap(R.id.action_bulleted)
        // Offset 24 is the end of Done, so the picked image lands after it inside the same p.
        editor.setSelection(24)
        tap(R.id.action_insert_image)
        val picture = File(app.cacheDir, "salt.png")
        picture.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Answers the GetContent launch made by openImagePicker with the PNG's file uri.
        shadowOf(edit).receiveResult(shadowOf(edit).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        val html = editor.contentAsHTML
        assertEquals(
            "<p style=\"margin-left:40px\"><b>Beef</b></p><h1>Soup</h1><ol><li>Salt</li></ol><ul><li>Boil</li></ul>" +
                "<p>Done<img src=\"${Uri.fromFile(picture)}\"></p>", html
        )

        val step = edit.editor(R.id.editorStep)
        // Rendering into the other editor must reproduce both the text and the HTML exactly.
        step.render(html)
        // No trailing newline remains, and the image shows as its placeholder character.
        assertEquals("Beef\nSoup\nSalt\nBoil\nDone\uFFFC", step.text.toString())
        assertEquals(html, step.contentAsHTML)
        val image = step.text!!.getSpans(0, step.length(), ImageSpan::class.java).single().drawable.bounds
        // The 40x30 bitmap keeps its size, so no downscaling took place.
        assertEquals(40 to 30, image.width() to image.height())
    }
}
