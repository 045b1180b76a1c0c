/*
 * Shows the shopping bag as a dimmed popup dialog: a styled header, a list of bag items, a
 * subtotal and checkout buttons. onCreate builds the list adapter, and onViewCreated binds the
 * views, styles them from the section's design settings and registers two view model observers.
 * The bag-variants observer fills the adapter, or closes the dialog when the bag is empty.
 * onResume clears the measured cell heights and asks the repository to load the bag. Item cells
 * report their heights through the view model's itemCellHeight; once enough heights arrive,
 * updateRecyclerViewHeight sizes the list.
 */
package com.obvizo.v2.commerce.core.common.bagreminder.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity
import com.obvizo.v2.commerce.core.common.bagreminder.adapters.BagReminderAdapter
import com.obvizo.v2.commerce.core.common.bagreminder.indicators.BagReminderItemIndicator
import com.obvizo.v2.commerce.core.common.bagreminder.interfaces.BagReminderListener
import com.obvizo.v2.commerce.core.common.bagreminder.viewmodels.BagReminderViewModel
import com.obvizo.v2.commerce.core.common.bagreminder.views.BagReminderButtonsContainer
import com.obvizo.v2.commerce.core.common.bagreminder.views.BagReminderSubtotalContainer
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.repository.CommerceBagRepositoryData
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants

import java.util.ArrayList

class BagReminderFragment : DialogFragment(), GBBaseRecyclerAdapter.OnClickRecyclerAdapterViewListener {
    /**
     * Section id for the bag module; it keys the shared view model and every design-setting lookup
     * in this dialog.
     */
    private var mSectionId = Settings.getSectionIdForModule(SettingsConstants.ModuleType.COMMERCE_BAG)
    private var mBagReminderAdapter: BagReminderAdapter? = null
    private var mViewModel: BagReminderViewModel? = null

    private lateinit var recyclerContainer: RelativeLayout
    private lateinit var dialogContainer: RelativeLayout
    private lateinit var headerContainer: RelativeLayout
    private lateinit var closeButton: AppCompatImageView
    private lateinit var titleTextView: GBTextView
    private lateinit var titleSeparatorView: View
    private lateinit var recyclerView: GBRecyclerView
    private lateinit var recyclerSeparatorView: View
    private lateinit var subTotalContainer: BagReminderSubtotalContainer
    private lateinit var buttonsContainer: BagReminderButtonsContainer

    /**
     * Heights reported by item cells for the current bag load. onResume empties this list before
     * each reload.
     */
    private var mItemsCellsHeight: ArrayList<Int> = ArrayList()

    companion object {
        val TAG = BagReminderFragment::class.java.simpleName
        // Fraction of the usable screen height that the list may take at most.
        private const val mPercentageScreenHeight: Double = 0.70
        // Number of cell heights that must be collected before the list is sized, when the bag
        // holds at least this many items.
        private const val mMaxItemsDisplayed: Int = 3

        fun newInstance(): BagReminderFragment {
            return BagReminderFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mBagReminderAdapter = BagReminderAdapter(requireContext(), mSectionId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A tap on the root layout closes the dialog.
        val rootView = inflater.inflate(com.obvizo.v2.commerce.R.layout.bag_reminder_dialog_fragment, container, false) as ViewGroup

        rootView.setOnClickListener {
            dismiss()
        }

        return rootView
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // A window feature can only be requested before content is set, so this runs here while
        // the dialog is still being created.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)

        // A transparent window background lets the rounded background drawn on dialogContainer
        // show its corners.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return dialog
    }

    override fun onStart() {
        super.onStart()

        val dialog = dialog
        if (dialog != null) {
            dialog.window?.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
            val params = dialog.window?.attributes

            // Full screen width minus the item padding on each side; for example, a 1080 px screen
            // with 32 px padding gives 1016 px.
            params?.width = UiUtils.getScreenWidth(context) - (resources.getDimensionPixelSize(R.dimen.commerce_bag_item_padding) * 2)

            dialog.window?.attributes = params

            dialog.window?.setDimAmount(0.7f)
        }
    }

    override fun onResume() {
        super.onResume()

        // Starts height collection from zero so the count checks in initViewModel compare only
        // heights from the load started next.
        mItemsCellsHeight.clear()

        CommerceRepository.getInstance().loadCommerceBag()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        dialogContainer = view.findViewById(R.id.view_dialog_container)

        // Header container
        headerContainer = view.findViewById(R.id.view_dialog_header_container)
        closeButton = view.findViewById(R.id.view_close_button)
        titleTextView = view.findViewById(R.id.view_tv_dialog_title)
        titleSeparatorView = view.findViewById(R.id.view_title_separator_bottom)

        // RecyclerView container
        recyclerContainer = view.findViewById(R.id.view_dialog_recycler_container)
        recyclerView = view.findViewById(R.id.view_recycler_view)
        recyclerSeparatorView = view.findViewById(R.id.view_recycler_view_separator_bottom)

        // Checkout container
        subTotalContainer = view.findViewById(R.id.view_dialog_subtotal)
        buttonsContainer = view.findViewById(R.id.view_dialog_buttons_view)

        // Runs after the views are bound, because the observers write to the adapter and to
        // buttonsContainer.
        initViewModel()

        // Header container
        val sectionBackgroundColor = DesignSettings.getGbsettingsSectionsDesignListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG)
        // A section background color of 0 means unset, so the global background color is used with
        // the section's corner radius.
        dialogContainer.background = UiUtils.createRectangleBackground(if (sectionBackgroundColor != 0) sectionBackgroundColor else Settings.getGbsettingsBackgroundcolor(),
                DesignSettings.getGbsettingsSectionsDesignShape(mSectionId, DesignSettings.DesignType.COMMERCE_BAG).getRadiusBasedOnType(false))

        closeButton.setColorFilter(DesignSettings.getGbsettingsSectionsDesignClosePopupIconColor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG), PorterDuff.Mode.SRC_IN)

        closeButton.setOnClickListener {
            dismiss()
        }

        val sectionDesignTitle = DesignSettings.getGbsettingsSectionsDesignPagetitle(mSectionId, DesignSettings.DesignType.COMMERCE_BAG)
        // Uses the design page title when it is valid; otherwise it falls back to the section
        // title.
        if (Utils.isStringValid(sectionDesignTitle)) {
            titleTextView.text = sectionDesignTitle
        } else {
            titleTextView.text = Settings.getGbsettingsSectionsTitle(mSectionId)
        }
        titleTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignPagetitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG))
        titleSeparatorView.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG))

        //RecyclerView container
        mBagReminderAdapter?.setOnClickRecyclerAdapterViewListener(this@BagReminderFragment)
        recyclerView.setGBAdapter(mBagReminderAdapter)
        recyclerSeparatorView.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG))

        // Checkout container

        subTotalContainer.initUI(mSectionId, context)
        // Both buttons only close the dialog here; the listener takes no other action.
        buttonsContainer.initUI(mSectionId, object : BagReminderListener {
            override fun onCheckoutButtonClick() {
                dismiss()
            }

            override fun onSeeBagButtonClick() {
                dismiss()
            }
        })

    }

    fun initViewModel() {
        // Scoped to the host activity and keyed by mSectionId, so any other owner in that activity
        // that asks with the same key gets the same instance.
        mViewModel = ViewModelProviders.of(activity as FragmentActivity).get(mSectionId, BagReminderViewModel::class.java)

        mViewModel?.itemCellHeight?.observe(this, Observer { itemCellHeight ->

            val bag = CommerceRepository.getInstance().bagRepository.getGbBagLive().value
            val itemsNbr = bag?.items?.size

            if (itemsNbr == null || itemsNbr <= 0) {
                return@Observer
            }

            if (itemCellHeight <= 0) {
                return@Observer
            }

            // Example: with 2 items, the list is sized once the 2nd height arrives; with 5 items,
            // it is sized at the 3rd height. Heights that arrive later are still stored, but they
            // do not trigger another resize.
            mItemsCellsHeight.add(itemCellHeight)

            if (mMaxItemsDisplayed > itemsNbr) {
                if (mItemsCellsHeight.size == itemsNbr) {
                    updateRecyclerViewHeight()
                }
            } else {
                if (mItemsCellsHeight.size == mMaxItemsDisplayed) {
                    updateRecyclerViewHeight()
                }
            }
        })


        mViewModel?.mCommerceBagRepositoryData?.getListBagVariants()?.observe(this, Observer { bagVariants ->
            if (bagVariants != null && !bagVariants.isEmpty()) {
                // Quantities are adjusted before the list goes to the adapter, so the cells show
                // the adjusted values.
                CommerceBagRepositoryData.adjustBagQuantities(bagVariants)

                mBagReminderAdapter?.addListData(bagVariants, true)

                // Checkout is switched off only when every variant is out of stock.
                if (CommerceBagRepositoryData.isWholeBagOutOfStock(bagVariants)) {
                    buttonsContainer.checkoutButton.isEnabled = false
                }
            } else {
                // A null or empty variant list closes the dialog.
                dismiss()
            }
        })
    }

    /**
     * Sum the measured cell heights
     * Cap it at a percentage of the screen's height
     * Adjust the RecyclerView's height
     */
    fun updateRecyclerViewHeight() {
        // The cap is (screen height minus system bars minus the bottom tab bar height) times 0.70;
        // for example, (2000 − 150) × 0.70 = 1295 px.
        val height: Double = (UiUtils.getScreenHeightMinusSystemBars(context) - context!!.resources.getDimensionPixelOffset(com.obvizo.v2.R.dimen.browsing_tabbar_bottom_height)) * mPercentageScreenHeight
        val params = recyclerView.getLayoutParams()
        var absoluteHeight = 0

        for (i in 0..mItemsCellsHeight.size - 1) {

            // Example: three heights of 300 px give 300 + 300 + 150 = 750 px. With fewer heights,
            // they are summed in full.
            if (mItemsCellsHeight.size >= mMaxItemsDisplayed) {
                // The last measured item is shown at half height, the others fully
                val itemHeight: Int = if (i == mItemsCellsHeight.size - 1) mItemsCellsHeight[i] / 2 else mItemsCellsHeight[i]

                absoluteHeight += itemHeight
            } else {
                absoluteHeight += mItemsCellsHeight[i]
            }
        }

        // Example: 750 px stays under a 1295 px cap and is used as is; a larger sum would be
        // clipped to 1295.
        if (absoluteHeight > height) {
            params.height = height.toInt()
        } else {
            params.height = absoluteHeight
        }

        recyclerView.layoutParams = params
    }

    /**
     * Only clicks on bag item indicators are handled; any other indicator type is ignored.
     */
    override fun onItemClick(view: View?, viewIndicator: GBRecyclerViewIndicator<*, *, *>?, listIndicatorPosition: Int) {
        if (viewIndicator is BagReminderItemIndicator) {
            val data = viewIndicator.getObjectData()

            // The product's first collection (index 0) determines which commerce section the
            // detail screen opens in. The adapter's full variant list is passed along with the
            // clicked variant.
            val extraData = CatalogProductDetailActivity.ProductDetailsDataExtra(
                    data.variant.id,
                    data.variant.product.id,
                    Settings.getCommerceSectionId(data.variant.product.getCollectionIdFromIndex(0).toString())
            ).setVariants(mBagReminderAdapter!!.getListVariants())

            CatalogProductDetailActivity.startActivity(view?.context, extraData, false, true)

            // The dialog closes after the detail activity is started.
            dismiss()
        }
    }
}
