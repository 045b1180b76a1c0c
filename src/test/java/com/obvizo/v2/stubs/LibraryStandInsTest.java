package com.obvizo.v2.stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.obvizo.v2.commerce.core.data.GBGooglePayManager;
import com.stripe.android.stripecardscan.cardscan.CardScanSheet;
import com.stripe.android.stripecardscan.cardscan.CardScanSheetResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The stand-ins of the libraries that are not served: card scan, Google Pay. */
@RunWith(RobolectricTestRunner.class)
public class LibraryStandInsTest {

    @After
    public void clearScan() {
        System.clearProperty("stripecardscan.number");
    }

    private static List<CardScanSheetResult> scan() {
        List<CardScanSheetResult> results = new ArrayList<>();
        CardScanSheet.create(new Fragment(), results::add, null).present();
        shadowOf(Looper.getMainLooper()).idle();
        return results;
    }

    @Test
    public void cardScanIsCanceledUnlessTheDeviceGivesANumber() {
        List<CardScanSheetResult> results = scan();
        assertEquals(1, results.size());
        assertTrue(results.get(0) instanceof CardScanSheetResult.Canceled);

        System.setProperty("stripecardscan.number", "4242424242424242");
        results = scan();
        assertEquals("4242424242424242", ((CardScanSheetResult.Completed) results.get(0)).getScannedCard().getPan());
    }

    @Test
    public void googlePayIsNotReadyToPay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GBGooglePayManager.getInstance().setActivity(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(GBGooglePayManager.getInstance().getIsReadyToPayLiveData().getValue());
    }
}
