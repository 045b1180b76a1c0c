package com.obvizo.v2.core.data.content

import androidx.lifecycle.MutableLiveData

/**
 * Tells the screens that the favorites changed: DataManager posts the id of the item added or
 * removed.
 */
object FavoritesManager {

    /**
     * Named so the Java getter doesn't clash with getFavoriteUpdateLiveData below.
     */
    @get:JvmName("favoriteUpdateLiveData")
    @JvmStatic
    val favoriteUpdateLiveData = MutableLiveData<String>()

    @JvmStatic
    fun getFavoriteUpdateLiveData(): MutableLiveData<String> = favoriteUpdateLiveData
}
