/*
 * Opens the item at the index extra of a serializable list extra and titles the navbar with it.
 * Under the fixed navbar it stacks the item's title, a byline and, when the item has a URL, a web
 * view of that URL.
 */
package com.obvizo.v2.core.common.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
import com.obvizo.v2.core.data.models.content.GBItem;

import java.text.DateFormat;
import java.util.List;

/**
 * The detail of a content item (article, event, place, sound) picked in a list: its title,
 * author, date and its page. The list and the picked index come in the extras.
 */
public class ItemDetailActivity extends GBNavbarActivity {

    /**
     * Keys for the list of items, read back as a serializable list, and for the picked position.
     */
    public static final String EXTRA_ITEMS = "items";
    public static final String EXTRA_INDEX = "index";

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavBar.addLeftButton(CommonNavbarButton.createBackButton(this, mSectionId), v -> finish());
        List<GBItem> items = (List<GBItem>) getIntent().getSerializableExtra(EXTRA_ITEMS);
        int index = getIntent().getIntExtra(EXTRA_INDEX, 0);
        // A missing list or an index outside it closes the screen at once, before anything is
        // built.
        if (items == null || index < 0 || index >= items.size()) {
            finish();
            return;
        }
        GBItem item = items.get(index);
        mNavBar.setTitle(item.title, true);

        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(item.title);
        title.setTextSize(20);
        column.addView(title);
        TextView byline = new TextView(this);
        String author = item.author == null ? "" : item.author;
        String date = item.date == null ? "" : DateFormat.getDateInstance().format(item.date);
        // When either part is empty, plain concatenation gives the other alone, or nothing; only
        // both together get the middle dot, as "author · date".
        byline.setText(author.isEmpty() || date.isEmpty() ? author + date : author + " \u00b7 " + date);
        // An empty byline is removed from the layout so it leaves no gap.
        byline.setVisibility(byline.getText().length() == 0 ? View.GONE : View.VISIBLE);
        column.addView(byline);
        if (item.url != null) {
            WebView page = new WebView(this);
            page.loadUrl(item.url);
            // Height 0 with weight 1 gives the page all the height the two text views leave.
            column.addView(page, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        mContent.addView(column);
    }

    @Override
    public boolean isNavbarCollapsed() {
        return true;
    }
}
