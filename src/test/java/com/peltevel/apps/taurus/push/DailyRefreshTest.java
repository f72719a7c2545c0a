/*
 * Checks TaurusService's daily alarm. The first test opens a home page bound to the service with
 * an attire moved back a day. It then fires the scheduled alarm, passes the resulting service
 * intent to the service and waits for the day title to turn to today. The second test creates the
 * service and checks a repeating RTC alarm at 20:30:00 today with a daily interval, aimed at the
 * service with the schedule action. It also checks that destroying the service cancels the alarm.
 * The home, the binding and the service controller come from PushHomeSupport.
 */
package com.peltevel.apps.taurus.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.HomePageActivity;
import com.peltevel.apps.taurus.component.service.TaurusService;
import com.peltevel.apps.taurus.entity.WeatherAttire;
import com.peltevel.apps.taurus.http.ServerHelper;

/** The service's daily 20:30 alarm comes back to it and refreshes the attire of the bound home page. */
public class DailyRefreshTest extends PushHomeSupport {

    /**
     * Reads the alarm service from the application context, which is where the service registers
     * its alarm.
     */
    static AlarmManager alarms() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * At 20:30 the server's attire moves on a day. Here the home is opened as the splash opens it,
     * with the attire it loaded, but from the day before; the alarm then brings the newest one.
     */
    @Test
    public void alarmRefreshesTheBoundHomeWhenTheServersAttireIsNewer() throws Exception {
        laterRun("999");
        WeatherAttire older = ServerHelper.getWeatherAttire("0201");
        // The first entry's date is in yyyyMMdd form; the titles use an abbreviated month and a
        // two-digit day in English.
        String today = older.l[0].date;
        Calendar c = Calendar.getInstance();
        c.setTime(new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).parse(today));
        String todayTitle = new SimpleDateFormat("MMM dd", Locale.ENGLISH).format(c.getTime());
        c.add(Calendar.DAY_OF_YEAR, -1);
        older.l[0].date = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(c.getTime());
        // The older date is written into the raw JSON as well as the parsed field, so both copies
        // passed with the extra agree.
        older.originalJsonText = older.originalJsonText.replace(today, older.l[0].date);
        String yesterdayTitle = new SimpleDateFormat("MMM dd", Locale.ENGLISH).format(c.getTime());

        serviceForBinding();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class);
        intent.putExtra("splash_weather_attire", older);
        intent.putExtra("is_splash_quiz", false);
        ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class, intent).setup();
        final TextView day = (TextView) home.get().findViewById(R.id.homepage_center_title_which_day);
        // The home first shows the day of the attire it was given, one day behind the server's.
        assertTrue(waitFor(() -> day.getText().toString().equals(yesterdayTitle), 10000));

        // the alarm goes off: the system hands its intent to the running service
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
        // Clears the started services so that the next one read is the service the alarm's intent
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        alarm.operation.send();
        Intent fired = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("schedule_request_weatherattire_action", fired.getAction());
        // Sending the PendingIntent only records the start, so the intent is delivered to the
        // running service by hand, with start id 2.
        service.withIntent(fired).startCommand(0, 2);

        // Only the server's newer attire can bring today's title, so it proves that the alarm
        // triggered a refresh.
        assertTrue(waitFor(() -> day.getText().toString().equals(todayTitle), 10000));
        screenshot(home.get(), "daily-refresh");
    }

    @Test
    public void serviceSetsRepeatingAlarmAtTodays2030AndCancelsItOnDestroy() throws Exception {
        // create alone schedules the alarm; no start command is needed.
        ServiceController<TaurusService> service = Robolectric.buildService(TaurusService.class).create();

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        // The trigger is expected on today's date, at 20:30 and zero seconds.
        assertEquals(now.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(0, at.get(Calendar.SECOND));

        // The PendingIntent must start a service, namely TaurusService with the schedule action.
        assertTrue(shadowOf(alarm.operation).isServiceIntent());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(TaurusService.class.getName(), fired.getComponent().getClassName());
        assertEquals("schedule_request_weatherattire_action", fired.getAction());

        service.destroy();
        // Destroying the service leaves no scheduled alarm behind.
        assertNull(shadowOf(alarms()).getNextScheduledAlarm());
    }
}
