/*
 * Keeps a form draft on disk under files/drafts/<userId>/<draftId>, where eform holds the working
 * files, save/<n> holds numbered snapshots and backup holds fallback copies. The static methods
 * create, import, update, export and delete drafts by pairing a Draft record from DataAccess with
 * those folders. Most of the methods that change records and folders together lock the DataAccess
 * instance. An instance comes from openDraft, which loads the newest readable snapshot into a Form
 * and FormLayout. start then wires in the host, script globals and data sources, attach and close
 * connect and disconnect a view, and saveDraft writes each save as a new snapshot. Unique-id
 * requests are counted in pendingTasks, and runnables passed to runWhenIdle wait until that count
 * returns to zero.
 */
package com.teldaren.app.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.util.Log;

import com.teldaren.forms.model.DataException;
import com.teldaren.forms.model.EmailRegion;
import com.teldaren.forms.model.FileRegion;
import com.teldaren.forms.model.FileStore;
import com.teldaren.forms.model.Form;
import com.teldaren.forms.model.FormContext;
import com.teldaren.forms.model.FormHost;
import com.teldaren.forms.model.FormLayout;
import com.teldaren.forms.model.GpsPoint;
import com.teldaren.forms.model.HostVfsRoot;
import com.teldaren.forms.model.LayoutKind;
import com.teldaren.forms.model.LocaleProvider;
import com.teldaren.forms.model.PreFillData;
import com.teldaren.forms.model.Region2;
import com.teldaren.forms.model.RegionType;
import com.teldaren.forms.model.RootRegistry;
import com.teldaren.forms.model.UniqueIdRegion;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Serves as the form's FormContext and as both FileStore interfaces, so the form model reads and
 * writes its attachment files through this draft's eform/data folder.
 */
public final class FormDraft implements FormContext, FileStore, com.teldaren.forms.view.FileStore {

    private Context context;
    private UUID draftId;
    private Form form;
    /**
     * Root folder of this draft, set only by openDraft. resolveFile, getDataFolder,
     * getResourcesDirectory, getDraftSize and saveDraft all build paths on it, so they need an
     * opened draft.
     */
    private File draftDir;
    /**
     * Marked volatile so a write from another thread is seen here. It is cleared by start and
     * saveDraft, and saveIfDirty writes only while it is set.
     */
    volatile boolean dirty;
    /**
     * True when the snapshot that loaded had no data.xml. start reads it to choose NEW, PREFILL or
     * SMARTFILL instead of RELOAD.
     */
    private boolean fresh;
    private boolean saved;
    /**
     * Makes start run its setup only once per instance.
     */
    private boolean started;
    private FormLoadMode state;
    /**
     * Runnables deferred by runWhenIdle. They run, in insertion order, when dispatchCallback
     * brings pendingTasks down to zero.
     */
    private List pendingRunnables;
    /**
     * Incremented by submitTask and decremented by dispatchCallback. Each submitted task must be
     * matched by one result, or the count never reaches zero and deferred runnables never run.
     */
    private int pendingTasks;
    private FormEventListener formListener;
    private FormLayout layout;
    /**
     * Null outside a beginCollecting/endCollecting pair.
     */
    List collectedItems;
    private FormScriptBridge bridge;
    private LocationUpdateListener locationListener;
    /**
     * Set by close and cleared by attach. While it is set, dispatchCallback parks unique-id
     * results in queuedEvents instead of applying them.
     */
    private boolean paused;
    private List queuedEvents;
    /**
     * Location most recently passed to recordLocation, either from the last-known lookup or from
     * the listener that startLocationUpdates registers.
     */
    Location lastLocation;

    /**
     * Private, so instances come only from openDraft and exportChanges. state stays UNSPECIFIED
     * until start picks a load mode.
     */
    private FormDraft(Context c) {
        pendingRunnables = new ArrayList();
        queuedEvents = new ArrayList();
        context = c;
        formListener = new FormEventListener(this);
        state = FormLoadMode.UNSPECIFIED;
    }

    /**
     * Copies a platform fix into a GpsPoint. The time is built from the fix's epoch milliseconds,
     * and elevation is set only when the fix reports altitude, so an altitude-less fix leaves it
     * unset. form must already be loaded.
     */
    void recordLocation(Location loc) {
        GpsPoint pt = new GpsPoint();
        pt.setLatitude(loc.getLatitude());
        pt.setLongitude(loc.getLongitude());
        pt.setTime(new Date(loc.getTime()));
        if (loc.hasAltitude()) {
            pt.setElevation(loc.getAltitude());
        }
        form.setLocation(pt);
        lastLocation = loc;
    }

    /**
     * Does nothing until a form is loaded. The last-known location is pushed before events start
     * so the form sees a recent fix. Clearing paused does not replay results parked while closed;
     * flushQueuedEvents does that.
     */
    public void attach(FormHost host) {
        if (form != null) {
            requestLastKnownLocation();
            form.addListener(formListener);
            form.getEvaluator().setView(host);
            form.setHost(host);
            form.startEvents();
            paused = false;
        }
    }

    /**
     * Streams the file with SAX instead of building a DOM, and reads only the template id. A
     * missing id becomes an IOException, parser failures are wrapped in RuntimeException, and a
     * value that is not a UUID makes UUID.fromString throw IllegalArgumentException. The stream is
     * closed in every case.
     */
    public static UUID readTemplateId(File dataXml) throws IOException {
        InputStream r = new BufferedInputStream(new FileInputStream(dataXml));
        try {
            TemplateIdHandler handler = new TemplateIdHandler();
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            sp.parse(r, handler);
            String value = handler.getTemplateId();
            if (value != null) {
                return UUID.fromString(value);
            } else {
                throw new IOException("The data file does not specify a template resource id.");
            }
        } catch (ParserConfigurationException e) {
            throw new RuntimeException(e);
        } catch (SAXException e) {
            throw new RuntimeException(e);
        } finally {
            r.close();
        }
    }

    /**
     * Replaces any list already in progress, so items gathered by an unfinished earlier collection
     * are dropped.
     */
    public void beginCollecting() {
        collectedItems = new ArrayList();
    }

    /**
     * paused is set first so unique-id results that arrive after this point are queued instead of
     * being written into a form with no view. The location listener is removed only if
     * startLocationUpdates registered one. The listener, evaluator view and host are then detached
     * in the reverse of attach.
     */
    public void close() {
        paused = true;
        if (form != null) {
            if (locationListener != null) {
                ((LocationManager) context.getSystemService("location")).removeUpdates(locationListener);
                locationListener = null;
            }
            form.removeListener(formListener);
            form.getEvaluator().setView(null);
            form.setHost(null);
            form.stopEvents();
        }
    }

    @Override
    public void copyTo(String srcLocalFileName, String destLocalFileName) throws IOException {
        File src = new File(srcLocalFileName);
        File dest = new File(getDataFolder(), destLocalFileName);
        FileUtils.copyFile(src, dest);
    }

    /**
     * Builds an unsaved Draft record. projectKey comes from the template resource when it has one,
     * otherwise from projectId. The title falls back from the argument to the resource's
     * friendlyName to "New Draft". headSaveId starts at 1 to match populateDraftFiles, which moves
     * the template into save/1.
     */
    public static Draft createDraftEntity(Context ctx, UUID resourceId, UUID templateResourceId, UUID userId, UUID projectId, String title) {
        Resource res = DataAccess.getInstance(ctx).getResource(resourceId);
        Draft d = new Draft();
        d.draftKey = UUID.randomUUID();
        d.createTime = new Date();
        d.formTemplateResourceKey = resourceId;
        d.formTemplateId = templateResourceId;
        if (res == null || res.projectKey == null) {
            d.projectKey = projectId;
        } else {
            d.projectKey = res.projectKey;
        }
        d.lastSaveTime = new Date();
        d.userKey = userId;
        if (title != null) {
            d.title = title;
        } else if (res != null) {
            d.title = res.friendlyName;
        } else {
            d.title = "New Draft";
        }
        d.status = "Available";
        d.headSaveId = 1;
        return d;
    }

    /**
     * A non-null uniqueId sets the field value; otherwise the error message is shown on the field.
     * Example: two submitTask calls make pendingTasks 2; the first result brings it to 1 and runs
     * nothing, and the second brings it to 0 and runs every deferred runnable.
     */
    public void dispatchCallback(UniqueIdResult e) {
        if (paused) {
            queuedEvents.add(e);
            return;
        }
        if (e.uniqueId != null) {
            e.target.setValue(e.uniqueId);
        } else {
            e.target.setError(e.errorMessage);
        }
        pendingTasks--;
        if (pendingTasks == 0) {
            // The list is swapped out before iterating. A runnable that submits a new task and
            // then defers more work therefore adds to the fresh list, not to the one being
            // iterated.
            List tmpRunnableList = pendingRunnables;
            pendingRunnables = new ArrayList();
            for (Runnable runnable : (List<Runnable>) tmpRunnableList) {
                runnable.run();
            }
        }
    }

    /**
     * Returns null if beginCollecting was never called or the list was already taken.
     */
    public List endCollecting() {
        List collected = collectedItems;
        collectedItems = null;
        return collected;
    }

    /**
     * Only lays down the files from the template and sourcePath. Unlike insertDraft, it inserts no
     * record.
     */
    public static void restoreDraftFromFile(Context ctx, Draft draft, File sourcePath) throws EnvelopeException, IOException {
        populateDraftFiles(ctx, draft, sourcePath);
    }

    @Override
    public File resolveFile(String relativeUrl) {
        return new File(draftDir, "eform" + File.separator + "layout.Tablet" + File.separator + relativeUrl);
    }

    /**
     * Child drafts are removed first, depth-first. The folder is always deleted. A draft the
     * server already knows (serverVersion set) keeps its record, marked Deleted, and a sync for it
     * is started; a local-only draft has its record removed.
     */
    public static void deleteDraft(Context context, UUID draftId) {
        DataAccess da = DataAccess.getInstance(context);
        synchronized (da) {
            for (Draft child : (List<Draft>) da.getDraftsByParent(draftId)) {
                deleteDraft(context, child.draftKey);
            }
            Draft draft = da.getDraft(draftId);
            File draftDir = draftFolder(context, draft.userKey, draftId);
            FileUtils.deleteRecursively(draftDir);
            if (draft.serverVersion != null) {
                draft.status = "Deleted";
                da.updateDraft(draft);
                SynchronizeDraftService.startSpecificSync(context, draft.draftKey, null);
            } else {
                da.deleteRecord(draft);
            }
        }
    }

    /**
     * Removes only the folder; the database record is left untouched.
     */
    public static void deleteDraftFiles(Context context, Draft d) {
        File draftDir = draftFolder(context, d.userKey, d.draftKey);
        FileUtils.deleteRecursively(draftDir);
    }

    @Override
    public void delete(String localFileName) {
        if (localFileName == null) {
            return;
        }
        File file = new File(getDataFolder(), localFileName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Requires firstChangeId < lastChangeId. The zip gets the whole save/<lastChangeId> folder
     * plus eform/data files only for file fields whose data file name is new or differs from the
     * older save. Example: with ids 3 and 5, a photo field holding b.jpg in save/5 and a.jpg in
     * save/3 adds data/b.jpg, while a field unchanged at a.jpg adds nothing. Only names are
     * compared, not contents.
     */
    public static void exportChanges(Context context, File targetZip, Draft draft, int firstChangeId, int lastChangeId) throws IOException {
        if (firstChangeId >= lastChangeId) {
            throw new RuntimeException("Ending change id does not come after beginning change id");
        }
        ArchiveWriter writer = ArchiveWriter.open(targetZip);
        File folder = draftFolder(context, draft.userKey, draft.draftKey);
        File dataFolder = new File(new File(folder, "eform"), "data");
        File saveFolder = new File(folder, "save");
        File oldSaveFolder = new File(saveFolder, Integer.toString(firstChangeId));
        File newSaveFolder = new File(saveFolder, Integer.toString(lastChangeId));
        writer.addDirectory(newSaveFolder);
        // Two throwaway instances are used only to hold the form parsed from each save. A load
        // error from either one aborts the export as a RuntimeException.
        FormDraft oldDraft = new FormDraft(context);
        Exception err = oldDraft.loadDraftFiles(oldSaveFolder.getAbsolutePath());
        if (err != null) {
            throw new RuntimeException(err);
        }
        FormDraft newDraft = new FormDraft(context);
        err = newDraft.loadDraftFiles(newSaveFolder.getAbsolutePath());
        if (err != null) {
            throw new RuntimeException(err);
        }
        for (Region2 newField : (List<Region2>) newDraft.form.getAllFields()) {
            if ((newField instanceof FileRegion) && newField.getDataFile() != null && newField.getDataFile().length() > 0) {
                Region2 oldField = oldDraft.form.getFieldByName(newField.getDisplayId());
                if (oldField == null || (!newField.getDataFile().equals(oldField.getDataFile()))) {
                    writer.addFile(new File(dataFolder, newField.getDataFile()), "data/" + newField.getDataFile());
                }
            }
        }
        writer.finish();
    }

    /**
     * When a head save exists, the zip combines the filtered eform contents with the filtered head
     * save folder. Otherwise only eform is zipped.
     */
    public static void exportDraft(Context context, File targetZip, Draft draft, boolean mobileOnly) throws IOException {
        ExportFileFilter filter = new ExportFileFilter(mobileOnly);
        File folder = draftFolder(context, draft.userKey, draft.draftKey);
        File currentFolder = new File(folder, "eform");
        if (draft.headSaveId != null) {
            File saveFolder = new File(folder, "save");
            ArchiveWriter.open(targetZip).addDirectoryFiltered(currentFolder, filter).addDirectoryFiltered(new File(saveFolder, Integer.toString(draft.headSaveId.intValue())), filter).finish();
            return;
        }
        FileUtils.zipDirectory(currentFolder, targetZip, filter);
    }

    public long getDraftSize() {
        // The filter flag is the inverse of isTemplateAltered. The size counts eform plus the head
        // save folder when there is one, so it needs an opened draft with a loaded form.
        ExportFileFilter filter = new ExportFileFilter(!form.isTemplateAltered());
        File currentFolder = new File(draftDir, "eform");
        long result = FileUtils.getDirectorySize(currentFolder, filter);
        Draft draft = DataAccess.getInstance(context).getDraft(draftId);
        if (draft.headSaveId != null) {
            File saveFolder = new File(draftDir, "save");
            File headSave = new File(saveFolder, Integer.toString(draft.headSaveId.intValue()));
            result += FileUtils.getDirectorySize(headSave, filter);
        }
        return result;
    }

    /**
     * Only email fields that are complete and marked as recipients contribute, each as its value's
     * string.
     */
    public ArrayList getEmailRecipients() {
        ArrayList list = new ArrayList();
        for (Region2 field : (List<Region2>) form.getFieldsOfType(RegionType.EMAIL)) {
            EmailRegion region = (EmailRegion) field;
            if (region.isComplete() && (region.isEmailRegionIsRecipient())) {
                list.add(region.getValue().toString());
            }
        }
        return list;
    }

    public void setSearchResults(FormRefInfo[] results) {
        // bridge is created in start, so this needs start to have run first.
        bridge.sentFormSearchResults = form.getEvaluator().wrapValue(results);
    }

    /**
     * Runs the runnable on the caller's thread right away when nothing is pending. Otherwise it
     * waits in pendingRunnables, and removePending can cancel it.
     */
    public void runWhenIdle(Runnable target) {
        if (pendingTasks == 0) {
            target.run();
        } else {
            pendingRunnables.add(target);
        }
    }

    public void removePending(Runnable target) {
        pendingRunnables.remove(target);
    }

    public File getDataFolder() {
        // Created on first use. mkdir makes only the last level, so the eform folder must already
        // exist.
        File dir = new File(draftDir, "eform" + File.separator + "data");
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }

    public UUID getDraftId() {
        return draftId;
    }

    /**
     * An empty or null friendly data name falls back to the form name. saveDraft stores this value
     * as the record title.
     */
    public String getDisplayTitle() {
        String name = form.getFriendlyDataName();
        if (name == null || name.length() == 0) {
            name = form.getName();
        }
        return name;
    }

    public FormLoadMode getState() {
        return state;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isFresh() {
        return fresh;
    }

    public boolean isSaved() {
        return saved;
    }

    public File getResourcesDirectory() {
        File dir = new File(draftDir, "eform" + File.separator + "resources");
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }

    /**
     * Returns false without changing anything when updateVersion already equals clientVersion (the
     * update was already applied) or when baseVersion differs from clientVersion (it was built on
     * another version). The temp folder is deleted on every path, including those early returns.
     */
    public static boolean applyUpdate(Context context, UUID draftId, File sourceFile) throws DataException, IOException, ParseException {
        DataAccess dac = DataAccess.getInstance(context);
        synchronized (dac) {
            Draft draft = dac.getDraft(draftId);
            File draftFolder = draftFolder(context, draft.userKey, draft.draftKey);
            File tempFolder = new File(FileUtils.getTempDir(context), UUID.randomUUID().toString());
            try {
                FileUtils.unzipOverwrite(sourceFile, tempFolder);
                File dataXmlFile = new File(tempFolder, "packageinfo.xml");
                int baseVersion;
                int updateVersion;
                String title;
                String lastSaveTime = null;
                try {
                    DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    Document doc = db.parse(dataXmlFile);
                    NodeList nList = doc.getElementsByTagName("baseVersion");
                    // baseVersion, updateVersion and title must each occur exactly once, while
                    // lastSaveTime is optional. Text that is not an integer makes Integer.valueOf
                    // throw NumberFormatException.
                    if (nList.getLength() != 1) {
                        throw new DataException("Update package does not have exactly one baseVersion node");
                    }
                    baseVersion = Integer.valueOf(nList.item(0).getTextContent());
                    nList = doc.getElementsByTagName("updateVersion");
                    if (nList.getLength() != 1) {
                        throw new DataException("Update package does not have exactly one updateVersion node");
                    }
                    updateVersion = Integer.valueOf(nList.item(0).getTextContent());
                    nList = doc.getElementsByTagName("title");
                    if (nList.getLength() != 1) {
                        throw new DataException("Update package does not have exactly one title node");
                    }
                    title = nList.item(0).getTextContent();
                    nList = doc.getElementsByTagName("lastSaveTime");
                    if (nList.getLength() == 1) {
                        lastSaveTime = nList.item(0).getTextContent();
                    }
                } catch (ParserConfigurationException e) {
                    throw new RuntimeException(e);
                } catch (SAXException e) {
                    throw new RuntimeException(e);
                }
                if (updateVersion == draft.clientVersion.intValue()) {
                    return false;
                }
                if (baseVersion != draft.clientVersion.intValue()) {
                    return false;
                } else {
                    // The package's data subfolder is moved into eform/data first, and everything
                    // left in the package then becomes the next snapshot. Example: clientVersion
                    // 4, baseVersion 4, updateVersion 5 and headSaveId 7 give save/8,
                    // clientVersion 5, headSaveId and synchronizedSaveId 8, and serverVersion
                    // max(old, 5).
                    File updateDataFolder = new File(tempFolder, "data");
                    File eformDataFolder = new File(new File(draftFolder, "eform"), "data");
                    if (updateDataFolder.isDirectory()) {
                        FileUtils.moveFiles(updateDataFolder, eformDataFolder);
                    }
                    int newSaveId;
                    if (draft.headSaveId == null) {
                        newSaveId = 1;
                    } else {
                        newSaveId = draft.headSaveId.intValue() + 1;
                    }
                    File newSaveFolder = new File(new File(draftFolder, "save"), Integer.toString(newSaveId));
                    FileUtils.moveFiles(tempFolder, newSaveFolder);
                    draft.title = title;
                    draft.clientVersion = updateVersion;
                    draft.serverVersion = Math.max(draft.serverVersion.intValue(), updateVersion);
                    draft.headSaveId = Integer.valueOf(newSaveId);
                    draft.synchronizedSaveId = draft.headSaveId;
                    if (lastSaveTime != null && lastSaveTime.length() > 0) {
                        // Expects UTC time with a literal Z. Text in any other form makes parse
                        // throw ParseException.
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                        df.setTimeZone(TimeZone.getTimeZone("UTC"));
                        draft.lastSaveTime = df.parse(lastSaveTime);
                    }
                    dac.updateDraft(draft);
                    return true;
                }
            } finally {
                FileUtils.deleteRecursively(tempFolder);
            }
        }
    }

    /**
     * Creates every level on each call, including when the caller is about to delete the folder,
     * and returns files/drafts/<userId>/<draftId>.
     */
    private static File draftFolder(Context context, UUID userId, UUID draftId) {
        File filesDir = context.getFilesDir();
        File drafts = new File(filesDir, "drafts");
        drafts.mkdirs();
        File user = new File(drafts, userId.toString());
        user.mkdirs();
        File curDir = new File(user, draftId.toString());
        curDir.mkdirs();
        return curDir;
    }

    /**
     * Unpacks into a uniquely named temp folder so concurrent reads do not collide, then reads
     * data.xml from it.
     */
    public static UUID readTemplateIdFromPackage(Context context, File packagePath) throws IOException {
        File tmpFolder = FileUtils.getTempDir(context);
        File tmpFold = new File(tmpFolder, UUID.randomUUID().toString());
        try {
            FileUtils.unzipOverwrite(packagePath, tmpFold);
            return readTemplateId(new File(tmpFold, "data.xml"));
        } finally {
            tmpFold.delete();
        }
    }

    /**
     * Files are written before the record. insertDraftRecord deletes the folder if the insert
     * fails, so a failure leaves no half-made draft.
     */
    public static void insertDraft(Context ctx, Draft entity, File upload) throws AppException, EnvelopeException, IOException {
        populateDraftFiles(ctx, entity, upload);
        insertDraftRecord(ctx, entity);
    }

    /**
     * Prefers a GPS fix younger than 600000 ms (10 minutes) and falls back to a network fix of the
     * same age; otherwise nothing is recorded. Example: a 12-minute-old GPS fix is skipped and a
     * 3-minute-old network fix is used.
     */
    private void requestLastKnownLocation() {
        long time;
        LocationManager lm = (LocationManager) context.getSystemService("location");
        Location loc = lm.getLastKnownLocation("gps");
        if (loc != null) {
            time = System.currentTimeMillis();
            if (time - loc.getTime() < 600000) {
                recordLocation(loc);
                return;
            }
        }
        loc = lm.getLastKnownLocation("network");
        if (loc != null) {
            time = System.currentTimeMillis();
            if (time - loc.getTime() < 600000) {
                recordLocation(loc);
            }
        }
    }

    @Override
    public FormLayout getConfig() {
        return layout;
    }

    @Override
    public Form getDataSource() {
        return form;
    }

    @Override
    public File tempFile(String name) {
        return new File(getDataFolder(), name);
    }

    /**
     * The record is read and the folders are moved while holding the DataAccess lock, so
     * applyUpdate, saveDraft and deleteDraft on the same instance cannot interleave.
     */
    public static FormDraft openDraft(Context context, UUID draftId) throws DataException, IOException {
        DataAccess dac = DataAccess.getInstance(context);
        synchronized (dac) {
            Draft draft = dac.getDraft(draftId);
            FormDraft entity = new FormDraft(context);
            entity.fresh = false;
            entity.saved = true;
            entity.draftId = draftId;
            entity.draftDir = draftFolder(context, draft.userKey, draftId);
            // A draft with no save number keeps its files only in eform. These are moved into
            // save/1 and the record is updated before loading, so everything after this works on
            // numbered saves.
            if (draft.headSaveId == null) {
                File curDataFolder = new File(entity.draftDir, "eform");
                File newSaveFolder = new File(new File(entity.draftDir, "save"), "1");
                FileUtils.moveFiles(curDataFolder, newSaveFolder);
                draft.headSaveId = Integer.valueOf(1);
                dac.updateDraft(draft);
            }
            Exception firstException = null;
            // Tries saves from the head downward and returns the first that loads. Example: if
            // save/3 has a broken schema and save/2 loads, the draft opens from save/2. Only the
            // first error, from the newest save, is kept for reporting.
            for (int id = draft.headSaveId; id > 0; id--) {
                File saveFolder = new File(new File(entity.draftDir, "save"), Integer.toString(id));
                Exception except = entity.loadDraftFiles(saveFolder.toString());
                if (except == null) {
                    return entity;
                } else {
                    if (firstException == null) {
                        firstException = except;
                    }
                }
            }
            // When no numbered save loads, backup folders are tried in the order
            // FileNameComparator gives.
            File autoSaveFolder = new File(entity.draftDir + File.separator + "backup");
            if (autoSaveFolder.exists()) {
                File folders[] = autoSaveFolder.listFiles();
                Arrays.sort(folders, new FileNameComparator());
                for (File f : folders) {
                    Exception err = entity.loadDraftFiles(f.toString());
                    if (err == null) {
                        return entity;
                    }
                }
            }
            // If nothing loads, the error from the newest save is rethrown with its own type when
            // it is an IOException or DataException.
            if ((firstException instanceof IOException)) {
                throw (IOException) firstException;
            }
            if ((firstException instanceof DataException)) {
                throw (DataException) firstException;
            }
            throw new RuntimeException(firstException);
        }
    }

    // Loads schema, layout and (if present) data from a save folder; returns the load error instead of throwing it.
    private Exception loadDraftFiles(String folder) throws IOException {
        File schemaXml;
        File dataXml;
        try {
            // The schema is loaded first because FormLayout.load and loadData both work on the
            // form it produces. form and layout are replaced step by step, so a failed attempt
            // leaves partly loaded fields until a later attempt replaces them.
            schemaXml = new File(folder + File.separator + "schema.xml");
            XmlFormReader reader = null;
            try {
                reader = new XmlFormReader(schemaXml);
                form = Form.load(reader, this);
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
            // The tablet layout is preferred, and the mobile layout is read only when no tablet
            // file exists in this folder.
            File layoutXml = new File(folder + File.separator + "layout.Tablet.xml");
            if (!layoutXml.exists()) {
                layoutXml = new File(folder + File.separator + "layout.Mobile.xml");
            }
            reader = null;
            try {
                reader = new XmlFormReader(layoutXml);
                layout = FormLayout.load(reader, form, this);
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
            dataXml = new File(folder + File.separator + "data.xml");
            // Whether data.xml exists decides fresh: a folder holding only the template loads as a
            // new form, and one with data reloads.
            if (dataXml.exists()) {
                File xmlFl = new File(folder + File.separator + "data.xml");
                reader = null;
                try {
                    reader = new XmlFormReader(xmlFl);
                    form.loadData(reader);
                } finally {
                    if (reader != null) {
                        reader.close();
                    }
                }
                fresh = false;
            } else {
                fresh = true;
            }
            return null;
        } catch (DataException e) {
            return e;
        } catch (IOException e) {
            if (e instanceof FileNotFoundException) {
                return e;
            } else {
                throw e;
            }
        }
    }

    @Override
    public InputStream openInput(String localFileName) throws FileNotFoundException {
        File file = new File(getDataFolder(), localFileName);
        if (!file.exists()) {
            return null;
        } else {
            return new FileInputStream(file);
        }
    }

    @Override
    public OutputStream openOutput(String localFileName) throws FileNotFoundException {
        // Creates the file or truncates an existing one inside the data folder.
        File file = new File(getDataFolder(), localFileName);
        return new FileOutputStream(file);
    }

    /**
     * Marks the template resource as accessed, then builds the draft from the template alone (null
     * upload) and inserts its record.
     */
    public static void restoreDraft(Context ctx, Draft entity) throws AppException, EnvelopeException, IOException {
        DataAccess.getInstance(ctx).markResourceAccessed(entity.formTemplateResourceKey);
        populateDraftFiles(ctx, entity, null);
        insertDraftRecord(ctx, entity);
    }

    /**
     * A false result from addDraft becomes an AppException. Either that or any thrown exception
     * leaves inserted false, and the finally block then deletes the draft folder.
     */
    private static void insertDraftRecord(Context ctx, Draft entity) throws AppException {
        boolean inserted;
        DataAccess dac;
        File draftDir = draftFolder(ctx, entity.userKey, entity.draftKey);
        inserted = false;
        try {
            dac = DataAccess.getInstance(ctx);
            boolean result = dac.addDraft(entity);
            if (!result) {
                throw new AppException("Could not insert draft entity.");
            }
            inserted = true;
        } finally {
            if (!inserted) {
                FileUtils.deleteRecursively(draftDir);
            }
        }
    }

    /**
     * The template zip is unpacked into eform, and then the upload, if any, is unpacked over it so
     * its files replace template files of the same name. Everything is then moved into save/1. The
     * resource handle is always reset, and the draft folder is deleted on failure.
     */
    private static void populateDraftFiles(Context ctx, Draft entity, File upload) throws IOException, EnvelopeException {
        boolean inserted;
        File draftDir = null;
        ResourceHandle res = null;
        inserted = false;
        try {
            draftDir = draftFolder(ctx, entity.userKey, entity.draftKey);
            File dataFolder = new File(draftDir, "eform");
            res = new ResourceHandle(ctx, entity.formTemplateResourceKey);
            File templateFile = res.getSingleFile();
            FileUtils.unzipOverwrite(templateFile, dataFolder);
            if (upload != null) {
                FileUtils.unzipOverwrite(upload, dataFolder);
            }
            File firstFolder = new File(new File(draftDir, "save"), "1");
            FileUtils.moveFiles(dataFolder, firstFolder);
            inserted = true;
        } finally {
            if (res != null) {
                res.reset();
            }
            if (!inserted && draftDir != null) {
                FileUtils.deleteRecursively(draftDir);
            }
        }
    }

    public boolean hasPendingTasks() {
        return pendingTasks > 0;
    }

    public void saveIfDirty() throws DataException, IOException {
        if (dirty) {
            saveDraft();
        }
    }

    /**
     * Later calls return at once. Must follow a successful openDraft, since it needs form and
     * draftId.
     */
    public void start(FormHost view) throws EnvelopeException, DataException, IOException {
        if (started) {
            return;
        }
        started = true;
        // Mounts two resolver roots: the default host root and the device data storage directory
        // by its canonical path.
        RootRegistry registry = new RootRegistry();
        registry.mount("host", new HostVfsRoot());
        File dataFolder = FileUtils.getDataStorageDir(context);
        registry.mount("tablet data storage", new HostVfsRoot(dataFolder.getCanonicalPath()));
        form.setResourceResolver(registry);
        DataAccess dac = DataAccess.getInstance(context);
        Draft draft = dac.getDraft(draftId);
        form.setHost(view);
        // The script host is attached to the form before the bridge, draft handle and locale
        // provider are published as globals, and before the view is set.
        ScriptHost host = new ScriptHost(context);
        form.setScriptHost(host);
        host.attachForm(form);
        bridge = new FormScriptBridge(host, this, context);
        host.setGlobal("Field2Base", bridge);
        host.setGlobal("Draft", new FormHandle(host, this));
        host.setGlobal("Environment", new LocaleProvider(host, context));
        host.setView(view);
        SqliteConnectionProvider cp = new SqliteConnectionProvider(context);
        form.setSqlProvider(cp);
        // A fresh draft becomes PREFILL when it has a prefill resource, else SMARTFILL when it has
        // a smart-fill resource, else NEW. A draft that already has data is always RELOAD.
        if (fresh) {
            if (draft.preFillResourceKey != null) {
                state = FormLoadMode.PREFILL;
            } else if (draft.smartFillResourceKey != null) {
                state = FormLoadMode.SMARTFILL;
            } else {
                state = FormLoadMode.NEW;
            }
        } else {
            state = FormLoadMode.RELOAD;
        }
        // Runs on reload too, so the prefill id and payment account are set again each time. A
        // payment account id with no database row is only logged.
        if (draft.preFillResourceKey != null) {
            form.setPreFillResourceId(draft.preFillResourceKey);
            PreFillAttributes attr = dac.getPreFillAttributes(draft.preFillResourceKey);
            if (attr.paymentAccountId != null) {
                PaymentAccount acct = dac.getPaymentAccount(attr.paymentAccountId.intValue());
                if (acct != null) {
                    form.setPaymentAccount(acct.friendlyName);
                } else {
                    Log.e("FormDraft", String.format("Payment account id %1$d not found in database", new Object[]{attr.paymentAccountId}));
                }
            }
        }
        // A fresh form is started and given its template id. Prefill values are loaded first, and
        // smart-fill values are copied afterwards. The prefill handle and the sent form are
        // released even if loading fails.
        if (fresh) {
            form.start();
            form.setTemplateResourceId(draft.formTemplateResourceKey);
            if (draft.preFillResourceKey != null) {
                ResourceHandle handle = new ResourceHandle(context, draft.preFillResourceKey);
                PreFillData data = null;
                try {
                    File prefillFile = handle.getSingleFile();
                    XmlFormReader reader = null;
                    try {
                        reader = new XmlFormReader(prefillFile);
                        data = PreFillData.readPreFill(reader);
                    } finally {
                        if (reader != null) {
                            reader.close();
                        }
                    }
                } finally {
                    handle.reset();
                }
                form.loadFieldValues(data);
            }
            if (draft.smartFillResourceKey != null) {
                SentForm sent = SentForm.open(context, draft.smartFillResourceKey, null);
                try {
                    form.setSmartFillResourceId(draft.smartFillResourceKey);
                    form.copyFieldValues(sent.getDataSource());
                } finally {
                    sent.release();
                }
            }
        } else {
            form.reopenForEdit();
        }
        // The listener is added last, so changes made during setup are not reported to it. dirty
        // and saved are reset so the session starts unchanged.
        requestLastKnownLocation();
        dirty = false;
        saved = false;
        form.addListener(formListener);
    }

    /**
     * Each save writes a new folder numbered headSaveId + 1 and leaves older saves untouched,
     * which lets openDraft fall back to them. Example: headSaveId 4 writes save/5 and then records
     * 5 as the head.
     */
    public void saveDraft() throws DataException, IOException {
        DataAccess dac = DataAccess.getInstance(context);
        synchronized (dac) {
            Draft draft = dac.getDraft(draftId);
            int newSaveId;
            if (draft.headSaveId == null) {
                newSaveId = 1;
            } else {
                newSaveId = draft.headSaveId.intValue() + 1;
            }
            File saveFolder = new File(new File(draftDir, "save"), Integer.toString(newSaveId));
            saveFolder.mkdirs();
            // The layout kind is stored in the form before data.xml is written, and the layout
            // file is named by that kind, so loadDraftFiles finds it again.
            form.setSavedDataLayout(layout.getKind());
            File saveToFile = new File(saveFolder, "data.xml");
            XmlFormWriter writer = null;
            try {
                writer = new XmlFormWriter(saveToFile);
                form.saveData(writer);
            } finally {
                if (writer != null) {
                    writer.close();
                }
            }
            if (layout.getKind() == LayoutKind.MOBILE) {
                saveToFile = new File(saveFolder, "layout.Mobile.xml");
            } else {
                saveToFile = new File(saveFolder, "layout.Tablet.xml");
            }
            writer = null;
            try {
                writer = new XmlFormWriter(saveToFile);
                layout.save(writer, form);
            } finally {
                if (writer != null) {
                    writer.close();
                }
            }
            saveToFile = new File(saveFolder, "schema.xml");
            writer = null;
            try {
                writer = new XmlFormWriter(saveToFile);
                form.saveSchema(writer);
            } finally {
                if (writer != null) {
                    writer.close();
                }
            }
            // The record is updated only after all three files are written. An exception while
            // writing leaves the head at the previous save, with a partial folder under the new
            // number.
            draft.headSaveId = Integer.valueOf(newSaveId);
            draft.lastSaveTime = new Date();
            draft.title = getDisplayTitle();
            dac.updateDraft(draft);
            dirty = false;
            saved = true;
        }
    }

    /**
     * Does nothing when the form has no GPS fields. A single listener is registered on each
     * enabled provider, with updates at most every 30000 ms and 5 metres, and close unregisters
     * it.
     */
    public void startLocationUpdates() {
        if (form.getFieldsOfType(RegionType.GPS).size() == 0) {
            return;
        }
        LocationManager lm = (LocationManager) context.getSystemService("location");
        locationListener = new LocationUpdateListener(this);
        if (lm.isProviderEnabled("gps")) {
            lm.requestLocationUpdates("gps", 30000, 5, locationListener);
        }
        if (lm.isProviderEnabled("network")) {
            lm.requestLocationUpdates("network", 30000, 5, locationListener);
        }
    }

    public void submitTask(String name, UniqueIdRegion target) {
        // The count rises before the task starts, so runWhenIdle defers from this moment. The task
        // runs on the shared AsyncTask thread pool, not serially.
        pendingTasks++;
        UniqueIdRequest req = new UniqueIdRequest();
        req.target = target;
        req.idName = name;
        UniqueIdTask task = new UniqueIdTask(context, this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new UniqueIdRequest[]{req});
    }

    /**
     * The queue is swapped before replaying. If the draft is still paused, each result is queued
     * again into the new list instead of looping.
     */
    public void flushQueuedEvents() {
        List list = queuedEvents;
        queuedEvents = new ArrayList();
        for (UniqueIdResult res : (List<UniqueIdResult>) list) {
            dispatchCallback(res);
        }
    }

    /**
     * Only the draft's owner may send. The form is marked sent and stamped with the current user's
     * key and "first last" name; if the device user has changed, an AppException is thrown and the
     * form is not sent.
     */
    public void verifyPrimaryUser() throws AppException {
        DataAccess da = DataAccess.getInstance(context);
        Draft draft = da.getDraft(draftId);
        User pu = da.getCurrentUser();
        if (pu.userKey.equals(draft.userKey)) {
            form.send();
            form.setSenderSystemUserId(pu.userKey.toString());
            form.setSenderSystemUserFriendlyName(pu.firstName + " " + pu.lastName);
            return;
        }
        throw new AppException("The device primary user has changed.");
    }
}
