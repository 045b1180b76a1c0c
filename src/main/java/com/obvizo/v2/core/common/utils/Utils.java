package com.obvizo.v2.core.common.utils;

import android.os.Build;
import android.text.Html;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.PluginWebView;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.content.GBEvent;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.SettingsConstants;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Strings, dates, parameters, and the HTML of the pages the web views show.
 */
public class Utils {

    private static final String TAG = "Utils";

    private static final Pattern YOUTUBE_ID = Pattern.compile(
            "(?:youtube(?:-nocookie)?\\.com/(?:watch\\?(?:.*&)?v=|embed/|v/|shorts/)|youtu\\.be/)([A-Za-z0-9_-]{11})");

    /**
     * DOTALL lets an iframe span lines. The lazy .*? ends each match at its own closing tag rather
     * than the last one in the page.
     */
    private static final Pattern IFRAME = Pattern.compile("<iframe\\b[^>]*>.*?</iframe>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    // region Strings

    /** True for a text with something else than blanks. */
    public static boolean isStringValid(CharSequence text) {
        // trim() removes every character up to U+0020, so tabs and newlines count as blank.
        return text != null && text.toString().trim().length() > 0;
    }

    /** True when every text has something else than blanks. */
    public static boolean areStringValid(String... texts) {
        // With no arguments the loop never runs and the result is true.
        if (texts == null) {
            return false;
        }
        for (String text : texts) {
            if (!isStringValid(text)) {
                return false;
            }
        }
        return true;
    }

    /** True on Android 8 (API 26) and later. */
    public static boolean hasOreo_API26() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** True for a text that is there, possibly blank. */
    public static boolean isStringNonNull(String text) {
        // Unlike isStringValid, " " passes here. Only null and "" fail.
        return text != null && !text.isEmpty();
    }

    /** True when the whole value matches the regular expression, ignoring case. */
    public static boolean isRegexValid(String value, String regex) {
        if (value == null || regex == null) {
            return false;
        }
        try {
            // matches() needs the whole value to fit, so "ab" fails against "a". The pattern is
            // compiled on every call.
            return Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(value).matches();
        } catch (PatternSyntaxException e) {
            GBLog.e(TAG, "invalid pattern " + regex, e);
            return false;
        }
    }

    public static String upperCaseFirstLetter(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // This uses the default locale, so under Turkish "i" becomes "İ".
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /** The text of an HTML fragment, without its tags. */
    public static String stripHTMLTags(String html) {
        if (html == null) {
            return null;
        }
        // Entities are decoded, so "&amp;" becomes "&". trim() drops the line breaks that block
        // elements add at the ends.
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }

    public static String getTextFromStream(InputStream stream) {
        if (stream == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        // try-with-resources closes the reader and, with it, the given stream.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            char[] buffer = new char[4096];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                builder.append(buffer, 0, read);
            }
        } catch (IOException e) {
            // On a read error the text read so far is returned, not null.
            GBLog.e(TAG, "cannot read stream", e);
        }
        return builder.toString();
    }

    // endregion

    // region Parameters

    /** The parameters as a JSON object, e.g. {"a":"1"}. */
    public static JSONObject convertMapToJson(Map<String, String> params) {
        JSONObject json = new JSONObject();
        if (params != null) {
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // org.json's put removes the key when the value is null, so null values are
                    // left out. A JSONException stops the loop, and entries put before it stay.
                    json.put(entry.getKey(), entry.getValue());
                }
            } catch (org.json.JSONException e) {
                GBLog.e(TAG, "cannot convert params", e);
            }
        }
        return json;
    }

    /** The parameters as a URL query, e.g. a=1&b=x%20y. */
    public static String getParamsToString(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
            }
        }
        return builder.toString();
    }

    private static String encode(String value) {
        try {
            // URLEncoder writes a space as '+' and a literal '+' as "%2B", so this replace only
            // turns spaces into %20. Null becomes an empty value.
            return URLEncoder.encode(value != null ? value : "", "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    // endregion

    // region Dates

    /** A duration as m:ss, or h:mm:ss from an hour on; empty for none. */
    public static String convertMillisToDuration(Long millis) {
        if (millis == null || millis < 0) {
            return "";
        }
        // Milliseconds below a second are dropped. E.g. 65000 gives "1:05" and 3725000 gives
        // "1:02:05".
        long totalSeconds = millis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            // Locale.US keeps the digits ASCII whatever the device language.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * A date of the API (ISO 8601, e.g. 2026-05-12T14:30:00+02:00 or 2026-05-12) in the
     * formatter's pattern; the date as given when it cannot be read.
     */
    public static String getFormattedDate(CommonConstants.CommonFormater formater, String date) {
        // A blank date or format returns the input unchanged, which may be null.
        if (!isStringValid(date) || formater == null || !isStringValid(formater.getFormat())) {
            return date;
        }
        Date parsed = parseIsoDate(date);
        if (parsed == null) {
            return date;
        }
        // The output follows the device's locale and time zone, including month and day names.
        return new SimpleDateFormat(formater.getFormat(), Locale.getDefault()).format(parsed);
    }

    static Date parseIsoDate(String date) {
        // fractions of a second beyond milliseconds (micro- or nanoseconds) are dropped
        String text = date.trim().replaceFirst("(\\.\\d{3})\\d+", "$1");
        // The order matters because parse(String) ignores text after the pattern. "yyyy-MM-dd"
        // would accept a full timestamp and drop its time, and a pattern without a zone would drop
        // the offset. Longer and zoned patterns therefore come first.
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            // SimpleDateFormat is not thread-safe, so a new one per attempt keeps this callable
            // from any thread.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            if (!pattern.endsWith("XXX")) {
                // Text without an offset is read as local time.
                format.setTimeZone(TimeZone.getDefault());
            }
            // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
            // them over.
            format.setLenient(false);
            try {
                return format.parse(text);
            } catch (ParseException ignored) {
                // next pattern
            }
        }
        return null;
    }

    /**
     * What an event's date bullet shows: its day ("day_event", e.g. "12") and month
     * ("month_event", e.g. "May") when the bullet shows the date, its start time ("timeText", e.g.
     * "14:30") when it shows the hour.
     */
    public static Map<String, String> getDateIndicatorsValues(GBEvent event, SettingsConstants.BulletDisplayType displayType) {
        Map<String, String> values = new HashMap<>();
        // No event or no start date gives an empty map.
        Date start = event != null ? event.getStartDate() : null;
        if (start == null) {
            return values;
        }
        if (displayType == SettingsConstants.BulletDisplayType.HOUR) {
            // An all-day event has no start time to show, so the map stays empty.
            if (!event.isAllDay()) {
                values.put("timeText", new SimpleDateFormat("HH:mm", Locale.getDefault()).format(start));
            }
        } else {
            // Any other display type, null included, shows the day and month.
            values.put("day_event", new SimpleDateFormat("d", Locale.getDefault()).format(start));
            // Capitalised because some locales give lower-case month abbreviations.
            values.put("month_event", upperCaseFirstLetter(new SimpleDateFormat("MMM", Locale.getDefault()).format(start)));
        }
        return values;
    }

    /**
     * The line of an event's card that completes its date bullet: its hours ("14:30 - 16:00", or
     * "All day") when the bullet shows the date, its date when the bullet shows the hour.
     */
    public static String getEventFormattedHour(GBEvent event, SettingsConstants.BulletDisplayType displayType) {
        Date start = event != null ? event.getStartDate() : null;
        if (start == null) {
            return null;
        }
        if (displayType == SettingsConstants.BulletDisplayType.HOUR) {
            // E.g. "Tue 12 May" in English. The field names follow the device locale.
            return upperCaseFirstLetter(new SimpleDateFormat("EEE d MMM", Locale.getDefault()).format(start));
        }
        if (event.isAllDay()) {
            return Languages.getLanguageString("all_day", "All day");
        }
        SimpleDateFormat hours = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date end = event.getEndDate();
        // The end shows only when it is after the start. A missing, equal or earlier end gives the
        // start alone.
        return end != null && end.after(start) ? hours.format(start) + " - " + hours.format(end) : hours.format(start);
    }

    // endregion

    // region HTML and web views

    /** The CSS declarations of a font of the settings, with the text alignment. */
    public static String fontCss(GBSettingsFont font, String align) {
        if (font == null) {
            return "";
        }
        StringBuilder css = new StringBuilder();
        css.append("color: ").append(UiUtils.colorForCss(font.getColor())).append(";\n");
        // The size is always written, even 0. Line height is written only above 0, and letter
        // spacing, in em, whenever it is not 0.
        css.append("font-size: ").append(font.getSize()).append("px;\n");
        if (isStringValid(font.getFontType())) {
            // The name must equal the one given to fontFaceCss for the font file to apply.
            css.append("font-family: '").append(font.getFontType()).append("';\n");
        }
        if (font.getLineHeight() > 0) {
            css.append("line-height: ").append(font.getLineHeight()).append("px;\n");
        }
        if (font.getLetterSpacing() != 0) {
            css.append("letter-spacing: ").append(font.getLetterSpacing()).append("em;\n");
        }
        if (isStringValid(align)) {
            css.append("text-align: ").append(align).append(";\n");
        }
        return css.toString();
    }

    /** The @font-face rule of a font file; empty without a name or a file. */
    public static String fontFaceCss(String fontName, String fontUrl) {
        if (!isStringValid(fontName) || !isStringValid(fontUrl)) {
            return "";
        }
        // E.g. ("Lato", "fonts/lato.ttf") declares family 'Lato' from that file.
        return "@font-face {\nfont-family: '" + fontName + "';\nsrc: url('" + fontUrl + "');\n}";
    }

    public static String getLTRBlockquoteFormat() {
        // The border and padding are on the left. The RTL version mirrors them to the right.
        return "blockquote {\nmargin: 0;\npadding: 0 0 0 12px;\nborder-left: 3px solid currentColor;\n}";
    }

    public static String getRTLBlockquoteFormat() {
        return "blockquote {\nmargin: 0;\npadding: 0 12px 0 0;\nborder-right: 3px solid currentColor;\n}";
    }

    /** The YouTube video id of a YouTube link, null for another link. */
    public static String getYoutubeIdFromUrl(String url) {
        if (url == null) {
            return null;
        }
        Matcher matcher = YOUTUBE_ID.matcher(url);
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * Wraps each iframe of the HTML in a container that keeps it in the page's width
     * (handleDetailIframes gives it its height).
     */
    public static String encapsulateIframes(String html) {
        if (html == null) {
            return null;
        }
        Matcher matcher = IFRAME.matcher(html);
        // appendReplacement takes a StringBuffer on every Android version.
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            // quoteReplacement keeps any '$' or '\' in the iframe's HTML literal.
            // appendReplacement would otherwise read them as group references.
            matcher.appendReplacement(result, Matcher.quoteReplacement("<div class=\"gb-iframe\" style=\"width:100%;\">" + matcher.group() + "</div>"));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * Sizes the loaded page's iframes to the page's width, keeping their proportions (16:9 when
     * they give none).
     */
    public static void handleDetailIframes(PluginWebView webView, String sectionId) {
        if (webView == null) {
            return;
        }
        // Only iframes present when this runs are sized, and only once. E.g. a 560×315 iframe in a
        // 360 px container gets a height of round(360 × 315 / 560) = 203 px. A missing, zero or
        // non-numeric width or height becomes 16 or 9.
        webView.evaluateJavascript(
                "(function() {" +
                "var frames = document.getElementsByTagName('iframe');" +
                "for (var i = 0; i < frames.length; i++) {" +
                "  var f = frames[i];" +
                "  var w = parseInt(f.getAttribute('width')) || 16;" +
                "  var h = parseInt(f.getAttribute('height')) || 9;" +
                "  var width = f.parentNode.clientWidth || document.body.clientWidth;" +
                "  f.style.width = width + 'px';" +
                "  f.style.height = Math.round(width * h / w) + 'px';" +
                "}" +
                "})();", null);
    }

    /**
     * Adds to the page the script that plays its videos in the device's player (through the
     * "VideoHTML5" bridge, see HTML5VideoInterface) when they are tapped.
     */
    public static String replaceHtml5VideosScript(String sectionId, String html) {
        if (html == null) {
            return null;
        }
        // A video with no src on itself or its first <source>, or a page without the bridge, is
        // left untouched. Removing controls lets the tap reach the click handler.
        String script = "<script type=\"text/javascript\">\n" +
                "document.addEventListener('DOMContentLoaded', function() {\n" +
                "  var videos = document.getElementsByTagName('video');\n" +
                "  for (var i = 0; i < videos.length; i++) {\n" +
                "    (function(video) {\n" +
                "      var source = video.getAttribute('src') || (video.querySelector('source') ? video.querySelector('source').getAttribute('src') : null);\n" +
                "      if (!source || !window.VideoHTML5) return;\n" +
                "      video.removeAttribute('controls');\n" +
                "      video.addEventListener('click', function(event) { event.preventDefault(); video.pause(); VideoHTML5.playVideo(source); });\n" +
                "    })(videos[i]);\n" +
                "  }\n" +
                "});\n" +
                "</script>\n";
        // The script goes before the last "</body>", matched case-sensitively, or at the end when
        // there is none. Either way it is parsed before DOMContentLoaded fires.
        int end = html.lastIndexOf("</body>");
        return end >= 0 ? html.substring(0, end) + script + html.substring(end) : html + script;
    }

    /** Pauses the videos of the page, e.g. when the screen goes away. */
    public static void resetWebViewVideosState(PluginWebView webView) {
        if (webView != null) {
            // pause() keeps the position, so playing again resumes there.
            webView.evaluateJavascript("(function(){var v=document.getElementsByTagName('video');for(var i=0;i<v.length;i++){v[i].pause();}})();", null);
        }
    }

    /** Lets the user select the page's text, or not (no long press then). */
    public static void allowTextSelection(PluginWebView webView, boolean allowed) {
        if (webView == null) {
            return;
        }
        webView.setLongClickable(allowed);
        webView.setHapticFeedbackEnabled(allowed);
        // A listener returning true consumes the long press, so selection never starts. null
        // restores the default behaviour.
        webView.setOnLongClickListener(allowed ? null : v -> true);
    }

    // endregion
}
