/*
 * Sends the broadcasts that fire alerts, both the alarm's own broadcast and the boot broadcast,
 * then checks what Robolectric's shadows recorded. Alerts are stored under the alarms preference
 * as a JSON array with four strings per alert: LLL plus the station id, an hour or -1, weekday
 * numbers each followed by a comma, and the brand. Each test first lets the app's threads and the
 * main looper finish with waitFor, then inspects the notifications, their tap intents and the
 * scheduled alarms.
 */
package br.zaldetor.gasolinadrawerbrcf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import org.junit.Test;

/** Alerts going off, from the broadcasts Android sends. */
public class AlertJobsTest extends AppTestBase {

    static NotificationManager notifications() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void alarmNotifiesOnAChosenWeekday() throws Exception {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 to 7, so this always gives another weekday: today 7 gives 1, and
        // today 3 gives 4.
        int other = today % 7 + 1;
        // Two alerts at 8:00, one for today and one for the other day; only the first should
        // notify.
        putPref("alarms", "[\"LLL101\",\"8:0\",\"" + today + ",\",\"VIBRA\",\"LLL102\",\"8:0\",\"" + other + ",\",\"X\"]");
        // Only id 101 is carried, as the alarm for that station would carry it.
        context().sendBroadcast(new Intent(context(), AlarmReceiver.class).putExtra("idGasolinera", 101));
        waitFor(() -> shadowOf(notifications()).getAllNotifications().size() == 1);
        // The pause gives a second, unwanted notification time to appear before the count is
        // checked again.
        Thread.sleep(300);
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Gas: "));
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString().startsWith("SAO PAULO "));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntents()[0];
        assertEquals(GraficasAVGIntent.class.getName(), tap.getComponent().getClassName());
        assertEquals(101, tap.getIntExtra("idGasolinera", 0));
        // A tap opens the price history of station 101 with seleccion 3, the value the station
        // screen's chart button also sends.
        assertEquals(3, tap.getIntExtra("seleccion", 0));
    }

    @Test
    public void phoneStartNotifiesAndSchedules() throws Exception {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Alerts 101 and 102 are of the -1 kind for today, and alert 105 has an hour set for all
        // seven days.
        putPref("alarms", "[\"LLL101\",\"-1\",\"" + today + ",\",\"VIBRA\",\"LLL105\",\"7:30\",\"1,2,3,4,5,6,7,\",\"X\","
                + "\"LLL102\",\"-1\",\"" + today + ",\",\"RAIZEN\"]");
        context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AlarmManager alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        // Boot is expected to notify at once for both -1 alerts and to schedule an alarm for the
        // timed one.
        waitFor(() -> shadowOf(notifications()).getAllNotifications().size() == 2
                && shadowOf(alarms).peekNextScheduledAlarm() != null);
        Intent fired = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(105, fired.getIntExtra("idGasolinera", 0));
        // a tap on each notification opens its own station
        int first = shadowOf(shadowOf(notifications()).getAllNotifications().get(0).contentIntent).getSavedIntents()[0].getIntExtra("idGasolinera", 0);
        int second = shadowOf(shadowOf(notifications()).getAllNotifications().get(1).contentIntent).getSavedIntents()[0].getIntExtra("idGasolinera", 0);
        // The two taps carry 101 and 102, which sum to 203; the inequality rules out one id
        // appearing twice.
        assertEquals(203, first + second);
        assertNotEquals(first, second);
    }
}
