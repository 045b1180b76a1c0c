/*
 * Shows a full-screen, non-cancelable loading dialog with no title and an optional message, and
 * closes it when a LiveData supplied by the caller turns false. newInstance puts the section ID,
 * text and color into the arguments and attaches the caller's LiveData to the instance. onCreate
 * reads the arguments back and starts observing that LiveData. onViewCreated applies the text, the
 * section's title font and the color. When the dialog is recreated from saved state, it sets the
 * LiveData to false so the dialog closes at once.
 */
package com.obvizo.v2.commerce.core.checkout.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import com.obvizo.v2.commerce.R
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.data.Settings

class CommerceCheckoutLoadingDialogFragment : DialogFragment() {

    private var sectionId: String? = null
    private var text: String? = null
    private var textColor: Int? = Color.WHITE
    /**
     * The caller keeps this and sets it false to close the dialog. Without newInstance it is a
     * fresh LiveData that starts as true.
     */
    var mIsLoading : MutableLiveData<Boolean> = MutableLiveData(true)

    companion object {
        private const val TAG = "CommerceCheckoutLoadingDialogFragment"
        val EXTRA_SECTIONID = "sectionID"
        val EXTRA_TEXT = "text"
        val EXTRA_TEXTCOLOR = "textColor"

        // The LiveData is set on the instance and not stored in the bundle, so a recreated
        // fragment does not get it back.
        fun newInstance(sectionId: String?, text: String, textColor : Int, isLoading: MutableLiveData<Boolean>): CommerceCheckoutLoadingDialogFragment {
            val fragment = CommerceCheckoutLoadingDialogFragment()
            val bundle = Bundle()
            bundle.putString(EXTRA_SECTIONID, sectionId)
            bundle.putString(EXTRA_TEXT, text)
            bundle.putInt(EXTRA_TEXTCOLOR, textColor)
            fragment.arguments = bundle
            fragment.isCancelable = false
            fragment.mIsLoading = isLoading
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The no-title feature has to be requested before the dialog gets content, which is why it
        // is done in onCreateDialog.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Stretches the window to full screen each time the dialog starts.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        sectionId = arguments?.getString(EXTRA_SECTIONID)
        text = arguments?.getString(EXTRA_TEXT)
        // Gives Color.WHITE when the key is missing, and null when there are no arguments.
        textColor = arguments?.getInt(EXTRA_TEXTCOLOR, Color.WHITE)

        // A recreated dialog has lost the caller's LiveData and nothing would ever close it.
        if (savedInstanceState != null) mIsLoading.value = false

        // Close the dialog as soon as loading is reported finished
        mIsLoading.observe(this) {
           if (!it) dismiss()
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val v: ViewGroup = inflater.inflate(R.layout.commerce_checkout_loading_dialog, container, false)  as ViewGroup
        // ColorDrawable(0) is fully transparent, so only the inflated layout shows.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val tvTitle = view.findViewById<GBTextView>(R.id.view_tv_title)
        tvTitle.text = text
        // Uses the checkout-infos title font set for this section.
        tvTitle.setGBSettingsFont(Settings.getGbsettingsSectionsCheckoutInfosTitlefont(sectionId))
        tvTitle.setTextColor(textColor!!)
        // The title stays hidden unless Utils.isStringValid accepts the text.
        tvTitle.visibility = if (Utils.isStringValid(text)) View.VISIBLE else View.GONE

    }
}
