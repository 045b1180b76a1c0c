/*
 * Builds a round author avatar by stacking two full-size children in one FrameLayout: a text view
 * showing initials on a coloured oval, with an image view drawn above it. setAvatarUI recolours
 * the oval from a hash of the trimmed name and resets the initials. It then either loads the URL
 * into the image view or hides that view so the initials show through.
 */
package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.content.DataManager;

/**
 * An author's round avatar: the author's picture, or the initials of the author's name on a disc
 * when there is no picture.
 */
public class AuthorDefaultAvatarView extends FrameLayout {

    /**
     * Six opaque ARGB colours; a given name always lands on the same entry because the index comes
     * from its hash.
     */
    private static final int[] DISC_COLORS = {0xFF5C6BC0, 0xFF26A69A, 0xFFEF5350, 0xFFAB47BC, 0xFFFFA726, 0xFF78909C};

    private final RoundedImageView mImageView;
    private final GBTextView mInitialsView;

    public AuthorDefaultAvatarView(Context context) {
        this(context, null);
    }

    public AuthorDefaultAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInitialsView = new GBTextView(context);
        mInitialsView.setGravity(Gravity.CENTER);
        mInitialsView.setTextColor(Color.WHITE);
        addView(mInitialsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mImageView = new RoundedImageView(context);
        mImageView.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
        mImageView.setImageRadius(1f);
        // Added after the initials view so the picture draws on top and covers the disc whenever
        // it is visible.
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAvatarUI(String avatarUrl, String authorName) {
        String name = authorName != null ? authorName.trim() : "";
        GradientDrawable disc = new GradientDrawable();
        disc.setShape(GradientDrawable.OVAL);
        // The hash modulo the table length picks the colour; a hash of 13 gives index 13 % 6 = 1.
        disc.setColor(DISC_COLORS[Math.abs(name.hashCode()) % DISC_COLORS.length]);
        mInitialsView.setBackground(disc);
        mInitialsView.setText(getInitials(name));

        // Cleared first so a reused view does not show the previous author's picture while the new
        // one loads.
        mImageView.setImageBitmap(null);
        if (Utils.isStringValid(avatarUrl)) {
            mImageView.setVisibility(VISIBLE);
            DataManager.instance().loadItemImage(avatarUrl, mImageView, null);
        } else {
            mImageView.setVisibility(GONE);
        }
    }

    /** "Jane Doe" gives "JD", "Plato" gives "P". */
    private static String getInitials(String name) {
        StringBuilder initials = new StringBuilder();
        // Splitting on runs of whitespace yields one word per name part; blank parts are skipped
        // below.
        for (String word : name.split("\\s+")) {
            if (!word.isEmpty() && initials.length() < 2) {
                // Only the first two words count, so "Jean Paul Sartre" gives "JP".
                // appendCodePoint keeps a letter outside the basic plane whole.
                initials.appendCodePoint(Character.toUpperCase(word.codePointAt(0)));
            }
        }
        return initials.toString();
    }
}
