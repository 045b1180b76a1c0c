/*
 * Exercises the shared UI toolkit under Robolectric: static string, date and colour helpers, the
 * insets and banner singletons, and views configured from settings objects. Banner updates go
 * through the main looper, so each banner step idles it before reading the LiveData the manager
 * exposes per banner id. The view tests build a real Activity and attach the view. In the list
 * case they also measure and lay it out by hand so that scrolling has an effect.
 */
package com.obvizo.v2.core.common.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.core.common.banner_message.BannerMessageManager;
import com.obvizo.v2.core.common.banner_message.ErrorAPIResponse;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The toolkit's utilities and views: strings and dates, colours, insets, banners, and views
 * styled by the settings objects they are given.
 */
@RunWith(RobolectricTestRunner.class)
public class UiKitTest {

    @Test
    public void stringsDatesAndLinks() {
        // Whitespace-only and null strings both count as invalid, not just the empty string.
        assertTrue(Utils.isStringValid("a"));
        assertFalse(Utils.isStringValid("  "));
        assertFalse(Utils.isStringValid(null));
        // The same pattern is checked against a full address and against one with nothing after
        // the @, which cannot reach the required dot and top-level part.
        assertTrue(Utils.isRegexValid("jane@shop.example", "^(?!\\.)[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,10}$"));
        assertFalse(Utils.isRegexValid("jane@", "^(?!\\.)[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,10}$"));
        // The long watch form and the short-link form yield the same id, and the parameter after &
        // is dropped. A URL from another host gives null.
        assertEquals("dQw4w9WgXcQ", Utils.getYoutubeIdFromUrl("https://www.youtube.com/watch?v=dQw4w9WgXcQ&t=3"));
        assertEquals("dQw4w9WgXcQ", Utils.getYoutubeIdFromUrl("https://youtu.be/dQw4w9WgXcQ"));
        assertNull(Utils.getYoutubeIdFromUrl("https://shop.example/p"));
        // 65 000 ms is 65 s, shown as 1:05. 3 661 000 ms is 3661 s, which passes an hour and so
        // gains a third field: 1:01:01.
        assertEquals("1:05", Utils.convertMillisToDuration(65_000L));
        assertEquals("1:01:01", Utils.convertMillisToDuration(3_661_000L));
        // A year-month-day string is parsed and printed again with the given pattern, here day
        // then month.
        assertEquals("12/05", Utils.getFormattedDate(new CommonConstants.CommonFormater("dd/MM"), "2026-05-12"));
        assertEquals("Hello", Utils.upperCaseFirstLetter("hello"));
        // Each iframe ends up inside a full-width div of class gb-iframe.
        assertTrue(Utils.encapsulateIframes("<p>x</p><iframe src=\"v\"></iframe>").contains("<div class=\"gb-iframe\" style=\"width:100%;\"><iframe"));
    }

    @Test
    public void coloursAndUnits() {
        // Half opacity on opaque red should give an alpha of 0x80 with the colour channels
        // untouched. The comparison allows a delta of one alpha unit.
        assertEquals(0x80FF0000, UiUtils.addOpacity(0xFFFF0000, 0.5f) & 0xFFFFFFFF, 0x01000000);
        // An opaque colour becomes a CSS rgba string with 0–255 channels and a two-decimal alpha.
        assertEquals("rgba(255,0,0,1.00)", UiUtils.colorForCss(0xFFFF0000));
        assertEquals(UiUtils.convertDpToPixel(10), UiUtils.convertDpToPixel(10f));
    }

    @Test
    public void insetsFollowTheScreenState() {
        // With a last value of 0, the default inset is the sum of the first three: 20 + 100 + 50 =
        // 170.
        InsetsManager.INSTANCE.setScreenState("s1", new InsetsManager.OnScreenState(20, 100, 50, 0));
        assertEquals(170, InsetsManager.INSTANCE.getInsetValue("s1"));
        // The flags pick which parts count. Leaving out the third gives 20 + 100 = 120.
        assertEquals(120, InsetsManager.INSTANCE.getInsetValue("s1", true, true, false, true));
        // Once the last value is non-zero it is returned on its own: 600 rather than 770.
        InsetsManager.INSTANCE.setScreenState("s1", new InsetsManager.OnScreenState(20, 100, 50, 600));
        assertEquals(600, InsetsManager.INSTANCE.getInsetValue("s1"));
        // An id that was never registered yields 0 instead of failing.
        assertEquals(0, InsetsManager.INSTANCE.getInsetValue("unknown"));
    }

    @Test
    public void bannersCarryMessagesAndApiErrors() throws Exception {
        // The manager is a process-wide singleton keyed by banner id, so messages for "t" are read
        // back through the LiveData that attachBannerView returns.
        BannerMessageManager manager = BannerMessageManager.getInstance();
        manager.displayMessage("t", new BannerMessageManager.BannerMessageData("Out of stock", BannerMessageManager.InfoBannerType.ERROR, true));
        // Without idling the main looper, the LiveData would still hold its old value.
        ShadowLooper.idleMainLooper();
        assertEquals("Out of stock", manager.attachBannerView("t").getValue().getMessage());
        assertTrue(manager.attachBannerView("t").getValue().isPersistent());
        manager.hideMessage("t");
        ShadowLooper.idleMainLooper();
        // Hiding clears the LiveData to null rather than leaving the last message.
        assertNull(manager.attachBannerView("t").getValue());

        ErrorAPIResponse error = new ErrorAPIResponse(new JSONObject("{\"error_code\":\"3002\",\"error_description\":{\"en\":\"Bag is empty\"}}"));
        // Codes listed in the array are ignored, so an error with code 3002 raises no banner.
        manager.onAPIResponse("t", error, new String[]{"3002"});
        ShadowLooper.idleMainLooper();
        assertNull(manager.attachBannerView("t").getValue());
        // Without an ignore list, the same error shows its English description.
        manager.onAPIResponse("t", error);
        ShadowLooper.idleMainLooper();
        assertEquals("Bag is empty", manager.attachBannerView("t").getValue().getMessage());
    }

    @Test
    public void swipeRefreshLoadsTheNextPageAtTheEndOfTheList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        com.obvizo.v2.core.common.views.swiperefresh.SwipeRefreshLayout swipe = new com.obvizo.v2.core.common.views.swiperefresh.SwipeRefreshLayout(activity);
        androidx.recyclerview.widget.RecyclerView list = new androidx.recyclerview.widget.RecyclerView(activity);
        list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(activity));
        // Thirty fixed-height rows of 200 px give 6000 px of content, far taller than the 1920 px
        // viewport.
        list.setAdapter(new androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
            @Override
            public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
                android.widget.TextView row = new android.widget.TextView(parent.getContext());
                row.setLayoutParams(new androidx.recyclerview.widget.RecyclerView.LayoutParams(-1, 200));
                return new androidx.recyclerview.widget.RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
                ((android.widget.TextView) holder.itemView).setText("row " + position);
            }

            @Override
            public int getItemCount() {
                return 30;
            }
        });
        swipe.addView(list);
        activity.setContentView(swipe);
        // Index 0 counts refreshes and index 1 counts load-more calls. An array lets the anonymous
        // callback change them.
        final int[] loads = new int[2];
        swipe.setCallbacks(new com.obvizo.v2.core.common.views.swiperefresh.SwipeRefreshLayout.Callbacks() {
            @Override
            public void onRefresh() {
                loads[0]++;
            }

            @Override
            public void onLoadMore() {
                loads[1]++;
            }
        });
        // Measuring and laying out by hand gives the list a real size. Without it, RecyclerView
        // has no height and scrollBy moves nothing.
        swipe.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        swipe.layout(0, 0, 1080, 1920);
        // Scrolling 6000 px reaches the last row, which fires onLoadMore once and puts the layout
        // into its loading-more state.
        list.scrollBy(0, 200 * 30);
        assertEquals(1, loads[1]);
        assertTrue(swipe.isLoadingMore());
        // While it is loading more, reaching the end again does not fire a second call.
        list.scrollBy(0, 10);
        assertEquals(1, loads[1]);
        // Load-more is reset and then disabled, so scrolling up 400 px and back to the end must
        // leave the count at 1.
        swipe.setLoadingMore(false);
        swipe.setRefreshing(true);
        assertTrue(swipe.isRefreshing());
        swipe.setRefreshing(false);
        swipe.setLoadMoreEnabled(false);
        list.scrollBy(0, -400);
        list.scrollBy(0, 400);
        assertEquals(1, loads[1]);
    }

    @Test
    public void bannerViewShowsItsMessagesThenHidesThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        com.obvizo.v2.core.common.banner_message.BannerMessageView banner = new com.obvizo.v2.core.common.banner_message.BannerMessageView(activity);
        activity.setContentView(banner);
        banner.setBannerId("screen");
        assertEquals(View.GONE, banner.getVisibility());

        // A timed message shows the view, with its text in the first child. Idling 1500 ms passes
        // the 1000 ms timeout, which hides the view and clears the LiveData.
        BannerMessageManager.getInstance().displayMessage("screen", new BannerMessageManager.BannerMessageData("Saved").setTimeout(1000L));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Saved", ((android.widget.TextView) banner.getChildAt(0)).getText().toString());

        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, banner.getVisibility());
        assertNull(banner.getBannerLiveData().getValue());
    }

    @Test
    public void viewsTakeTheirLookFromTheSettings() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ObjectMapper mapper = new ObjectMapper();
        // Settings objects are built from Jackson trees. Colour strings become ARGB ints, so
        // #FF0000 equals Color.RED, and size is read in sp.
        GBSettingsFont font = new GBSettingsFont(mapper.readTree("{\"color\":\"#FF0000\",\"selectedColor\":\"#00FF00\",\"size\":18}"));

        GBTextView text = new GBTextView(activity);
        text.setGBSettingsFont(font);
        assertEquals(Color.RED, text.getCurrentTextColor());
        // The expected size converts 18 sp to pixels with the test display metrics and is compared
        // within 0.01.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, activity.getResources().getDisplayMetrics()), text.getTextSize(), 0.01f);
        // Switching to the selected colour replaces the text colour with the font's selectedColor.
        text.useSelectedColor(true);
        assertEquals(Color.GREEN, text.getCurrentTextColor());

        GBSettingsButton settingsButton = new GBSettingsButton(mapper.readTree("{\"titleFont\":{\"color\":\"#FFFFFF\",\"size\":16},\"background\":{\"color\":\"#112233\"},\"style\":\"rounded\"}"));
        GBButtonIcon button = new GBButtonIcon(activity);
        // Level 1 styling applies the title font's colour, a GradientDrawable background and the
        // level-1 minimum height from resources.
        button.styleButtonWithLevel(1, settingsButton);
        button.setText("Add to bag");
        assertEquals("Add to bag", button.getText().toString());
        assertEquals(Color.WHITE, button.getTextView().getCurrentTextColor());
        assertTrue(button.getBackground() instanceof GradientDrawable);
        assertEquals(activity.getResources().getDimensionPixelSize(com.obvizo.v2.R.dimen.gbbutton_lvl1_min_height), button.getMinimumHeight());
        // In the loading state the label is hidden and performClick reports that nothing was
        // handled. Returning to NORMAL shows the label again.
        button.setButtonState(GBButtonIcon.ButtonState.LOADING);
        assertEquals(View.GONE, button.getTextView().getVisibility());
        assertFalse(button.performClick());
        button.setButtonState(GBButtonIcon.ButtonState.NORMAL);
        assertEquals(View.VISIBLE, button.getTextView().getVisibility());
    }
}
