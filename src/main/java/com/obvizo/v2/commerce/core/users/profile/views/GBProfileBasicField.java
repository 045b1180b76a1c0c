/*
 * A single-line profile field built on a GBMatEditText. It takes its styling from
 * GBAbsField.UIParams and maps a visibility setting to required, optional or hidden. Each
 * constructor inflates the layout, finds the edit text and an overlay, and installs keyboard
 * handling that moves to the next EditText or shows Done. initField applies the font, colours, RTL
 * direction and, for mandatory fields, a validator. setOnClickListener turns the field into a tap
 * target: typing is disabled and taps go through the overlay.
 */
package com.obvizo.v2.commerce.core.users.profile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvizo.gbuikit.styles.GBUIColor;
import com.obvizo.v2.R;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText;
import com.obvizo.v2.core.common.views.material.edittext.validators.GBMandatoryFieldInputValidator;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;

public class GBProfileBasicField extends GBAbsField {

    private static final String TAG = GBProfileBasicField.class.getSimpleName();

    private static final int ID = R.layout.basic_field;

    private GBMatEditText mBasicEditText;
    private View mOverlayView;

    public GBProfileBasicField(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(ID, this, true);
        inflateViews();
    }

    public GBProfileBasicField(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(ID, this, true);
        inflateViews();
    }

    public GBProfileBasicField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(ID, this, true);
        inflateViews();
    }

    private void inflateViews() {
        mBasicEditText = findViewById(R.id.field_singleline_edittext);
        mOverlayView = findViewById(R.id.view_overlay);

        initIMEActionHandling();
    }

    @Override
    public void initField(UIParams uiParams, boolean isMandatory) {
        super.initField(uiParams, isMandatory);

        mBasicEditText.setSettingsFont(uiParams.mFieldTextFont);

        // Each call with isMandatory true appends another validator. A call with false does not
        // remove a validator or clear the required flag set earlier.
        if (isMandatory) {
            mBasicEditText.getInputValidators().add(new GBMandatoryFieldInputValidator());
            mBasicEditText.setIsRequired(true);
        }

        GBUIColor uiColor = new GBUIColor(uiParams.mFieldBorderColor);
        GBUIColor gbuiColorText = new GBUIColor(uiParams.mFieldTextFont.getColor());
        mBasicEditText.setColors(uiColor, gbuiColorText);

        getEditTextContainer().setRTL(uiParams.mIsRtl);
    }

    public void initIMEActionHandling() {
        // Runs once, on the first pre-draw after layout, when focus order can be resolved. If no
        // EditText lies below this field, the keyboard action becomes Done. Removal is wrapped so
        // that a failure is logged instead of breaking drawing.
        mBasicEditText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                View viewNextField = mBasicEditText.getEditText().focusSearch(View.FOCUS_DOWN);
                if (viewNextField == null || !(viewNextField instanceof EditText)) {
                    mBasicEditText.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
                }

                try {
                    mBasicEditText.getViewTreeObserver().removeOnPreDrawListener(this);
                } catch (Exception e) {
                    GBLog.e(TAG, e.getMessage(), e);
                }

                return true;
            }
        });

        mBasicEditText.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Next is handled here. Returning false for other actions, or when no view
                // lies below, leaves them to the TextView's default handling.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    try {
                        View viewNextField = v.focusSearch(View.FOCUS_DOWN);
                        if (viewNextField != null) {
                            if (viewNextField instanceof EditText) {
                                // Focus moves only to another EditText. If the next view is
                                // something else, the action becomes Done and the event is
                                // consumed. Any exception is logged and the event is consumed.
                                return viewNextField.requestFocus(View.FOCUS_DOWN);
                            } else {
                                mBasicEditText.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
                                return true;
                            }
                        }
                    } catch (Exception e) {
                        GBLog.e(TAG, e.getMessage(), e);
                        return true;
                    }
                }

                return false;
            }
        });
    }

    /**
     * HIDDEN only hides the field without calling initField, so no styling is applied and
     * isFieldReadyToBeSent passes it through its GONE check. A null visibility throws when the
     * switch runs.
     */
    public void initField(UIParams uiParams, GBCommerceBaseInfos.FieldVisibility visibility) {
        switch (visibility) {
            case MANDATORY:
                initField(uiParams, true);
                break;
            case OPTIONAL:
                initField(uiParams, false);
                break;
            case HIDDEN:
                setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected boolean isFieldFilled() {
        return Utils.isStringValid(mBasicEditText.getText());
    }

    public void animateFieldError(String errorMsg) {
        mBasicEditText.animateFieldError();

        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
    }

    public void cleanField() {
        mBasicEditText.setText("");
    }

    @Override
    public String getFieldData() {
        return mBasicEditText.getText().toString();
    }

    public void setText(String text) {
        // A null text is ignored, and text equal to the current content is not written again.
        // Rewriting identical text would reset the cursor and notify text listeners.
        if (text != null && !getFieldData().equals(text))
            mBasicEditText.setText(text);
    }

    public void setLabel(String labelData) {
        mBasicEditText.setHint(labelData);
    }

    public void setInputType(int inputType) {
        mBasicEditText.getEditText().setInputType(inputType);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);

        // Once a listener is set, the edit text can no longer take focus, and the now-visible
        // overlay catches taps and forwards them to the same listener. Passing null later does not
        // restore focusability.
        getEditText().setFocusable(false);
        getEditText().setFocusableInTouchMode(false);

        mOverlayView.setVisibility(View.VISIBLE);
        mOverlayView.setOnClickListener(l);
    }

    public GBMatEditText getEditTextContainer() {
        return mBasicEditText;
    }

    public EditText getEditText() {
        return mBasicEditText.getEditText();
    }
}
