/*
 * SQLite store for per-app usage records, one master row per package holding allowed and hidden
 * flags, and a list of typed rules per package. The methods open the database on demand through
 * SQLiteOpenHelper's getReadableDatabase or getWritableDatabase, so the first such call creates
 * the three tables in onCreate. A method that returns a Cursor leaves it open, and the caller must
 * close it. The counting methods either close their own cursor or use DatabaseUtils.longForQuery,
 * which returns the first column of the first row.
 */
package com.lorritix.info.app.mobilesafe.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorritix.info.app.mobilesafe.billing.UsageDatabase;

public class MobileSafeDbHelper extends SQLiteOpenHelper {

    public MobileSafeDbHelper(Context context) {
        super(context, "mobilesafe_samplecorp.db", null, 1);
    }

    public void onCreate(SQLiteDatabase db) {
        // usage_table has no key; later inserts normally get larger rowids, which the Desc queries
        // and queryUsageDates sort on.
        db.execSQL("CREATE TABLE usage_table ( pkgName TEXT,"
                + "startDate TEXT,"
                + "startTime TEXT, "
                + "duration INTEGER, "
                + "actionType INTEGER"
                + " )");

        // pkgName is the primary key, so a package has at most one master row.
        db.execSQL("CREATE TABLE rule_master_table ( pkgName TEXT PRIMARY KEY, "
                + "isAllowed INTEGER, "
                + "isHidden INTEGER)");

        // rule_table has no key, so identical rules can be stored unless callers check hasDuplicate or
        // isCompatible first.
        db.execSQL("CREATE TABLE rule_table ( pkgName TEXT,"
                + "rulesSubType INTEGER, "
                + "inputA TEXT,"
                + "inputB TEXT,"
                + "inputC TEXT"
                + " )");

    }

    /**
     * Stores the type as its number and returns the new rowid, or -1 if SQLiteDatabase.insert
     * fails; duplicates are not checked here.
     */
    public long addRule(Rule rule) {
        ContentValues values = new ContentValues();

        values.put("pkgName", rule.pkgName);
        values.put("rulesSubType", rule.type.getValue());
        values.put("inputA", rule.inputA);
        values.put("inputB", rule.inputB);
        values.put("inputC", rule.inputC);

        return getWritableDatabase().insert("rule_table", null, values);
    }

    public void deleteRule(Rule rule) {

        String sql = null;
        Object[] args = null;
        // BETWEEN, ALERT and TIMES rules are matched on inputA and inputB, and USAGE rules on
        // inputC as well. Every matching row is deleted, so stored duplicates are removed
        // together. The type number is concatenated into the SQL and the other values are bound. A
        // null input binds SQL NULL, and because = never matches NULL, no row is then deleted.
        switch (rule.type) {
            case BETWEEN:
            case ALERT:
            case TIMES:
                sql = "DELETE FROM rule_table WHERE pkgName = ? AND "
                        + "rulesSubType = " + Integer.toString(rule.type.getValue()) + " AND "
                        + "inputA = ? AND "
                        + "inputB = ?";
                args = new Object[]{rule.pkgName, rule.inputA, rule.inputB};
                break;
            case USAGE:
                sql = "DELETE FROM rule_table WHERE pkgName = ? AND "
                        + "rulesSubType = " + Integer.toString(rule.type.getValue()) + " AND "
                        + "inputA = ? AND "
                        + "inputB = ? AND "
                        + "inputC = ?";
                args = new Object[]{rule.pkgName, rule.inputA, rule.inputB, rule.inputC};
                break;
            default:
                break;
        }

        getWritableDatabase().execSQL(sql, args);
    }

    public void deleteAllRules() {
        String sql = "DELETE FROM rule_table";
        getWritableDatabase().execSQL(sql);
    }

    /**
     * Removes only this package's typed rules; its master row and usage rows stay.
     */
    public void clearRules(String pkg) {
        String sql = "DELETE FROM rule_table WHERE pkgName = ?";
        getWritableDatabase().execSQL(sql, new Object[]{pkg});
    }

    /**
     * Counts by loading every row and reading the cursor size.
     */
    public int countRules() {

        Cursor cursor = null;

        try {
            String sql = "SELECT * FROM rule_table";
            cursor = getReadableDatabase().rawQuery(sql, null);
            return cursor.getCount();

        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Counts master rows that have neither flag set, plus every row of rule_table, reading both
     * through UsageDatabase.getHelper() rather than this instance. Columns 0, 1 and 2 are read as
     * pkgName, isAllowed and isHidden, the order used in the CREATE TABLE. Example: masters marked
     * allowed, hidden and neither, plus 3 typed rules, give 1 + 3 = 4. An exception while reading
     * the masters is swallowed, and the count keeps the rows read so far.
     */
    public int countAllRules() {
        Cursor cursor = null;

        int counter = 0;

        try {
            cursor = UsageDatabase.getHelper().queryAllRuleMasters();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    RuleMaster ruleMaster = new RuleMaster(cursor.getString(0), cursor.getInt(1) == 1, cursor.getInt(2) == 1);

                    if ( !(ruleMaster.isHidden || ruleMaster.isAllowed)) {
                        counter++;
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }

        counter += UsageDatabase.getHelper().countRules();

        return counter;
    }

    /**
     * Same as countRules, limited to one package.
     */
    public int getRuleCount(String pkg) {
        Cursor cursor = null;

        try {
            String sql = "SELECT * FROM rule_table WHERE pkgName = ?";
            cursor = getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(pkg)});
            return cursor.getCount();

        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Only USAGE rules are checked: such a rule conflicts with any stored USAGE rule that has the
     * same package and inputC, whatever its inputA and inputB; every other type passes.
     * String.valueOf turns a null inputC into the text null, which matches only rows that store
     * that text.
     */
    public boolean isCompatible(Rule rule) {
        boolean result = true;
        if (rule.type == Rule.RuleType.USAGE) {
            String sql = "SELECT COUNT (*) FROM rule_table WHERE pkgName = ? AND "
                    + "rulesSubType = " + Integer.toString(rule.type.getValue()) + " AND "
                    + "inputC = ?";
            long rowCount = DatabaseUtils.longForQuery(getReadableDatabase(), sql,
                    new String[]{String.valueOf(rule.pkgName), String.valueOf(rule.inputC)});
            result = rowCount == 0;
        }
        return result;
    }

    /**
     * True when a row with the same package, type and key inputs exists, using the same keys as
     * deleteRule; null inputs are bound as the text null, as in isCompatible.
     */
    public boolean hasDuplicate(Rule rule) {
        switch (rule.type) {
            case BETWEEN:
            case ALERT:
            case TIMES: {
                long rowCount = DatabaseUtils.longForQuery(getReadableDatabase(),
                        "SELECT COUNT (*) FROM rule_table WHERE pkgName = ? AND "
                                + "rulesSubType = " + Integer.toString(rule.type.getValue()) + " AND "
                                + "inputA = ? AND "
                                + "inputB = ?",
                        new String[]{String.valueOf(rule.pkgName), String.valueOf(rule.inputA),
                                String.valueOf(rule.inputB)});
                return rowCount > 0;
            }
            case USAGE: {
                long rowCount = DatabaseUtils.longForQuery(getReadableDatabase(),
                        "SELECT COUNT (*) FROM rule_table WHERE pkgName = ? AND "
                                + "rulesSubType = " + Integer.toString(rule.type.getValue()) + " AND "
                                + "inputA = ? AND "
                                + "inputB = ? AND "
                                + "inputC = ?",
                        new String[]{String.valueOf(rule.pkgName), String.valueOf(rule.inputA),
                                String.valueOf(rule.inputB), String.valueOf(rule.inputC)});
                return rowCount > 0;
            }
        }

        return false;
    }

    public Cursor queryRules(String pkg) {
        String sql = "select * from rule_table where pkgName = ?";
        return getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(pkg)});
    }

    /**
     * Booleans are stored as 1 or 0. Because of the primary key, a second insert for the same
     * package fails and insert returns -1, which is not read here. The existing row keeps its
     * flags; setAllowed and setHidden change them.
     */
    public void insertRuleMaster(RuleMaster rule) {
        ContentValues values = new ContentValues();

        values.put("pkgName", rule.pkgName);
        values.put("isAllowed", rule.isAllowed);
        values.put("isHidden", rule.isHidden);

        getWritableDatabase().insert("rule_master_table", null, values);
    }

    public void deleteAllRuleMasters() {
        String sql = "DELETE FROM rule_master_table";
        getWritableDatabase().execSQL(sql);
    }

    /**
     * Deletes every usage row of the given package; only pkgName is read from the argument.
     */
    public void deleteUsageForPackage(RuleMaster ruleMaster) {
        String sql = "DELETE FROM usage_table WHERE pkgName = ?";

        getWritableDatabase().execSQL(sql, new Object[]{ruleMaster.pkgName});
    }

    /**
     * Updates an existing master row; when pkg has no master row, no row changes and nothing is
     * inserted.
     */
    public void setAllowed(String pkg, boolean allowed) {
        String sql = "UPDATE rule_master_table SET isAllowed = " + Integer.toString(allowed ? 1 : 0) + " WHERE pkgName = ?";
        getWritableDatabase().execSQL(sql, new Object[]{pkg});


    }

    /**
     * Same as setAllowed, for the hidden flag.
     */
    public void setHidden(String pkg, boolean hidden) {
        String sql = "UPDATE rule_master_table SET isHidden = " + Integer.toString(hidden ? 1 : 0) + " WHERE pkgName = ?";
        getWritableDatabase().execSQL(sql, new Object[]{pkg});

    }

    public Cursor queryRuleMaster(String pkg) {
        String sql = "select * from rule_master_table where pkgName = ?";
        return getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(pkg)});
    }

    public Cursor queryAllRuleMasters() {
        String sql = "select * from rule_master_table";
        return getReadableDatabase().rawQuery(sql, null);
    }

    /**
     * Stores the action as its number, which countUsageByAction compares against.
     */
    public void insertUsage(UsageRecord rec) {
        ContentValues values = new ContentValues();

        values.put("pkgName", rec.pkgName);
        values.put("startDate", rec.startDate);
        values.put("startTime", rec.startTime);
        values.put("duration", rec.duration);
        values.put("actionType", rec.action.getValue());

        getWritableDatabase().insert("usage_table", null, values);
    }

    /**
     * Does nothing: the constructor requests version 1, and a higher version would call this
     * without changing any table.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void deleteAllUsage() {
        String sql = "DELETE FROM usage_table";
        getWritableDatabase().execSQL(sql);
    }

    public Cursor queryUsageDates() {
        // The _id alias gives the cursor the column name that Android's CursorAdapter requires;
        // dates come back in descending rowid order.
        String sql = "SELECT DISTINCT startDate as _id FROM usage_table ORDER BY rowId DESC";
        return getReadableDatabase().rawQuery(sql, null);
    }

    public Cursor queryAllUsageDates() {

        String sql = "SELECT DISTINCT startDate as _id FROM usage_table";
        return getReadableDatabase().rawQuery(sql, null);
    }

    public Cursor queryUsageByDate(String date) {
        // Exposes rowid as _id, followed by every usage column.
        String sql = "SELECT rowId _id, * FROM usage_table WHERE startDate = ?";
        return getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(date)});
    }

    public Cursor queryUsageByDateDesc(String date) {
        String sql = "SELECT rowId _id, * FROM usage_table WHERE startDate = ?  ORDER BY rowId DESC";
        return getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(date)});
    }

    // exclude is appended as is, as a parenthesized SQL list
    public Cursor queryUsageByDateExcluding(String date, String exclude) {
        // The date is bound, but exclude is spliced into the SQL text, so an exclude of ('a','b')
        // gives NOT IN ('a','b').
        String sql = "SELECT rowId _id, * FROM usage_table WHERE startDate = ? AND pkgName NOT IN " + exclude;
        return getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(date)});
    }

    public Cursor queryUsageByDateExcludingDesc(String date, String exclude) {
        // Same filter as queryUsageByDateExcluding, with the newest rowid first.
        String sql = "SELECT rowId _id, * FROM usage_table WHERE startDate = ? AND pkgName NOT IN " + exclude + "  ORDER BY rowId DESC";
        return getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(date)});
    }

    public void deleteUsageByDate(String date) {
        String sql = "DELETE FROM usage_table WHERE startDate = ?";
        getWritableDatabase().execSQL(sql, new Object[]{date});
    }

    public Cursor queryUsageByPackage(String pkg) {
        String sql = "select * from usage_table where pkgName = ?";
        return getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(pkg)});
    }

    public Cursor queryPackagesByDate(String date) {
        String sql = "SELECT DISTINCT pkgName FROM usage_table where startDate = ?";
        return getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(date)});
    }

    public Cursor queryAllPackages() {

        String sql = "SELECT DISTINCT pkgName FROM usage_table";
        return getReadableDatabase().rawQuery(sql, null);
    }

    public Cursor sumUsageByDateAndPackage(String pkg, String date) {
        // The method takes pkg first, but the arguments are bound date first to match the SQL. SUM
        // over no rows gives one row whose only column is NULL.
        String sql = "SELECT SUM(duration) FROM usage_table where startDate = ? AND pkgName = ?";
        return getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(date), String.valueOf(pkg)});
    }

    public Cursor sumUsageByDate(String date) {
        String sql = "SELECT SUM(duration) FROM usage_table where startDate = ?";
        return getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(date)});
    }

    public Cursor sumUsageByPackage(String pkg) {
        String sql = "SELECT SUM(duration) FROM usage_table where pkgName = ?";
        return getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(pkg)});
    }

    public Cursor countUsageByPackage(String pkg) {
        String sql = "SELECT COUNT (*) FROM usage_table where pkgName = ?";
        return getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(pkg)});
    }

    /**
     * Counts the distinct packages that have at least one usage row.
     */
    public long getUsedAppCount() {
        return DatabaseUtils.longForQuery(getReadableDatabase(),
                "SELECT COUNT (DISTINCT pkgName) FROM usage_table",
                null);
    }


    /**
     * The column's INTEGER affinity converts the text '1', so it matches the 1 that
     * insertRuleMaster stores for true.
     */
    public long countHiddenRules() {
        return DatabaseUtils.longForQuery(getReadableDatabase(),
                "SELECT COUNT (*) FROM rule_master_table WHERE isHidden = '1'",
                null);
    }

    /**
     * A date with no rows gives a NULL sum, which longForQuery reads as 0.
     */
    public long sumUsageOnDate(String date) {
        return DatabaseUtils.longForQuery(getReadableDatabase(),
                "SELECT SUM (duration) FROM usage_table WHERE startDate = ?",
                new String[]{String.valueOf(date)});
    }

    public long totalUsageByDateAndPackage(String pkg, String date) {
        return DatabaseUtils.longForQuery(getReadableDatabase(),
                "SELECT SUM (duration) FROM usage_table WHERE startDate = ? AND pkgName = ?",
                new String[]{String.valueOf(date), String.valueOf(pkg)});
    }

    public long getTotalUsageTime() {
        return DatabaseUtils.longForQuery(getReadableDatabase(),
                "SELECT SUM (duration) FROM usage_table",
                null);
    }

    /**
     * The action's number goes into the SQL text; only the date is bound.
     */
    public long countUsageByAction(String date, UsageRecord.Action action) {
        return DatabaseUtils.longForQuery(getReadableDatabase(),
                "SELECT COUNT (*) FROM usage_table WHERE startDate = ? AND actionType  = " + action.getValue(),
                new String[]{String.valueOf(date)});
    }

    public Cursor sumUsageByDateAndTimePrefix(String date, String timePrefix) {
        // timePrefix becomes a LIKE prefix: 09 matches every startTime that begins with 09, and a
        // % or _ inside timePrefix also acts as a wildcard.
        String sql = "SELECT SUM(duration) FROM usage_table where startDate = ? AND startTime LIKE ?";
        return getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(date), timePrefix + "%"});
    }
}
