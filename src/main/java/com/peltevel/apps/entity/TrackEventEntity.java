/*
 * Records one occurrence of a TrackEvent with its creation time and extra values, and renders it
 * as a JSON-like array of time, id and values.
 */
package com.peltevel.apps.entity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class TrackEventEntity {
    public int id;
    public String event;
    public long time = System.currentTimeMillis();
    public Object[] params;
    /**
     * Month, day and 24-hour time, with no year; one formatter is shared by every instance.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINESE);

    public TrackEventEntity(TrackEvent trackEvent, Object... params) {
        this.id = trackEvent.id;
        this.params = params;
    }

    @Override
    public String toString() {
        // Two slots for time and id, then one per value: id 43 with values ("a", 7L) gives
        // ["<time>",43,"a",7].
        int length = params == null ? 2 : params.length + 2;
        String[] p = new String[length];
        p[0] = "\"" + sdf.format(new Date(time)) + "\"";
        p[1] = String.valueOf(id);
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                // Integer and Long are written bare; anything else, including a null entry, is
                // wrapped in double quotes as its toString text or null.
                if (params[i] instanceof Integer || params[i] instanceof Long) {
                    p[i + 2] = String.valueOf(params[i]);
                } else {
                    p[i + 2] = "\"" + params[i] + "\"";
                }
            }
        }
        return '[' + StringUtils.join(p, ',') + ']';
    }
}
