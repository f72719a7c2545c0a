package com.peltevel.apps.taurus.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import com.peltevel.apps.taurus.TaurusTestBase;
import com.peltevel.apps.taurus.component.service.TaurusService;

/** S4: the service sets a daily alarm at 20:30 that comes back to it with the refresh action. */
public class DailyRefreshTest extends TaurusTestBase {

    static AlarmManager alarms() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void serviceSetsRepeatingAlarmAtTodays2030AndCancelsItOnDestroy() throws Exception {
        ServiceController<TaurusService> service = Robolectric.buildService(TaurusService.class).create();

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(0, at.get(Calendar.SECOND));

        assertTrue(shadowOf(alarm.operation).isServiceIntent());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(TaurusService.class.getName(), fired.getComponent().getClassName());
        assertEquals("schedule_request_weatherattire_action", fired.getAction());

        service.destroy();
        assertNull(shadowOf(alarms()).getNextScheduledAlarm());
    }
}
