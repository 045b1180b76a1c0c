package com.obvizo.v2.core.common.repository;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a keyed list in LiveData; setters mutate the same list instance and repost it.
 */
public abstract class AbsBaseRepositoryData<T> {
    private String key;

    protected MutableLiveData<List<T>> data;

    // region Constructor
    public AbsBaseRepositoryData(String key) {
        this.key = key;

        // an empty list at once: a page answered before a posted value lands would find no list
        data = new MutableLiveData<List<T>>(new ArrayList<T>());
    }
    // endregion

    // region Get data

    /**
     * Returns the current list held by the LiveData
     * @return the current list
     */
    public List<T> getListData() {
        return data.getValue();
    }
    // endregion

    // region Data setters helpers
    protected void setDataOnIndex(int index, T newElement) {
        List<T> newData = data.getValue();

        if (newData == null) {
            return;
        }

        if (newData.size() > index) {
            newData.set(index, newElement);
        } else {
            newData.add(newElement);
        }

        updateLivedataWithNewData(newData);
    }
    // endregion

    /**
     * Clears the stored list, posts it to observers and lets the subclass reset its own data.
     */
    public AbsBaseRepositoryData<T> resetRepository() {
        List<T> newData = data.getValue();
        if (newData != null) {
            newData.clear();
            updateLivedataWithNewData(newData);
        }

        resetRespositoryImpl();

        return this;
    }

    protected abstract void resetRespositoryImpl();

    // region Utils
    private void updateLivedataWithNewData(List<T> resp) {
        data.postValue(resp);
    }
    // endregion

}
