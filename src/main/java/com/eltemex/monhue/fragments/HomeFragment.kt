/*
 * Shows every food that matches the search text in a two-column grid and lets the user add a food
 * through EditActivity. onViewCreated builds the view model, sets the pattern for empty text and
 * attaches an adapter whose ad rows span the full width. It then observes the food list for the
 * current pattern, and each edit in the search box passes a new pattern to searchFood. Item taps
 * open DetailActivity, and bookmark taps flip the food's flag and save it. A return from
 * EditActivity with result code 192 scrolls the grid toward its end.
 */
package com.eltemex.monhue.fragments

import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.eltemex.monhue.R
import com.eltemex.monhue.activities.DetailActivity
import com.eltemex.monhue.activities.EditActivity
import com.eltemex.monhue.adapters.FoodAdapter
import com.eltemex.monhue.data.FoodDatabase
import com.eltemex.monhue.models.FoodModel
import com.eltemex.monhue.viewmodel.FoodRepository
import com.eltemex.monhue.viewmodel.FoodViewModel
import com.eltemex.monhue.viewmodel.FoodViewModelProviderFactory
import com.eltemex.monhue.views.FontTextView

/**
 * Lists all foods filtered by the search text, in a grid where ad rows span both columns. The
 * add button opens EditActivity.
 */
class HomeFragment : Fragment(R.layout.fragment_home),
    FoodAdapter.OnClickListener,
    SearchView.OnQueryTextListener {

    /**
     * Assigned only in initViewModel, which must run before searchFood or the observer uses it.
     */
    private lateinit var foodViewModel: FoodViewModel
    private var mFoodAdapter: FoodAdapter? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RelativeLayout>(R.id.containerSearch)?.visibility = View.VISIBLE
        initViewModel()
        requireView().findViewById<SearchView>(R.id.edtSearch)?.setOnQueryTextListener(this)
        foodViewModel.searchFood("%%")

        if (context != null) {
            mFoodAdapter = FoodAdapter(context!!, arrayListOf(), this)
            val gridLayoutManager = GridLayoutManager(activity, 2).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // With 2 spans per row, an ad row takes both spans and every other type
                        // takes one. Before the adapter exists, every item takes 1.
                        return when (mFoodAdapter?.getItemViewType(position)) {
                            FoodAdapter.TYPE_ADS_VIEW -> 2
                            else -> 1
                        }
                    }
                }
            }
            requireView().findViewById<RecyclerView>(R.id.rvFood)?.layoutManager = gridLayoutManager
            requireView().findViewById<RecyclerView>(R.id.rvFood)?.adapter = mFoodAdapter
        }

        // Unlike the favorites screen, no not-found panel is switched here. An empty result just
        // reaches the adapter.
        Transformations.switchMap(foodViewModel.getGetPatternSearch()) { foodViewModel.getSearchAllFoods(it) }.observe(viewLifecycleOwner) {
            // Any result, an empty one too, hides the progress bar.
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            mFoodAdapter?.setFoodList(it)
        }

        requireView().findViewById<SearchView>(R.id.edtSearch)?.setOnSearchClickListener {
            requireView().findViewById<FontTextView>(R.id.tvTitle)?.visibility = View.GONE
        }
        requireView().findViewById<SearchView>(R.id.edtSearch)?.setOnCloseListener {
            requireView().findViewById<FontTextView>(R.id.tvTitle)?.visibility = View.VISIBLE
            false
        }
        // Registered while the view is being created, so the launcher exists before the add button
        // can be tapped.
        val startForResult =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
                if (result.resultCode == 192) {
                    this.mFoodAdapter?.apply {
                        // itemCount is read from the adapter when the result arrives, so the
                        // scroll heads to the end of the list as it is at that moment.
                        requireView().findViewById<RecyclerView>(R.id.rvFood)
                            ?.smoothScrollToPosition(itemCount)
                    }
                }
        }

        requireView().findViewById<FloatingActionButton>(R.id.fabAdd)?.setOnClickListener {
            val intent = Intent(context, EditActivity::class.java).apply {
                // Only the "add" flag is passed. No food goes with it, unlike the "detail" extra
                // sent to DetailActivity.
                putExtra("add", true)
            }
            startForResult.launch(intent)
        }
    }

    /**
     * ViewModelProvider, scoped to this fragment, returns the FoodViewModel it already holds, so
     * the new factory matters only the first time.
     */
    private fun initViewModel() {
        if (context !=null){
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
            food.isBookmark = !food.isBookmark
            this.foodViewModel.updateFood(food)
        }
    }

    /**
     * Returning false lets the SearchView run its default submit action. The list is already
     * filtered by onQueryTextChange.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Builds the same pattern as the favorites screen, the trimmed text wrapped in %, so "bun"
        // becomes "%bun%".
        foodViewModel.searchFood("%${newText.toString().trim()}%")
        return true
    }
}
