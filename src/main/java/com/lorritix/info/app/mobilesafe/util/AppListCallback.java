/*
 * A two-way hand-off contract between app lists: each list registers the other side through
 * setListener, then calls addApps or removeApps on it with the MenuItem2 records that move.
 */
package com.lorritix.info.app.mobilesafe.util;

import com.lorritix.info.app.mobilesafe.model2.MenuItem2;

import java.util.List;

/**
 * Link between AppHideFragment and its shown and hidden app lists: each list reports the apps it
 * gives up to its listener, which hands them to the other list.
 */
public interface AppListCallback {

    void addApps(List<MenuItem2> apps);

    void removeApps(List<MenuItem2> apps);

    void setListener(AppListCallback listener);
}
