/*
 * Wraps a radio view supplied by a subclass in a swipe-to-reveal row that offers delete both
 * through a left-hand button and a panel revealed by swiping. Construction inflates the shared
 * layout, creates a local delete-mode LiveData holding false, and places the view returned by
 * getRadioView in the foreground container. initUI then styles that view and routes its clicks to
 * a ShopRadioButtonCallback. Delete-mode changes from the LiveData given to setDeleteModeOn, and
 * calls to setDeleteAllowed, both end in updateDeleteState. LiveData changes take effect only
 * after the row has first been measured with a positive height.
 */
package com.obvizo.v2.commerce.core.users.profile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.core.common.custom.swipe.SwipeRevealLayout;
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.data.Settings;

public abstract class AbsShopRadioButtonContainer<T extends AbsShopRadioView> extends RelativeLayout {
    private static final int LAYOUT_ID = R.layout.profile_commerce_radiobutton_container;

    /**
     * Becomes true on the first pre-draw pass with a positive measured height. LiveData changes
     * that arrive before then are ignored, but that first pass applies the current state anyway.
     */
    private boolean isUiInitialized;
    private boolean mIsDeleteAllowed = true;

    private SwipeRevealLayout mSwipeRevealLayout;
    private ViewGroup mContainerLeftDelete;
    private ViewGroup mContainerRightDelete;
    private GBTextView mTVDeleteLabel;
    private GBLinearLayout mHorizontalContainer;
    private RelativeLayout mShopRadioViewContainer;
    protected T mShopRadioView;
    /**
     * Starts as a local LiveData holding false so the click handler and updateDeleteState can read
     * it before setDeleteModeOn supplies a shared one.
     */
    private MutableLiveData<Boolean> mIsDeleteModeOnLiveData;
    private ShopRadioButtonCallback mActionCallback;

    public AbsShopRadioButtonContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initLayout();
    }

    public AbsShopRadioButtonContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        initLayout();
    }

    public AbsShopRadioButtonContainer(Context context) {
        super(context);

        initLayout();
    }

    private void initLayout() {
        isUiInitialized = false;

        // Attaching to this view lets the findViewById calls below reach the inflated children.
        LayoutInflater.from(getContext()).inflate(LAYOUT_ID, this, true);

        mSwipeRevealLayout = findViewById(R.id.swipe_reveal_layout);
        mContainerLeftDelete = findViewById(R.id.btn_left_delete_container);
        mContainerRightDelete = findViewById(R.id.container_delete);
        mTVDeleteLabel = findViewById(R.id.tv_delete_label);
        mHorizontalContainer = findViewById(R.id.view_horizontal_container);

        mIsDeleteModeOnLiveData = new MutableLiveData<>();
        mIsDeleteModeOnLiveData.setValue(false);

        // Init the view when the radio button container's view is visible on the screen
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener stays registered, and is called before each frame, until the height
                // is positive. Returning true lets each frame draw either way.
                if (getMeasuredHeight() > 0) {
                    isUiInitialized = true;
                    getViewTreeObserver().removeOnPreDrawListener(this);

                    updateDeleteState();
                }
                return true;
            }
        });

        mShopRadioViewContainer = findViewById(R.id.view_foreground);
        // This runs while this class's constructor is still executing, so a subclass's
        // getRadioView cannot rely on that subclass's own field initializers having run.
        mShopRadioView = getRadioView();
        mShopRadioViewContainer.addView(mShopRadioView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Click handling is wired only here, so taps before initUI reach no callback.
     */
    public void initUI(AbsShopRadioView.UIParams uiParams) {
        mShopRadioView.initUI(uiParams);

        mHorizontalContainer.setIsRtl(Settings.getGbsettingsIsrtl());

        mTVDeleteLabel.setText(Languages.getCommerceBagEmptyDeleteItem());

        // Both delete targets share this listener, and it passes the radio view rather than the
        // container that was tapped.
        OnClickListener onDeleteClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionCallback != null) {
                    mActionCallback.onDeleteClick(mShopRadioView);
                }
            }
        };

        mContainerRightDelete.setOnClickListener(onDeleteClick);
        mContainerLeftDelete.setOnClickListener(onDeleteClick);

        mShopRadioView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection taps are ignored while delete mode is on, so tapping a row to delete
                // it does not also select it.
                if (mActionCallback != null
                        && !mIsDeleteModeOnLiveData.getValue()) {
                    mActionCallback.onSelectedClick(mShopRadioView);
                }
            }
        });
    }

    public void setDeleteModeOn(MutableLiveData<Boolean> isDeleteModeOnObservableField) {
        mIsDeleteModeOnLiveData = isDeleteModeOnObservableField;
        // The context is cast to LifecycleOwner, so this container must be created with a context
        // that is one, such as an activity.
        mIsDeleteModeOnLiveData.observe((LifecycleOwner) getContext(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean newValue) {
                if (isUiInitialized) {
                    updateDeleteState();
                }
            }
        });
    }

    public void displayLeftDeleteButton(boolean show) {
        mContainerLeftDelete.setVisibility(show ? VISIBLE : GONE);
    }

    public void setActionCallback(ShopRadioButtonCallback callback) {
        mActionCallback = callback;
    }

    public T getShopRadioView() {
        return mShopRadioView;
    }

    /**
     * Package-private, so implementing subclasses must live in this package.
     */
    abstract T getRadioView();

    public void closeSwipeDeleteButton() {
        mSwipeRevealLayout.close(true);
    }

    public void setLockSwipeDrag(boolean lock) {
        if (mSwipeRevealLayout != null) {
            mSwipeRevealLayout.setLockDrag(lock);
        }
    }

    public void setDeleteAllowed(boolean isDeleteAllowed) {
        mIsDeleteAllowed = isDeleteAllowed;
        updateDeleteState();
    }

    /**
     * The open swipe panel is closed first so that it never stays revealed across a state change.
     * With delete allowed and delete mode on, the left button shows and dragging is locked. With
     * delete mode off, the button is hidden and dragging is unlocked. With delete not allowed,
     * dragging is locked and the left button keeps whatever visibility it had.
     */
    private void updateDeleteState() {
        closeSwipeDeleteButton();

        if (mIsDeleteAllowed) {
            displayLeftDeleteButton(mIsDeleteModeOnLiveData != null ? mIsDeleteModeOnLiveData.getValue() : false);
            setLockSwipeDrag(mIsDeleteModeOnLiveData != null ? mIsDeleteModeOnLiveData.getValue() : false);
        } else {
            closeSwipeDeleteButton();
            setLockSwipeDrag(true);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Passing the flag on lets the radio view's selection-keyed background, text colours and
        // radio drawable switch.
        mShopRadioView.setSelected(selected);
    }

    /**
     * In the shown code, both methods receive the inner radio view as v.
     */
    public interface ShopRadioButtonCallback {
        void onSelectedClick(View v);

        void onDeleteClick(View v);
    }

}
