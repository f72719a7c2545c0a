/*
 * Keeps a queue of tracking events in SPDataUtil storage as a comma-separated index of timestamps,
 * with each timestamp also used as the key for that event's string form. Callers add events until
 * addTrackEvent signals a full batch, read a batch with getTrackEvents, then pass the returned
 * keys to removeTrackEvents to drop them from the index and from storage.
 */
package com.peltevel.apps.taurus.util;

import com.peltevel.apps.entity.TrackEventEntity;
import com.peltevel.apps.util.SPDataUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class EventDataHelper {

	private static final String CONFIG_TRACK_EVENTS = "track_events";

	private static final int SUGARLADY_TRACK_EVENT_BATCH_LIMIT = 50;

	/**
	 * Returns true once the index holds 50 or more keys, telling the caller a batch is ready. Two
	 * events with the same time share one key, so the later string overwrites the earlier one
	 * while the index lists that time twice.
	 */
	public static boolean addTrackEvent(TrackEventEntity entity) {
		String trackEvents = SPDataUtil.getEvent(CONFIG_TRACK_EVENTS);
		String time = String.valueOf(entity.time);
		if (StringUtils.isEmpty(trackEvents)) {
			trackEvents = time;
		} else {
			trackEvents += "," + time;
		}
		SPDataUtil.setEvent(CONFIG_TRACK_EVENTS, trackEvents);
		SPDataUtil.setEvent(time, entity.toString());

		return StringUtils.split(trackEvents, ',').length >= SUGARLADY_TRACK_EVENT_BATCH_LIMIT;
	}

	/**
	 * @return 第0个元素是时间数组(String[])<br />
	 *         第1个元素是实体数组(String[])
	 */
	public static String[][] getTrackEvents() {
		List<String> trackEventsList = new ArrayList<String>();

		String trackKeysStr = SPDataUtil.getEvent(CONFIG_TRACK_EVENTS);
		String[] trackKeys = StringUtils.split(trackKeysStr, ',');
		int i = 0;
		// Stops after 50 non-empty events or when keys run out; keys whose stored event is empty
		// are skipped but still counted in i.
		while (trackEventsList.size() < SUGARLADY_TRACK_EVENT_BATCH_LIMIT && i < trackKeys.length) {
			String event = SPDataUtil.getEvent(trackKeys[i++]);
			if (StringUtils.isNotEmpty(event)) {
				trackEventsList.add(event);
			}
		}

		String[] trackEvents = trackEventsList.toArray(new String[trackEventsList.size()]);
		// The key array covers every key scanned, including those with empty events, so passing it
		// to removeTrackEvents also clears those leftovers.
		return new String[][] { ArrayUtils.subarray(trackKeys, 0, i), trackEvents };
	}

	public static void removeTrackEvents(String[] trackKeys) {
		if (trackKeys.length == 0) {
			return;
		}

		String trackKeysStr = SPDataUtil.getEvent(CONFIG_TRACK_EVENTS);
		for (int i = 0; i < trackKeys.length; ++i) {
			if (StringUtils.isNotEmpty(trackKeys[i])) {
				SPDataUtil.removeEvent(trackKeys[i]);
				// Erasing a key leaves empty slots in the index; e.g. removing "2" from "1,2,3"
				// gives "1,,3", which the following steps collapse to "1,3".
				trackKeysStr = StringUtils.replace(trackKeysStr, trackKeys[i], "");
			}
		}
		trackKeysStr = trackKeysStr.replaceAll(",+", ",");
		trackKeysStr = trackKeysStr.replaceAll("^,", "");
		trackKeysStr = trackKeysStr.replaceAll(",$", "");
		SPDataUtil.setEvent(CONFIG_TRACK_EVENTS, trackKeysStr);
	}

}
