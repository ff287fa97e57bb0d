/*
 * Shows a full-screen dialog that cannot be cancelled and, three seconds after its view is
 * created, reveals a success message. The message text and the add-other button depend on the add
 * flag passed to newInstance. Callers register a LoadListener with setLoadListener. Each button
 * click reports to that listener and then dismisses the dialog.
 */
package com.eltemex.monhue.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.eltemex.monhue.R

class LoadingDialogFragment:DialogFragment(R.layout.dialog_saved), View.OnClickListener {

    /**
     * Null until setLoadListener is called; clicks still dismiss the dialog but notify no one.
     */
    private var mListener: LoadListener? = null

    override fun getTheme(): Int {
        return R.style.FullScreenDialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Back presses and outside touches cannot close the dialog, so only the two buttons
        // handled in onClick end it.
        isCancelable = false

        val tvCancel = requireView().findViewById<TextView>(R.id.tvCancel)
        val tvOther = requireView().findViewById<TextView>(R.id.tvAddOther)

        for(v in arrayOf(tvCancel, tvOther))
            v.setOnClickListener(this)

        // After 3000 ms the message container appears. With add true the add-other button shows
        // and the text is add_success; with false the button is gone and the text is
        // update_success.
        Handler(Looper.getMainLooper()).postDelayed({
            // The dialog may already have been dismissed when this runs
            val root = this@LoadingDialogFragment.view ?: return@postDelayed
            root.findViewById<RelativeLayout>(R.id.containerMessage)?.visibility = View.VISIBLE
            // Without arguments the container still appears, but the button and the text keep the
            // layout's own state.
            arguments?.let {
                root.findViewById<TextView>(R.id.tvAddOther)?.visibility = if(it.getBoolean(ADD)) View.VISIBLE else View.GONE
                root.findViewById<TextView>(R.id.tvMessage)?.text = getString(if(it.getBoolean(ADD)) R.string.add_success else R.string.update_success)
            }
        }, 3000)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tvCancel -> {
                mListener?.onCancel()
                dismiss()
            }
            R.id.tvAddOther -> {
                mListener?.onOtherFood()
                dismiss()
            }
        }
    }

    fun setLoadListener(listener: LoadListener){
        this.mListener = listener
    }

    interface LoadListener{
        fun onCancel()
        fun onOtherFood()
    }
    companion object{
        private const val ADD = "add"
        /**
         * Stores the flag under ADD so the delayed block in onViewCreated can pick the message and
         * the button visibility.
         */
        fun newInstance(isAdd:Boolean): LoadingDialogFragment{
            val loadingDialogFragment = LoadingDialogFragment()
            val bundle = Bundle()
            bundle.putBoolean(ADD, isAdd)
            loadingDialogFragment.arguments = bundle
            return loadingDialogFragment
        }
    }
}
