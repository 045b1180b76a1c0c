package com.obvizo.v2.core.data.models.content;

import org.json.JSONObject;

import java.util.Locale;

/**
 * A sound (podcast episode): GBItem and JSON {"audio_url", "length_millis"}.
 */
public class GBSound extends GBItem {

    public String audioUrl;
    public long lengthMillis;

    /** The sound's length in milliseconds. */
    public long getDuration() {
        return lengthMillis;
    }

    public GBSound(JSONObject json) {
        super(json);
        audioUrl = optString(json, "audio_url");
        lengthMillis = json.optLong("length_millis");
    }

    /** GBItem's tags and [DURATION] (m:ss). */
    @Override
    public String replaceTagsInString(String template) {
        if (template == null) return null;
        // Whole seconds, truncated: 125900 ms gives 125 s, shown as "2:05". Minutes never wrap
        // into hours.
        long seconds = lengthMillis / 1000;
        String duration = String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
        return super.replaceTagsInString(template.replace("[DURATION]", duration));
    }
}
