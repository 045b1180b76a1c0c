package com.obvizo.v2.core.common.activities;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obvizo.v2.R;
import com.obvizo.v2.core.common.navbar.views.CommonNavbar;

/**
 * A screen with a navbar at the top ({@link #mNavBar}) over a content view ({@link #mContent})
 * that subclasses fill; its section comes from the "sectionId" extra ({@link #mSectionId}). A
 * collapsed navbar sits above the content; otherwise it is laid over it and slides away as the
 * content scrolls.
 */
public class GBNavbarActivity extends GBBaseActivity {

    protected CommonNavbar mNavBar;
    protected ViewGroup mContent;
    protected String mSectionId;
    /** Set before super.onCreate to show the section's action buttons in the navbar. */
    protected boolean showNavigationToolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the navbar is built, because the navbar takes the section.
        mSectionId = getIntent().getStringExtra("sectionId");

        mNavBar = new CommonNavbar(this, mSectionId);
        mNavBar.setId(R.id.navbar_activity_navbar);
        // Only a navbar laid over the content may slide away; a collapsed one stays in place.
        mNavBar.setCollapsible(!isNavbarCollapsed());
        if (!showNavigationToolBar) {
            mNavBar.getNavigationToolbar().setVisibility(android.view.View.GONE);
        }
        mContent = new FrameLayout(this);
        mContent.setId(R.id.navbar_activity_content);

        ViewGroup root;
        // Subclasses answer isNavbarCollapsed during this onCreate, before their own onCreate body
        // runs, so the answer must not depend on fields set there.
        if (isNavbarCollapsed()) {
            LinearLayout column = new LinearLayout(this);
            column.setOrientation(LinearLayout.VERTICAL);
            column.addView(mNavBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Height 0 with weight 1: the content gets all the height under the navbar.
            column.addView(mContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
            root = column;
        } else {
            FrameLayout frame = new FrameLayout(this);
            frame.addView(mContent, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Added after the content, the navbar is drawn on top of it; the content starts at the
            // top, under the navbar.
            frame.addView(mNavBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            root = frame;
        }
        setContentView(root);
    }

    public CommonNavbar getNavbarView() {
        return mNavBar;
    }

    /** Whether the navbar stays above the content (true) or slides away as it scrolls. */
    public boolean isNavbarCollapsed() {
        return false;
    }
}
