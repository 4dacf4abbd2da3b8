/*
 * Synchronizes one local draft with the server. sync inspects the draft row and routes it to a
 * server delete, a first upload, an upload of local changes, or a download of server changes.
 * downloadTemplateDraft restores a draft whose content is not yet on the device. The upload and
 * download paths use a temp file that is deleted in a finally block, run the network call outside
 * synchronized (database), and re-read the row under that lock before writing, because the row may
 * change meanwhile. Results use status 1 for success, 2 when nothing was applied, 3 for a
 * conflict, and 4 for other ServiceExceptions, whose message is copied.
 */
package com.teldaren.app.common;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.teldaren.forms.model.DataException;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.UUID;

public final class SynchronizeDraftController {
    private Context context;

    public SynchronizeDraftController(Context context) {
        this.context = context;
    }

    public final SynchronizeDraftController$SyncResult sync(UUID draftKey)
            throws AppException, DataException, IOException, ParseException {
        DataAccess database = DataAccess.getInstance(this.context);
        Draft draft = database.getDraft(draftKey);

        if (draft == null) {
            // Status 2 with NOOP, since a row that no longer exists has nothing left to
            // synchronize.
            SynchronizeDraftController$SyncResult result = new SynchronizeDraftController$SyncResult(2);
            result.action = SyncAction.NOOP;
            result.message = "The draft entity is gone from the client db.";
            return result;
        }

        // A draft already in conflict is not sent to the server; status 3 reports it again.
        if ("Conflict".equals(draft.status)) {
            return new SynchronizeDraftController$SyncResult(3);
        }

        // Deleted rows are removed on the server first, and the local row stays until that
        // succeeds.
        if ("Deleted".equals(draft.status)) {
            return deleteDraft(draft.draftKey);
        }

        if (draft.serverVersion == null) {
            // this draft has never been uploaded
            return uploadNewDraft(draft.draftKey);
        }

        // A null synchronizedSaveId with a set headSaveId also counts as unequal here.
        if (!sameValue(draft.headSaveId, draft.synchronizedSaveId)) {
            // client has local changes that aren't uploaded
            return uploadUpdate(draft.draftKey);
        }

        // no changes on client, so check for changes on the server
        SynchronizeDraftController$SyncResult result = downloadDraftContent(draft.draftKey);
        return result;
    }

    /**
     * Downloads the server's changes since the draft's clientVersion, and applies them only if the
     * row has not changed since the download began.
     */
    public final SynchronizeDraftController$SyncResult downloadDraftContent(UUID draftKey)
            throws AppException, DataException, IOException, ParseException {
        DataAccess database = DataAccess.getInstance(this.context);
        Device device = database.getDevice();
        Draft draft = database.getDraft(draftKey);
        SynchronizeDraftController$SyncResult result = null;
        File update = null;

        try {
            // A fresh random name per call. The finally block deletes the file on every exit,
            // including a rethrown DataException.
            update = new File(FileUtils.getTempDir(this.context), UUID.randomUUID().toString());

            new SyncServiceClient(this.context).downloadDraftUpdate(
                    draft.serverDraftId,
                    draft.clientVersion,
                    device.deviceKey,
                    update);

            // The download ran outside the lock. From the recheck to the write this code holds it,
            // so these checks and the apply are not interleaved with other code locking the same
            // DataAccess instance.
            synchronized (database) {
                // recheck draft for state changes to be sure, e.g. conflict, deleted
                Draft recheckDraft = database.getDraft(draft.draftKey);

                if (recheckDraft != null) {
                    if ("Available".equals(recheckDraft.status)) {
                        // A different clientVersion means the row moved on during the download, so
                        // the update was requested for a version the row no longer has.
                        if (sameValue(recheckDraft.clientVersion, draft.clientVersion)) {
                            if (sameValue(recheckDraft.headSaveId, recheckDraft.synchronizedSaveId)) {
                                // the draft's still available, its client version didn't change since
                                // the download started, and it has no changes that haven't been
                                // uploaded, so the update can be applied

                                try {
                                    boolean changed = FormDraft.applyUpdate(this.context, draftKey, update);

                                    result = new SynchronizeDraftController$SyncResult(1);
                                    result.action = (changed) ? SyncAction.DOWNLOAD : SyncAction.NOOP;

                                } catch (DataException e) {
                                    // the update could not be applied, so the draft is in conflict
                                    recheckDraft.status = "Conflict";
                                    database.updateDraft(recheckDraft);

                                    // The row is saved as Conflict before rethrowing, so the next
                                    // sync returns status 3 for it without contacting the server.
                                    throw e;
                                }

                            } else {
                                // Local saves made during the download cannot be combined with the
                                // update here, so the draft becomes a conflict and status 3 is
                                // returned.
                                recheckDraft.status = "Conflict";
                                database.updateDraft(recheckDraft);

                                Log.e("SynchronizeDraftContro", String.format(
                                        "Ignoring result of downloading update for server draft id %s because client also has changes and draft is now in conflict",
                                        draft.serverDraftId));

                                result = new SynchronizeDraftController$SyncResult(3);
                            }

                        } else {
                            Log.e("SynchronizeDraftContro", String.format(
                                    "Ignoring result of downloading update for server draft id %s because client version has changed",
                                    draft.serverDraftId));

                            result = new SynchronizeDraftController$SyncResult(2);
                            result.message = "Client version has changed";
                        }

                    } else {
                        Log.e("SynchronizeDraftContro", String.format(
                                "Ignoring result of downloading update for server draft id %s because client row has status %s",
                                draft.serverDraftId,
                                recheckDraft.status));

                        result = new SynchronizeDraftController$SyncResult(2);
                        result.message = String.format("Client draft status is %s", recheckDraft.status);
                    }

                } else {
                    Log.e("SynchronizeDraftContro", String.format(
                            "Ignoring result of downloading update for server draft id %s because client row has been deleted",
                            draft.serverDraftId));

                    result = new SynchronizeDraftController$SyncResult(2);
                    result.message = "Client draft row is gone";
                }
            }

        } catch (ServiceException e) {
            result = new SynchronizeDraftController$SyncResult(4);
            result.message = e.getMessage();

        } finally {
            if (update != null) {
                update.delete();
            }
        }

        return result;
    }

    /**
     * Fetches the full server copy of a draft at its serverVersion and restores it into a row
     * still marked Unavailable, provided its form template resource is present.
     */
    public final SynchronizeDraftController$SyncResult downloadTemplateDraft(UUID draftKey)
            throws AppException, EnvelopeException, IOException {
        DataAccess database = DataAccess.getInstance(this.context);
        Device device = database.getDevice();
        Draft draft = database.getDraft(draftKey);
        try {
            // the draft can only be restored once its template resource is available
            ResourceStore resourceStore = database.findResourceStore(draft.formTemplateResourceKey);
            // A missing store row, or any status other than Available, returns status 2 without a
            // download.
            if (resourceStore == null || !"Available".equals(resourceStore.status)) {
                Log.e(
                        "SynchronizeDraftContro",
                        String.format(
                                "Not downloading server draft id %s because template resource id %s is not available",
                                draft.serverDraftId,
                                draft.formTemplateResourceKey));

                SynchronizeDraftController$SyncResult result = new SynchronizeDraftController$SyncResult(2);
                result.message = "Template resource is not available";
                return result;
            }

            File update = new File(FileUtils.getTempDir(this.context), UUID.randomUUID().toString());
            try {
                new SyncServiceClient(this.context).downloadDraft(
                        draft.serverDraftId,
                        draft.serverVersion,
                        device.deviceKey,
                        update);

                synchronized (database) {
                    // recheck draft for state changes to be sure, e.g. conflict, deleted

                    Draft updateDraft = database.getDraft(draft.draftKey);
                    if (updateDraft != null) {
                        // Restores only while the row is still Unavailable; any other status means
                        // the row changed during the download, and the file is discarded.
                        if ("Unavailable".equals(updateDraft.status)) {
                            FormDraft.restoreDraftFromFile(this.context, updateDraft, update);

                            updateDraft.status = "Available";
                            // The restored content matches serverVersion, so clientVersion is set
                            // to it and later change downloads start from there.
                            updateDraft.clientVersion = draft.serverVersion;
                            // Equal head and synchronized save ids mark the restored content as
                            // fully synchronized. For example, a sync right after this sees 1 and
                            // 1, skips the upload branch and checks the server for changes.
                            updateDraft.headSaveId = 1;
                            updateDraft.synchronizedSaveId = 1;
                            database.updateDraft(updateDraft);

                            // Listeners of the local drafts-changed broadcast and the launcher
                            // badge are refreshed only after the row is written.
                            LocalBroadcastManager.getInstance(this.context)
                                    .sendBroadcast(new Intent("com.teldaren.android.intent.action.DRAFTS_CHANGED"));
                            ShortcutBadgeUpdater.updateBadge(this.context);

                            SynchronizeDraftController$SyncResult result = new SynchronizeDraftController$SyncResult(1);
                            result.action = SyncAction.DOWNLOAD;
                            return result;

                        } else {
                            Log.e("SynchronizeDraftContro", String.format(
                                    "Ignoring result of downloading server draft id %s because client row has status %s",
                                    draft.serverDraftId,
                                    updateDraft.status));

                            SynchronizeDraftController$SyncResult result = new SynchronizeDraftController$SyncResult(2);
                            result.message = String.format("Client draft status is %s", updateDraft.status);
                            return result;
                        }

                    } else {
                        Log.e("SynchronizeDraftContro", String.format(
                                "Ignoring result of downloading server draft id %s because client row has been deleted",
                                draft.serverDraftId));

                        SynchronizeDraftController$SyncResult result = new SynchronizeDraftController$SyncResult(2);
                        result.message = "Client draft row is gone";
                        return result;
                    }
                }

            } finally {
                // Runs on every exit from the inner try, including the returns inside the
                // synchronized block, so the temp file is gone before the result reaches the
                // caller.
                update.delete();
            }

        } catch (ServiceException e) {
            SynchronizeDraftController$SyncResult result = new SynchronizeDraftController$SyncResult(4);
            result.message = e.getMessage();
            return result;
        }
    }

    /**
     * Uploads the saves made since the last synchronized one as a change set against
     * clientVersion.
     */
    private SynchronizeDraftController$SyncResult uploadUpdate(UUID draftKey) throws AppException, IOException {
        DataAccess database = DataAccess.getInstance(this.context);
        Device device = database.getDevice();
        File update = new File(FileUtils.getTempDir(this.context), UUID.randomUUID().toString());
        try {
            Draft draft = null;
            // Reading the row and exporting happen in one lock hold, so the exported range matches
            // the save ids just read.
            synchronized (database) {
                draft = database.getDraft(draftKey);

                // export the changes saved since the last synchronized save
                int startingSaveId = (draft.synchronizedSaveId != null) ? draft.synchronizedSaveId : 1;
                FormDraft.exportChanges(this.context, update, draft, startingSaveId, draft.headSaveId);
            }

            // The upload runs outside the lock, so saves can still be made while it is in flight.
            DraftVersion version = new SyncServiceClient(this.context).uploadDraftUpdate(
                    device.deviceKey,
                    draft.serverDraftId,
                    draft.clientVersion,
                    update);

            synchronized (database) {
                // the server now has the exported changes, so record the new version and mark
                // the exported saves as synchronized
                Draft updatedDraft = database.getDraft(draftKey);

                updatedDraft.serverVersion = version.version;
                updatedDraft.clientVersion = version.version;
                // Uses the headSaveId captured at export, not the row's current value. For
                // example, if the export ran from synchronizedSaveId 3 to headSaveId 5 and save 6
                // was made during the upload, synchronizedSaveId becomes 5 while headSaveId is 6,
                // so the next sync uploads again starting from 5.
                updatedDraft.synchronizedSaveId = draft.headSaveId;
                database.updateDraft(updatedDraft);
            }

            SynchronizeDraftController$SyncResult result = new SynchronizeDraftController$SyncResult(1);
            result.action = SyncAction.UPLOAD;

            return result;

        } catch (ServiceException e) {
            // A DraftConflict error code marks the row Conflict, after which sync returns 3 for it
            // without uploading. Any other service error gives status 4 with the exception
            // message, and the row is not rewritten.
            if ("DraftConflict".equals(e.getErrorCode())) {
                synchronized (database) {
                    Draft draft = database.getDraft(draftKey);
                    draft.status = "Conflict";
                    database.updateDraft(draft);

                    return new SynchronizeDraftController$SyncResult(3);
                }

            } else {
                SynchronizeDraftController$SyncResult result = new SynchronizeDraftController$SyncResult(4);
                result.message = e.getMessage();
                return result;
            }

        } finally {
            update.delete();
        }
    }

    /**
     * Sends the whole draft for the first time and stores the server id and version the server
     * returns.
     */
    private SynchronizeDraftController$SyncResult uploadNewDraft(UUID draftKey) throws AppException, IOException {
        DataAccess database = DataAccess.getInstance(this.context);
        Device device = database.getDevice();
        File update = new File(FileUtils.getTempDir(this.context), UUID.randomUUID().toString());
        try {
            Draft draft = null;
            synchronized (database) {
                draft = database.getDraft(draftKey);

                FormDraft.exportDraft(this.context, update, draft, false);
            }

            DraftVersion version = new SyncServiceClient(this.context)
                    .uploadNewDraft(device.deviceKey, draft, update);

            synchronized (database) {
                // the server now has the draft, so record its server id and version and mark
                // the exported saves as synchronized
                Draft updatedDraft = database.getDraft(draftKey);

                updatedDraft.serverDraftId = version.draftId;
                updatedDraft.serverVersion = version.version;
                updatedDraft.clientVersion = version.version;
                // As in uploadUpdate, saves made after the export stay beyond synchronizedSaveId.
                // A later sync sends them through uploadUpdate, since serverVersion is now set.
                updatedDraft.synchronizedSaveId = draft.headSaveId;
                database.updateDraft(updatedDraft);
            }

            SynchronizeDraftController$SyncResult result = new SynchronizeDraftController$SyncResult(1);
            result.action = SyncAction.UPLOAD;

            return result;

        } catch (ServiceException e) {
            SynchronizeDraftController$SyncResult result = new SynchronizeDraftController$SyncResult(4);
            result.message = e.getMessage();
            return result;

        } finally {
            update.delete();
        }
    }

    public final SynchronizeDraftController$SyncResult deleteDraft(UUID draftKey) throws AppException {
        DataAccess database = DataAccess.getInstance(this.context);
        Device device = database.getDevice();
        Draft draft = database.getDraft(draftKey);
        try {
            new SyncServiceClient(this.context)
                    .deleteDraft(draft.serverDraftId, device.deviceKey);

            // the server deleted the draft, so delete the local row too
            database.deleteRecord(draft);
            return new SynchronizeDraftController$SyncResult(1);

        } catch (ServiceException e) {
            // On a ServiceException the local row is kept, so a row still marked Deleted is routed
            // here again by the next sync.
            SynchronizeDraftController$SyncResult result = new SynchronizeDraftController$SyncResult(4);
            result.message = e.getMessage();
            return result;
        }
    }

    // compares boxed ids and versions by value, null only equal to null
    private static boolean sameValue(Integer first, Integer second) {
        // Integer == would compare references, which can differ for equal values outside the small
        // boxed cache. For example, two separately boxed 1000 values are not ==, but equals
        // matches them.
        return first == null ? second == null : first.equals(second);
    }
}
