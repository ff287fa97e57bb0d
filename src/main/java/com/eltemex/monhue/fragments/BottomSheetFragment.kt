/*
 * Shows a bottom sheet with a camera row, a gallery row and a banner ad, and reports the chosen
 * row to the registered ItemClickListener. onViewCreated loads the ad into the adViewBanner
 * container and wires both rows to onClick. onClick closes the sheet and then calls the matching
 * listener method. The AdView is made for each view and destroyed in onDestroyView.
 */
package com.eltemex.monhue.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.eltemex.monhue.App
import com.eltemex.monhue.R

class BottomSheetFragment : BottomSheetDialogFragment(), View.OnClickListener {

    /**
     * Set only through setItemClickListener. While it is null, a tap still closes the sheet but
     * reports nothing.
     */
    private var mListener: ItemClickListener? = null
    private var admobView: AdView? = null
    interface ItemClickListener {
        fun onCameraClick()
        fun onGalleryClick()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadAdmobBanner()
        val viewList: List<View> = listOf<View>(
            requireView().findViewById<LinearLayout>(R.id.cameraView),
            requireView().findViewById<LinearLayout>(R.id.galleryView)
        )

        for (view in viewList) {
            view.setOnClickListener(this)
        }
    }

    /**
     * Needs the view to exist, since the AdView goes into its adViewBanner container. With no
     * context nothing is created, so admobView stays null and onDestroyView skips it.
     */
    private fun loadAdmobBanner(){
        if (context!=null) {
            admobView = AdView(context!!)
            admobView!!.setAdSize(AdSize.BANNER)
            // The ad unit id comes from remote config, so App.getInstance().remoteConfig must be
            // non-null here or the !! throws.
            admobView!!.adUnitId = App.getInstance().remoteConfig?.getString("mon_hue_admob_banner")!!
            requireView().findViewById<LinearLayout>(R.id.adViewBanner)?.addView(admobView)
            val adRequest = AdRequest.Builder().build()
            admobView!!.loadAd(adRequest)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        admobView?.destroy()
    }

    override fun onClick(v: View?) {
        // The sheet is dismissed first, for either row, before the listener learns which row was
        // tapped.
        dismiss()
        when (v?.id) {
            R.id.galleryView -> {
                mListener?.onGalleryClick()
            }

            R.id.cameraView -> {
                mListener?.onCameraClick()
            }
        }
    }

    fun setItemClickListener(listener: ItemClickListener) {
        mListener = listener
    }
}
