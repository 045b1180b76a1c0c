/*
 * Handles the server reply to a bag variant request. On success with data, the variant's id is
 * removed from the local bag. In every case, the view model's loading state is cleared and null is
 * posted to its order LiveData.
 */
package com.obvizo.v2.commerce.core.checkout.data

import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel
import com.obvizo.v2.core.data.commerce.models.GBBagVariant

class BagVariantListener (private val viewModel : CommerceCheckoutViewModel) : CommerceAPIManagerListener<GBBagVariant> {
    override fun onRequestResponse(commerceApiResponse: CommerceAPIResponse<GBBagVariant>) {
        if (commerceApiResponse.isSuccess && commerceApiResponse.dataResponse != null) {
            CommerceRepository.getInstance().bagRepository.removeVariantFromLocalBag(
                    (commerceApiResponse.dataResponse as AbsCommerceBaseModel).id)
        }
        viewModel.changeIsLoadingState(false)
        // postValue can be called from any thread; observers then receive null as the order.
        viewModel.mOrderLiveData.postValue(null)
    }
}
