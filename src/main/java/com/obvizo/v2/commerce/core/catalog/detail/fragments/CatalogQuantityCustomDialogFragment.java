/*
 * Shows a dialog where the user types a product quantity, passes the text to a
 * ProductDetailsViewModel that it shares with the host activity, and reacts to what that view
 * model reports back. onCreate reads the product id from the arguments and attaches two observers,
 * and onCreateDialog builds the AlertDialog. onStart wires the confirm button to validation, and
 * onDestroy detaches the observers. An error type shows a message inside the open dialog, and a
 * non-null quantity dismisses it.
 */
package com.obvizo.v2.commerce.core.catalog.detail.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel;
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.data.Settings;

public class CatalogQuantityCustomDialogFragment extends DialogFragment {

    public static final String TAG = "CatalogQuantityCustomDialogFragment";

    private String mProductId;
    private ProductDetailsViewModel mViewModel;
    private AlertDialog alertDialog;
    private EditText quantityEdit;
    private GBTextView mTvError;

    /** The constructor the framework calls when it recreates the fragment. */
    public CatalogQuantityCustomDialogFragment() {
    }

    /**
     * The product id is kept in the arguments, so it is restored when the framework
     * recreates the fragment.
     */
    public CatalogQuantityCustomDialogFragment(String productId) {
        Bundle arguments = new Bundle();
        // The id is stored with TAG as its key, and onCreate reads it back with the same key.
        arguments.putString(TAG, productId);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProductId = requireArguments().getString(TAG);

        // The view model is scoped to the activity and keyed by product id, so this dialog and any
        // other screen asking for the same id on the same activity get one shared instance.
        mViewModel = ViewModelProviders.of(getActivity()).get(mProductId, ProductDetailsViewModel.class);
        // Observers are bound to the host context cast to a LifecycleOwner, so they hear the
        // activity's current values before the dialog exists; onDestroy removes them.
        mViewModel.getQuantityErrorType().observe((LifecycleOwner) getContext(), quantityErrorTypeObserver);
        mViewModel.getProductQuantity().observe((LifecycleOwner) getContext(), productQuantityObserver);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater li = LayoutInflater.from(getContext());
        View view = li.inflate(R.layout.catalog_product_quantity_dialog, null);

        GBLinearLayout containerLayout = view.findViewById(R.id.product_quantity_dialog_container);
        containerLayout.setIsRtl(Settings.getGbsettingsIsrtl());

        GBTextView title = view.findViewById(R.id.tv_title);
        title.setText(Languages.getCommerceDetailsQuantity());

        quantityEdit = (EditText) view.findViewById(R.id.quantity_edit);
        quantityEdit.setHint(Languages.getCommerceDetailsInsertQuantity());
        quantityEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        quantityEdit.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);

        mTvError = view.findViewById(R.id.tv_error);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setView(view);

        // No listener is set here because an AlertDialog button listener is followed by the dialog
        // closing. onStart installs a plain view listener on this button instead, so the dialog
        // stays open while the input is checked.
        alertDialogBuilder.setPositiveButton(Languages.getConfirm(), null);

        alertDialogBuilder.setNegativeButton(Languages.getCancel(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog = alertDialogBuilder.create();

        return alertDialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The dialog's buttons only exist once the dialog has been shown, which super.onStart
        // does. In onCreateDialog this lookup would return null.
        Button confirmButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the raw text is passed on. The view model decides whether it is valid and
                // answers through the two observers below.
                mViewModel.validateQuantityInput(quantityEdit.getText().toString());
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The observers are tied to the activity's lifecycle, not the fragment's, so they must be
        // removed by hand or they would keep firing against this fragment's views.
        mViewModel.getQuantityErrorType().removeObserver(quantityErrorTypeObserver);
        mViewModel.getProductQuantity().removeObserver(productQuantityObserver);
    }

    /**
     * INVALID_QUANTITY shows the invalid-quantity text. NO_AVAILABLE_STOCK_FOR_INPUT replaces the
     * input with the variant's stock and shows the no-stock text. For example, typing 10 with a
     * stock of 3 leaves "3" in the field. Views are touched only while the dialog is showing,
     * because this observer can fire from onCreate before they exist.
     */
    private Observer<ProductDetailsViewModel.QuantityErrorType> quantityErrorTypeObserver = new Observer<ProductDetailsViewModel.QuantityErrorType>() {
        @Override
        public void onChanged(ProductDetailsViewModel.QuantityErrorType errorType) {
            if (errorType != null) {
                switch (errorType) {
                    case INVALID_QUANTITY:
                        if (alertDialog != null && alertDialog.isShowing() && mTvError != null) {
                            mTvError.setVisibility(View.VISIBLE);
                            mTvError.setText(Languages.getCommerceDetailsInvalidQuantity());
                        }

                        break;
                    case NO_AVAILABLE_STOCK_FOR_INPUT:
                        if (mViewModel.getVariantStock().getValue() != null) {
                            if (alertDialog != null && alertDialog.isShowing() && mTvError != null && quantityEdit != null) {
                                quantityEdit.setText(mViewModel.getVariantStock().getValue().toString());
                                // The cursor is put after the replaced number so that further
                                // typing appends to it.
                                quantityEdit.setSelection(quantityEdit.getText().length());

                                mTvError.setVisibility(View.VISIBLE);
                                mTvError.setText(Languages.getCommerceDetailsNoStock());
                            }
                        }

                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Any non-null quantity counts as an accepted input and closes the dialog, and null is
     * ignored. A value the view model already holds is delivered on observe in onCreate, before
     * the dialog is shown, and the isShowing check keeps that delivery from doing anything.
     */
    private Observer<Integer> productQuantityObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer productQuantity) {
            if (productQuantity != null) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        }
    };
}
