/*
 * Lists foods in a RecyclerView, filtered by the search box, and lets a tap toggle a food's market
 * flag. Each query change sends a wildcard pattern to FoodViewModel.searchFood. switchMap moves
 * the observation to the list for the latest pattern. The observer then shows either the list or a
 * not-found view and passes the items to MarketAdapter. initViewModel must run before any
 * searchFood call, because foodViewModel is lateinit.
 */
package com.eltemex.monhue.fragments

import android.app.Application
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.eltemex.monhue.R
import com.eltemex.monhue.adapters.MarketAdapter
import com.eltemex.monhue.data.FoodDatabase
import com.eltemex.monhue.models.FoodModel
import com.eltemex.monhue.viewmodel.FoodRepository
import com.eltemex.monhue.viewmodel.FoodViewModel
import com.eltemex.monhue.viewmodel.FoodViewModelProviderFactory
import com.eltemex.monhue.views.FontTextView

class MarketFragment: Fragment(R.layout.fragment_market), MarketAdapter.OnClickListener, SearchView.OnQueryTextListener {

    /**
     * Null until onViewCreated builds it, hence the safe calls wherever it is used.
     */
    private var mMarketAdapter: MarketAdapter? = null
    private lateinit var foodViewModel: FoodViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RelativeLayout>(R.id.containerSearch)?.visibility = View.VISIBLE
        initViewModel()

        requireView().findViewById<SearchView>(R.id.edtSearch)?.setOnQueryTextListener(this)

        // Sends the same pattern an empty query produces in onQueryTextChange, so a full search is
        // already pending before the user types.
        foodViewModel.searchFood("%%")

        // The adapter starts with an empty list; items arrive only through setFoodList in the
        // observer below.
        context?.also { ctx ->
            mMarketAdapter = MarketAdapter(ctx, ArrayList(), this)
            requireView().findViewById<RecyclerView>(R.id.recyclerViewFood)?.adapter = mMarketAdapter
        }

        // switchMap drops the previous source whenever the pattern changes, so only results for
        // the latest pattern reach the observer. Observing with viewLifecycleOwner stops updates
        // once the view is destroyed.
        Transformations.switchMap(foodViewModel.getGetPatternSearch()) { foodViewModel.getAllFoodMarkets(it) }.observe(viewLifecycleOwner, { foodList ->
            if(foodList.isEmpty()) {
                requireView().findViewById<RelativeLayout>(R.id.tvNotFound)?.visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.recyclerViewFood)?.visibility = View.GONE
            } else {
                requireView().findViewById<RelativeLayout>(R.id.tvNotFound)?.visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.recyclerViewFood)?.visibility = View.VISIBLE
            }
            mMarketAdapter?.setFoodList(foodList)
        })

        // The title is hidden while the search field is expanded and shown again when it closes.
        requireView().findViewById<SearchView>(R.id.edtSearch)?.setOnSearchClickListener {
            requireView().findViewById<FontTextView>(R.id.tvTitle)?.visibility = View.GONE
        }

        requireView().findViewById<SearchView>(R.id.edtSearch)?.setOnCloseListener {
            requireView().findViewById<FontTextView>(R.id.tvTitle)?.visibility = View.VISIBLE
            // Returning false lets SearchView also run its default close behaviour.
            false
        }
    }

    private fun initViewModel(){
        context?.also { ctx ->
            val foodRepository = FoodRepository(FoodDatabase(ctx))
            val viewModelProviderFactory = FoodViewModelProviderFactory(ctx.applicationContext as Application, foodRepository)
            foodViewModel = ViewModelProvider(this, viewModelProviderFactory).get(FoodViewModel::class.java)
        }

    }

    /**
     * Flips isMarket on the object the adapter passed in and writes it back through updateFood; a
     * null food is ignored.
     */
    override fun onItemClick(food: FoodModel?) {
        food?.also { cart ->
            cart.isMarket = !cart.isMarket
            foodViewModel.updateFood(cart)
        }
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Trims the text and wraps it in percent signs, so " rice " becomes "%rice%" and an empty
        // query becomes "%%".
        foodViewModel.searchFood("%${newText.toString().trim()}%")
        return true
    }

    /**
     * Nothing extra happens on submit, because filtering already runs on every text change;
     * returning true marks the event as handled.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return true
    }
}
