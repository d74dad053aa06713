package com.lorritix.info.app.mobilesafe.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.lorritix.info.app.mobilesafe.AppTestCase;
import com.lorritix.info.app.mobilesafe.provider.RuleProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;

/** Job 26: the accessibility service writes how long each app stayed in front. */
public class UsageTrackingTest extends AppTestCase {

    @Test
    public void appsInFrontWriteRowsWithTheirDurations() throws InterruptedException {
        signIn();
        installHome("com.example.home");
        installApp("com.example.chat", "Chat");
        installApp("com.example.notes", "Notes");
        AppService service = connectService();

        // Each event's time lies between the two clock readings around it.
        long[] around = new long[6];
        String[] sequence = {"com.example.chat", "com.example.notes", "com.example.home"};
        for (int i = 0; i < sequence.length; i++) {
            around[2 * i] = System.currentTimeMillis();
            windowEvent(service, sequence[i]);
            around[2 * i + 1] = System.currentTimeMillis();
            if (i < 2)
                Thread.sleep(1000 * (i + 1));
        }
        // Home again writes nothing more.
        windowEvent(service, "com.example.home");

        List<String> rows = new ArrayList<>();
        long[] starts = new long[2], durations = new long[2];
        try (Cursor cursor = app.getContentResolver().query(RuleProvider.USAGE_VALUES_URI, null,
                new DateTime(around[0]).toString("yyyy-MM-dd"), null, "false")) {
            while (cursor.moveToNext()) {
                String startTime = cursor.getString(cursor.getColumnIndexOrThrow("startTime"));
                assertTrue(startTime, startTime.matches("T\\d\\d:\\d\\d:\\d\\d.*"));
                int row = rows.size();
                starts[row] = new DateTime(cursor.getString(cursor.getColumnIndexOrThrow("startDate"))
                        + startTime).getMillis();
                assertTrue(around[2 * row] <= starts[row] && starts[row] <= around[2 * row + 1]);
                durations[row] = cursor.getLong(cursor.getColumnIndexOrThrow("duration"));
                rows.add(cursor.getString(cursor.getColumnIndexOrThrow("pkgName")) + " "
                        + cursor.getInt(cursor.getColumnIndexOrThrow("actionType")));
            }
        }
        assertEquals(Arrays.asList("com.example.chat 1", "com.example.notes 1"), rows);
        // A session lasts until the next app or home comes to the front.
        assertEquals((starts[1] - starts[0]) / 1000, durations[0]);
        assertTrue(durations[0] >= 1);
        assertTrue((around[4] - starts[1]) / 1000 <= durations[1] && durations[1] <= (around[5] - starts[1]) / 1000);
        assertTrue(durations[1] >= 2);
    }
}
