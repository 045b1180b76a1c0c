package com.obvizo.v2.core.common.handlers;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes a set of views behave as one radio group: the buttons it is given are added to its
 * container, at most one is selected, and the listener hears of each change of selection.
 * The ids of the data the buttons were built from are kept, so a caller can tell whether new data
 * needs new buttons.
 */
public class GBRadioGroupHandler {

    /**
     * A view that can be one button of the group.
     */
    public interface RadioButtonInterface {
        void changeSelectState(boolean isSelected);

        String getRadioButtonID();
    }

    public interface RadioGroupListener {
        void onSelectionChange(RadioButtonInterface selectedRadioButton);
    }

    private final ViewGroup mContainer;
    private final List<RadioButtonInterface> mListRadioButtons = new ArrayList<>();
    private List<?> mListData;
    private RadioButtonInterface mCurrentSelection;
    private RadioGroupListener mRadioGroupListener;

    public GBRadioGroupHandler(ViewGroup container) {
        mContainer = container;
    }

    public void setRadioGroupListener(RadioGroupListener listener) {
        mRadioGroupListener = listener;
    }

    public void addRadioButton(RadioButtonInterface radioButton) {
        if (radioButton == null) {
            return;
        }
        mListRadioButtons.add(radioButton);
        // Only views without a parent are added. addView throws for a view that already has one,
        // and a button already placed stays where it is.
        if (mContainer != null && radioButton instanceof View && ((View) radioButton).getParent() == null) {
            mContainer.addView((View) radioButton);
        }
        // A button added later shows as selected only if it is the current selection.
        radioButton.changeSelectState(radioButton == mCurrentSelection);
    }

    public List<RadioButtonInterface> getListRadioButtons() {
        // This is the live list, not a copy.
        return mListRadioButtons;
    }

    public RadioButtonInterface getCurrentSelection() {
        return mCurrentSelection;
    }

    /**
     * A click on a button of the group selects it.
     */
    public void dispatchRadioButtonClick(RadioButtonInterface radioButton) {
        // Clicking the selected button again re-applies the states without notifying the listener.
        select(radioButton);
    }

    /**
     * Selects the button whose id is given; an unknown or null id leaves the selection as it is.
     */
    public void selectRadioButtonById(String id) {
        if (id == null) {
            return;
        }
        for (RadioButtonInterface radioButton : mListRadioButtons) {
            if (id.equals(radioButton.getRadioButtonID())) {
                select(radioButton);
                return;
            }
        }
    }

    private void select(RadioButtonInterface radioButton) {
        // The listener hears only real changes. Passing null deselects every button.
        boolean changed = radioButton != mCurrentSelection;
        mCurrentSelection = radioButton;
        for (RadioButtonInterface button : mListRadioButtons) {
            button.changeSelectState(button == radioButton);
        }
        if (changed && mRadioGroupListener != null) {
            mRadioGroupListener.onSelectionChange(radioButton);
        }
    }

    public void setListData(List<?> listData) {
        // A copy is kept, so later changes to the caller's list do not affect isNewDataEquals.
        mListData = listData == null ? null : new ArrayList<>(listData);
    }

    /**
     * True when the ids given are those the current buttons were built from, in the same order.
     */
    public boolean isNewDataEquals(List<?> newData) {
        if (mListData == null || newData == null) {
            // Two null lists count as equal; one null list does not equal a non-null one.
            return mListData == null && newData == null;
        }
        // List.equals compares element by element, in order.
        return mListData.equals(newData);
    }

    /**
     * Removes every button from the group and its container, and forgets the selection and data.
     */
    public void reset() {
        for (RadioButtonInterface radioButton : mListRadioButtons) {
            if (mContainer != null && radioButton instanceof View) {
                // Only buttons that are views are removed from the container.
                mContainer.removeView((View) radioButton);
            }
        }
        mListRadioButtons.clear();
        mListData = null;
        // The listener is kept across a reset.
        mCurrentSelection = null;
    }
}
