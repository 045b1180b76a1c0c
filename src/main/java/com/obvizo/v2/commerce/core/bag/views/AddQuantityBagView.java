/*
 * Quantity button for the bag. It inflates a background image and a text symbol, and initButton
 * tints both with one color. The enabled state is shown only through alpha, full or 0.3. Touches
 * dim the view to 0.7 while it is pressed.
 */
package com.obvizo.v2.commerce.core.bag.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.core.common.views.GBTextView;

public class AddQuantityBagView extends RelativeLayout implements View.OnTouchListener {

    private static final int LAYOUT_ID = R.layout.commerce_bag_add_quantity_layout;


    private ImageView mIVBackground;
    private GBTextView mTVSymbol;

    private boolean isBtnEnabled;

    public AddQuantityBagView(Context context) {
        super(context);
        initializeLayout();
    }

    public AddQuantityBagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout();
    }

    public AddQuantityBagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeLayout();
    }

    private void initializeLayout() {
        LayoutInflater.from(getContext()).inflate(LAYOUT_ID, this, true);
        mIVBackground = (ImageView) findViewById(R.id.iv_add_bg);
        mTVSymbol = (GBTextView) findViewById(R.id.tv_symbol);
        // Starts from the view's own enabled flag; switchEnabledUI later overwrites this field.
        isBtnEnabled = isEnabled();
    }

    public void initButton(int color, String symbol) {
        // SRC_IN keeps the shape of the background image but paints every visible pixel in the
        // given color, so the image and the symbol share one tint.
        mIVBackground.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        mTVSymbol.setTextColor(color);
        mTVSymbol.setText(symbol);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void switchEnabledUI( boolean isBtnEnabled) {
        this.isBtnEnabled = isBtnEnabled;
        // The disabled look is only alpha 0.3. This does not call setEnabled, so the caller must
        // disable the view separately to block input.
        setAlpha(isBtnEnabled ? 1.0f : 0.3f);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Pressed feedback sets alpha to 0.7 on down and back to 1.0 on up or cancel. The 1.0 also
        // replaces a 0.3 disabled alpha.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setAlpha(0.7f);
        } else if ( event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            setAlpha(1.0f);
        }
        // When registered as a touch listener, returning true marks each event as consumed, so the
        // view's own onTouchEvent and click handling do not run for it.
        return true;
    }
}
