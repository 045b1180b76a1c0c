package com.obvizo.v2.commerce.core.data;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.Wallet;

/**
 * Whether Google Pay can be offered on this device. The readiness is asked of Google Pay's client
 * for the activity that shows the payment buttons; it stays false until Google Pay says it is
 * ready.
 */
public class GBGooglePayManager {

    /**
     * Card payments only, on the two networks listed, with card-number and 3DS cryptogram
     * authentication.
     */
    private static final String IS_READY_TO_PAY_REQUEST = "{\"apiVersion\":2,\"apiVersionMinor\":0,"
            + "\"allowedPaymentMethods\":[{\"type\":\"CARD\",\"parameters\":{"
            + "\"allowedAuthMethods\":[\"PAN_ONLY\",\"CRYPTOGRAM_3DS\"],"
            + "\"allowedCardNetworks\":[\"MASTERCARD\",\"VISA\"]}}]}";

    private static GBGooglePayManager instance;

    /**
     * Starts false, so nothing is offered before Google Pay answers.
     */
    private final MutableLiveData<Boolean> isReadyToPayLiveData = new MutableLiveData<>(false);

    public static synchronized GBGooglePayManager getInstance() {
        if (instance == null) {
            instance = new GBGooglePayManager();
        }
        return instance;
    }

    public LiveData<Boolean> getIsReadyToPayLiveData() {
        return isReadyToPayLiveData;
    }

    /**
     * Asks Google Pay, for this activity, whether it can pay; the live data changes only when the
     * answer does, so observers that call this again do not loop.
     */
    public void setActivity(Activity activity) {
        // A null activity leaves the current answer in place.
        if (activity == null) {
            return;
        }
        Wallet.getPaymentsClient(activity)
                .isReadyToPay(IsReadyToPayRequest.fromJson(IS_READY_TO_PAY_REQUEST))
                .addOnCompleteListener(task -> {
                    // A failed request, or any answer but true, counts as not ready.
                    boolean ready = task.isSuccessful() && Boolean.TRUE.equals(task.getResult());
                    // Completion listeners added without an executor run on the main thread, which
                    // setValue requires.
                    if (!Boolean.valueOf(ready).equals(isReadyToPayLiveData.getValue())) {
                        isReadyToPayLiveData.setValue(ready);
                    }
                });
    }

    /**
     * Results of the screens the hosting activity started. Google Pay's payment sheet is only
     * opened once Google Pay is ready, which it never is without a Google Pay bridge, so there is
     * no payment data to take here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
