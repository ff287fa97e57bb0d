/*
 * Shows a list of food items in a RecyclerView, giving rows at even positions from 2 onward a
 * layout that also loads a native ad. getItemViewType picks the row type, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills the name and HTML material text from
 * mFoodList at that position. Ad rows still display their food, so each list entry maps to exactly
 * one row. Taps reach the optional OnClickListener with the tapped FoodModel, and setFoodList
 * swaps the list and redraws every row.
 */
package com.eltemex.monhue.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.eltemex.monhue.App
import com.eltemex.monhue.R
import com.eltemex.monhue.models.FoodModel
import com.eltemex.monhue.utils.Utils

class MarketAdapter(
    private  val context: Context,
    private var mFoodList: List<FoodModel>,
    val onClickListener: OnClickListener?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * viewType comes from getItemViewType, and any value other than TYPE_ADS_VIEW gets the plain
     * market row.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder
        val layoutInflater = LayoutInflater.from(viewGroup.context)
        if (viewType == TYPE_ADS_VIEW) {
            val view = layoutInflater.inflate(R.layout.item_list_ads_2_view, viewGroup, false)
            holder = NativeAdViewHolder(view)
        } else {
            val view = layoutInflater.inflate(R.layout.item_list_food_market, viewGroup, false)
            holder = MarketViewHolder(view)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NativeAdViewHolder) {
            // Ad rows still show the food at this position, so no list entry is skipped.
            val foodModel = mFoodList[position]
            holder.tvName.text = foodModel.name
            Utils.setHTMLText(holder.tvMaterial, foodModel.material)
            // This listener uses the position captured at bind time, while plain rows look up
            // adapterPosition in MarketViewHolder.onClick at tap time.
            holder.containerItem.setOnClickListener {
                onClickListener?.onItemClick(mFoodList[position])
            }
        } else {
            // Any holder that is not an ad holder was created as a MarketViewHolder by
            // onCreateViewHolder, so this cast holds.
            val viewHolder = holder as MarketViewHolder
            val foodModel = mFoodList[position]
            viewHolder.tvName.text = foodModel.name
            Utils.setHTMLText(holder.tvMaterial, foodModel.material)
        }
    }

    // Every even position after the first also carries a native ad.
    override fun getItemViewType(position: Int): Int {
        // For example, positions 0, 1 and 3 give TYPE_ITEM, and positions 2 and 4 give
        // TYPE_ADS_VIEW; position 0 is excluded explicitly because 0 % 2 is also 0.
        return if (position != 0 && position % 2 == 0) TYPE_ADS_VIEW else TYPE_ITEM
    }

    override fun getItemCount(): Int {
        // There is one row per food, because ad rows are not extra entries.
        return mFoodList.size
    }

    fun setFoodList(foodList: List<FoodModel>) {
        // The new list replaces the old reference, and notifyDataSetChanged rebinds every visible
        // row without per-item animations.
        this.mFoodList = foodList
        notifyDataSetChanged()
    }

    interface OnClickListener {
        fun onItemClick(food: FoodModel?)
    }

    inner class MarketViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var tvName: TextView = itemView.findViewById(R.id.tvName)
        var tvMaterial: TextView = itemView.findViewById(R.id.tvMaterial)

        init {
            // The listener is set once per holder, and onClick resolves the food from
            // adapterPosition when tapped.
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            onClickListener?.onItemClick(mFoodList[adapterPosition])
        }
    }

    inner class NativeAdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val containerAds: LinearLayout = itemView.findViewById(R.id.containerAdsView)
        var tvName: TextView = itemView.findViewById(R.id.tvName)
        var tvMaterial: TextView = itemView.findViewById(R.id.tvMaterial)
        var containerItem: View = itemView.findViewById(R.id.containerItem)

        /**
         * Each ad holder requests one ad when it is created, and rebinding a recycled holder does
         * not request another. The ad unit id is read from the "mon_hue_admob_native" remote
         * config value, and !! throws if remoteConfig is null.
         */
        init {
            val myTemplate: TemplateView = itemView.findViewById(R.id.my_template)
            val builder = AdLoader.Builder(context,
                App.getInstance().remoteConfig?.getString("mon_hue_admob_native")!!)
            val adLoader = builder.forNativeAd { nativeAd -> // Show the ad.
                containerAds.visibility = View.VISIBLE
                myTemplate.setNativeAd(nativeAd)
                // Clearing the container before adding the template keeps the template as its only
                // child, even if another ad arrives for the same holder.
                containerAds.removeAllViews()
                containerAds.addView(myTemplate)
            }
                .withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        // Hide the ad container when no ad could be loaded.
                        containerAds.visibility = View.GONE
                    }
                })
                .build()
            // loadAd starts the request, and the callbacks above run when it succeeds or fails.
            adLoader.loadAd(AdRequest.Builder().build())
        }
    }

    companion object {
        /**
         * The two values only need to differ: getItemViewType returns them and onCreateViewHolder
         * compares against TYPE_ADS_VIEW.
         */
        const val TYPE_ITEM = 2
        const val TYPE_ADS_VIEW = 3
    }
}
