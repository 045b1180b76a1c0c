/*
 * Gives the bag reminder UI the bag repository data from the CommerceRepository singleton and an
 * observable cell height. The height starts at 0, so observers read 0 until another value is set.
 */
package com.obvizo.v2.commerce.core.common.bagreminder.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.repository.CommerceBagRepositoryData

class BagReminderViewModel(application : Application) : AndroidViewModel(application) {

    val mCommerceBagRepositoryData: CommerceBagRepositoryData = CommerceRepository.getInstance().bagRepository
    val itemCellHeight = MutableLiveData<Int>()

    init {
        itemCellHeight.value = 0
    }
}
