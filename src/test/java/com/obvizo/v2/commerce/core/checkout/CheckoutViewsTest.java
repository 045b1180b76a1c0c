/*
 * Builds two checkout views directly on a bare Robolectric activity, with no checkout screen or
 * server behind them, and drives them through their public fields and setters. The promo code test
 * styles the block, records every code its apply listener receives, and toggles the switch to show
 * and hide the code field. The radio button test puts a recording subclass of the extra view into
 * its container and checks that the container hands styling and selection on to it.
 */
package com.obvizo.v2.commerce.core.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutPromoteCodeContainer;
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonBaseExtraView;
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonExtraContainer;
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonView;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The promo code block (toggle, code field, apply) and the extra views of the checkout's radio
 * buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutViewsTest {

    /**
     * Each call builds a new FragmentActivity and takes it through setup to resumed and visible,
     * giving the views a live context.
     */
    private FragmentActivity activity() {
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void promoCodeIsAppliedFromTheOpenedField() {
        CommerceCheckoutPromoteCodeContainer container = new CommerceCheckoutPromoteCodeContainer(activity());
        // No section: the block is styled but follows no view model.
        container.initUI(new CommerceCheckoutPromoteCodeContainer.UIParams(null, Color.WHITE, Color.GRAY,
                Color.BLACK, new GBSettingsFont(), Color.BLACK, Color.GRAY, Color.LTGRAY, new GBSettingsButton(), false));
        // The listener is a Kotlin function type, so the lambda must return Unit.INSTANCE; the
        // list keeps each code in the order it arrives.
        List<String> applied = new ArrayList<>();
        container.setOnApplyClickListener(code -> {
            applied.add(code);
            return kotlin.Unit.INSTANCE;
        });

        // The code field stays hidden until the toggle is switched on.
        assertEquals(View.GONE, container.enterCodeBaseContainer.getVisibility());
        container.toggleLine.setSwitchChecked(true);
        assertEquals(View.VISIBLE, container.enterCodeBaseContainer.getVisibility());

        // With the field still empty, apply must pass nothing on to the listener.
        container.applyButton.performClick();
        assertTrue("an empty code is not sent", applied.isEmpty());

        // The spaces around the code check that it arrives trimmed: '  SUMMER10 ' reaches the
        // listener once as 'SUMMER10', and no error is shown.
        container.codeInput.setText("  SUMMER10 ");
        container.applyButton.performClick();
        assertEquals(1, applied.size());
        assertEquals("SUMMER10", applied.get(0));
        assertEquals(View.GONE, container.errorContainer.getVisibility());

        // Switching the toggle off hides the field again.
        container.toggleLine.setSwitchChecked(false);
        assertEquals(View.GONE, container.enterCodeBaseContainer.getVisibility());
    }

    @Test
    public void extraViewsFollowTheirRadioButton() {
        FragmentActivity activity = activity();
        List<Boolean> selections = new ArrayList<>();
        List<CommerceCheckoutRadioButtonView.UIParams> styled = new ArrayList<>();
        // Anonymous subclass that only records: initUI keeps each params object it gets and
        // setRadioSelected keeps each flag, so the test can see what the container forwards.
        CommerceCheckoutRadioButtonBaseExtraView extra = new CommerceCheckoutRadioButtonBaseExtraView(activity) {
            @Override
            public void initUI(CommerceCheckoutRadioButtonView.UIParams uiParams) {
                styled.add(uiParams);
            }

            @Override
            public void setRadioSelected(boolean selected) {
                selections.add(selected);
            }
        };
        CommerceCheckoutRadioButtonExtraContainer container = new CommerceCheckoutRadioButtonExtraContainer(activity);
        container.addView(extra);

        // The container is styled with one params object; assertSame then checks that the extra
        // view got that same instance, not merely an equal one.
        CommerceCheckoutRadioButtonView.UIParams params = new CommerceCheckoutRadioButtonView.UIParams(
                "section", new GBSettingsFont(), new GBSettingsFont(), Color.GRAY, Color.WHITE, Color.WHITE,
                Color.TRANSPARENT, Color.BLACK, Color.BLACK, true, true, true, new com.obvizo.v2.core.data.models.settings.GBSettingsShape());
        container.initUI(params);
        assertEquals(1, styled.size());
        assertSame(params, styled.get(0));

        // Two selection changes must reach the extra view in order, true then false.
        container.setSelected(true);
        container.setSelected(false);
        assertEquals(2, selections.size());
        assertTrue(selections.get(0));
        assertFalse(selections.get(1));
    }
}
