/*
 * Extends a content item with an address, start and end dates and an all-day flag, all read in the
 * constructor. It also handles the [ADDRESS] and [DATE] tags when filling templates.
 */
package com.obvizo.v2.core.data.models.content;

import org.json.JSONObject;

import java.text.DateFormat;
import java.util.Date;

/**
 * An event: GBItem and JSON {"address", "start_date", "end_date" (ISO 8601), "all_day"}.
 */
public class GBEvent extends GBItem {

    public String address;
    public Date startDate;
    public Date endDate;
    private final boolean allDay;

    public GBEvent(JSONObject json) {
        super(json);
        address = optString(json, "address");
        // Dates go through GBItem.parseDate, so each may be null when absent or unparsable.
        startDate = parseDate(optString(json, "start_date"));
        endDate = parseDate(optString(json, "end_date"));
        allDay = json.optBoolean("all_day");
    }

    public boolean isAllDay() {
        return allDay;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    /** GBItem's tags, [ADDRESS] and [DATE] as the event's start (with its time unless all day). */
    @Override
    public String replaceTagsInString(String template) {
        if (template == null) return null;
        String startText = "";
        if (startDate != null) {
            // All-day events show only the date; other events also show a short time, both in the
            // default locale.
            startText = allDay ? DateFormat.getDateInstance(DateFormat.MEDIUM).format(startDate)
                    : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(startDate);
        }
        // [DATE] is replaced with the start date before the superclass runs, so GBItem's own
        // [DATE], the item date, never applies to events.
        return super.replaceTagsInString(template.replace("[ADDRESS]", address != null ? address : "")
                .replace("[DATE]", startText));
    }
}
