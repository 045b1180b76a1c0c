/*
 * Provides the navigation-bar search field. Every constructor inflates the layout, but initUI must
 * run before use, because it stores the section id and the listener that the later callbacks read.
 * Pressing Enter calls executeSearch, which records the trimmed text as a recent search for the
 * section and passes it to the listener. Changes of focus, taps on the field, the clear button,
 * and a configuration change with the hardware keyboard hidden all report a focus state through
 * OnSearchListener. The clear icon is visible only while the field holds text.
 */
package com.obvizo.v2.commerce.core.search.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvizo.v2.R;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.GBIcon;
import com.obvizo.v2.core.searchv4.UtilsSearch;
import com.obvizo.v2.core.searchv4.data.RecentSearchManager;
import com.obvizo.v2.data.Settings;

public class CommerceNavbarSearchView
	extends RelativeLayout
	implements View.OnClickListener
{
	/**
	 * Callbacks to the host: the query that was submitted, and whether the search field should be
	 * treated as focused.
	 */
	public interface OnSearchListener{
		public void onSearchPressed(String searchValue);
		public void onSearchFocusChanged(boolean hasFocus);
	}
	private static final int LAYOUT_ID = R.layout.search_navbar_view;

	private EditText mEditText;
	private ImageView mSearchImage;
	private ImageView mCrossImage;

	/**
	 * Set in initUI. Every callback checks it for null, so the view runs without a listener and
	 * reports nothing.
	 */
	private OnSearchListener mOnSearchListener;

	private String mSectionId;

	private GBRelativeLayout mContainer;

	public CommerceNavbarSearchView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		inflateLayout();
	}

	public CommerceNavbarSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout();
	}

	public CommerceNavbarSearchView(Context context) {
		super(context);
		inflateLayout();
	}

	/**
	 * Runs from every constructor, so the child views are bound before initUI uses them. The
	 * layout is attached with this view as its root.
	 */
	private void inflateLayout() {
		LayoutInflater.from(getContext()).inflate(LAYOUT_ID, this, true);

		mEditText = (EditText) findViewById(R.id.et_search_navbar);
		mSearchImage = (ImageView) findViewById(R.id.iv_search_icon);
		mCrossImage = (ImageView) findViewById(R.id.iv_search_cross);
		mContainer = (GBRelativeLayout) findViewById(R.id.search_navbar_container);
	}

	public void initUI(String sectionId, OnSearchListener onSearchListener) {
		mSectionId = sectionId;

		mOnSearchListener = onSearchListener;

		mContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(mSectionId));

		int iconColor = Settings.getGbsettingsSectionsSearchSearchbarTintcolor(sectionId);
		// The hint uses the same tint as the icons and text, with 0.2 opacity applied through
		// UiUtils.addOpacity.
		final int hintColor = UiUtils.addOpacity(iconColor, 0.2f);

		// Focus is requested before the focus listener is attached, so this first gain of focus is
		// not reported to the listener.
		mEditText.requestFocus();
		mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Losing focus hides the keyboard, and each change is then passed on to the
				// listener.
				if (!hasFocus) {
					UtilsSearch.hideKeyboard(view);
				}
				if (mOnSearchListener != null) {
					mOnSearchListener.onSearchFocusChanged(hasFocus);
				}
			}
		});
		// Tapping a field that already has focus does not change focus, so this listener reports
		// the current focus state again.
		mEditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mOnSearchListener != null) {
					mOnSearchListener.onSearchFocusChanged(view.hasFocus());
				}
			}
		});
		mEditText.setHintTextColor(hintColor);
		mEditText.setHint(Languages.getSearchPlaceholder());
		mEditText.setTextColor(iconColor);
		mEditText.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-up event on the "enter" button
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
					executeSearch();
					// Returning true consumes the Enter key-up event. Every other key returns
					// false and gets default handling.
					return true;
				}
				return false;
			}
		});

		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// INVISIBLE hides the clear icon but keeps its layout space, so the field does not
				// shift when text appears or is removed.
				if (editable.toString().isEmpty()) {
					mCrossImage.setVisibility(INVISIBLE);
				} else {
					mCrossImage.setVisibility(VISIBLE);
				}
			}
		});

		// Both icons are fetched in the tint colour. The cross also gets an SRC_IN colour filter,
		// so its opaque pixels are drawn in that tint.
		GBIcon crossIcon = new GBIcon("close", iconColor);
		Bitmap crossBitmap = DataManager.instance().getSettingsIcon(crossIcon);
		mCrossImage.setImageBitmap(crossBitmap);
		mCrossImage.setContentDescription(Languages.getAccessibilityCustomSearchClearButton());
		mCrossImage.setOnClickListener(this);
		mCrossImage.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
		// It starts hidden, and the text watcher shows it once text is entered.
		mCrossImage.setVisibility(INVISIBLE);


		GBIcon searchIcon = new GBIcon("search", iconColor);
		Bitmap searchBitmap = DataManager.instance().getSettingsIcon(searchIcon);
		mSearchImage.setImageBitmap(searchBitmap);
	}

	public void executeSearch() {
		String searchValue = getSearchedText();
		// putSearch receives the trimmed text even when it is empty. Only the listener call and
		// the keyboard hiding depend on the text being non-empty.
		RecentSearchManager.getInstance().putSearch(mSectionId, searchValue);

		if(mOnSearchListener != null && !getSearchedText().isEmpty()) {
			mOnSearchListener.onSearchPressed(searchValue);
			UtilsSearch.hideKeyboard(this);
		}
	}

	@Override
	public void onClick(View view) {
		// Only the clear icon registers this class as its click listener, and the check ignores
		// any other view.
		if (view == mCrossImage) {
			mEditText.setText("");
			mEditText.requestFocus();
			mEditText.setSelected(true);
			// After the text is cleared and focus requested, the soft keyboard is toggled with
			// SHOW_FORCED so it can come up. The listener is then told the field is focused.
			final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			if (mOnSearchListener != null) {
				mOnSearchListener.onSearchFocusChanged(true);
			}
		}
	}

	public String getSearchedText(){
		// Trimming keeps leading and trailing spaces out of the stored search and the listener;
		// for example, "  " becomes "".
		return mEditText.getText().toString().trim();
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// When the keyboard is hidden after a configuration change, report the search as unfocused
		if (mOnSearchListener != null && newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
			mOnSearchListener.onSearchFocusChanged(false);
		}
	}

	public void setSearchKeyword(String searchKeyword){
		mEditText.setText(searchKeyword);
		// Puts the cursor after the last character. searchKeyword must not be null, because its
		// length is read.
		mEditText.setSelection(searchKeyword.length());
	}

	public EditText getEditText(){
		return mEditText;
	}
}
