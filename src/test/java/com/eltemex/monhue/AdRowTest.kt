/*
 * Robolectric check that the ad rows of FoodAdapter and MarketAdapter hide their ad container when
 * no native ad loads, with the remote config read from its defaults.
 */
package com.eltemex.monhue

import android.view.View
import android.widget.FrameLayout
import com.eltemex.monhue.adapters.FoodAdapter
import com.eltemex.monhue.adapters.MarketAdapter
import com.eltemex.monhue.models.FoodModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdRowTest {

    @Test
    fun nativeAdRowsCollapseWhenNoAdLoads() {
        val app = RuntimeEnvironment.getApplication()
        // App.onCreate read its remote config from res/xml/default_remote.xml.
        assertEquals("native", App.getInstance().remoteConfig?.getString("mon_hue_admob_native"))
        val parent = FrameLayout(app)
        val foods = listOf(FoodModel(name = "a", intro = "i"), FoodModel(name = "b", intro = null), FoodModel(name = "c"))
        val foodAdapter = FoodAdapter(app, foods, null)
        val marketAdapter = MarketAdapter(app, foods, null)
        // For this three-item list, position 1 in FoodAdapter and position 2 in MarketAdapter are
        // ad rows.
        assertEquals(FoodAdapter.TYPE_ADS_VIEW, foodAdapter.getItemViewType(1))
        assertEquals(MarketAdapter.TYPE_ADS_VIEW, marketAdapter.getItemViewType(2))
        val rows = listOf(
            foodAdapter.onCreateViewHolder(parent, FoodAdapter.TYPE_ADS_VIEW).itemView,
            marketAdapter.onCreateViewHolder(parent, MarketAdapter.TYPE_ADS_VIEW).itemView
        )
        // Both containers must end up GONE; the outcome is awaited through waitFor rather than
        // asserted once.
        waitFor { rows.all { it.findViewById<View>(R.id.containerAdsView).visibility == View.GONE } }
    }
}
