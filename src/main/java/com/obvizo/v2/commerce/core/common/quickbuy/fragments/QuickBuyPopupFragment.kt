/*
 * Shows a full-screen popup where the user picks a product variant's options and quantity and adds
 * it to the bag. State lives in a ProductDetailsViewModel that is scoped to the hosting activity
 * and keyed by product id. onCreate resolves that view model from the ids passed to newInstance,
 * and onCreateView builds the view. onViewCreated then subscribes to the view model's live data
 * and finally sets the UI-initialized flag that the variant, option and quantity observers check.
 * Quantity choices come back through onItemSelected, and the popup dismisses itself once an
 * add-to-cart it saw start reports that it has finished.
 */
package com.obvizo.v2.commerce.core.common.quickbuy.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.obvizo.gbuikit.components.dropdown.GBUIDropdownItem
import com.obvizo.gbuikit.material.dropdown.GBUIMatDropdown
import com.obvizo.v2.CommonConstants
import com.obvizo.v2.R
import com.obvizo.v2.commerce.core.catalog.detail.fragments.CatalogQuantityCustomDialogFragment
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductHeaderDescriptionView
import com.obvizo.v2.commerce.core.common.quickbuy.views.QuickBuyPopupView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.commerce.core.data.repository.CatalogProductDetailsRepositoryData
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants
import com.obvizo.v2.core.data.commerce.models.GBVariant
import com.obvizo.v2.core.data.images.GBImageLoader
import com.obvizo.v2.core.data.images.plugins.FocalPointImagePlugin
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.SettingsConstants
import java.util.ArrayList

/**
 * Listens to its own quantity dropdown, so every selection arrives in onItemSelected.
 */
class QuickBuyPopupFragment : DialogFragment(), GBUIMatDropdown.OnDropdownEventListener {

    companion object {
        val TAG = QuickBuyPopupFragment::class.java.simpleName

        /**
         * The argument keys written here must match the ones onCreate reads back.
         */
        fun newInstance(sectionId: String, productId: String, variantId: String): QuickBuyPopupFragment {
            val fragment = QuickBuyPopupFragment()
            val args = Bundle()
            args.putString("SECTION_ID", sectionId)
            args.putString("EXTRA_PRODUCT_ID", productId)
            args.putString("EXTRA_VARIANT_ID", variantId)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Assigned in onViewCreated, so any method that touches it may only run after the view exists.
     */
    private lateinit var quickBuyPopupView: QuickBuyPopupView
    /**
     * Stays null when onCreate found no activity or no arguments. onCreateView then dismisses, and
     * every later use goes through safe calls.
     */
    var mViewModel: ProductDetailsViewModel? = null
        private set
    /**
     * Created on the first options refresh and reused afterwards, so the list keeps a single
     * adapter.
     */
    private var mOptionsAdapter: CatalogProductHeaderDescriptionView.CatalogVariantOptionsAdapter? = null
    /**
     * Reused for each rebuild: setListValues clears it before adding new items.
     */
    private val mDropdownItemList = ArrayList<GBUIDropdownItem>()
    /**
     * Set only after a true "adding" value has been observed. A false value seen before any add
     * therefore does not close the popup.
     */
    private var mIsAddingToCart = false
    private var mSectionId: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!(activity == null || arguments == null)) {
            val args = arguments!!
            val productId = args.getString("EXTRA_PRODUCT_ID")
            val variantId = args.getString("EXTRA_VARIANT_ID")
            val viewModelProvider = ViewModelProviders.of(activity!!)
            // The product id is the provider key, so every screen in the same activity that asks
            // with this id gets this same view model instance. A missing id throws here.
            mViewModel = viewModelProvider[productId!!, ProductDetailsViewModel::class.java]
            mViewModel!!.initializeViewModel(productId, variantId)
            mSectionId = args.getString("SECTION_ID")
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val fragmentView = QuickBuyPopupView(context)
        // If setup was skipped, dismiss is requested, but the view is still built and returned.
        if (mSectionId != null && mViewModel != null) {
            fragmentView.initUI(mSectionId!!, mViewModel!!)
        } else {
            dismiss()
        }
        fragmentView.dismissLayer.setOnClickListener { dismiss() }

        // Makes the dropdown at least square. When its measured width is below its height, the
        // width is set to the height and the listener removes itself. Returning true never blocks
        // a draw.
        fragmentView.quantityDropdown.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                if (fragmentView.quantityDropdown.height > 0 && fragmentView.quantityDropdown.width < fragmentView.quantityDropdown.height) {
                    val layoutParams = fragmentView.quantityDropdown.layoutParams
                    fragmentView.quantityDropdown.viewTreeObserver.removeOnPreDrawListener(this)
                    layoutParams.width = fragmentView.quantityDropdown.height
                }
                return true
            }
        })
        return fragmentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        quickBuyPopupView = view as QuickBuyPopupView
        quickBuyPopupView.titleTextView.text = Languages.getCommerceQuickBuyLayerTitle()
        quickBuyPopupView.closeButtonContainer.setOnClickListener { dismiss() }
        quickBuyPopupView.closeButtonContainer.contentDescription = Languages.getAccessibilityCommerceClosePopupButton()
        quickBuyPopupView.quantityDropdown.setDropdownEventListener(this)
        quickBuyPopupView.quantityDropdown.setAutoItemSelectionEnabled(false)
        quickBuyPopupView.optionsList.isNestedScrollingEnabled = false


        // These observers use the flag set at the end of this method, so updates only reach views
        // once every subscription is in place.
        mViewModel?.getVariantDetailsLiveData()?.observe(this,
            Observer<GBVariant> {
                if (mViewModel!!.isUIInitialized) {
                    refreshVariant(it)
                }
            })
        mViewModel?.getDisplayedOptions()?.observe(this, Observer {
            if (mViewModel!!.isUIInitialized) {
                refreshDisplayedOptions(it)
            }
        })
        // Closes the popup when adding goes from true back to false. With the sequence false,
        // true, false, only the third value dismisses.
        mViewModel?.getIsAddingToCart()?.observe(this,
            Observer<Boolean> {
                if (it != null) {
                    if (it) {
                        mIsAddingToCart = true
                    } else {
                        if (!it && mIsAddingToCart) {
                            dismiss()
                        }
                    }
                }
            })

        mViewModel?.getProductQuantity()?.observe(this,
            Observer<Int> {
                // Values above 10 are not list items, so they are shown as a free value. Values 1
                // to 10 map to index value minus one, so 3 selects index 2.
                if (mViewModel?.isUIInitialized!! && it != null) {
                    if (it > 10)
                        quickBuyPopupView.quantityDropdown.setSelectedValue(it.toString())
                    else
                        quickBuyPopupView.quantityDropdown.selectItem(it - 1)
                }
            })

        mViewModel?.getOptionsChangePending()?.observe(this,
            Observer<Boolean> {
                if (it != null) {
                    // Add-to-cart is enabled only when no option change is pending, the variant
                    // has stock and the bag reports more stock for it. A null bag or variant
                    // disables the button.
                    val bag = CommerceRepository.getInstance().bagRepository.getGbBagLive().value
                    val variant = mViewModel?.variantDetailsLiveData?.getValue()
                    val hasStockInBag =
                        variant != null && variant.hasStock() && bag != null && bag.hasVariantMoreStock(variant.id)
                    quickBuyPopupView.addtocartButton.isEnabled = !it && hasStockInBag
                }
            })



        mViewModel?.setIsUIInitialized(true)
    }


    /**
     * The no-title feature has to be requested before content is set, which happens after this.
     * The transparent background lets the popup view draw its own layers.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // DialogFragment shows the dialog during super.onStart, so the full-screen size is applied
        // after that call.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val params = this.dialog?.window?.attributes
        // Applies the popup's enter and exit animations through the window attributes.
        params?.windowAnimations = R.style.QuickBuyDialog
    }

    /**
     * Builds the quantity choices from stock, with -1 treated as unlimited. Stock 4 gives 1 to 4,
     * stock 10 gives 1 to 10, and stock 15 or -1 gives 1 to 10 plus "10+". Stock 0 still gives
     * "1". A null stock leaves the list as it was.
     */
    private fun setListValues(variantStock: Int?) {
        if (variantStock != null) {
            mDropdownItemList.clear()

            // Creating quantity values
            mDropdownItemList.add(GBUIDropdownItem("1"))
            val selectedStock = if ((variantStock == -1 || variantStock >= 10)) 10 else variantStock
            for (i in 1 until selectedStock) {
                mDropdownItemList.add(GBUIDropdownItem((i + 1).toString()))
            }
            if (variantStock > 10 || variantStock == -1) {
                mDropdownItemList.add(GBUIDropdownItem("10+"))
            }

            quickBuyPopupView.quantityDropdown.setDropdownItems(mDropdownItemList)
        }
    }

    /**
     * Redraws name, image, prices, quantity choices and stock state for the current variant. Null
     * is ignored.
     */
    private fun refreshVariant(variant: GBVariant?) {
        if (variant != null) {
            quickBuyPopupView.productNameTextView.text = variant.product.title

            // Product image
            if (variant.media != null) {
                quickBuyPopupView.productImageView.visibility = View.VISIBLE
                GBImageLoader.init()
                    .displayInto(quickBuyPopupView.productImageView)
                    .url(
                        variant.media.getMediaUrl(
                            SettingsConstants.ThumbFormat.SQUARE,
                            CommonConstants.ImageSize.ORIGINAL
                        )
                    )
                    .addImagePlugin(FocalPointImagePlugin())
                    .loadImage()
            } else {
                quickBuyPopupView.productImageView.visibility = View.GONE
            }

            // Price
            quickBuyPopupView.priceTextView.text = CommerceUtils.getFormattedPrice(variant.price)
            // A strike-through price is shown only for a positive compare-at amount.
            if (variant.compareAt > 0) {
                quickBuyPopupView.strikePriceTextView.visibility = View.VISIBLE
                quickBuyPopupView.strikePriceTextView.text = CommerceUtils.getFormattedPrice(variant.compareAt)
                quickBuyPopupView.strikePriceTextView.paintFlags =
                    quickBuyPopupView.strikePriceTextView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            } else {
                quickBuyPopupView.strikePriceTextView.visibility = View.GONE
            }

            // Quantity
            setListValues(mViewModel!!.getAvailableStock())
            quickBuyPopupView.quantityDropdown.selectItem(0)
            val bag = CommerceRepository.getInstance().bagRepository.getGbBagLive().value
            // With no bag loaded, the dropdown keeps its previous enabled state, while the
            // add-to-cart button below is disabled.
            if (bag != null) {
                quickBuyPopupView.quantityDropdown.isEnabled =
                    variant.hasStock() && bag.hasVariantMoreStock(variant.id)
            }

            // Out of stock
            quickBuyPopupView.outOfStockTextView.visibility = if (!variant.hasStock()) View.VISIBLE else View.GONE
            // Out-of-stock text and the price block are always shown in opposite states.
            quickBuyPopupView.priceContainer.visibility = if (variant.hasStock()) View.VISIBLE else View.GONE

            // Add to cart button
            quickBuyPopupView.addtocartButton.isEnabled =
                variant.hasStock() && bag?.hasVariantMoreStock(variant.id) ?: false
        }
    }

    /**
     * Shows the variant option selectors. A null or empty list hides them, but the adapter is
     * still created.
     */
    private fun refreshDisplayedOptions(listOptions: List<CatalogProductDetailsRepositoryData.DropdownOptionDisplay>?) {
        if (mOptionsAdapter == null) {
            // The adapter receives the section id and the shared view model, so option changes
            // flow back into the same state this popup observes.
            mOptionsAdapter = CatalogProductHeaderDescriptionView.CatalogVariantOptionsAdapter(context!!, mSectionId, mViewModel)
            quickBuyPopupView.optionsList.adapter = mOptionsAdapter
        }

        if (listOptions != null && !listOptions.isEmpty()) {
            quickBuyPopupView.optionsList.visibility = View.VISIBLE
            mOptionsAdapter?.addListData(listOptions, true)
        } else {
            quickBuyPopupView.optionsList.visibility = View.GONE
        }
    }

    /**
     * Handles quantities above 10 through a separate dialog that is tied to this product's id. It
     * is shown on the activity's fragment manager rather than this fragment's.
     */
    private fun displayQuantityDialog() {
        val dialog =
            CatalogQuantityCustomDialogFragment(mViewModel?.productId)
        dialog.show(activity!!.supportFragmentManager, CatalogQuantityCustomDialogFragment.TAG)
    }

    /**
     * Every item other than "10+" is a numeric string from setListValues, so toInt succeeds.
     * Haptic feedback runs for either branch.
     */
    override fun onItemSelected(itemPosition: Int, item: GBUIDropdownItem) {
        val value = item.value
        if (value.contentEquals("10+")) {
            displayQuantityDialog()
        } else {
            mViewModel?.productQuantity?.value = value.toInt()
        }
        ImmersiveFeedbackManager.performFeedback(
            FeedbackConstants.FeedbackName.SELECTDROPDOWN,
            quickBuyPopupView.quantityDropdown
        )
    }


}
