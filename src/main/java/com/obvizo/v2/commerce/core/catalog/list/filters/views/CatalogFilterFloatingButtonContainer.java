/*
 * Hosts the floating filter button and animates it between a maximized and a minimized state. The
 * state lives in a LiveData. setCurrentState posts to it, and the observer then runs a delayed
 * transition, updates the button and moves the row's gravity. The view starts out requesting
 * MAXIMIZED.
 */
package com.obvizo.v2.commerce.core.catalog.list.filters.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.transition.TransitionManager;

import com.obvizo.v2.commerce.R;

public class CatalogFilterFloatingButtonContainer extends RelativeLayout {
	private static final int LAYOUT_ID = R.layout.catalog_filter_floating_button_container;

	private LinearLayout mContainer;
	private CatalogFilterFloatingButton mFloatingButton;
	/**
	 * Holds the state shared between the container and its button. Only the observer applies a
	 * value to the views.
	 */
	private MutableLiveData<ButtonState> mCurrentState;


	public CatalogFilterFloatingButtonContainer(Context context) {
		super(context);
		initializeLayout();
	}

	public CatalogFilterFloatingButtonContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeLayout();
	}

	public CatalogFilterFloatingButtonContainer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initializeLayout();
	}

	private void initializeLayout() {
		LayoutInflater.from(getContext()).inflate(LAYOUT_ID, this, true);

		mContainer = findViewById(R.id.button_container);
		mFloatingButton = findViewById(R.id.floating_button);
		mCurrentState = new MutableLiveData<>();
		// The view must be created with a context that is a LifecycleOwner, or this cast throws.
		// LiveData only delivers changes while that owner is at least started.
		mCurrentState.observe((LifecycleOwner) getContext(), new Observer<ButtonState>() {
			@Override
			public void onChanged(ButtonState state) {
				// Starting the transition before changing gravity and visibility makes the move
				// animate rather than jump.
				TransitionManager.beginDelayedTransition(mContainer);
				mFloatingButton.setCurrentState(state);
				mContainer.setGravity(state == ButtonState.MAXIMIZED ? Gravity.CENTER : Gravity.RIGHT);
			}
		});
		// The LiveData starts empty, so this always posts and the first observer callback sets up
		// the maximized look.
		setCurrentState(ButtonState.MAXIMIZED);

		mFloatingButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getOnFilterClickedListener();
			}
		});
	}

	public ButtonState getCurrentState() {
		return mCurrentState.getValue();
	}

	/**
	 * postValue is delivered later on the main thread. getCurrentState therefore returns the old
	 * value until then, and of several quick posts only the last one is delivered.
	 */
	public void setCurrentState(ButtonState state) {
		if (getCurrentState() != state) {
			mCurrentState.postValue(state);
		}
	}

	public void setFiltersCounter(int counter) {
		mFloatingButton.setFiltersCounter(counter);
	}

	public OnFilterClickedListener getOnFilterClickedListener() {
		return null;
	}

	public void setOnFilterClickedListener(OnFilterClickedListener onFilterClickedListener) {
	}

	public interface OnFilterClickedListener {
	}

	public enum ButtonState {
		MAXIMIZED,
		MINIMIZED
	}
}
