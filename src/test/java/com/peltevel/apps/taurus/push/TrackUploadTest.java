/*
 * Each tracked event is stored in shared preferences under its own key, and the keys are listed,
 * comma-separated, under track_events. Once 50 events are queued an upload is due. The first test
 * tracks 50 events tagged with a unique mark and waits for the stub server to receive a batch
 * containing them. It then checks the batch header and the event layout, and waits for the
 * uploaded events to leave the queue. The second test drives EventDataHelper directly, covering
 * the due flag, the batch size, and removal by key.
 */
package com.peltevel.apps.taurus.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.apache.commons.lang3.StringUtils;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.peltevel.apps.config.Env;
import com.peltevel.apps.entity.TrackEvent;
import com.peltevel.apps.entity.TrackEventEntity;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.TaurusTestBase;
import com.peltevel.apps.taurus.util.EventDataHelper;
import com.peltevel.apps.util.SPDataUtil;

/** Tracked events are queued, uploaded to /th in batches and removed once the server took them. */
public class TrackUploadTest extends TaurusTestBase {

    /**
     * StringUtils.split gives an empty array for an empty list and drops empty pieces between
     * commas.
     */
    static String[] queuedKeys() {
        return StringUtils.split(SPDataUtil.getEvent("track_events"), ',');
    }

    /**
     * Each event is a JSON array whose index 2 holds the first argument passed to track. The batch
     * whose event carries the given mark is returned, or null until the server has one.
     */
    static ObjectNode batchWith(String arg) {
        synchronized (server.store.trackBatches) {
            for (ObjectNode b : server.store.trackBatches) {
                for (JsonNode e : b.path("events")) {
                    if (e.size() > 2 && arg.equals(e.get(2).asText())) return b;
                }
            }
        }
        return null;
    }

    @Test
    public void fiftyTrackedEventsAreUploadedAndRemoved() throws Exception {
        // The unique mark keeps launch events and events from other tests from matching.
        String mark = "t" + System.nanoTime();
        for (int i = 0; i < 50; i++) {
            TrackHelper.track(RuntimeEnvironment.getApplication(), TrackEvent._51_点击物理返回按钮, mark, i);
            // Advancing one millisecond between calls gives each event its own time; the second
            // test shows that the time is also the event's key.
            runFor(1);
        }
        assertTrue(waitFor(() -> batchWith(mark) != null, 10000));
        ObjectNode batch = batchWith(mark);
        assertEquals(Env.obtainMid(RuntimeEnvironment.getApplication()), batch.path("mid").asText());
        assertEquals("1.8.7", batch.path("v").asText());
        assertEquals("91zhushou", batch.path("ch").asText());
        JsonNode first = null;
        for (JsonNode e : batch.path("events")) if (e.size() > 2 && mark.equals(e.get(2).asText())) { first = e; break; }
        // Index 1 holds the event code, 51, and index 3 the loop counter, which is 0 for the first
        // event.
        assertEquals(51, first.get(1).asInt());
        assertEquals(0, first.get(3).asInt());
        assertTrue(batch.path("events").size() >= 50);
        // once the server took the batch, its events are gone from the device
        final String uploaded = batch.path("events").toString();
        // Done when no remaining queued event's stored text occurs in the uploaded batch and fewer
        // than three keys are left.
        assertTrue(waitFor(() -> {
            for (String key : queuedKeys()) {
                if (uploaded.contains(SPDataUtil.getEvent(key))) return false;
            }
            return queuedKeys().length < 3;
        }, 5000));
    }

    @Test
    public void batchLimitAndDeletionOfUploadedKeys() throws Exception {
        // Launch-time events may still be in the queue, so the wait comes first and the key list
        // is then emptied.
        runFor(1500); // the launch events are saved by now: start from an empty queue
        SPDataUtil.setEvent("track_events", "");
        boolean due = false;
        for (int i = 0; i < 60; i++) {
            TrackEventEntity e = new TrackEventEntity(TrackEvent._51_点击物理返回按钮, "b", i);
            // The time becomes the event's key, so the keys run "1000" to "1059".
            e.time = 1000 + i;
            due = EventDataHelper.addTrackEvent(e);
            // an upload is asked for from the 50th queued event on
            assertEquals("event " + i, i >= 49, due);
        }
        // Index 0 holds the keys and index 1 the serialized events, in matching order.
        String[][] batch = EventDataHelper.getTrackEvents();
        assertTrue(batch[1].length >= 50 && batch[1].length <= 51);
        assertEquals(batch[0].length, batch[1].length);
        // The first event serializes its code, argument and counter as ,51,"b",0].
        assertTrue(batch[1][0].contains(",51,\"b\",0]"));
        EventDataHelper.removeTrackEvents(batch[0]);
        String[] left = queuedKeys();
        // For example, a batch of 50 removes keys 1000 to 1049, leaving 10 keys from "1050" to
        // "1059". The removed keys' stored values are then empty.
        assertEquals(60 - batch[0].length, left.length);
        assertEquals(String.valueOf(1000 + batch[0].length), left[0]);
        assertEquals("1059", left[left.length - 1]);
        assertFalse(StringUtils.isEmpty(SPDataUtil.getEvent("1059")));
        assertTrue(StringUtils.isEmpty(SPDataUtil.getEvent("1000")));
    }
}
