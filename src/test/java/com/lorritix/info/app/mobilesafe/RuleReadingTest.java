/*
 * Checks how AppUtils judges the rules stored in UsageDatabase. isAllowedNow applies the global
 * rules kept under the app's own package, and isAllowedByRules applies a given list of one app's
 * rules. The clock is pinned through Joda's fixed time, usage is recorded as ALLOW sessions
 * starting at 8:00, and each assertion follows a new rule or more use. The last test checks that
 * 12-hour times written by formatTime12h parse back.
 */
package com.lorritix.info.app.mobilesafe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorritix.info.app.mobilesafe.billing.UsageDatabase;
import com.lorritix.info.app.mobilesafe.data.AppStateStore;
import com.lorritix.info.app.mobilesafe.model.Rule;
import com.lorritix.info.app.mobilesafe.model.UsageRecord;
import com.lorritix.info.app.mobilesafe.util.AppUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.Test;

/** How AppUtils reads the rules: the global ones through isAllowedNow, an app's own by list. */
public class RuleReadingTest extends AppTestCase {

    private static final String CHAT = "com.example.chat";

    /**
     * Pins Joda's clock on the 11th, the same day the usage is recorded, so today's totals include
     * it.
     */
    private static void at(String time) {
        DateTimeUtils.setCurrentMillisFixed(new DateTime("2026-03-11T" + time).getMillis());
    }

    private static void use(String pkg, int minutes) {
        long start = new DateTime("2026-03-11T08:00:00").getMillis();
        // The long literal keeps minutes times 60000 from overflowing int beyond about 35,791
        // minutes.
        AppStateStore.recordUsage(pkg, start, start + minutes * 60000L, UsageRecord.Action.ALLOW);
    }

    private static void rule(String pkg, Rule.RuleType type, String a, String b, String c) {
        UsageDatabase.getHelper().addRule(new Rule(pkg, type, a, b, c));
    }

    @Test
    public void allowedDefaultKeepsToItsWindowsAndDailyLimits() {
        at("10:30:00");
        // With no rules stored, the default is to allow.
        assertTrue(AppUtils.isAllowedNow(0));

        // Global: usable only inside the window, and only while today's use of all apps is under
        // the limit.
        rule(OWN, Rule.RuleType.BETWEEN, "09:00 AM", "11:00 AM", null);
        assertTrue(AppUtils.isAllowedNow(0));
        at("11:00:00");
        // The window's end is exclusive: 10:30 falls inside, 11:00 does not.
        assertFalse(AppUtils.isAllowedNow(0));
        at("10:30:00");
        rule(OWN, Rule.RuleType.USAGE, "1", "hours", "day");
        use(CHAT, 30);
        use("com.example.notes", 25);
        // Trace: 30 + 25 = 55 minutes against one hour, so allowed. The argument adds the current
        // session, and 55 + 5 = 60 reaches the limit.
        assertTrue(AppUtils.isAllowedNow(0));
        assertFalse("the session's minutes count too", AppUtils.isAllowedNow(5));
        use("com.example.notes", 5);
        // Recorded use reaching 60 minutes blocks just as the session minutes did, so the limit
        // holds at equality.
        assertFalse(AppUtils.isAllowedNow(0));

        // An app's own limit counts only that app.
        rule(CHAT, Rule.RuleType.USAGE, "45", "minutes", "day");
        rule(CHAT, Rule.RuleType.ALERT, "5", "minutes", null);
        // Chat has 30 minutes against its own 45, and the notes minutes are not counted. The
        // 5-minute alert rule does not block by itself.
        assertTrue(AppUtils.isAllowedByRules(UsageDatabase.getEntries(CHAT), 0));
        use(CHAT, 15);
        // 30 + 15 = 45 reaches chat's limit.
        assertFalse(AppUtils.isAllowedByRules(UsageDatabase.getEntries(CHAT), 0));
    }

    @Test
    public void blockedDefaultBlocksOnlyInsideItsWindows() {
        UsageDatabase.getHelper().setAllowed(OWN, false);
        at("10:30:00");
        // With the default blocked and no windows, nothing is allowed.
        assertFalse(AppUtils.isAllowedNow(0));

        rule(OWN, Rule.RuleType.BETWEEN, "09:00 AM", "11:00 AM", null);
        rule(OWN, Rule.RuleType.BETWEEN, "02:00 PM", "04:00 PM", null);
        // A reached limit does not block when the default is blocked.
        rule(OWN, Rule.RuleType.USAGE, "5", "minutes", "day");
        use(CHAT, 30);
        // Here the windows mark when blocking applies, so 10:30, inside the first window, is
        // blocked.
        assertFalse(AppUtils.isAllowedNow(0));
        at("15:59:00");
        assertFalse(AppUtils.isAllowedNow(0));
        at("12:00:00");
        // Noon lies between the windows and is allowed even though 30 minutes exceed the 5-minute
        // limit. 16:00 is past the second window's exclusive end.
        assertTrue(AppUtils.isAllowedNow(0));
        at("16:00:00");
        assertTrue(AppUtils.isAllowedNow(0));
    }

    @Test
    public void ruleTimesReadBackAsTheSheetWritesThem() {
        for (int[] time : new int[][]{{0, 5}, {12, 30}, {17, 45}})
            assertArrayEquals(time, AppUtils.parseTime(AppUtils.formatTime12h(time[0], time[1])));
        // A one-digit hour or non-digit characters give null rather than a time.
        assertNull(AppUtils.parseTime("9:05 AM"));
        assertNull(AppUtils.parseTime("ab:cd AM"));
    }
}
