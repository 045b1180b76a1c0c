/*
 * Links a set of radio-style container views to one listener and keeps their selection and delete
 * state in step. Each container is registered through listenTo with a string id stored as its view
 * tag. Clicks are forwarded to the listener with that id. Later calls to setSelectedRadio,
 * deleteRadioView and failedDeleting find containers by comparing that tag with the id.
 */
package com.obvizo.v2.commerce.core.users.profile;

import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.commerce.core.users.profile.views.AbsShopRadioButtonContainer;
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager;
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShopRadioGroupHandler {

    private boolean isDeleteEnabled;
    private List<AbsShopRadioButtonContainer> mRadioContainers = new ArrayList<>();
    private ShopRadioGroupHandler.OnRadioClickListener radioClickListener;

    public interface OnRadioClickListener {

        void onRadioClick(String id, View caller);

        void onRadioDelete(String id, View caller);
    }

    public ShopRadioGroupHandler(ShopRadioGroupHandler.OnRadioClickListener radioClickListener, final boolean isDeleteEnabled) {
        this.radioClickListener = radioClickListener;
        this.isDeleteEnabled = isDeleteEnabled;
    }

    /**
     * Containers must be registered here, because the other methods cast each tag to String and a
     * container with another kind of tag would make them throw. The same container passed twice is
     * stored twice.
     */
    public void listenTo(final AbsShopRadioButtonContainer container, final String id) {
        container.setTag(id);
        container.setActionCallback(new AbsShopRadioButtonContainer.ShopRadioButtonCallback() {
            @Override
            public void onDeleteClick(View view) {
                radioClickListener.onRadioDelete(id, view);
            }


            @Override
            public void onSelectedClick(View view) {
                radioClickListener.onRadioClick(id, view);
                // Feedback runs after the listener and only for select clicks; delete clicks give
                // none from this handler.
                ImmersiveFeedbackManager.INSTANCE.performFeedback(FeedbackConstants.FeedbackName.SELECTCHECKBOX, view);
            }
        });
        container.setDeleteAllowed(isDeleteEnabled);
        mRadioContainers.add(container);
    }

    public void setSelectedRadio(String id) {
        for (AbsShopRadioButtonContainer radioContainer : mRadioContainers) {
            boolean isSelected = ((String) radioContainer.getTag()).contentEquals(id);
            radioContainer.setSelected(isSelected);

            if (isDeleteEnabled) {      //The selected entry can only be deleted when it is the only one
                if (isSelected) {
                    // With ids a, b and c and b selected, a and c become deletable and b does not;
                    // with a single entry, the selected one stays deletable.
                    radioContainer.setDeleteAllowed(mRadioContainers.size() == 1);
                } else {
                    radioContainer.setDeleteAllowed(true);
                }
            }

        }
    }

    /**
     * Removes only the first matching container, from both the list and its parent layout. The
     * delete flags of the remaining containers stay as they were until setSelectedRadio runs
     * again.
     */
    public void deleteRadioView(String id) {
        for (Iterator<AbsShopRadioButtonContainer> it = mRadioContainers.iterator(); it.hasNext(); ) {
            AbsShopRadioButtonContainer radioContainer = it.next();
            if (((String) radioContainer.getTag()).contentEquals(id)) {
                it.remove();
                ViewGroup viewToDelete = (ViewGroup) radioContainer.getParent();
                viewToDelete.removeView(radioContainer);
                break;
            }
        }
    }

    public void failedDeleting(String id) {
        for (AbsShopRadioButtonContainer radioContainer : mRadioContainers) {
            if (((String) radioContainer.getTag()).contentEquals(id)) {
                radioContainer.closeSwipeDeleteButton();
                break;
            }
        }
    }
}
