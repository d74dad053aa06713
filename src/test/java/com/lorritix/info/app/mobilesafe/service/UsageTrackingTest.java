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

        long[] starts = new long[4];
        starts[0] = System.currentTimeMillis();
        windowEvent(service, "com.example.chat");
        starts[1] = System.currentTimeMillis();
        Thread.sleep(1000);
        starts[2] = System.currentTimeMillis();
        windowEvent(service, "com.example.notes");
        starts[3] = System.currentTimeMillis();
        Thread.sleep(2000);
        windowEvent(service, "com.example.home");
        // Home again writes nothing more.
        windowEvent(service, "com.example.home");

        List<String> rows = new ArrayList<>();
        try (Cursor cursor = app.getContentResolver().query(RuleProvider.USAGE_VALUES_URI, null,
                new DateTime(starts[0]).toString("yyyy-MM-dd"), null, "false")) {
            while (cursor.moveToNext()) {
                String startTime = cursor.getString(cursor.getColumnIndexOrThrow("startTime"));
                assertTrue(startTime, startTime.matches("T\\d\\d:\\d\\d:\\d\\d.*"));
                long start = new DateTime(cursor.getString(cursor.getColumnIndexOrThrow("startDate"))
                        + startTime).getMillis();
                int event = rows.size() * 2;
                assertTrue(starts[event] <= start && start <= starts[event + 1]);
                rows.add(cursor.getString(cursor.getColumnIndexOrThrow("pkgName")) + " "
                        + cursor.getLong(cursor.getColumnIndexOrThrow("duration")) + " "
                        + cursor.getInt(cursor.getColumnIndexOrThrow("actionType")));
            }
        }
        assertEquals(Arrays.asList("com.example.chat 1 1", "com.example.notes 2 1"), rows);
    }
}
