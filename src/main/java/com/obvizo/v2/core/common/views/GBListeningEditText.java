package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText;

/**
 * A GBMatEditText that tells one listener the whole text after each edit. Subclasses (card number,
 * CVC...) add their own views to the field through getMatEditTextView().
 */
public class GBListeningEditText extends GBMatEditText {

    public interface AfterTextChangedListener {
        void onTextChanged(String text);
    }

    private AfterTextChangedListener mAfterTextChangedListener;

    public GBListeningEditText(Context context) {
        super(context);
        // The constructors do not chain, so each installs the watcher itself.
        listen();
    }

    public GBListeningEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        listen();
    }

    public GBListeningEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        listen();
    }

    private void listen() {
        getTextWatcherQueue().add(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher is installed once, in the constructor. A listener set or replaced
                // later takes effect without registering again, and only one listener is held.
                if (mAfterTextChangedListener != null) {
                    // Passes the whole current text, not the part that changed.
                    mAfterTextChangedListener.onTextChanged(s.toString());
                }
            }
        });
    }

    public void setAfterTextChangedListener(AfterTextChangedListener listener) {
        mAfterTextChangedListener = listener;
    }

    /**
     * The material field itself, to which subclasses add their views (it is a RelativeLayout).
     */
    public GBMatEditText getMatEditTextView() {
        // The field is the view itself; this is the point where subclasses attach their views.
        return this;
    }
}
