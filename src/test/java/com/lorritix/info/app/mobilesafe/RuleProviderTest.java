/*
 * Checks what RuleProvider returns through the app's ContentResolver: the rule master rows, the
 * list of usage dates, and per-app durations for one date. record stores a fixed set of uses over
 * two days, and query runs a provider query and flattens each row to a string. The tests compare
 * those lists in both sort orders and with some packages excluded, then confirm that all writes
 * are refused.
 */
package com.lorritix.info.app.mobilesafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.lorritix.info.app.mobilesafe.data.AppStateStore;
import com.lorritix.info.app.mobilesafe.model.UsageRecord;
import com.lorritix.info.app.mobilesafe.provider.RuleProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;

/** Job 41: what other components read through RuleProvider. */
public class RuleProviderTest extends AppTestCase {

    private static final String CHAT = "com.example.chat", NOTES = "com.example.notes", GAME = "com.example.game";

    /**
     * The date goes in as the selection, excluded packages as selection arguments, and "true" or
     * "false" as the sort order. A one-column cursor is a date list and yields that column's
     * value; otherwise each row becomes "package seconds". Every cursor must name _id as its first
     * column.
     */
    private List<String> query(Uri uri, String date, String[] excluded, String order) {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = app.getContentResolver().query(uri, null, date, excluded, order)) {
            assertEquals("_id", cursor.getColumnName(0));
            while (cursor.moveToNext())
                rows.add(cursor.getColumnCount() == 1 ? cursor.getString(0)
                        : cursor.getString(cursor.getColumnIndexOrThrow("pkgName")) + " "
                        + cursor.getLong(cursor.getColumnIndexOrThrow("duration")));
        }
        return rows;
    }

    /**
     * On the 8th, chat 10 and notes 20; on the 9th, chat 30, notes 1, and a blocked game session
     * of 5000 ms. Results show each recordUse number times 60 (30 becomes 1800, 1 becomes 60) and
     * the game as 5.
     */
    private static void record() {
        recordUse(CHAT, "2026-03-08", 10);
        recordUse(NOTES, "2026-03-08", 20);
        recordUse(CHAT, "2026-03-09", 30);
        long start = new DateTime("2026-03-09T11:00:00").getMillis();
        // The blocked session still counts toward the day's durations, as the 5 in the results
        // shows.
        AppStateStore.recordUsage(GAME, start, start + 5000, UsageRecord.Action.BLOCK);
        recordUse(NOTES, "2026-03-09", 1);
    }

    @Test
    public void answersTheThreeQueriesInBothOrders() {
        record();
        Uri values = RuleProvider.USAGE_VALUES_URI;

        // The master query skips the helper because its first column is pkgName, not _id. The
        // first row is the app's own package.
        try (Cursor masters = app.getContentResolver().query(RuleProvider.RULE_MASTER_VALUES_URI, null, null, null, "")) {
            masters.moveToFirst();
            assertEquals(Arrays.asList("pkgName", "isAllowed", "isHidden"), Arrays.asList(masters.getColumnNames()));
            assertEquals(OWN, masters.getString(0));
        }
        // For dates, "true" gives oldest first and "false" newest first.
        assertEquals(Arrays.asList("2026-03-08", "2026-03-09"), query(RuleProvider.USAGE_DATES_URI, null, null, "true"));
        assertEquals(Arrays.asList("2026-03-09", "2026-03-08"), query(RuleProvider.USAGE_DATES_URI, null, null, "false"));
        // For durations the order follows package name, not duration: "false" ascending, "true"
        // descending. Only the 9th's uses appear.
        assertEquals(Arrays.asList(CHAT + " 1800", GAME + " 5", NOTES + " 60"), query(values, "2026-03-09", null, "false"));
        assertEquals(Arrays.asList(NOTES + " 60", GAME + " 5", CHAT + " 1800"), query(values, "2026-03-09", null, "true"));
    }

    @Test
    public void leavesOutTheListedPackagesAndRefusesWrites() {
        record();
        Uri values = RuleProvider.USAGE_VALUES_URI;
        // The second entry, full of quotes, must be matched as a plain name and must not widen the
        // filter. The results equal the earlier lists with only the game removed.
        String[] excluded = {GAME, "x') OR ('1'='1"};
        assertEquals(Arrays.asList(CHAT + " 1800", NOTES + " 60"), query(values, "2026-03-09", excluded, "false"));
        assertEquals(Arrays.asList(NOTES + " 60", CHAT + " 1800"), query(values, "2026-03-09", excluded, "true"));

        ContentResolver resolver = app.getContentResolver();
        for (Runnable write : new Runnable[]{() -> resolver.insert(values, new ContentValues()),
                () -> resolver.update(values, new ContentValues(), null, null),
                () -> resolver.delete(values, null, null)}) {
            try {
                write.run();
                // fail throws an AssertionError, which is not a RuntimeException, so a write that
                // succeeds is not caught below.
                fail();
            } catch (RuntimeException expected) {
                // Insert, update and delete each throw with this exact message.
                assertEquals("Not Implemented", expected.getMessage());
            }
        }
    }
}
