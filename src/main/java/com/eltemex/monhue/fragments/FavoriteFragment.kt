/*
 * Shows bookmarked foods in a two-column grid, filtered by a search box, with a banner ad.
 * onViewCreated builds the view model, sets the pattern for empty text and creates the adapter. It
 * then observes the bookmark list for whatever pattern the view model holds, so each edit in the
 * search box reruns the query through onQueryTextChange. Each result switches between the grid and
 * the not-found panel. Taps open DetailActivity with the food, and the bookmark icon flips the
 * food's flag and saves it through the view model.
 */
package com.eltemex.monhue.fragments

import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.eltemex.monhue.App
import com.eltemex.monhue.R
import com.eltemex.monhue.activities.DetailActivity
import com.eltemex.monhue.adapters.FoodAdapter
import com.eltemex.monhue.data.FoodDatabase
import com.eltemex.monhue.models.FoodModel
import com.eltemex.monhue.viewmodel.FoodRepository
import com.eltemex.monhue.viewmodel.FoodViewModel
import com.eltemex.monhue.viewmodel.FoodViewModelProviderFactory
import com.eltemex.monhue.views.FontTextView

class FavoriteFragment :
    Fragment(R.layout.fragment_favorite),
    FoodAdapter.OnClickListener,
    SearchView.OnQueryTextListener {

    /**
     * Assigned only in initViewModel. Any use before that runs, or after it found no context,
     * throws.
     */
    private lateinit var foodViewModel: FoodViewModel
    private var mFoodAdapter: FoodAdapter? = null
    private var admobView: AdView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadAdmobBanner()
        requireView().findViewById<RelativeLayout>(R.id.containerSearch)?.visibility = View.VISIBLE
        initViewModel()

        requireView().findViewById<SearchView>(R.id.edtSearch)?.setOnQueryTextListener(this)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewFood)?.layoutManager = GridLayoutManager(activity, 2)

        // Starts with the pattern that onQueryTextChange builds from empty text. It must come
        // after initViewModel.
        foodViewModel.searchFood("%%")
        if (context!=null){
            mFoodAdapter = FoodAdapter(context!!, arrayListOf(),this)
            requireView().findViewById<RecyclerView>(R.id.recyclerViewFood)?.adapter = mFoodAdapter
        }
        // Every new pattern switches the observation to a fresh query, so an old pattern's results
        // no longer reach the list. It is tied to viewLifecycleOwner and stops with the view.
        Transformations.switchMap(foodViewModel.getGetPatternSearch()) { foodViewModel.getAllFoodBookmarks(it) }.observe(viewLifecycleOwner) {
            // An empty list shows the not-found panel and hides the grid. The adapter is given the
            // list in both cases.
            if (it.isEmpty()){
                requireView().findViewById<LinearLayout>(R.id.tvNotFound)?.visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.recyclerViewFood)?.visibility = View.GONE
            }else{
                requireView().findViewById<LinearLayout>(R.id.tvNotFound)?.visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.recyclerViewFood)?.visibility = View.VISIBLE
            }
            mFoodAdapter?.setFoodList(it)
        }

        requireView().findViewById<SearchView>(R.id.edtSearch)?.setOnSearchClickListener {
            requireView().findViewById<FontTextView>(R.id.tvTitle)?.visibility = View.GONE
        }
        // Returning false lets the SearchView run its own close handling after the title is shown
        // again.
        requireView().findViewById<SearchView>(R.id.edtSearch)?.setOnCloseListener {
            requireView().findViewById<FontTextView>(R.id.tvTitle)?.visibility = View.VISIBLE
            false
        }
    }

    private fun loadAdmobBanner() {
        if (context != null) {
            admobView = AdView(context!!)
            admobView!!.setAdSize(AdSize.BANNER)
            admobView!!.adUnitId = App.getInstance().remoteConfig?.getString("mon_hue_admob_banner")!!
            requireView().findViewById<LinearLayout>(R.id.adViewBanner)?.addView(admobView)
            val adRequest = AdRequest.Builder().build()
            admobView!!.loadAd(adRequest)
        }
    }

    /**
     * The AdView is paused and resumed along with the fragment, and destroyed with the view that
     * holds it.
     */
    override fun onResume() {
        super.onResume()
        admobView?.resume()
    }

    override fun onPause() {
        super.onPause()
        admobView?.pause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        admobView?.destroy()
    }
    /**
     * A new database, repository and factory are built on each call. ViewModelProvider, scoped to
     * this fragment, returns the FoodViewModel it already holds, so the factory is used only the
     * first time.
     */
    private fun initViewModel() {
        if (context != null) {
            val foodDatabase = FoodDatabase(context!!)
            val foodRepository = FoodRepository(foodDatabase)
            val foodViewModelProviderFactory =
                FoodViewModelProviderFactory(context!!.applicationContext as Application, foodRepository)
            foodViewModel = ViewModelProvider(
                this,
                foodViewModelProviderFactory
            )[FoodViewModel::class.java]
        }
    }
    override fun onItemClick(food: FoodModel) {
        val intent = Intent(activity, DetailActivity::class.java).apply {
            putExtra("detail", food)
        }
        startActivity(intent)
    }
    override fun onBookmarkClick(position: Int, food: FoodModel?) {
        if (food != null) {
            // Flips the flag on the same object the adapter passed in, then hands it to updateFood
            // to be stored.
            food.isBookmark = !food.isBookmark
            this.foodViewModel.updateFood(food)
        }
    }
    /**
     * Returning true marks the submit as handled, so the SearchView takes no default action.
     * Filtering already happens as the text changes.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Trims the text and wraps it in %, so " pho " becomes "%pho%" and empty text becomes
        // "%%", the pattern used at start.
        foodViewModel.searchFood("%${newText.toString().trim()}%")
        return true
    }
}
