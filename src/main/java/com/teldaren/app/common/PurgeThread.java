/*
 * Deletes form drafts older than a configured number of days on its own thread, at most once per
 * 12 hours, using a stored LastPurgeTime setting to throttle the runs.
 */
package com.teldaren.app.common;

import android.content.Context;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 *
 * Thread class that asynchronously purges sent items from the device.
 *
 */
final class PurgeThread extends Thread {
    private Context context;
    private DataAccess dbac;

    public PurgeThread(Context context) {
        this.context = context;
        this.dbac = DataAccess.getInstance(this.context);
    }

    @Override
    public final void run() {
        long currentTime = new Date().getTime();

        // determine the last time we ran
        Long lastPurgeTime = this.dbac.getLongSetting("LastPurgeTime");

        if (lastPurgeTime != null) {
            // Example: a last purge 10 hours ago gives 36,000,000 ms, which is below 43,200,000,
            // so the run exits. At 13 hours it gives 46,800,000 and the purge proceeds. A missing
            // setting counts as never run.
            long timeSinceLastPurgeTime = currentTime - lastPurgeTime;
            // run at most every 12 hours
            if (timeSinceLastPurgeTime < 43200000L) {
                return;
            }
        }

        // update the LastPurgeTime setting before purging
        this.dbac.setLongSetting("LastPurgeTime", currentTime);

        // get the age cutoff
        Integer ageThreshold = this.dbac.getIntegerSettingValue("SentItemPurgeAgeDays");

        // The timestamp is already written at this point, so a missing age setting or a failing
        // delete still makes the next attempt wait 12 hours. Without SentItemPurgeAgeDays nothing
        // is deleted.
        if (ageThreshold != null) {
            List<UUID> staleResourceKeys = this.dbac.getStaleFormDraftKeys(ageThreshold);
            for (UUID resourceKey : staleResourceKeys) {
                this.dbac.deleteResource(resourceKey);
            }
        }
    }
}
