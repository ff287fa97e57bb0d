/*
 * Binds a list of FoodModel items to a RecyclerView with three row kinds: food rows, native ad
 * rows and one footer after the last item. getItemCount reports one more than the list size to
 * make room for the footer. getItemViewType maps that extra position to the footer and any item
 * whose intro is null to an ad row. Taps on a food row and on its bookmark icon go to the caller's
 * OnClickListener with the model taken from the current list. setFoodList swaps that list and
 * redraws every row.
 */
package com.eltemex.monhue.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.eltemex.monhue.App
import com.eltemex.monhue.R
import com.eltemex.monhue.models.FoodModel
import java.io.File

class FoodAdapter(
    private val context: Context,
    private var mFoodList: List<FoodModel>,
    val onClickListener: OnClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    /**
     * Each view type inflates its own layout, and any type other than footer or ad falls through
     * to the food row.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        when (viewType) {
            TYPE_FOOTER -> {
                val v = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.item_list_footer_food, viewGroup, false)
                viewHolder = FooterViewHolder(v)
            }
            TYPE_ADS_VIEW -> {
                val v = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.item_list_ads_view, viewGroup, false)
                viewHolder = NativeAdViewHolder(v)
            }
            else -> {
                val v = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.item_list_food, viewGroup, false)
                viewHolder = FoodViewHolder(v)
            }
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only food rows are bound here, because footer rows hold no data and ad rows load their
        // content in their holder's init.
        if (holder is FoodViewHolder) {
            val food = mFoodList[position]
            if (food.isUser) {
                // User-added items keep a file path in photo. If photo is null, Glide clears the
                // image.
                Glide.with(context).load(food.photo?.let { path -> File(path) }).into(holder.imgIcon)
            } else {
                // Built-in items store a drawable name in photo, which getIdentifier resolves
                // against this package's resources.
                val drawableResourceId: Int = context.resources.getIdentifier(
                    food.photo,
                    "drawable",
                    context.packageName
                )
                holder.imgIcon.setImageResource(drawableResourceId)
            }

            holder.tvName.text = food.name
            holder.tvDescription.text = food.intro

            holder.imgBookmark.setImageResource(
                if (food.isBookmark) R.drawable.ic_heart_selected else R.drawable.ic_heart
            )

            // random rating of 4 or 5
            val rating: Float = (4..5).random().toFloat()
            holder.ratingBarFood.rating = rating

            // The adapter itself handles bookmark taps, and the position stored in the tag at bind
            // time tells onClick which item was tapped.
            holder.imgBookmark.setOnClickListener(this)
            holder.imgBookmark.tag = position

        }
    }


    override fun getItemViewType(position: Int): Int {
        // For example, with 10 items getItemCount is 11, so position 10 is the footer and only
        // positions 0 to 9 are checked for a null intro.
        if (position == mFoodList.size) {
            return TYPE_FOOTER
        }
        return if (mFoodList[position].intro == null) {
            TYPE_ADS_VIEW
        } else TYPE_ITEM
    }

    override fun getItemCount(): Int {
        return mFoodList.size + 1 // 1 for footer
    }

    /**
     * Reads the tag written in onBindViewHolder and passes both the position and the model, so the
     * caller can update the right row.
     */
    override fun onClick(v: View) {
        val position = v.tag as Int
        onClickListener?.onBookmarkClick(position, mFoodList[position])
    }

    fun setFoodList(foodList: List<FoodModel>) {
        // Replaces the list reference rather than its contents, and redraws all rows because no
        // item-level change is reported.
        mFoodList = foodList
        notifyDataSetChanged()
    }

    inner class FoodViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        var tvName: TextView = itemView.findViewById(R.id.tvName)
        var tvDescription: TextView = itemView.findViewById(R.id.tvDescription)
        var imgIcon: ImageView = itemView.findViewById(R.id.imgIcon)
        var imgBookmark: ImageView = itemView.findViewById(R.id.imgBookmark)
        var ratingBarFood: RatingBar = itemView.findViewById(R.id.ratingFood)

        override fun onClick(v: View) {
            if (onClickListener != null) {
                // adapterPosition gives the holder's place in the list at the moment of the tap.
                onClickListener.onItemClick(mFoodList[adapterPosition])
            }
        }

        init {
            itemView.setOnClickListener(this)
        }
    }

    private inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class NativeAdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val containerAds: LinearLayout = itemView.findViewById(R.id.containerAdsView)

        /**
         * Each ad holder starts its own ad request when it is created, using the unit id read from
         * remote config under mon_hue_admob_native. A holder that RecyclerView reuses for another
         * ad position keeps its ad without a new request.
         */
        init {
            val template: TemplateView = itemView.findViewById(R.id.my_template)
            val adLoader = AdLoader.Builder(
                context,
                App.getInstance().remoteConfig?.getString("mon_hue_admob_native")!!
            )
                .forNativeAd { nativeAd ->
                    containerAds.visibility = View.VISIBLE
                    template.setNativeAd(nativeAd)
                    // The template is removed and then re-added, so the container holds only this
                    // one view when an ad arrives.
                    containerAds.removeAllViews()
                    containerAds.addView(template)
                }
                .withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        // Hiding the container collapses the row when no ad loads.
                        containerAds.visibility = View.GONE
                    }
                })
                .build()
            adLoader.loadAd(AdRequest.Builder().build())
        }
    }

    interface OnClickListener {
        fun onItemClick(food: FoodModel)

        fun onBookmarkClick(position: Int, food: FoodModel?)
    }

    companion object {
        /**
         * Row kinds returned by getItemViewType and matched in onCreateViewHolder.
         */
        const val TYPE_FOOTER = 1
        const val TYPE_ITEM = 2
        const val TYPE_ADS_VIEW = 3
    }
}
