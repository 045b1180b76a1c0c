/*
 * Base for profile form fields: it keeps the style params, a required flag and an optional regex,
 * and decides whether a field's value may be sent. Subclasses supply isFieldFilled and
 * getFieldData. isFieldReadyToBeSent combines them with visibility, the required flag and the
 * regex check. It also provides a horizontal shake animation that subclasses can run on a view to
 * signal an error.
 */
package com.obvizo.v2.commerce.core.users.profile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;

public abstract class GBAbsField extends RelativeLayout {

    protected UIParams mUIParams;
    protected boolean mIsRequired;

    private String mRegexPattern;

    public static class UIParams {
        public int mFieldBackgroundColor = 0;
        public int mFieldBorderColor = 0;
        public GBSettingsFont mFieldTextFont = null;
        public int mLabelColor = 0;
        public boolean mIsRtl = false;
    }

    public GBAbsField(Context context) {
        super(context);

        // Each constructor asks for full width and wrapped height. A parent that adds the view
        // with its own layout params replaces these.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public GBAbsField(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public GBAbsField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void initField(UIParams uiParams, boolean isMandatory) {
        mIsRequired = isMandatory;
        mUIParams = uiParams;
    }

    public void setRegexPattern(String formPattern) {
        mRegexPattern = formPattern;
    }

    /**
     * When Utils.isStringValid rejects the pattern, the regex check is skipped and the value
     * passes.
     */
    protected boolean isRegexOK() {
        return !Utils.isStringValid(mRegexPattern) || Utils.isRegexValid(getFieldData(), mRegexPattern);
    }

    public void setIsRequired(boolean required) {
        mIsRequired = required;
    }

    protected abstract boolean isFieldFilled();

    /**
     * A view that is GONE always passes, while an INVISIBLE one is still checked. A filled field
     * must match the regex. An empty field passes only when it is not required.
     */
    public boolean isFieldReadyToBeSent() {
        if (getVisibility() == View.GONE) {
            return true;
        } else if (isFieldFilled()) {
            return isRegexOK();
        } else {
            return mIsRequired ? false : true;
        }
    }

    public abstract String getFieldData();

    protected void processErrorTranslateAnimationWithView(View targetAnimationView) {
        // The 40 dp step is converted to pixels so the shake looks the same size on every screen
        // density.
        int translationDistance = UiUtils.convertDpToPixel(40f, getContext());

        // the child animations share the set's interpolator
        AnimationSet set = new AnimationSet(true);

        // Five 100 ms steps start 100 ms apart, and their offsets add up to zero: 40 − 80 + 80 −
        // 80 + 40 dp. Composed in the set, they swing the view to +40, −40, +40 and −40 dp and
        // back to 0 over 500 ms.
        Animation toRight = new TranslateAnimation(0, translationDistance, 0, 0);
        toRight.setDuration(100);
        set.addAnimation(toRight);

        Animation toLeft = new TranslateAnimation(0, -2 * translationDistance, 0, 0);
        toLeft.setDuration(100);
        toLeft.setStartOffset(100);
        set.addAnimation(toLeft);

        Animation toRight2 = new TranslateAnimation(0, 2 * translationDistance, 0, 0);
        toRight2.setDuration(100);
        toRight2.setStartOffset(200);
        set.addAnimation(toRight2);

        Animation toLeft2 = new TranslateAnimation(0, -2 * translationDistance, 0, 0);
        toLeft2.setDuration(100);
        toLeft2.setStartOffset(300);
        set.addAnimation(toLeft2);

        Animation toOrigin = new TranslateAnimation(0, translationDistance, 0, 0);
        toOrigin.setDuration(100);
        toOrigin.setStartOffset(400);
        set.addAnimation(toOrigin);

        // This is a view animation, so it moves only the drawing and not the view's layout bounds.
        targetAnimationView.startAnimation(set);
    }
}
