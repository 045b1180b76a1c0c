package com.obvizo.v2.commerce.core.data.repository;

import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse;
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo;

/**
 * The shop-wide data the screens observe: the shop's base infos, its payment services and the
 * answer of the last payment.
 */
public class CommerceRepositoryData {

    /**
     * Told whether the bag items the server no longer knows were removed.
     */
    public interface CommerceBagRemoveItemsListener {
        void removeItemsSuccess();

        void removeItemsFailed();
    }

    /**
     * Protected so subclasses publish into them; the getters hand out the mutable live data
     * itself, so any holder can set it too.
     */
    protected final MutableLiveData<GBCommerceBaseInfos> mCommerceInfos = new MutableLiveData<>();
    protected final MutableLiveData<GBPaymentServicesInfo> mPaymentServices = new MutableLiveData<>();
    protected final MutableLiveData<GBPaymentResponse> mPaymentResponse = new MutableLiveData<>();

    public MutableLiveData<GBCommerceBaseInfos> getCommerceInfos() {
        return mCommerceInfos;
    }

    public MutableLiveData<GBPaymentServicesInfo> getPaymentServices() {
        return mPaymentServices;
    }

    public MutableLiveData<GBPaymentResponse> getPaymentResponse() {
        return mPaymentResponse;
    }

    public void setPaymentResponse(GBPaymentResponse paymentResponse) {
        // Posted, so it may be called from any thread; if several are posted before the main
        // thread runs, only the last is delivered.
        mPaymentResponse.postValue(paymentResponse);
    }
}
