package com.galvalia.screenshare.premium.purchase;

import android.content.SharedPreferences;

import com.galvalia.screenshare.premium.download.DownloadTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shared through getInstance. Holds download tasks newest first, plus the browser's tabs and preferences.
 */
public final class PurchaseManager {

    private SharedPreferences preferences;
    private List tabs;
    private List items;


    /**
     * Package-private, so other packages go through getInstance.
     */
    PurchaseManager() {
        items = new ArrayList();
    }

    public static PurchaseManager getInstance() {
        return PurchaseManagerHolder.instance;
    }

    public void setPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Inserting at index 0 keeps the list newest first.
     */
    public void addItem(DownloadTask task) {
        items.add(0, task);
    }

    public void setTabs(List tabs) {
        this.tabs = tabs;
    }

    /**
     * Matches task names case-insensitively. Null or empty input returns false.
     */
    public boolean hasItem(String name) {
        boolean found = false;
        if (name != null && name.length() > 0) {
            for (Iterator iterator = items.iterator(); iterator.hasNext(); ) {
                if (name.equalsIgnoreCase(((DownloadTask) iterator.next()).getName())) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Null until setTabs is called, and the same holds for getPreferences.
     */
    public List getTabs() {
        return this.tabs;
    }

    public SharedPreferences getPreferences() {
        return this.preferences;
    }

    // Stops an unfinished task and deletes the file of a paused or aborted one.
    protected void syncItem(DownloadTask task) {
        // Exceptions are printed and swallowed, so syncAllItems goes on to the next task.
        try {
            if (!task.isFinished()) {
                task.abort();
            }
            if (task.isPaused() || task.isAborted()) {
                task.deleteFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List getItems() {
        return items;
    }

    /**
     * True only if every task is finished, unpaused and unaborted. An empty list gives true.
     */
    public boolean isAllFinished() {
        Iterator iterator = items.iterator();
        boolean allFinished = true;
        while (iterator.hasNext()) {
            DownloadTask task = (DownloadTask) iterator.next();
            if (task.isFinished() && !task.isPaused() && !task.isAborted()) {
                continue;
            }
            allFinished = false;
            break;
        }
        return allFinished;
    }

    /**
     * Keeps, in order, the tasks isAllFinished treats as not done. It refills the same list
     * object, so lists returned by getItems stay current.
     */
    public synchronized void retainPending() {
        ArrayList arrayList = new ArrayList();
        for (Object o : items) {
            DownloadTask task = (DownloadTask) o;
            if (!task.isFinished() || task.isPaused() || task.isAborted()) {
                arrayList.add(task);
            }
        }
        items.clear();
        this.items.addAll(arrayList);
    }

    public synchronized void syncAllItems() {
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            DownloadTask task = (DownloadTask) iterator.next();
            syncItem(task);
        }
    }

    /**
     * The task leaves the list even if syncing it threw.
     */
    public synchronized void removeItem(DownloadTask task) {
        syncItem(task);
        items.remove(task);

    }

}
