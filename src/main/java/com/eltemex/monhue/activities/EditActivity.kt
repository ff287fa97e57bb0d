/*
 * Lets the user create or edit a recipe stored as a FoodModel, with a name, an intro, two
 * rich-text Editor fields and an optional photo. onCreate builds the FoodViewModel and wires both
 * editor toolbars. In edit mode setData then fills the fields from the "detail" extra. A save tap
 * checks the input, builds a FoodModel, passes it to foodViewModel.addFood and opens
 * LoadingDialogFragment, whose onCancel and onOtherFood callbacks return the model or reset or
 * close the screen. The photo flow runs from a permission check through BottomSheetFragment, the
 * camera or a gallery picker, and onActivityResult, with mUri and mPhoto carrying state between
 * these steps.
 */
package com.eltemex.monhue.activities

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.eltemex.editor.Editor
import com.eltemex.editor.models.EditorTextStyle
import com.eltemex.monhue.R
import com.eltemex.monhue.data.FoodDatabase
import com.eltemex.monhue.fragments.BottomSheetFragment
import com.eltemex.monhue.fragments.LoadingDialogFragment
import com.eltemex.monhue.models.FoodModel
import com.eltemex.monhue.utils.GalleryUtils
import com.eltemex.monhue.viewmodel.FoodRepository
import com.eltemex.monhue.viewmodel.FoodViewModel
import com.eltemex.monhue.viewmodel.FoodViewModelProviderFactory
import com.eltemex.monhue.views.CircleImageView
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class EditActivity : AppCompatActivity(R.layout.activity_editor),
    LoadingDialogFragment.LoadListener, BottomSheetFragment.ItemClickListener {

    /**
     * Set by initViewModel during onCreate, before any listener can fire; using it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var foodViewModel: FoodViewModel
    /**
     * Null in add mode until the first save. In edit mode it starts as the recipe from the
     * "detail" extra, and after each save it is replaced by the rebuilt model, which onCancel
     * hands back.
     */
    private var foodModel: FoodModel? = null
    /**
     * Filesystem path of the current photo, taken from the loaded recipe, the camera file or
     * GalleryUtils; it is written into the model only when the user saves.
     */
    private var mPhoto: String? = null
    /**
     * URI given to the camera app as its output target. It is kept here because the camera result
     * intent is not read, so onActivityResult relies on this value to find the photo.
     */
    private var mUri: Uri? = null

    /**
     * Request codes that onActivityResult uses to tell the camera result from the gallery result.
     */
    private val OPERATION_CAPTURE_PHOTO = 1
    private val OPERATION_CHOOSE_PHOTO = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Puts the shared header into save mode: the save label is shown and the search container
        // is hidden.
        findViewById<TextView>(R.id.tvSaved)?.visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.containerSearch)?.visibility = View.GONE

        // initViewModel must run before any save tap. setData runs last and only fills the views.
        initViewModel()
        setActionMaterial()
        setActionStep()
        setData()

        findViewById<ImageView>(R.id.imgBack)?.setOnClickListener {
            onBackPressed()
        }

        findViewById<TextView>(R.id.tvSaved)?.setOnClickListener {
            // Whitespace-only input counts as empty; the field shows an error and the save stops.
            val name = findViewById<EditText>(R.id.edtName).text.toString().trim()
            if (name.isEmpty()) {
                findViewById<EditText>(R.id.edtName).error = getString(R.string.error_warning)
                return@setOnClickListener
            }
            val intro = findViewById<EditText>(R.id.edtIntro).text.toString().trim()
            if (intro.isEmpty()) {
                findViewById<EditText>(R.id.edtIntro).error = getString(R.string.error_warning)
                return@setOnClickListener
            }
            // An empty HTML string stops the save without a message. A null value, from a missing
            // Editor view, skips the check and is stored as null.
            val material = findViewById<Editor>(R.id.editorMaterial)?.contentAsHTML
            if(material != null){
                if (material.isEmpty()) {
                    return@setOnClickListener
                }
            }
            val step = findViewById<Editor>(R.id.editorStep)?.contentAsHTML
            if(step != null){
                if (step.isEmpty()) {
                    return@setOnClickListener
                }
            }

            // In edit mode the recipe keeps its id and flags, so the insert replaces its row.
            foodModel = FoodModel(foodModel?.id ?: 0, name, intro, material, step, mPhoto, foodModel?.isBookmark ?: false, foodModel?.isMarket ?: false, true)
            foodViewModel.addFood(foodModel!!)
            // The "add" extra, false by default, tells the dialog whether this is a new recipe or
            // an edit.
            val addFood = intent.getBooleanExtra("add", false)
            val loadDialog = LoadingDialogFragment.newInstance(addFood)
            loadDialog.setLoadListener(this)
            loadDialog.show(supportFragmentManager, loadDialog.tag)
        }

        findViewById<FrameLayout>(R.id.containerProfile)?.setOnClickListener {
            // Only the storage permission is checked. If it is missing, both storage and camera
            // are requested under code 1, and onRequestPermissionsResult opens the sheet
            // afterwards.
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                    ), 1
                )
            } else {
                val sheetFragment = BottomSheetFragment()
                sheetFragment.setItemClickListener(this)
                sheetFragment.show(supportFragmentManager, sheetFragment.tag)
            }
        }
    }

    private fun setData() {
        // In add mode the method returns at once and the fields stay blank. Otherwise a non-null
        // "detail" recipe becomes foodModel, fills every field and the photo preview, and its
        // photo path is kept for the next save.
        if (intent.extras != null) {
            val add = intent.extras!!.getBoolean("add")
            if (add) return
            val food = intent.extras!!.getParcelable<FoodModel>("detail")
            if (food != null) {
                foodModel = food
                findViewById<EditText>(R.id.edtName).setText(food.name)
                findViewById<EditText>(R.id.edtIntro).setText(food.intro)
                val editorMaterial = findViewById<Editor>(R.id.editorMaterial)
                editorMaterial?.render(food.material)
                val editorStep = findViewById<Editor>(R.id.editorStep)
                editorStep?.render(food.step)
                mPhoto = food.photo
                if (mPhoto != null) {
                    Glide.with(this).load(File(mPhoto)).into(findViewById<CircleImageView>(R.id.imgProfile))
                }
            }
        }
    }

    private fun setActionMaterial() {
        // Both toolbars use the same button ids, so each lookup is scoped to materialView to reach
        // this toolbar's buttons.
        val materialView = findViewById<View>(R.id.materialView)
        materialView.findViewById<View>(R.id.action_h1).setOnClickListener {
            findViewById<Editor>(R.id.editorMaterial)?.updateTextStyle(EditorTextStyle.H1)
        }
        materialView.findViewById<View>(R.id.action_h2).setOnClickListener {
            findViewById<Editor>(R.id.editorMaterial)?.updateTextStyle(EditorTextStyle.H2)
        }
        materialView.findViewById<View>(R.id.action_h3).setOnClickListener {
            findViewById<Editor>(R.id.editorMaterial)?.updateTextStyle(EditorTextStyle.H3)
        }
        materialView.findViewById<View>(R.id.action_bold).setOnClickListener {
            findViewById<Editor>(R.id.editorMaterial)?.updateTextStyle(EditorTextStyle.BOLD)
        }
        materialView.findViewById<View>(R.id.action_Italic).setOnClickListener {
            findViewById<Editor>(R.id.editorMaterial)?.updateTextStyle(EditorTextStyle.ITALIC)
        }
        materialView.findViewById<View>(R.id.action_indent).setOnClickListener {
            findViewById<Editor>(R.id.editorMaterial)?.updateTextStyle(EditorTextStyle.INDENT)
        }
        materialView.findViewById<View>(R.id.action_outdent).setOnClickListener {
            findViewById<Editor>(R.id.editorMaterial)?.updateTextStyle(EditorTextStyle.OUTDENT)
        }
        materialView.findViewById<View>(R.id.action_blockquote).setOnClickListener {
            findViewById<Editor>(R.id.editorMaterial)?.updateTextStyle(EditorTextStyle.BLOCKQUOTE)
        }
        // insertList(false) is bound to the bulleted button and insertList(true) to the numbered
        // one.
        materialView.findViewById<View>(R.id.action_bulleted).setOnClickListener {
            findViewById<Editor>(R.id.editorMaterial)?.insertList(false)
        }
        materialView.findViewById<View>(R.id.action_unordered_numbered).setOnClickListener {
            findViewById<Editor>(R.id.editorMaterial)?.insertList(true)
        }
        materialView.findViewById<View>(R.id.action_hr).setOnClickListener {
            findViewById<Editor>(R.id.editorMaterial)?.insertDivider()
        }
        materialView.findViewById<View>(R.id.action_insert_image).setOnClickListener {
            findViewById<Editor>(R.id.editorMaterial)?.openImagePicker()
        }
        materialView.findViewById<View>(R.id.action_erase).setOnClickListener {
            findViewById<Editor>(R.id.editorMaterial)?.clearAllContents()
        }
    }

    /**
     * Binds the step toolbar the same way as setActionMaterial, with lookups scoped to stepView
     * and each button acting on editorStep.
     */
    private fun setActionStep() {
        val stepView = findViewById<View>(R.id.stepView)
        stepView.findViewById<View>(R.id.action_h1).setOnClickListener {
            findViewById<Editor>(R.id.editorStep)?.updateTextStyle(EditorTextStyle.H1)
        }
        stepView.findViewById<View>(R.id.action_h2).setOnClickListener {
            findViewById<Editor>(R.id.editorStep)?.updateTextStyle(EditorTextStyle.H2)
        }
        stepView.findViewById<View>(R.id.action_h3).setOnClickListener {
            findViewById<Editor>(R.id.editorStep)?.updateTextStyle(EditorTextStyle.H3)
        }
        stepView.findViewById<View>(R.id.action_bold).setOnClickListener {
            findViewById<Editor>(R.id.editorStep)?.updateTextStyle(EditorTextStyle.BOLD)
        }
        stepView.findViewById<View>(R.id.action_Italic).setOnClickListener {
            findViewById<Editor>(R.id.editorStep)?.updateTextStyle(EditorTextStyle.ITALIC)
        }
        stepView.findViewById<View>(R.id.action_indent).setOnClickListener {
            findViewById<Editor>(R.id.editorStep)?.updateTextStyle(EditorTextStyle.INDENT)
        }
        stepView.findViewById<View>(R.id.action_outdent).setOnClickListener {
            findViewById<Editor>(R.id.editorStep)?.updateTextStyle(EditorTextStyle.OUTDENT)
        }
        stepView.findViewById<View>(R.id.action_blockquote).setOnClickListener {
            findViewById<Editor>(R.id.editorStep)?.updateTextStyle(EditorTextStyle.BLOCKQUOTE)
        }
        stepView.findViewById<View>(R.id.action_bulleted).setOnClickListener {
            findViewById<Editor>(R.id.editorStep)?.insertList(false)
        }
        stepView.findViewById<View>(R.id.action_unordered_numbered).setOnClickListener {
            findViewById<Editor>(R.id.editorStep)?.insertList(true)
        }
        stepView.findViewById<View>(R.id.action_hr).setOnClickListener {
            findViewById<Editor>(R.id.editorStep)?.insertDivider()
        }
        stepView.findViewById<View>(R.id.action_insert_image).setOnClickListener {
            findViewById<Editor>(R.id.editorStep)?.openImagePicker()
        }
        stepView.findViewById<View>(R.id.action_erase).setOnClickListener {
            findViewById<Editor>(R.id.editorStep)?.clearAllContents()
        }
    }

    private fun initViewModel() {
        // Chain of database, repository and factory. ViewModelProvider scoped to this activity
        // returns the same FoodViewModel instance after a configuration change.
        val foodDatabase = FoodDatabase(this)
        val foodRepository = FoodRepository(foodDatabase)
        val viewModelProviderFactory =
            FoodViewModelProviderFactory(applicationContext as Application, foodRepository)
        foodViewModel =
            ViewModelProvider(this, viewModelProviderFactory).get(FoodViewModel::class.java)
    }

    /**
     * Dialog callback that ends the screen and returns the last saved model to the caller.
     */
    override fun onCancel() {
        val intent = Intent()
        intent.putExtra("detail", foodModel)
        // The custom result code 192 returns the just-built model under "detail". In add mode it
        // is null if nothing was saved in this session.
        setResult(192, intent)
        finish()
    }

    override fun onOtherFood() {
        // With no extras at all, this does nothing.
        if (intent.extras != null) {
            val add = intent.extras!!.getBoolean("add")
            if (add) {
                // Add mode clears the text and both editors so another recipe can be entered.
                // mPhoto, foodModel and the photo preview are not reset, so they carry into the
                // next save.
                findViewById<EditText>(R.id.edtName).setText("")
                findViewById<EditText>(R.id.edtIntro).setText("")
                findViewById<Editor>(R.id.editorMaterial)?.clearAllContents()
                findViewById<Editor>(R.id.editorStep)?.clearAllContents()
            } else finish()
        }
    }

    /**
     * Creates an empty file in the external cache for the camera to fill, points mUri at it and
     * starts the camera with OPERATION_CAPTURE_PHOTO.
     */
    private fun capturePhoto() {
        // Names have millisecond resolution; an existing file is deleted before being recreated.
        // The default locale and time zone apply.
        val formatter = SimpleDateFormat("yyyyMMddHHmmssSSS'.jpg'")
        val date = Date()
        val dateStr = formatter.format(date)
        val outputPhoto = File(externalCacheDir, dateStr)
        if (outputPhoto.exists()) outputPhoto.delete()
        outputPhoto.createNewFile()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mUri = FileProvider.getUriForFile(
                this,
                "com.eltemex.monhue.fileprovider",
                outputPhoto
            )
        } else mUri = Uri.fromFile(outputPhoto)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri)
        startActivityForResult(intent, OPERATION_CAPTURE_PHOTO)
    }

    /**
     * Lets any app that can return an image hand back a content URI; onActivityResult turns it
     * into a file path.
     */
    private fun openGallery() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        startActivityForResult(intent, OPERATION_CHOOSE_PHOTO)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantedResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantedResults)
        when (requestCode) {
            // Code 1 matches the request made from the profile tap. Only the first result, for
            // storage, decides whether the sheet opens.
            1 -> if (grantedResults.isNotEmpty() && grantedResults[0] == PackageManager.PERMISSION_GRANTED) {
                val sheetFragment = BottomSheetFragment()
                sheetFragment.setItemClickListener(this)
                sheetFragment.show(supportFragmentManager, sheetFragment.tag)
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // A result other than RESULT_OK, such as a cancel, leaves mPhoto unchanged, and the
            // empty file stays in the cache.
            OPERATION_CAPTURE_PHOTO -> if (resultCode == Activity.RESULT_OK) {
                mUri?.let {
                    // mPhoto holds the path of the file capturePhoto created, as gallery results
                    // hold a path from GalleryUtils.
                    mPhoto = File(externalCacheDir, it.lastPathSegment!!).path
                    Glide.with(this).load(it).into(findViewById<CircleImageView>(R.id.imgProfile))
                }
            }
            OPERATION_CHOOSE_PHOTO -> if (resultCode == Activity.RESULT_OK) {
                data?.data?.let {
                    // If GalleryUtils returns null, mPhoto is cleared and the previous preview
                    // stays on screen.
                    mPhoto = GalleryUtils.getPath(this, it)
                    mPhoto?.let {
                        Glide.with(this).load(File(mPhoto)).into(findViewById<CircleImageView>(R.id.imgProfile))
                    }
                }
            }
        }
    }

    /**
     * BottomSheetFragment callbacks, each starting one of the two photo sources.
     */
    override fun onCameraClick() {
        capturePhoto()
    }

    override fun onGalleryClick() {
        openGallery()
    }
}
