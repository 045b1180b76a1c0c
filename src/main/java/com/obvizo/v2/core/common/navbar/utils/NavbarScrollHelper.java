/*
 * Connects a CommonNavbar to the scrolling content below it. The Builder collects the navbar, a
 * threshold and up to three scrolling views, and build() attaches a listener to each one that was
 * set. Every listener forwards the new and previous vertical offsets, plus the threshold, to
 * notifyScrollChanged, which moves the navbar.
 */
package com.obvizo.v2.core.common.navbar.utils;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.v2.core.common.navbar.views.CommonNavbar;

/**
 * Ties a navbar to the scroll of the content below it (a scroll view, a recycler or a web view):
 * each scroll is passed to {@link CommonNavbar#notifyScrollChanged(int, int, int)}.
 */
public class NavbarScrollHelper {

    private final CommonNavbar navbar;
    private final int animThreshold;
    /**
     * RecyclerView only reports deltas, so the last absolute offset is kept here; it starts at 0,
     * so the first event reports an old offset of 0.
     */
    private int recyclerScrollY;

    private NavbarScrollHelper(Builder builder) {
        this.navbar = builder.navbar;
        this.animThreshold = builder.animThreshold;
        if (builder.scrollView != null) {
            attach(builder.scrollView);
        }
        if (builder.webview != null) {
            attach(builder.webview);
        }
        if (builder.recycler != null) {
            builder.recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    int oldScrollY = recyclerScrollY;
                    // The old value is read before overwriting, so each call passes the previous
                    // and current offsets, e.g. 80 then 150, and the navbar moves up by 70 pixels,
                    // clamped to its height.
                    recyclerScrollY = recyclerView.computeVerticalScrollOffset();
                    navbar.notifyScrollChanged(recyclerScrollY, oldScrollY, animThreshold);
                }
            });
        }
    }

    private void attach(View view) {
        // A View keeps a single scroll-change listener, so this replaces any listener already set
        // on the view.
        view.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) ->
                navbar.notifyScrollChanged(scrollY, oldScrollY, animThreshold));
    }

    public static class Builder {
        private final CommonNavbar navbar;
        private int animThreshold;
        private View scrollView;
        private RecyclerView recycler;
        private WebView webview;

        public Builder(CommonNavbar navbar) {
            this.navbar = navbar;
        }

        /** The scroll (in pixels) under which the navbar stays in place. */
        public Builder setAnimThreshold(int animThreshold) {
            // Left unset it is 0, so the navbar snaps back fully only when the content is at its
            // very top.
            this.animThreshold = animThreshold;
            return this;
        }

        public Builder setScrollView(View scrollView) {
            this.scrollView = scrollView;
            return this;
        }

        public Builder setRecycler(RecyclerView recycler) {
            this.recycler = recycler;
            return this;
        }

        public Builder setWebview(WebView webview) {
            this.webview = webview;
            return this;
        }

        public NavbarScrollHelper build() {
            return new NavbarScrollHelper(this);
        }
    }
}
