/*
 * Checks that weekly USAGE rules add up only the days of the current week, for one app and for the
 * global rule on OWN. It also checks that the two date comparators order yyyy-MM-dd strings across
 * a year boundary. Usage is seeded through the today and recordUse helpers, plus a direct
 * AppStateStore entry ending at the current moment.
 */
package com.lorritix.info.app.mobilesafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorritix.info.app.mobilesafe.data.AppStateStore;
import com.lorritix.info.app.mobilesafe.model.Rule;
import com.lorritix.info.app.mobilesafe.model.UsageRecord;
import com.lorritix.info.app.mobilesafe.util.AppUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTimeUtils;
import org.junit.Test;

/** Weekly usage limits and the date order the history and dashboard rest on. */
public class UsageLimitTest extends AppTestCase {

    @Test
    public void weeklyLimitsCountTheDaysOfThisWeek() {
        // A Wednesday; the week runs from Sunday 13th.
        today("2026-12-16");
        Rule app = new Rule("com.example.chat", Rule.RuleType.USAGE, "1", "hours", "week");
        Rule global = new Rule(OWN, Rule.RuleType.USAGE, "1", "hours", "week");

        // Worked: this week holds 40 minutes plus 30 seconds, under the one-hour limit; the 120
        // minutes from the week before must not count.
        recordUse("com.example.chat", "2026-12-12", 120); // last week
        recordUse("com.example.chat", "2026-12-14", 40);
        long now = DateTimeUtils.currentTimeMillis();
        AppStateStore.recordUsage("com.example.chat", now - 30000, now, UsageRecord.Action.ALLOW);
        assertFalse(AppUtils.isLimitReached(app, 0));
        assertFalse(AppUtils.isLimitReached(global, 0));

        // The week's first day adds 25 minutes: 40 + 25 + 0.5 = 65.5 minutes, over one hour, so
        // both rules now report the limit reached.
        recordUse("com.example.chat", "2026-12-13", 25);
        assertTrue(AppUtils.isLimitReached(app, 0));
        assertTrue(AppUtils.isLimitReached(global, 0));
    }

    @Test
    public void datesSortAcrossTheNewYear() {
        // The dates span a year end, so the order must compare years before months and days.
        List<String> dates = Arrays.asList("2026-01-01", "2025-12-16", "2026-01-02", "2025-12-31");
        Collections.sort(dates, new AppUtils.DescendingDateComparator());
        assertEquals(Arrays.asList("2026-01-02", "2026-01-01", "2025-12-31", "2025-12-16"), dates);
        Collections.sort(dates, new AppUtils.AscendingDateComparator());
        assertEquals(Arrays.asList("2025-12-16", "2025-12-31", "2026-01-01", "2026-01-02"), dates);
    }
}
