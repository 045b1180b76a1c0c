/*
 * Provides a form field made of a spinner with a label above it. A caller styles it with
 * initFieldMaterialStyle, fills it with refreshSpinnerElements or
 * refreshSpinnerElementsWithEmptyChoice, and then reads the chosen text through getFieldData. The
 * empty-choice variant puts a single-space entry at the head of the list. When the user later
 * picks a real entry, onSpinnerItemSelected drops that entry from both mChoices and the adapter
 * and reselects the same text by value. mChoices mirrors the adapter's entries, which lets
 * hasEmptyDefaultValue and setSelection tell whether positions are shifted by one. A validation
 * error shows a red state for 2.5 seconds and a toast.
 */
package com.obvizo.v2.commerce.core.users.profile.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import com.obvizo.v2.R;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.FormsDrowpdownCustomAdapter;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBSpinner;
import com.obvizo.v2.core.common.views.GBTextView;

import java.util.ArrayList;
import java.util.List;

public class GBProfileDropdown extends GBAbsField implements GBSpinner.OnSpinnerEventsListener {

    private static final int ID = R.layout.dropdown_field;
    protected GBSpinner mSpinner;
    protected FormsDrowpdownCustomAdapter mAdapter;
    /**
     * Separate copy of the current entries. A leading " " entry means the placeholder is still
     * present.
     */
    protected List<String> mChoices;
    protected GBTextView mTopPlaceHolder;

    public GBProfileDropdown(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(ID, this, true);
        inflateViews();
    }

    public GBProfileDropdown(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ID, this, true);
        inflateViews();
    }

    public GBProfileDropdown(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(ID, this, true);
        inflateViews();
    }

    private void inflateViews() {
        mSpinner = (GBSpinner) findViewById(R.id.field_spinner);
        mTopPlaceHolder = (GBTextView) findViewById(R.id.field_top_placeholder);
    }

    /**
     * Changes the passed params in place: the font size becomes 16 and the font type and URL are
     * cleared. Any other reader of the same UIParams object sees these values afterwards.
     */
    public void initFieldMaterialStyle(UIParams params, boolean isRequired){
        params.mFieldTextFont.setSize(16);
        params.mFieldTextFont.setFontType(null);
        params.mFieldTextFont.setUrlFont(null);

        int paddingLeftAndRight = UiUtils.convertDpToPixel(15);
        mSpinner.setBackground(UiUtils.createRoundedBackground(params.mFieldBackgroundColor, params.mFieldBorderColor, true));
        mSpinner.setMinimumHeight(getResources().getDimensionPixelSize(com.obvizo.gbuikit.R.dimen.gb_edittext_hint_height));
        mSpinner.setPadding(paddingLeftAndRight, 0, paddingLeftAndRight, 0);
        mTopPlaceHolder.setGBSettingsFont(params.mFieldTextFont);
        mTopPlaceHolder.setTextColor(params.mLabelColor);
        mTopPlaceHolder.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);

        super.initField(params, isRequired);
    }

    public void refreshSpinnerElements(List<String> list, int selection) {
        // Two independent copies are made. The adapter gets one and mChoices the other, so later
        // removals from mChoices do not edit the list handed to the adapter.
        List<String> deprecatedList = new ArrayList<String>(list);
        mChoices = new ArrayList<>(list);
        mAdapter = new FormsDrowpdownCustomAdapter(getContext(), com.obvizo.v2.R.layout.gb_spinner_dropdown_item, (deprecatedList), mUIParams.mFieldTextFont.getColor(), mUIParams.mFieldTextFont.getSize(), mUIParams.mFieldTextFont.getTypeFace(), true, mUIParams.mIsRtl);
        mSpinner.setAdapter(mAdapter);

        // Out-of-range selections such as -1, or a value equal to the entry count, are ignored,
        // and the spinner keeps its default position.
        if ((selection > -1) && (selection < mSpinner.getCount())) {
            mSpinner.setSelection(selection);
        }
    }

    public void refreshSpinnerElementsWithEmptyChoice(List<String> list, int selection){
        // Inserts the single-space placeholder into the caller's own list at index 0. An empty
        // list stays empty and gets no placeholder. A selection of 0 then points at the
        // placeholder.
        if(list.size() > 0)
            list.add(0, " ");
        refreshSpinnerElements(list, selection);
        // The listener is set after the refresh so that onSpinnerItemSelected sees the new adapter
        // and mChoices.
        mSpinner.setSpinnerEventsListener(this);
        mAdapter.setShowEmptyFirstChoice(true);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        mSpinner.setOnItemSelectedListener(listener);
    }

    @Override
    protected boolean isFieldFilled() {
        return Utils.isStringValid(getFieldData());
    }

    public String getFieldData() {
        // Yields "" when nothing is selected or the adapter is empty, and " " while the
        // placeholder is selected.
        return mSpinner.getSelectedItemPosition() >= 0 && mAdapter.getCount() > 0 ? mAdapter.getItem(mSpinner.getSelectedItemPosition()) : "";
    }

    public void animateFieldError(String errorMessage) {
        setErrorState();

        processErrorTranslateAnimationWithView(mSpinner);

        // After 2500 ms the field returns to its normal look. Handler() binds to the calling
        // thread's looper, so this method needs a thread that has one, such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setNormalState();
            }
        }, 2500);

        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected boolean isRegexOK() {
        return true;
    }

    private void setErrorState() {
        mSpinner.setBackground(UiUtils.createFieldErrorBackground(getContext(), mUIParams.mFieldBackgroundColor, false));

        if (mTopPlaceHolder != null) {
            mTopPlaceHolder.setTextColor(Color.RED);
        }
    }

    private void setNormalState() {
        mSpinner.setBackground(UiUtils.createFieldBackground(getContext(), mUIParams.mFieldBackgroundColor, mUIParams.mFieldBorderColor, false));

        if (mTopPlaceHolder != null) {
            mTopPlaceHolder.setTextColor(mUIParams.mLabelColor);
        }
    }

    public void setLabel(String label) {
        // Required fields get " *" appended, so "Country" becomes "Country *".
        mTopPlaceHolder.setText(mIsRequired ? (label + " *") : label);
    }

    public Spinner getSpinner(){
        return mSpinner;
    }

    private boolean hasEmptyDefaultValue(){
        if(mChoices != null && mChoices.size() > 0)
            return (mChoices.get(0).equalsIgnoreCase(" "));
        else
            return false;
    }

    public boolean hasOptionSelected(){
        // Only the single-space placeholder counts as unselected. An empty result from
        // getFieldData still returns true.
        return !getFieldData().equalsIgnoreCase(" ");
    }

    public void setSelection(int selection){
        // Callers pass an index into the real choices. While the placeholder sits at 0, the index
        // is shifted by one, so selection 2 becomes spinner position 3.
        int position = hasEmptyDefaultValue() ? selection + 1 : selection;
        mSpinner.setSelection(position);
    }

    @Override
    public void onSpinnerItemSelected(int pos) {
        // Runs only when a real entry is picked while the placeholder is still present. After the
        // placeholder is removed, later picks skip this block.
        if(!mAdapter.getItem(pos).equalsIgnoreCase(" ")
                && hasEmptyDefaultValue()){
            // The text is read before the rebuild because every position shifts down by one.
            // Example: with [" ", "A", "B"], picking position 2 reads "B". The list becomes ["A",
            // "B"] and the loop selects index 1.
            String value = (String) mSpinner.getItemAtPosition(pos);
            mChoices.remove(0);
            mAdapter.clear();
            mAdapter.addAll(mChoices);
            mAdapter.setShowEmptyFirstChoice(false);
            mAdapter.notifyDataSetChanged();
            // Find matching value on adapter
            for(int i = 0; i < mChoices.size(); i++){
                // The match ignores case, and if several entries match, the last one is selected.
                if(mChoices.get(i).equalsIgnoreCase(value))
                    mSpinner.setSelection(i);
            }
        }

    }
}
