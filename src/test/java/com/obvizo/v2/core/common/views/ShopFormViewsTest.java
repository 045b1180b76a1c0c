/*
 * Checks the shop's form widgets, each built inside a fresh Robolectric activity from activity().
 * Validators are tested directly and inside a GBTextField, and the expiry field is typed into
 * character by character to test its auto-formatting. The card helpers are checked on card
 * numbers, CVC lengths and dates relative to the current calendar. A stub RadioView drives
 * GBRadioGroupHandler, and the swipe row, spinner and dropdown are measured or selected and their
 * resulting state read back.
 */
package com.obvizo.v2.core.common.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obvizo.gbuikit.components.dropdown.GBUIDropdownItem;
import com.obvizo.v2.commerce.core.common.StripeUtils;
import com.obvizo.v2.commerce.core.common.views.GBExpiryDateEditText;
import com.obvizo.v2.core.common.custom.swipe.SwipeRevealLayout;
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler;
import com.obvizo.v2.core.common.views.material.dropdown.GBMatDropdown;
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText;
import com.obvizo.v2.core.common.views.material.edittext.validators.GBEmailInputValidator;
import com.obvizo.v2.core.common.views.material.edittext.validators.GBMandatoryFieldInputValidator;
import com.obvizo.v2.core.common.views.material.edittext.validators.GBPasswordLengthInputValidator;
import com.obvizo.v2.core.common.views.material.edittext.validators.GBPasswordWhiteSpaceInputValidator;
import com.obvizo.v2.core.common.views.textfield.GBTextField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The form views of the shop: validators, text fields, the card expiry field and card helpers,
 * radio groups, swipe rows, spinners and the quantity dropdown.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopFormViewsTest {

    /**
     * Each call builds a new activity, so views from different tests share no parent or state.
     */
    private Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void validatorsCheckTheInput() {
        // The combined validators report an error for an empty string and for an address missing
        // its domain, and none for a complete address.
        GBMatEditText.InputValidators validators = new GBMatEditText.InputValidators();
        validators.add(new GBMandatoryFieldInputValidator());
        validators.add(new GBEmailInputValidator());
        assertTrue(validators.hasError(""));
        assertTrue(validators.hasError("jane@"));
        assertFalse(validators.hasError("jane@shop.example"));

        // The constructor argument is the required length. "short" has 5 characters and fails at
        // 8, while "long enough" has 11 and passes. The whitespace validator rejects the input
        // containing a space.
        assertFalse(new GBPasswordLengthInputValidator(8).isInputValid("short"));
        assertTrue(new GBPasswordLengthInputValidator(8).isInputValid("long enough"));
        assertFalse(new GBPasswordWhiteSpaceInputValidator().isInputValid("two words"));
        assertTrue(new GBPasswordWhiteSpaceInputValidator().isInputValid("oneword"));
    }

    @Test
    public void textFieldShowsItsErrorUntilFixed() {
        GBTextField field = new GBTextField(activity());
        field.getInputValidators().add(new GBEmailInputValidator());
        // The error appears only after forceInputValidation. Setting valid text afterwards clears
        // it without another forced call.
        field.setText("jane@");
        field.forceInputValidation();
        assertTrue(field.isError());
        assertTrue(field.getEditText().getErrorEnabled());

        field.setText("jane@shop.example");
        assertFalse(field.isError());
        assertEquals("jane@shop.example", field.getText());
    }

    @Test
    public void expiryFieldFormatsAndValidates() {
        GBExpiryDateEditText expiry = new GBExpiryDateEditText(activity());
        final boolean[] complete = {false};
        expiry.setExpiryDateEditListener(() -> complete[0] = true);
        // Typing 1 then 2 completes the month, and the field adds the slash itself. Appending 39
        // completes the date, fires the edit listener, and yields month 12 with the year expanded
        // to 2039.
        expiry.getEditText().setText("1");
        expiry.getEditText().append("2");
        assertEquals("12/", expiry.getText());
        expiry.getEditText().append("39");
        assertEquals("12/39", expiry.getText());
        assertArrayEquals(new int[]{12, 2039}, expiry.getValidDateFields());
        assertTrue(expiry.isDateValid());
        assertTrue(complete[0]);

        // setText input is also validated and formatted: 01/20 is expected invalid, and a lone 5
        // is padded to 05 with the slash added.
        expiry.setText("01/20");
        assertFalse(expiry.isDateValid());
        expiry.setText("5");
        assertEquals("05/", expiry.getText());
    }

    @Test
    public void cardHelpers() {
        // Both spaces and hyphens are stripped. A number differing from a valid one only in its
        // last digit is rejected.
        assertEquals("4242424242424242", StripeUtils.INSTANCE.removeSpacesAndHyphens("4242 4242-4242 4242"));
        assertTrue(StripeUtils.INSTANCE.isValidCardNumber("4242 4242 4242 4242"));
        assertFalse(StripeUtils.INSTANCE.isValidCardNumber("4242 4242 4242 4241"));
        // The card type is guessed from a prefix, so four digits are enough. The 15-digit number
        // splits into groups of 4, 6 and 5 for its type, and a 5-digit number leaves the third
        // group null.
        assertEquals("Visa", StripeUtils.INSTANCE.getPossibleCardType("4242"));
        assertEquals("American Express", StripeUtils.INSTANCE.getPossibleCardType("378282246310005"));
        assertEquals(Arrays.asList("3782", "822463", "10005"),
                Arrays.asList(StripeUtils.INSTANCE.separateCardNumberGroups("378282246310005", "American Express")));
        assertNull(StripeUtils.INSTANCE.separateCardNumberGroups("42424", "Visa")[2]);
        // The maximal CVC length depends on the card type: 4 digits counts as maximal for one
        // type, 2 digits does not for the other.
        assertTrue(StripeUtils.INSTANCE.isCvcMaximalLength("American Express", "1234"));
        assertFalse(StripeUtils.INSTANCE.isCvcMaximalLength("Visa", "12"));
        // The month is zero-padded and the year reduced to its last two digits, so 3 and 2027 give
        // 03/27.
        assertEquals("03/27", StripeUtils.INSTANCE.createDateStringFromIntegerInput(3, 2027));

        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to get the 1 to 12 month the date helpers
        // take.
        int month = now.get(Calendar.MONTH) + 1;
        assertFalse(StripeUtils.DateUtils.hasMonthPassed(year, month, now));
        assertTrue(StripeUtils.DateUtils.hasYearPassed(year - 1, now));
        // A card expiring in December of next year builds a card object. The same card dated last
        // year returns null.
        assertEquals("Visa", StripeUtils.INSTANCE.createCardObjectIfValid("4242424242424242", 12, year + 1, "123", "Jane", null) != null ? "Visa" : "none");
        assertNull(StripeUtils.INSTANCE.createCardObjectIfValid("4242424242424242", 12, year - 1, "123", "Jane", null));
    }

    /**
     * Bare View implementing the handler's radio interface. It stores the selection flag the
     * handler sets, so the test can read it back.
     */
    private static class RadioView extends View implements GBRadioGroupHandler.RadioButtonInterface {
        final String id;
        boolean selected;

        RadioView(Activity activity, String id) {
            super(activity);
            this.id = id;
        }

        @Override
        public void changeSelectState(boolean isSelected) {
            selected = isSelected;
        }

        @Override
        public String getRadioButtonID() {
            return id;
        }
    }

    @Test
    public void radioGroupKeepsOneSelection() {
        Activity activity = activity();
        LinearLayout container = new LinearLayout(activity);
        // After two buttons are added and the data is set, the container holds two children.
        // isNewDataEquals compares an id list with the one last set.
        GBRadioGroupHandler handler = new GBRadioGroupHandler(container);
        List<String> heard = new ArrayList<>();
        handler.setRadioGroupListener(button -> heard.add(button.getRadioButtonID()));
        RadioView a = new RadioView(activity, "a");
        RadioView b = new RadioView(activity, "b");
        handler.addRadioButton(a);
        handler.addRadioButton(b);
        handler.setListData(Arrays.asList("a", "b"));
        assertEquals(2, container.getChildCount());
        assertTrue(handler.isNewDataEquals(Arrays.asList("a", "b")));
        assertFalse(handler.isNewDataEquals(Arrays.asList("b")));

        // b is selected by id, then a is clicked twice. a ends selected and b cleared, and the
        // listener heard b then a only once, so a repeated click on the current selection does not
        // notify again.
        handler.selectRadioButtonById("b");
        handler.dispatchRadioButtonClick(a);
        handler.dispatchRadioButtonClick(a);
        assertTrue(a.selected);
        assertFalse(b.selected);
        assertSame(a, handler.getCurrentSelection());
        assertEquals(Arrays.asList("b", "a"), heard);

        // reset empties the container and clears the current selection.
        handler.reset();
        assertEquals(0, container.getChildCount());
        assertNull(handler.getCurrentSelection());
    }

    @Test
    public void swipeRowOpensAndCloses() {
        Activity activity = activity();
        // The first child is the 100 px wide back view and the second fills the row. After each
        // open or close the row is measured and laid out again, so the child positions reflect the
        // new state.
        SwipeRevealLayout row = new SwipeRevealLayout(activity);
        row.addView(new FrameLayout(activity), new FrameLayout.LayoutParams(100, 50));
        row.addView(new FrameLayout(activity), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 50));
        row.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, 400, 50);
        row.open(false);
        row.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, 400, 50);
        assertTrue(row.isOpened());
        // Opening shifts the front child left by the back view's 100 px width, and closing returns
        // it to 0.
        assertEquals(-100, row.getChildAt(1).getLeft());
        row.close(false);
        row.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, 400, 50);
        assertFalse(row.isOpened());
        assertEquals(0, row.getChildAt(1).getLeft());
    }

    @Test
    public void spinnerTellsASecondPickOfTheSameItem() {
        Activity activity = activity();
        // An ordinary Spinner does not report selecting the position it already has. The custom
        // spinner is set to position 2 twice, and the listener must have received 2.
        CustomSelectionSpinner spinner = new CustomSelectionSpinner(activity, android.widget.Spinner.MODE_DROPDOWN);
        spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("1", "2", "10+")));
        final List<Integer> picks = new ArrayList<>();
        spinner.setOnItemSelectedEventListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                picks.add(position);
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });
        spinner.setSelection(2);
        spinner.setSelection(2);
        assertTrue(picks.contains(2));
    }

    @Test
    public void dropdownShowsTheChosenValue() {
        // selectItem takes a zero-based index, so 1 shows the second item's text in child 0.
        // setSelectedValue then shows 12, which is not one of the items.
        GBMatDropdown dropdown = new GBMatDropdown(activity());
        ArrayList<GBUIDropdownItem> items = new ArrayList<>();
        items.add(new GBUIDropdownItem("1"));
        items.add(new GBUIDropdownItem("2"));
        dropdown.setDropdownItems(items);
        dropdown.selectItem(1);
        assertEquals("2", ((android.widget.TextView) dropdown.getChildAt(0)).getText().toString());
        dropdown.setSelectedValue("12");
        assertEquals("12", ((android.widget.TextView) dropdown.getChildAt(0)).getText().toString());
    }
}
