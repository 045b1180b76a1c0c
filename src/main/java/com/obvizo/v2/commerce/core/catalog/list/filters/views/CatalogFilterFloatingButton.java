/*
 * Floating filter button with an icon and a title. setCurrentState switches between a wide look,
 * with the title shown and left-aligned, and a compact look, with only the centered icon.
 * setFiltersCounter keeps the title text current even while it is hidden. The state is driven by
 * the enclosing container.
 */
package com.obvizo.v2.commerce.core.catalog.list.filters.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.languages.Languages;

public class CatalogFilterFloatingButton extends FrameLayout {
	private static final int LAYOUT_ID = R.layout.catalog_filter_floating_button;

	private LinearLayout mButtonContainer;
	private ImageView mIVIcon;
	private GBTextView mTVTitle;
	/**
	 * Null until the first setCurrentState call, so that first call always applies a layout.
	 */
	private CatalogFilterFloatingButtonContainer.ButtonState mCurrentState;

	public CatalogFilterFloatingButton(Context context) {
		super(context);
		initializeLayout();
	}

	public CatalogFilterFloatingButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeLayout();
	}

	public CatalogFilterFloatingButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initializeLayout();
	}

	private void initializeLayout() {
		LayoutInflater.from(getContext()).inflate(LAYOUT_ID, this, true);
		mButtonContainer = findViewById(R.id.button_container);
		mIVIcon = findViewById(R.id.iv_icon);
		mTVTitle = findViewById(R.id.tv_title);
	}

	public CatalogFilterFloatingButtonContainer.ButtonState getCurrentState() {
		return mCurrentState;
	}

	public void setCurrentState(CatalogFilterFloatingButtonContainer.ButtonState state) {
		// Setting the same state again does nothing, which avoids needless relayouts.
		if (mCurrentState != state) {
			mCurrentState = state;

			if (state == CatalogFilterFloatingButtonContainer.ButtonState.MAXIMIZED) {
				mTVTitle.setVisibility(VISIBLE);
				mButtonContainer.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			} else {
				mTVTitle.setVisibility(GONE);
				mButtonContainer.setGravity(Gravity.CENTER);
			}
		}
	}

	/**
	 * With a counter of 3 the title becomes the localized word followed by " (3)". Zero or a
	 * negative counter shows the word alone.
	 */
	public void setFiltersCounter(int counter) {
		String commerceFilter = Languages.getCommerceFilter();
		String title;
		if (counter > 0) {
			title = commerceFilter + " (" + counter + ")";
		} else {
			title = commerceFilter;
		}
		mTVTitle.setText(title);
	}
}
