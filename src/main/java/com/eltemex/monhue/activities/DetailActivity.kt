/*
 * Shows one food record passed in the "detail" extra and lets the user bookmark it, mark it saved,
 * or open it in EditActivity. onCreate loads a banner whose unit id comes from App's remote
 * config, builds the FoodViewModel, fills the views through setData and wires the buttons. Each
 * button changes fields on the shared foodModel and saves them through foodViewModel.updateFood.
 * The edit screen's result comes back through a launcher registered in onCreate, which replaces
 * foodModel and fills the views again.
 */
package com.eltemex.monhue.activities

import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.eltemex.monhue.App
import com.eltemex.monhue.R
import com.eltemex.monhue.data.FoodDatabase
import com.eltemex.monhue.models.FoodModel
import com.eltemex.monhue.utils.SessionManager
import com.eltemex.monhue.utils.Utils
import com.eltemex.monhue.viewmodel.FoodRepository
import com.eltemex.monhue.viewmodel.FoodViewModel
import com.eltemex.monhue.viewmodel.FoodViewModelProviderFactory
import kotlinx.android.synthetic.main.activity_detail.*
import java.io.File

class DetailActivity : AppCompatActivity(R.layout.activity_detail) {

    private var foodModel: FoodModel? = null
    private lateinit var foodViewModel: FoodViewModel

    private var admobView: AdView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needs App.onCreate to have set remoteConfig, because the banner id is read with `!!` and
        // a null config throws.
        loadAdmobBanner()
        initViewModel()

        imgBack?.visibility = View.VISIBLE
        imgFavorite?.visibility = View.VISIBLE
        containerSearch?.visibility = View.GONE

        imgBack?.setOnClickListener {
            onBackPressed()
        }
        // With no "detail" extra, foodModel stays null, so nothing is filled in and the buttons do
        // nothing.
        foodModel = intent.extras?.getParcelable<FoodModel>("detail")

       // Registered during onCreate, because the result API only accepts registration before the
       // activity starts; result code 192 carries the edited record back under "detail".
       val resultEdit = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == 192) {
                val data: Intent? = result.data
                val food = data?.extras?.getParcelable<FoodModel>("detail")
                foodModel = food
                food?.let { setData(it) }
            }

        }
        foodModel?.let { setData(it) }

        // The icon is picked from the value before the toggle, so it matches the new state: a
        // bookmarked food gets ic_heart_white, then isBookmark becomes false.
        imgFavorite?.setOnClickListener {
            foodModel?.let {
                imgFavorite?.setImageResource(
                    if (it.isBookmark) R.drawable.ic_heart_white else R.drawable.ic_favorite_white
                )
                it.isBookmark = !it.isBookmark
                foodViewModel.updateFood(it)
            }
        }

        tvSave?.setOnClickListener {
            foodModel?.let {
                it.isMarket = true
                foodViewModel.updateFood(it)
                Toast.makeText(this, getString(R.string.saved), Toast.LENGTH_SHORT).show()
                // Disabling the button keeps the record from being marked and saved twice; setData
                // applies the same state on reopen.
                tvSave?.isEnabled = false
                tvSave?.isSelected = true
            }
        }

        tvSaved?.setOnClickListener {
            // The show call is skipped unless an ad is loaded and the two-minute gap has passed,
            // and the edit screen is launched either way.
            App.getInstance().showInterstitialAd(this)
            val intent = Intent(this, EditActivity::class.java)
            intent.putExtra("detail", foodModel)
            intent.putExtra("add", false)
            resultEdit.launch(intent)
        }
    }

    private fun loadAdmobBanner() {
        admobView = AdView(this)
        admobView?.adSize = AdSize.BANNER
        admobView?.adUnitId = App.getInstance().remoteConfig?.getString("mon_hue_admob_banner")!!
        adViewBanner?.addView(admobView)
        val adRequest = AdRequest.Builder().build()
        admobView?.loadAd(adRequest)
    }

    /**
     * The banner is paused, resumed and destroyed together with the activity.
     */
    override fun onResume() {
        super.onResume()
        admobView?.resume()
    }

    override fun onPause() {
        super.onPause()
        admobView?.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        admobView?.destroy()
    }

    private fun initViewModel() {
        // Each call builds a new FoodDatabase from this activity's context.
        val foodRepository = FoodRepository(FoodDatabase(this))
        val viewModelProviderFactory = FoodViewModelProviderFactory(applicationContext as Application, foodRepository)
        foodViewModel =
            ViewModelProvider(this, viewModelProviderFactory).get(FoodViewModel::class.java)
    }

    private fun setData(food: FoodModel) {
        val sessionManager = SessionManager(this)
        tvTitle?.visibility = View.VISIBLE
        tvTitle?.text = food.name
        if (food.isUser) {
            // User-made foods store a file path, which Glide loads. Built-in foods store a
            // drawable name, which getIdentifier resolves; it returns 0 for an unknown name, and a
            // 0 resource clears the background.
            food.photo?.let {
                Glide.with(this).load(File(it))
                    .into(imgHeader)
            }
        } else {
            val resourceId: Int = resources.getIdentifier(food.photo, "drawable", packageName)
            imgHeader?.setBackgroundResource(resourceId)
        }
        tvIntro?.text = food.intro
        Utils.setHTMLText(tvResource, food.material)
        Utils.setHTMLText(tvStep, food.step)
        imgFavorite?.setImageResource(if (food.isBookmark) R.drawable.ic_favorite_white else R.drawable.ic_heart_white)

        tvSave?.isEnabled = !food.isMarket
        tvSave?.isSelected = food.isMarket

        // Runs on every fill, so opening a food and then coming back from a successful edit raises
        // the counter by 2.
        sessionManager.setNumberFocus(sessionManager.getNumberFocus() + 1)
        // Only user-made foods get the edit button; for built-in foods tvSaved keeps its layout
        // visibility.
        if (food.isUser) {
            tvSaved?.visibility = View.VISIBLE
            tvSaved?.text = getString(R.string.edit)
        }
    }
}
