/*
 * Exposes usage and rule data from UsageDatabase to other components as read-only cursors. Queries
 * are routed by comparing the request URI with the public URI constants. The sortOrder argument is
 * reused as a flag rather than an ordering: the string "true" picks one cursor variant and
 * anything else picks the other. For usage rows the selection carries a date and selectionArgs
 * carries package names to leave out, which are turned into a quoted SQL IN list. Inserts, updates
 * and deletes are rejected by throwing.
 */
package com.lorritix.info.app.mobilesafe.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.lorritix.info.app.mobilesafe.billing.UsageDatabase;

public class RuleProvider extends ContentProvider
{
    public static final Uri USAGE_DATES_URI= Uri.parse("content://com.knowhowprotector/usage/dates");
    public static final Uri USAGE_VALUES_URI= Uri.parse("content://com.knowhowprotector/usage/values");
    public static final Uri RULE_MASTER_VALUES_URI= Uri.parse("content://com.knowhowprotector/rulemastervalues");
    private static final UriMatcher uriMatcher;
    private RuntimeException unsupportedException = new RuntimeException("Not Implemented");

    private static UriMatcher buildUriMatcher()
    {
        UriMatcher uriMatcher=new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.knowhowprotector", "usages", 2);
        return uriMatcher;
    }

    public boolean onCreate()
    {
        return false;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        if(RULE_MASTER_VALUES_URI.equals(uri))
        {
            return UsageDatabase.getHelper().queryAllRuleMasters();
        }
        else
        if(USAGE_DATES_URI.equals(uri))
        {
            // sortOrder must be non-null here because equals is called on it; "true" returns every
            // stored date, otherwise queryUsageDates is used.
            if(sortOrder.equals("true"))
                return UsageDatabase.getHelper().queryAllUsageDates();
            else
                return UsageDatabase.getHelper().queryUsageDates();
        }
        else
        {
            // Every URI that is neither the rule-master URI nor the dates URI ends up here,
            // USAGE_VALUES_URI included. "true" routes to queryUsageValues and anything else to
            // queryUsage.
            if(sortOrder.equals("true"))
                return queryUsageValues(selection, selectionArgs);
            else
                return queryUsage(selection, selectionArgs);
        }
    }

    /**
     * Builds a parenthesised list of single-quoted literals. For example, ["a", "b'c"] gives
     * ('a','b''c'), and a null element becomes the text null inside quotes. Callers only pass
     * non-empty arrays, since an empty one would give ().
     */
    String buildInClause(String values[])
    {
        StringBuilder sb=new StringBuilder();
        sb.append("(");
        int len=values.length;
        for(int i=0;i<len;i++)
        {
            sb.append("'");
            // Quotes inside a value are doubled so they stay part of the SQL literal
            sb.append(String.valueOf(values[i]).replace("'", "''"));
            sb.append("'");
            if(i<len-1)
                sb.append(",");
        }
        sb.append(")");
        return sb.toString();
    }

    private Cursor queryUsage(String date, String excludedPackages[])
    {
        // With no packages to exclude, the simpler by-date query is used, so an empty IN list
        // never reaches the SQL.
        if(excludedPackages!=null && excludedPackages.length>0)
            return UsageDatabase.getHelper().queryUsageByDateExcluding(date, buildInClause(excludedPackages));
        else
            return UsageDatabase.getHelper().queryUsageByDate(date);
    }

    private Cursor queryUsageValues(String date, String excludedPackages[])
    {
        if(excludedPackages!=null && excludedPackages.length>0)
            return UsageDatabase.getHelper().queryUsageByDateExcludingDesc(date, buildInClause(excludedPackages));
        else
            return UsageDatabase.getHelper().queryUsageByDateDesc(date);
    }

    public String getType(Uri uri)
    {
        return "";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Insert, update and delete all throw the same RuntimeException instance, which is created
        // along with the provider.
        throw unsupportedException;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw unsupportedException;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw unsupportedException;
    }


    static {
        uriMatcher = buildUriMatcher();
    }
}
