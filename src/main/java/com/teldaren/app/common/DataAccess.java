/*
 * Keeps one shared gateway to the app's SQLite database and turns table rows into record objects
 * for drafts, resources, downloads, uploads, contacts, settings and server sync sessions. Static
 * methods work on a database the caller already holds open, such as one inside the sync import
 * transaction. Synchronized instance methods open a database from the helper, usually hand it to a
 * static method, and close the helper in a finally block. Generic lookups and writes go through
 * DatabaseRecord, whose key columns, key values, cursor reader and content values decide the SQL.
 * Status strings such as Waiting, Downloading, Uploading, Available, Unavailable and Canceled move
 * ResourceStore and Upload rows through the download and upload queues.
 */
package com.teldaren.app.common;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;

import com.teldaren.forms.view.PenOptions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Every instance method is synchronized on the single instance, so calls through it never overlap
 * on the helper, and each one closes the helper before it returns.
 */
public final class DataAccess {
    /**
     * Created lazily by getInstance and then reused for the life of the process.
     */
    private static DataAccess instance;
    /**
     * Application context, used to reach the files directory and the default shared preferences.
     */
    private Context context;
    /**
     * Opened afresh inside each instance method and closed in that method's finally block, so no
     * connection is kept between calls.
     */
    private DatabaseHelper dbHelper;

    /**
     * Private so that the only way to get an instance is through getInstance.
     */
    private DataAccess(Context context) {
        this.context = context;
        dbHelper = new DatabaseHelper(context.getApplicationContext());
    }

    /**
     * Synchronized so two threads cannot each build an instance; the context passed on later calls
     * is ignored once the instance exists.
     */
    public synchronized static DataAccess getInstance(Context context) {
        if (instance == null) {
            // The application context is stored rather than the caller's, so the singleton does
            // not keep an Activity alive.
            instance = new DataAccess(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Uses the caller's open database and returns the first draft whose ServerDraftId matches, or
     * null when none does; the cursor is always closed.
     */
    public static Draft getDraftByServerId(SQLiteDatabase db, int serverDraftId) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM Draft WHERE ServerDraftId = ?", new String[] { Integer.toString(serverDraftId) });
            return cursor.moveToNext() ? Draft.fromCursor(cursor) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Sorting by Sequence descending with a limit of one gives the row with the highest sequence
     * for the document, or null when the document has no rows.
     */
    private static Resource getLatestResourceByDocument(SQLiteDatabase db, String documentName) {
        Cursor cursor = null;
        try {
            cursor = db.query("Resource", Resource.COLUMNS, "DocumentName=?", new String[] { documentName }, null, null, "Sequence DESC", "1");
            return cursor.moveToFirst() ? Resource.fromCursor(cursor) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Builds a probe whose LastSuccessfulFetch key is the given number; findRecord fills that same
     * object from the matching row or returns null.
     */
    private static ServerContact getServerContact(SQLiteDatabase db, int contactId) {
        ServerContact serverContact = new ServerContact();
        serverContact.lastSuccessfulFetch = contactId;

        return (ServerContact)findRecord(db, serverContact);
    }

    /**
     * True only when a row with the same key exists, its StartTime equals the caller's and its
     * EndTime is still null, which is the same test deleteOpenServerContact and closeServerContact
     * apply.
     */
    public static boolean isOpenServerContact(SQLiteDatabase db, ServerContact serverContact) {
        final ServerContact existing = getServerContact(db, serverContact.lastSuccessfulFetch);
        return (existing != null && existing.startTime.equals(serverContact.startTime) && existing.endTime == null);
    }

    /**
     * Parses the resolved setting text; a value that is not an integer, such as "abc", yields null
     * just as a missing setting does, while "12" yields 12.
     */
    public static Integer getIntegerSetting(SQLiteDatabase db, String name) {
        String setting = getSettingValue(db, name);
        if (setting != null) {
            try {
                return Integer.parseInt(setting);
            } catch (NumberFormatException e) {}
        }
        return null;
    }

    /**
     * Static counterpart of getStringSetting: the first User row's own configuration wins when it
     * has a non-null value, otherwise the global Configuration row, otherwise null.
     */
    private static String getSettingValue(SQLiteDatabase db, String name) {
        // try user configuration
        Cursor cursor = null;
        try {
            // Reads only the first User row; unlike getCurrentUser it does not fail when there are
            // several.
            cursor = db.query("User", User.COLUMNS, null, null, null, null, null);
            if (cursor.moveToNext()) {
                User user = User.fromCursor(cursor);
                UserConfiguration userConfiguration = new UserConfiguration();
                userConfiguration.userKey = user.userKey;
                userConfiguration.name = name;
                // findRecord fills userConfiguration in place, which is why its value can be read
                // right after the lookup.
                if (findRecord(db, userConfiguration) != null && userConfiguration.value != null) {
                    return userConfiguration.value;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // try default configuration
        Configuration setting = new Configuration();
        setting.name = name;
        // The value comes from the probe that findRecord filled; a missing row gives null.
        return (findRecord(db, setting) != null) ? setting.value : null;
    }

    /**
     * Writes the global Configuration row, not a per-user one; the lookup, insert and update each
     * open and close the helper separately, so the three steps do not share a transaction.
     */
    private synchronized void putSetting(String name, String value) {
        final Configuration setting = new Configuration();
        setting.name = name;
        // findRecordInstance fills the probe itself, so the value assigned next overwrites
        // whatever it read before the row is written.
        final Configuration existing = (Configuration)findRecordInstance(setting);
        if (existing == null) {
            setting.value = value;
            insertRecordInstance(setting);
        } else {
            setting.value = value;
            updateRecordInstance(setting);
        }
    }

    /**
     * Returns the contact row with the highest LastSuccessfulFetch whether or not it has an
     * EndTime, so startServerContact can tell an open session from a finished one.
     */
    private synchronized ServerContact getLatestServerContact() {
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query("ServerContact", ServerContact.COLUMNS, null, null, null, null, "LastSuccessfulFetch DESC", "1");
            return cursor.moveToNext() ? ServerContact.fromCursor(cursor) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }
    }

    /**
     * Static lookup by resource key on the caller's database; null when the store row is missing.
     */
    public static ResourceStore getResourceStore(SQLiteDatabase db, UUID resourceKey) {
        ResourceStore resourceStore = new ResourceStore();
        resourceStore.resourceKey = resourceKey;
        return (ResourceStore)findRecord(db, resourceStore);
    }

    /**
     * Null counts as false, and Boolean.parseBoolean accepts only "true" in any letter case, so
     * "yes" or "1" also give false.
     */
    public synchronized boolean isSettingTrue(String name) {
        final String setting = getStringSetting(name);
        return setting != null && Boolean.parseBoolean(setting);
    }

    /**
     * Central key lookup: table, columns, key where clause and key values all come from the
     * record; the first matching row is read into the same object, which is returned, and extra
     * rows are ignored.
     */
    private static DatabaseRecord findRecord(SQLiteDatabase db, DatabaseRecord dbRecord) {
        Cursor cursor = null;
        try {
            cursor = db.query(dbRecord.getTableName(), dbRecord.getColumns(), dbRecord.buildKeyWhereClause(), dbRecord.getKeyValues(), null, null, null);
            if (cursor.moveToNext()) {
                dbRecord.readFromCursor(cursor);
                return dbRecord;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Makes sure a store row exists and is queued: a missing row is inserted as Waiting, an
     * Unavailable row is reset to Waiting, and any other status is returned unchanged.
     */
    public static ResourceStore getOrCreateResourceStore(SQLiteDatabase db, UUID resourceKey) {
        ResourceStore resourceStore = new ResourceStore();
        resourceStore.resourceKey = resourceKey;
        // The probe is replaced by the lookup result, which is null when no row exists, so a fresh
        // object is built for the insert.
        resourceStore = (ResourceStore)findRecord(db, resourceStore);
        if (resourceStore == null) {
            resourceStore = new ResourceStore();
            resourceStore.resourceKey = resourceKey;
            resourceStore.status = "Waiting";
            insertRecord(db, resourceStore);
        } else if (resourceStore.status.equalsIgnoreCase("Unavailable")) {
            // Waiting rows are what getPendingDownloads returns, so this reset puts the resource
            // back in the download queue.
            resourceStore.status = "Waiting";
            updateRecord(db, resourceStore);
        }
        return resourceStore;
    }

    /**
     * Opens a database from the helper, runs the key lookup and closes the helper even if the
     * lookup throws.
     */
    private synchronized DatabaseRecord findRecordInstance(DatabaseRecord dbRecord) {
        try {
            final SQLiteDatabase db = dbHelper.getReadableDatabase();
            return findRecord(db, dbRecord);
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Reads a table meant to hold a single row, such as User, Device or Company, with no where
     * clause: no rows gives null, one row gives the filled record, and a second row raises
     * AppException.
     */
    private synchronized DatabaseRecord findUniqueRecord(DatabaseRecord dbRecord) throws AppException {
        boolean found = false;
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query(dbRecord.getTableName(), dbRecord.getColumns(), null, null, null, null, null);
            while (cursor.moveToNext()) {
                // The check happens before the second row is read, so the exception is thrown as
                // soon as a second row turns up.
                if (found) {
                    throw new AppException("There is more than one " + dbRecord.getTableName() + " row.");
                }

                dbRecord.readFromCursor(cursor);
                found = true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }
        return found ? dbRecord : null;
    }

    private static boolean insertRecord(SQLiteDatabase db, DatabaseRecord record) {
        // SQLiteDatabase.insert returns -1 on failure, so any other row id counts as success.
        return (db.insert(record.getTableName(), null, record.toContentValues()) != -1);
    }

    /**
     * Instance wrapper that opens a writable database for one insert and closes the helper
     * afterwards.
     */
    public synchronized boolean insertRecordInstance(DatabaseRecord record) {
        try {
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            return insertRecord(db, record);
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Tries an update first and falls back to an insert; if neither writes, it throws with the key
     * pairs, so key columns A and B with values 1 and 2 give "... where A=1 AND B=2".
     */
    public static void upsertRecord(SQLiteDatabase db, DatabaseRecord record) throws AppException {
        // The insert is tried only when the update did not change exactly one row; an update that
        // touched two rows also leads to an insert attempt.
        if (!updateRecord(db, record) && !insertRecord(db, record)) {
            StringBuilder message = new StringBuilder()
                    .append("Could not insert or update ")
                    .append(record.getTableName())
                    .append(" where ");

            String[] whereClauses = record.getKeyColumns();
            String[] whereValues = record.getKeyValues();
            // Relies on getKeyColumns and getKeyValues having the same length and order.
            for (int i = 0; i < whereClauses.length; ++i) {
                if (i > 0) {
                    message.append(" AND ");
                }
                message
                        .append(whereClauses[i])
                        .append("=")
                        .append(whereValues[i]);
            }

            throw new AppException(message.toString());
        }
    }

    public static boolean updateRecord(SQLiteDatabase db, DatabaseRecord record) {
        // Success means exactly one row changed; zero or several rows both return false.
        return (db.update(record.getTableName(), record.toContentValues(), record.buildKeyWhereClause(), record.getKeyValues()) == 1);
    }

    public synchronized boolean updateRecordInstance(DatabaseRecord record) {
        try {
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            return updateRecord(db, record);
        } finally {
            dbHelper.close();
        }
    }

    public static boolean deleteRecord(SQLiteDatabase db, DatabaseRecord dbRecord) {
        // Success means exactly one row was removed.
        return (db.delete(dbRecord.getTableName(), dbRecord.buildKeyWhereClause(), dbRecord.getKeyValues()) == 1);
    }

    /**
     * Instance overload that opens a writable database and closes the helper afterwards.
     */
    public synchronized boolean deleteRecord(DatabaseRecord dbRecord) {
        boolean success;

        try {
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            success = deleteRecord(db, dbRecord);
        } finally {
            dbHelper.close();
        }
        return success;
    }

    /**
     * Deletes the row only while it is still the caller's open session with the same StartTime; in
     * every other case nothing happens and no error is raised.
     */
    public static void deleteOpenServerContact(SQLiteDatabase db, ServerContact serverContact) {
        final ServerContact existing = getServerContact(db, serverContact.lastSuccessfulFetch);
        if (existing != null && existing.startTime.equals(serverContact.startTime) && existing.endTime == null) {
            deleteRecord(db, existing);
        }
    }

    /**
     * Static lookup by key on the caller's database; null when the resource row is missing.
     */
    public static Resource getResource(SQLiteDatabase db, UUID resouceId) {
        final Resource resource = new Resource();
        resource.resourceKey = resouceId;
        return (Resource)findRecord(db, resource);
    }

    /**
     * Saves a resource version and makes sure it has a store row; an existing key keeps its
     * sequence, a new key gets the document's highest sequence plus one, for example 3 when
     * versions 1 and 2 exist, or 1 for a new document.
     */
    public static void saveResource(SQLiteDatabase db, Resource resource, boolean setWaiting) throws AppException {
        final Resource existing = getResource(db, resource.resourceKey);

        // use or generate a unique sequence key
        if (existing != null) {
            resource.sequence = existing.sequence;
        } else {
            Resource latestVersion = getLatestResourceByDocument(db, resource.documentName);
            if (latestVersion == null) {
                resource.sequence = 1;
            } else {
                resource.sequence = latestVersion.sequence + 1;
            }
        }
        // Throws AppException when the row can neither be updated nor inserted, so the store step
        // below does not run in that case.
        upsertRecord(db, resource);

        // add a new resource store instance if necessary and it does not already exist
        final ResourceStore resourceStore = new ResourceStore();
        resourceStore.resourceKey = resource.resourceKey;
        // An existing store row is left untouched, so saving the same resource again keeps its
        // download status.
        if (findRecord(db, resourceStore) == null) {
            // setWaiting decides whether the new store row joins the download queue at once or
            // waits as Unavailable.
            resourceStore.status = setWaiting ? "Waiting" : "Unavailable";
            resourceStore.cargoType = resource.cargoType;
            resourceStore.documentTimestamp = resource.timestamp;
            insertRecord(db, resourceStore);
        }
    }

    /**
     * Adds an address book contact for the single current user and returns the generated key; only
     * the name and email are copied, and the caller's object does not receive the key.
     */
    public synchronized UUID addContact(AddressBookContact contact) throws AppException {
        // look up currently logged in user
        final User user = getCurrentUser();
        // getCurrentUser returns null when there is no User row and throws when there is more than
        // one.
        if (user == null) {
            throw new AppException("No current user.");
        }

        // create a new contact row for the user
        AddressBookContact existing = new AddressBookContact();
        existing.contactKey = UUID.randomUUID();
        existing.userKey = user.userKey;
        existing.firstName = contact.firstName;
        existing.lastName = contact.lastName;
        existing.email = contact.email;
        // insertRecordInstance opens and closes its own connection; a false result becomes an
        // AppException.
        if (insertRecordInstance(existing)) {
            return existing.contactKey;
        } else {
            throw new AppException("Could not add contact.");
        }
    }

    /**
     * Returns the user's contacts sorted by first and then last name, or an empty list when there
     * are none.
     */
    public synchronized List getContactsForUser(UUID userKey) {
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query("AddressBookContact", AddressBookContact.columns, "UserKey=?", new String[] { userKey.toString() }, null, null, "FirstName, LastName");
            final List contacts = new ArrayList();
            while (cursor.moveToNext()) {
                AddressBookContact contact = AddressBookContact.fromCursor(cursor);
                contacts.add(contact);
            }
            return contacts;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }
    }

    public synchronized List findContactsByEmail(UUID userKey, String emailAddress) {
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = dbHelper.getReadableDatabase();
            // The email must match exactly; both the user and the address are bound as arguments.
            cursor = db.query("AddressBookContact", AddressBookContact.columns, "UserKey=? AND Email=?", new String[] { userKey.toString(), emailAddress }, null, null, "FirstName, LastName");
            final List contacts = new ArrayList();
            while (cursor.moveToNext()) {
                AddressBookContact contact = AddressBookContact.fromCursor(cursor);
                contacts.add(contact);
            }
            return contacts;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }
    }

    /**
     * Loads the stored contact by key, copies only the name and email onto it, and writes it back;
     * false when no row has the key or the update does not change exactly one row.
     */
    public synchronized boolean updateContact(AddressBookContact dbContact) {
        // look up the existing contact
        AddressBookContact existing = new AddressBookContact();
        existing.contactKey = dbContact.contactKey;
        // The stored UserKey is kept because only the three fields below are overwritten.
        existing = (AddressBookContact) findRecordInstance(existing);
        if (existing == null) {
            return false;
        }

        // update existing contact
        existing.firstName = dbContact.firstName;
        existing.lastName = dbContact.lastName;
        existing.email = dbContact.email;
        return updateRecordInstance(existing);
    }

    /**
     * Returns false when the key has no row, otherwise the result of the single-row delete.
     */
    public synchronized boolean deleteContact(UUID contactKey) {
        // look up the contact in the db
        AddressBookContact unspecified = new AddressBookContact();
        unspecified.contactKey = contactKey;
        final AddressBookContact dbContact = (AddressBookContact) findRecordInstance(unspecified);
        if (dbContact == null) {
            return false;
        }

        // delete the contact row
        return deleteRecord(dbContact);
    }

    /**
     * orderBy is appended to the SQL text as given, so the caller must pass a valid ORDER BY
     * expression; only Available and Conflict drafts are returned.
     */
    public synchronized List getUserDrafts(UUID userKey, String orderBy) {
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = dbHelper.getReadableDatabase();

            // get all drafts that are ready (or formerly ready)
            String query = "SELECT * FROM Draft WHERE UserKey = ? AND (Status = ? OR Status = ?) ORDER BY " + orderBy;
            cursor = db.rawQuery(query, new String[] { userKey.toString(), "Available", "Conflict" });
            final List drafts = new ArrayList();
            while (cursor.moveToNext()) {
                Draft draft = Draft.fromCursor(cursor);
                drafts.add(draft);
            }

            return drafts;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }
    }

    /**
     * The join with User leaves out deleted drafts whose UserKey has no matching User row.
     */
    public synchronized List getDeletedDrafts() {
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = dbHelper.getReadableDatabase();

            // get all deleted drafts of existing users
            String query = "select d.* from Draft d join User u on d.UserKey = u.UserKey where d.Status = ?";
            cursor = db.rawQuery(query, new String[] { "Deleted" });
            final List drafts = new ArrayList();
            while (cursor.moveToNext()) {
                Draft draft = Draft.fromCursor(cursor);
                drafts.add(draft);
            }

            return drafts;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }
    }

    /**
     * Same join as getDeletedDrafts, so only Unavailable drafts of users still in the User table
     * are returned.
     */
    public synchronized List getUnavailableDrafts() {
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = dbHelper.getReadableDatabase();

            // get all unavailable drafts of existing users
            String query = "select d.* from Draft d join User u on d.UserKey = u.UserKey where d.Status = ?";
            cursor = db.rawQuery(query, new String[] { "Unavailable" });
            final List drafts = new ArrayList();
            while (cursor.moveToNext()) {
                Draft draft = Draft.fromCursor(cursor);
                drafts.add(draft);
            }

            return drafts;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }
    }

    /**
     * In SQL a comparison with NULL is not true, so a draft whose ServerVersion or ClientVersion
     * is null is not returned here.
     */
    public synchronized List getDraftsNeedingSync() {
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = dbHelper.getReadableDatabase();

            // get all drafts that are ready with uploaded changes
            String query = "select d.* from Draft d join User u on d.UserKey = u.UserKey where d.Status = ? and d.ServerDraftId is not null and d.ServerVersion != d.ClientVersion";
            cursor = db.rawQuery(query, new String[] { "Available" });
            final List drafts = new ArrayList();
            while (cursor.moveToNext()) {
                Draft draft = Draft.fromCursor(cursor);
                drafts.add(draft);
            }

            return drafts;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }
    }

    /**
     * Returns only Available drafts built from the given prefill resource; there is no sort order.
     */
    public synchronized List getDraftsByPreFill(UUID preFillResourceKey) {
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = dbHelper.getReadableDatabase();
            String query = "SELECT * FROM Draft WHERE Status = 'Available' AND PreFillResourceKey = ?";
            cursor = db.rawQuery(query, new String[] { preFillResourceKey.toString() });
            final List drafts = new ArrayList();
            while (cursor.moveToNext()) {
                Draft draft = Draft.fromCursor(cursor);
                drafts.add(draft);
            }

            return drafts;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }
    }

    /**
     * Reads the vw_CurrentAvailableResource view; resources with no project are included with
     * those of the given project, and orderBy is passed through unchanged.
     */
    public synchronized List getResourcesByProject(UUID projectKey, String cargoType, String orderBy) {
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query("vw_CurrentAvailableResource", Resource.COLUMNS,
                              "(ProjectKey=? OR ProjectKey IS NULL) AND CargoType=?", new String[] { projectKey.toString(), cargoType },
                              null, null, orderBy);
            final List resources = new ArrayList();
            while (cursor.moveToNext()) {
                Resource document = Resource.fromCursor(cursor);
                resources.add(document);
            }
            return resources;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }
    }

    /**
     * Returns child drafts of any status, sorted by Title.
     */
    public synchronized List getDraftsByParent(UUID parentDraftKey) {
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query("Draft", Draft.columns,
                              "ParentDraftKey=?", new String[] { parentDraftKey.toString() },
                              null, null, "Title");
            final List resources = new ArrayList();
            while (cursor.moveToNext()) {
                Draft draft = Draft.fromCursor(cursor);
                resources.add(draft);
            }
            return resources;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }
    }

    /**
     * Runs the handler's finish step inside one transaction on a single writable database, so the
     * whole import is applied or none of it is.
     */
    public synchronized void importSyncFile(SyncXmlHandler syncHandler, File syncFile) throws AppException, IOException, ParserConfigurationException, SAXException {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            syncHandler.finish(syncFile, db);
            // Reached only when finish returns normally; if it throws, endTransaction in the
            // finally block rolls every change back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            dbHelper.close();
        }
    }

    /**
     * Returns uploads in Waiting or Uploading order of AddedTime, so a row left in Uploading is
     * handed out again together with the waiting ones.
     */
    public synchronized List getPendingUploads() {
        final List uploads = new ArrayList();
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query("Upload", Upload.COLUMNS, "Status=? OR Status=?", new String[]{"Waiting", "Uploading" }, null, null, "AddedTime");
            while (cursor.moveToNext()) {
                uploads.add(Upload.fromCursor(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }
        return uploads;
    }

    /**
     * Download queue: store rows in Waiting or Downloading, oldest AddedTime first.
     */
    public synchronized List getPendingDownloads() {
        final List downloads = new ArrayList();
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query("ResourceStore", ResourceStore.COLUMNS, "Status=? OR Status=?", new String[]{"Waiting", "Downloading" }, null, null, "AddedTime");
            while (cursor.moveToNext()) {
                downloads.add(ResourceStore.fromCursor(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }
        return downloads;
    }

    public synchronized ResourceStore findResourceStore(UUID resourceKey) {
        ResourceStore resourceStore = new ResourceStore();
        resourceStore.resourceKey = resourceKey;
        return (ResourceStore)findRecordInstance(resourceStore);
    }

    /**
     * Finds the current available form resource for a template: none gives null, and more than one
     * matching row raises AppException.
     */
    public synchronized UUID getFormResourceKey(UUID formTemplateId) throws AppException {
        UUID formResourceKey = null;
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = dbHelper.getReadableDatabase();

            // find the current form resource for the template
            String query = "SELECT res.ResourceKey FROM vw_CurrentAvailableResource res JOIN FormAttributes fa ON fa.ResourceKey = res.ResourceKey WHERE fa.FormTemplateID = ?";
            cursor = db.rawQuery(query, new String[] { formTemplateId.toString() });
            while (cursor.moveToNext()) {
                if (formResourceKey != null) {
                    throw new AppException("There is more than one form with this template id.");
                }
                // Column 0 is the only selected column, ResourceKey, stored as UUID text.
                formResourceKey = UUID.fromString(cursor.getString(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }
        return formResourceKey;
    }

    /***
     * Gets the most recent version of a document in the registry.
     */
    public synchronized Resource getLatestResource(String documentName) {
        try {
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            return getLatestResourceByDocument(db, documentName);
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Returns keys of FormDraft resources whose store is Available and that have no Upload row.
     */
    public synchronized List<UUID> getSentFormIds() {
        final List draftResources = new ArrayList();
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = dbHelper.getReadableDatabase();

            // get form drafts without uploads
            String query = "SELECT r.ResourceKey FROM Resource r JOIN ResourceStore s ON s.ResourceKey = r.ResourceKey WHERE r.CargoType='FormDraft' AND s.Status='Available' AND NOT EXISTS (SELECT * FROM Upload u WHERE u.ResourceKey = r.ResourceKey)";
            cursor = db.rawQuery(query, null);
            while (cursor.moveToNext()) {
                UUID formResourceKey = UUID.fromString(cursor.getString(0));
                draftResources.add(formResourceKey);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }
        return draftResources;
    }

    /**
     * Returns keys of Available FormDraft store rows with no Upload row whose DocumentTimestamp is
     * older than the given number of days.
     */
    public synchronized List getStaleFormDraftKeys(int days) {
        // calculate time N days ago in milliseconds, compare to DocumentTimestamp
        final long maxAgeMilliseconds = days * 24L * 60L * 60L * 1000L;
        // Cutoff is now minus that age, so for 30 days a draft stamped 31 days ago is returned and
        // one stamped 29 days ago is not.
        final long latestTimestamp = new Date().getTime() - maxAgeMilliseconds;

        // get list of form draft resources
        final List draftResources = new ArrayList();
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = dbHelper.getReadableDatabase();

            // get form drafts without uploads
            String query = "SELECT s.ResourceKey FROM ResourceStore s WHERE s.CargoType='FormDraft' AND s.DocumentTimestamp<? AND s.Status='Available' AND NOT EXISTS (SELECT * FROM Upload u WHERE u.ResourceKey = s.ResourceKey)";
            cursor = db.rawQuery(query, new String[] { Long.toString(latestTimestamp) });
            while (cursor.moveToNext()) {
                UUID formResourceKey = UUID.fromString(cursor.getString(0));
                draftResources.add(formResourceKey);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }
        return draftResources;
    }

    /**
     * Ends the caller's sync session after checking that its row exists, still has the same
     * StartTime and has no EndTime; each failed check raises its own AppException.
     */
    public static void closeServerContact(SQLiteDatabase db, ServerContact serverContact) throws AppException {
        ServerContact existing = getServerContact(db, serverContact.lastSuccessfulFetch);
        if (existing == null) {
            throw new AppException("The server contact row does not exist for this LSF");
        }
        if (!existing.startTime.equals(serverContact.startTime)) {
            throw new AppException("The server contact row StartTime has been changed");
        }
        if (existing.endTime != null) {
            throw new AppException("The server contact row has an EndTime");
        }

        // update the EndTime in the server contact record
        serverContact.endTime = new Date();
        updateRecord(db, serverContact);

        // delete server contact older than 5 contacts ago
        db.delete("ServerContact", "LastSuccessfulFetch<?", new String[] { Integer.toString(serverContact.lastSuccessfulFetch - 5) });
    }

    /**
     * Opens a new sync session row: with no rows its key is 0, after a finished session it is the
     * latest key plus one, and an unfinished latest session is either refused or replaced.
     */
    public synchronized ServerContact startServerContact(boolean forceStart) throws AppException, DataException {
        // prepare a new server contact row
        ServerContact serverContact = new ServerContact();
        serverContact.lastSuccessfulFetch = 0;
        serverContact.startTime = new Date();
        ServerContact latest = getLatestServerContact();
        if (latest != null) {
            if (latest.endTime == null) {
                // only allow a partial row to be overwritten if the load is not current
                if (!forceStart && serverContact.startTime.getTime() - latest.startTime.getTime() < (7 * 60 * 1000L)) {
                    throw new DataException("There is already an update in progress.");
                }

                // replace the partial row, reusing its key
                serverContact.lastSuccessfulFetch = latest.lastSuccessfulFetch;
                // The old row is deleted first so the insert with the reused key does not meet an
                // existing row.
                deleteRecord(latest);
            }
            else {
                // synthesize a new key value
                serverContact.lastSuccessfulFetch = latest.lastSuccessfulFetch + 1;
            }
        }

        // create a new in-progress server contact record
        if (insertRecordInstance(serverContact)) {
            return serverContact;
        } else {
            throw new AppException("Could not insert new contact row.");
        }
    }

    /**
     * Instance wrapper around deleteOpenServerContact, so a session that is no longer open is left
     * alone.
     */
    public synchronized void deleteServerContact(ServerContact serverContact) {
        try {
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            deleteOpenServerContact(db, serverContact);
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Returns the finished session with the highest key, or null when no session has an EndTime.
     */
    public synchronized ServerContact getLastCompletedServerContact() {
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query("ServerContact", ServerContact.COLUMNS, "EndTime IS NOT NULL", null, null, null, "LastSuccessfulFetch DESC", "1");
            return cursor.moveToNext() ? ServerContact.fromCursor(cursor) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }
    }

    /**
     * The Device table is read as a single-row table; more than one row raises AppException.
     */
    public synchronized Device getDevice() throws AppException {
        return (Device)findUniqueRecord(new Device());
    }

    /**
     * Per-user counterpart of putSetting: looks up the (user, name) row, then inserts or updates
     * it with the new value.
     */
    public synchronized void setUserSetting(UUID userKey, String name, String value) {
        final UserConfiguration setting = new UserConfiguration();
        setting.userKey = userKey;
        setting.name = name;
        final UserConfiguration existing = (UserConfiguration)findRecordInstance(setting);
        if (existing == null) {
            // setting does not yet exist, insert new configuration row
            setting.value = value;
            insertRecordInstance(setting);
        } else {
            // setting exists, set new value
            setting.value = value;
            updateRecordInstance(setting);
        }
    }

    /**
     * The Company table is read as a single-row table; null when it is empty.
     */
    public synchronized Company getCompany() throws AppException {
        return (Company)findUniqueRecord(new Company());
    }

    /**
     * The current user's configuration wins when it holds a non-null value; otherwise the global
     * Configuration row is used, and null means neither holds the setting.
     */
    public synchronized String getStringSetting(String name) {
        // try to get the value from the current user's configuration
        try {
            final User user = getCurrentUser();
            if (user != null) {
                UserConfiguration userConfiguration = new UserConfiguration();
                userConfiguration.userKey = user.userKey;
                userConfiguration.name = name;
                if (findRecordInstance(userConfiguration) != null && userConfiguration.value != null) {
                    return userConfiguration.value;
                }
            }
        } catch (AppException e) {
            // ignore error rather than fail
        }

        // try to get the value from the global configuration
        final Configuration setting = new Configuration();
        setting.name = name;
        return (findRecordInstance(setting) != null) ? setting.value : null;
    }

    /**
     * Gives three outcomes: null when unset, true for "true" in any case, and false for every
     * other text.
     */
    public synchronized Boolean getBooleanSetting(String name) {
        final String setting = getStringSetting(name);
        return setting == null ? null : Boolean.parseBoolean(setting);
    }

    /**
     * Instance counterpart of getIntegerSetting; a value that is not an integer gives null.
     */
    public synchronized Integer getIntegerSettingValue(String name) {
        final String setting = getStringSetting(name);
        if (setting != null) {
            try {
                return Integer.parseInt(setting);
            } catch (NumberFormatException e) {}
        }
        return null;
    }

    /**
     * A null value is stored as a null text value in the global Configuration row.
     */
    public synchronized void setLongSetting(String name, Long value) {
        final String stringValue = (value == null) ? null : value.toString();
        putSetting(name, stringValue);
    }

    /**
     * Parses the resolved setting as a long; text that is not a number gives null.
     */
    public synchronized Long getLongSetting(String name) {
        final String setting = getStringSetting(name);
        if (setting != null) {
            try {
                return Long.parseLong(setting);
            } catch (NumberFormatException e) {}
        }
        return null;
    }

    /**
     * Splits on semicolons, so "1;2;3" becomes {1, 2, 3}; any bad element, such as the empty one
     * in "1;;2" or an empty string, makes the whole result null.
     */
    public synchronized int[] getIntArraySettingValue(String name) {
        final String setting = getStringSetting(name);
        if (setting != null) {
            try {
                final String[] items = setting.split(";");
                final int[] ints = new int[items.length];
                for (int i = 0; i < ints.length; ++i) {
                    ints[i] = Integer.parseInt(items[i]);
                }
                return ints;
            } catch (NumberFormatException e) {}
        }
        return null;
    }

    /**
     * Returns the stored array when one parses, otherwise the given default, which may be null.
     */
    public synchronized int[] getIntArraySetting(String name, int[] defaultValue) {
        final int[] intArray = getIntArraySettingValue(name);
        return (intArray != null) ? intArray : defaultValue;
    }

    /**
     * Returns recipients linked to the project through RecipientProject, sorted by first name.
     */
    public synchronized List getRecipientsForProject(UUID projectKey) {
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = dbHelper.getReadableDatabase();
            String columnList = "";
            // Prefixing each column with "r." keeps joined names from clashing and keeps the
            // column order Recipient.fromCursor reads.
            for (String column : Recipient.COLUMNS) {
                columnList += "r." + column + ",";
            }
            // Removes the trailing comma left by the loop.
            columnList = columnList.substring(0, columnList.length() - 1);
            String query = "SELECT " + columnList + " FROM Recipient r JOIN RecipientProject rp ON r.RecipientKey = rp.RecipientKey WHERE rp.ProjectKey = ? ORDER BY r.FirstName";

            cursor = db.rawQuery(query, new String[] { projectKey.toString() });
            final List recipients = new ArrayList();
            while (cursor.moveToNext()) {
                Recipient recipient = Recipient.fromCursor(cursor);
                recipients.add(recipient);
            }
            return recipients;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }
    }

    public synchronized PreFillAttributes getPreFillAttributes(UUID resourceKey) {
        final PreFillAttributes recipientRule = new PreFillAttributes();
        recipientRule.resourceKey = resourceKey;
        return (PreFillAttributes)findRecordInstance(recipientRule);
    }

    /***
     * Gets a list of recipients keys that match the specified form template ID.
     */
    public synchronized List getRecipientKeys(UUID formTemplateId) {
        final List recipientKeys = new ArrayList();
        Cursor cursor = null;

        try {
            final SQLiteDatabase db = dbHelper.getReadableDatabase();
            // The distinct flag returns each recipient once even when several rules match; rules
            // with a null FormTemplateID apply to every template.
            cursor = db.query(true, "RecipientRule", new String[] { "RecipientKey" }, "FormTemplateID IS NULL OR FormTemplateID=?", new String[] { formTemplateId.toString() }, null, null, null, null);
            while (cursor.moveToNext()) {
                recipientKeys.add(UUID.fromString(cursor.getString(0)));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }
        return recipientKeys;
    }

    /**
     * Reads the current available resources of one cargo type; orderBy is passed through
     * unchanged.
     */
    public synchronized List getAvailableResourcesByCargoType(String cargoType, String orderBy) {
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query("vw_CurrentAvailableResource", Resource.COLUMNS,
                              "CargoType=?", new String[] { cargoType },
                              null, null, orderBy);
            final List resources = new ArrayList();
            while (cursor.moveToNext()) {
                Resource document = Resource.fromCursor(cursor);
                resources.add(document);
            }
            return resources;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }
    }

    /**
     * Returns the user's Available or Conflict drafts for the project or with no project; orderBy
     * is appended to the SQL text as given.
     */
    public synchronized List getDraftsByUserAndProject(UUID userKey, UUID projectKey, String orderBy) {

        String columns = "";

        for (String c : Draft.columns) {
            columns += "d." + c + ",";
        }

        // Removes the trailing comma from the "d." prefixed column list.
        columns = columns.substring(0, columns.length() - 1);

        String query = "SELECT " + columns + " FROM Draft d WHERE d.UserKey = ? AND (d.ProjectKey = ? OR d.ProjectKey IS NULL) AND (Status = ? OR Status = ?) ORDER BY " + orderBy;

        Cursor cursor = null;

        try {
            final SQLiteDatabase db = dbHelper.getReadableDatabase();

            cursor = db.rawQuery(query, new String[] { userKey.toString(), projectKey.toString(), "Available", "Conflict" });

            final List resources = new ArrayList();

            while (cursor.moveToNext()) {
                Draft draft = Draft.fromCursor(cursor);
                resources.add(draft);
            }

            return resources;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            dbHelper.close();

        }
    }

    /**
     * Searches current available prefills by friendly name, optionally limited to a project, and
     * returns entries with their address when one exists.
     */
    public synchronized List searchPreFills(String searchFilter, UUID projectKey, String orderBy) {
        Cursor cursor = null;
        try {
            // protect orderBy from injection
            if (orderBy.equals("FriendlyName") ||
                orderBy.equals("Timestamp DESC") ||
                orderBy.equals("Timestamp")) {
                orderBy = "r." + orderBy;
            } else if(!orderBy.equals("CASE WHEN AddressLine1 IS NULL THEN 1 ELSE 0 END, AddressLine1")) {
                orderBy = "r.FriendlyName";
            }

            // escape the LIKE wildcards with a backslash
            if (searchFilter == null) {
                searchFilter = "";
            } else {
                // The backslash is escaped first so the backslashes added for % and _ are not
                // doubled; "50%_off" becomes "50\%\_off".
                searchFilter = searchFilter.replace("\\", "\\\\");
                searchFilter = searchFilter.replace("%", "\\%");
                searchFilter = searchFilter.replace("_", "\\_");
            }
            // The filter is wrapped for a substring match, so a null filter becomes "%%" and
            // matches every non-null name.
            searchFilter = "%" + searchFilter + "%";

            // If we have a ProjectKey, we filter out prefills based on the template project. If the template project is a match, or if there is no template project key, then this should be included in the result list.
            String[] queryParams = { searchFilter };
            // The left joins can repeat a prefill, and DISTINCT folds those rows back to one per
            // result row.
            String query = " SELECT DISTINCT r.ResourceKey, r.FriendlyName, r.Timestamp," +
                    "     addr.AddressLine1, addr.AddressLine2, addr.City, addr.State, addr.PostalCode, addr.Country" +
                    " FROM vw_CurrentAvailablePreFill r" +
                    " JOIN PreFillAttributes pfa ON r.ResourceKey = pfa.ResourceKey" +
                    " LEFT JOIN PreFillAddress addr ON addr.ResourceKey = r.ResourceKey" +
                    " LEFT JOIN ResourceStore resourceStoreTemplate ON resourceStoreTemplate.ResourceKey = pfa.FormTemplateResourceKey";

            if(projectKey != null) {
                query += " LEFT JOIN FormAttributes fa ON pfa.FormTemplateID = fa.FormTemplateID" +
                        " LEFT JOIN Resource r2 ON fa.ResourceKey = r2.ResourceKey";
                queryParams = new String[] { searchFilter, projectKey.toString() };
            }

            query += " WHERE r.FriendlyName LIKE ? ESCAPE '\\'";
            // A prefill tied to a form template is kept only when that template's store row is
            // Available.
            query += " AND (pfa.FormTemplateResourceKey IS NULL OR resourceStoreTemplate.Status = 'Available')";

            if(projectKey != null) {
                // Uses the r2 alias, which exists only when the project joins above were added.
                query += " AND (r2.ProjectKey = ? OR r2.ProjectKey IS NULL)";
            }

            query += " ORDER BY " + orderBy;


            final SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(query, queryParams);
            final List resources = new ArrayList();
            while (cursor.moveToNext()) {
                // Columns are read by position, so their order must match the SELECT list: key,
                // name, timestamp in milliseconds, then six address parts.
                ResourceEntry resource = new ResourceEntry();
                resource.key = UUID.fromString(cursor.getString(0));
                resource.name = cursor.getString(1);
                resource.date = new Date(cursor.getLong(2));
                // An address is attached only when AddressLine1 is set; the other parts may each
                // be null.
                if (!cursor.isNull(3)) {
                    DelimitedRecord address = new DelimitedRecord();
                    address.first = cursor.getString(3);
                    address.second = cursor.isNull(4) ? null : cursor.getString(4);
                    address.third = cursor.isNull(5) ? null : cursor.getString(5);
                    address.fourth = cursor.isNull(6) ? null : cursor.getString(6);
                    address.fifth = cursor.isNull(7) ? null : cursor.getString(7);
                    address.sixth = cursor.isNull(8) ? null : cursor.getString(8);
                    resource.attachment = address;
                }
                resources.add(resource);
            }
            return resources;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }
    }

    /***
     * Gets the default pen options from the settings.
     */
    public synchronized PenOptions getDefaultPenOptions() {
        // Fields keep the PenOptions defaults when a setting is missing.
        final PenOptions options = new PenOptions();

        final String defaultColor = getStringSetting("DefaultPenColor");
        if (defaultColor != null) {
            // Color.parseColor throws IllegalArgumentException for text it cannot parse.
            options.color = Color.parseColor(defaultColor);
        }

        final Integer defaultSize = getIntegerSettingValue("DefaultPenSize");
        if (defaultSize != null) {
            options.size = defaultSize;
        }

        final String penMode = getStringSetting("DefaultPenMode");
        if (penMode != null) {
            // Any mode other than "eraser", in any letter case, turns the eraser off.
            options.eraser = "eraser".equalsIgnoreCase(penMode);
        }

        return options;
    }

    /**
     * Null when there is no User row; AppException when there is more than one.
     */
    public synchronized User getCurrentUser() throws AppException {
        return (User)findUniqueRecord(new User());
    }

    public synchronized FormAttributes getFormAttributes(UUID documentId) {
        final FormAttributes document = new FormAttributes();
        document.resourceKey = documentId;

        return (FormAttributes)findRecordInstance(document);
    }

    public synchronized PaymentAccount getPaymentAccount(int paymentAccountId) {
        final PaymentAccount paymentAccount = new PaymentAccount();
        paymentAccount.paymentAccountId = paymentAccountId;
        return (PaymentAccount)findRecordInstance(paymentAccount);
    }

    /**
     * COLLATE NOCASE makes the name match ignore letter case; the first matching row is returned.
     */
    public synchronized PaymentAccount getPaymentAccountByName(String name) {
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query("PaymentAccount", PaymentAccount.columns, "FriendlyName=? COLLATE NOCASE", new String[] { name }, null, null, null);
            if (cursor.moveToNext()) {
                return PaymentAccount.fromCursor(cursor);
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }
    }

    /**
     * The payment account id comes from the single Company row; a null id gives null.
     */
    public synchronized PaymentAccount getDefaultPaymentAccount() throws AppException {
        // read the default payment account from the settings
        Company settings = getCompany();
        if (settings.activePaymentAccount != null) {
            return getPaymentAccount(settings.activePaymentAccount);
        }
        return null;
    }

    /**
     * Clears synced data in one transaction: only unfinished ServerContact rows are deleted, and
     * tables not named here, such as Draft, Upload, ResourceStore, AddressBookContact, CryptoKey
     * and PaymentAccount, keep their rows.
     */
    public synchronized void clearAllData() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();

            // delete all unfinished server contact rows
            db.delete("ServerContact", "EndTime IS NULL", null);

            // delete parsed data
            db.delete("User", null, null);
            db.delete("Project", null, null);
            db.delete("Recipient", null, null);
            db.delete("RecipientProject", null, null);
            db.delete("RecipientRule", null, null);
            db.delete("Configuration", null, null);
            db.delete("Resource", null, null);
            db.delete("FormAttributes", null, null);
            db.delete("PreFillAttributes", null, null);
            db.delete("ResourceContent", null, null);
            db.delete("ResourceContentFormData", null, null);

            db.setTransactionSuccessful();
        } finally {
            // db stays null if opening failed, and endTransaction is only called on a database
            // that was opened.
            if (db != null) {
                db.endTransaction();
            }
            dbHelper.close();
        }
    }

    /**
     * Removes the resource's rows from six tables and then its file; the deletes are separate
     * statements, not a transaction, and Draft and Upload rows are not touched.
     */
    public synchronized void deleteResource(UUID resourceKey) {
        try {
            final String[] keyTypeValue = new String[] { resourceKey.toString() };
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("Resource", "ResourceKey=?", keyTypeValue);
            db.delete("ResourceContent", "ResourceKey=?", keyTypeValue);
            db.delete("ResourceContentFormData", "ResourceKey=?", keyTypeValue);
            db.delete("FormAttributes", "ResourceKey=?", keyTypeValue);
            db.delete("PreFillAttributes", "ResourceKey=?", keyTypeValue);
            db.delete("ResourceStore", "ResourceKey=?", keyTypeValue);
            getResourceFile(resourceKey).delete();
        } finally {
            dbHelper.close();
        }
    }

    /**
     * The default project name lives in the default shared preferences under "default_project"; a
     * missing name or one with no matching Project row gives ProjectItem.ALL_PROJECTS.
     */
    public synchronized ProjectItem getDefaultProject() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String name = settings.getString("default_project", null);
        if (name != null) {
            // The nested synchronized call works because Java monitors are reentrant for the same
            // thread.
            List projects = getProjects();

            Iterator it = projects.iterator();
            while (it.hasNext()) {
                Project project = (Project)it.next();
                if (name.equals(project.name)) {
                    return new ProjectItem(project);
                }
            }
        }
        return ProjectItem.ALL_PROJECTS;
    }

    public synchronized void setDefaultProject(ProjectItem project) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        // Compared by identity with the shared ALL_PROJECTS item, which is stored as the absence
        // of the key.
        if (project == ProjectItem.ALL_PROJECTS) {
            editor.remove("default_project");
        }
        else {
            editor.putString("default_project", project.getName());
        }
        // commit writes to storage before returning.
        editor.commit();
    }

    public synchronized List getProjects() {
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query("Project", Project.COLUMNS, null, null, null, null, "Name");
            final List projects = new ArrayList();
            while (cursor.moveToNext()) {
                Project project = Project.fromCursor(cursor);
                projects.add(project);
            }
            return projects;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }
    }

    /**
     * Returns the key of a project with that name, or null when none matches.
     */
    public synchronized UUID getProjectKeyByName(String projectName) {
        // the last matching project wins
        UUID projectKey = null;
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query("Project", Project.COLUMNS, "Name=?", new String[] { projectName }, null, null, "Name");
            while (cursor.moveToNext()) {
                final Project project = Project.fromCursor(cursor);
                projectKey = project.projectKey;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }
        return projectKey;
    }

    public synchronized Project getProject(UUID projectKey) {
        final Project project = new Project();
        project.projectKey = projectKey;

        return (Project)findRecordInstance(project);
    }

    /**
     * The key name comes from the Company row; a key is returned only when exactly one CryptoKey
     * row has that name, and zero or several give null.
     */
    public synchronized CryptoKey getCompanyCryptoKey() throws AppException {
        // determine the user key name
        String keyName = getCompany().sentFormCryptoKey;

        Cursor cursor = null;
        try {
            final SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query("CryptoKey", CryptoKey.columns, "KeyName=?", new String[] { keyName }, null, null, null);

            if (cursor.getCount() != 1) {
                return null;
            }
            cursor.moveToFirst();
            return CryptoKey.fromCursor(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }
    }

    /**
     * Returns the CryptoKey whose CryptoKeyType is "1" only when exactly one such row exists,
     * otherwise null.
     */
    public synchronized CryptoKey getGlobalCryptoKey() {
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query("CryptoKey", CryptoKey.columns, "CryptoKeyType=?", new String[]{"1"}, null, null, null);

            if (cursor.getCount() != 1) {
                return null;
            }
            cursor.moveToFirst();
            return CryptoKey.fromCursor(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }
    }

    /**
     * Sets every store row with this key to Unavailable and deletes the downloaded file; the
     * Resource row stays, so getOrCreateResourceStore can later queue it again as Waiting.
     */
    public synchronized void markResourceUnavailable(UUID resourceKey) {
        try {
            final String[] keyTypeValue = new String[]{resourceKey.toString()};
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            final ContentValues values = new ContentValues();
            values.put("Status", "Unavailable");
            db.update("ResourceStore", values, "ResourceKey=?", keyTypeValue);

            // delete the actual file
            getResourceFile(resourceKey).delete();
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Stores the current time in milliseconds in the global configuration.
     */
    public synchronized void recordUpdateNotification() {
        setLongSetting("AppUpdateLastNotificationTime", new Date().getTime());
    }

    /**
     * Null when AppUpdateVersion is unset; otherwise the version, the two link settings and the
     * last notification time go into the SyncInfo id, label, name and timestamp.
     */
    public synchronized SyncInfo getAppUpdateInfo() {
        final Integer updateVersion = getIntegerSettingValue("AppUpdateVersion");
        final String androidUpdateLinkHoneycomb = getStringSetting("AppUpdateLinkHoneycomb");
        final String androidUpdateLinkGingerbread = getStringSetting("AppUpdateLinkGingerbread");
        final Long lastNotification = getLongSetting("AppUpdateLastNotificationTime");
        if (updateVersion == null) {
            return null;
        }

        final SyncInfo update = new SyncInfo();
        update.setId(updateVersion);
        update.setLabel(androidUpdateLinkHoneycomb);
        update.setName(androidUpdateLinkGingerbread);
        update.setTimestamp(lastNotification != null ? new Date(lastNotification) : null);
        return update;
    }

    public synchronized Draft getDraft(UUID draftKey) {
        final Draft draft = new Draft();
        draft.draftKey = draftKey;

        return (Draft)findRecordInstance(draft);
    }

    /**
     * Picks the prefill to open after the excluded one: with timestamps 100, 200 and 300 and the
     * excluded one at 200, NextLater gives 300 and NextEarlier gives 100.
     */
    public synchronized UUID getPreFillToAutoOpen(UUID excludedKey) {
        // The instance getResource opens and closes the helper itself before the query below opens
        // it again.
        final Resource excluded = getResource(excludedKey);
        if (excluded == null) {
            return null;
        }

        Cursor cursor = null;
        try {
            // find prefills to use for autoopen
            final String prefillAutoOpen = getStringSetting("PreFillAutoOpen");
            if (prefillAutoOpen != null) {
                if (prefillAutoOpen.equalsIgnoreCase("NextLater")) {
                    // order by timestamp to find the next one
                    final SQLiteDatabase db = dbHelper.getReadableDatabase();
                    String timestampString = Long.toString(excluded.timestamp.getTime());
                    cursor = db.query("vw_CurrentAvailablePreFill", Resource.COLUMNS, "Timestamp>?", new String[] { timestampString }, null, null, "Timestamp ASC");
                } else if (prefillAutoOpen.equalsIgnoreCase("NextEarlier")) {
                    // order by timestamp to find the previous one
                    final SQLiteDatabase db = dbHelper.getReadableDatabase();
                    String timestampString = Long.toString(excluded.timestamp.getTime());
                    cursor = db.query("vw_CurrentAvailablePreFill", Resource.COLUMNS, "Timestamp<?", new String[] { timestampString }, null, null, "Timestamp DESC");
                } else {
                    // An unknown setting value is logged, leaves the cursor null and yields null;
                    // an unset setting also yields null.
                    Log.e("DataAccess", "Unhandled PreFillAutoOpen value " + prefillAutoOpen);
                }
            }

            // return resource that should be auto-opened (or null if none should be auto-opened)
            if (cursor != null && cursor.moveToNext()) {
                // Column 0 is the first entry of Resource.COLUMNS and is read as the resource key,
                // so that column must stay first in the list.
                return UUID.fromString(cursor.getString(0));
            } else {
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }
    }

    /**
     * Goes through getOrCreateResourceStore, so a missing store row is inserted and an Unavailable
     * one is reset to Waiting.
     */
    public synchronized ResourceStore getResourceStoreById(UUID resouceKey) {
        try {
            final SQLiteDatabase db = dbHelper.getReadableDatabase();
            return getOrCreateResourceStore(db, resouceKey);
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Files live under the app's files directory in "resources", named by the resource key; the
     * directory is created if needed, but the file itself may not exist.
     */
    public synchronized File getResourceFile(UUID resourceKey) {
        final File docDir = new File(context.getFilesDir(), "resources");
        docDir.mkdirs();
        return new File(docDir, resourceKey.toString());
    }

    /**
     * Resets progress and stamps the start time before the row enters the Uploading state.
     */
    public synchronized boolean startUpload(Upload upload) {
        upload.bytesTransferred = 0;
        upload.startedTime = new Date();
        upload.status = "Uploading";

        return updateRecordInstance(upload);
    }

    public synchronized boolean removeUpload(Upload upload) {
        return deleteRecord(upload);
    }

    public synchronized boolean markResourceAvailable(ResourceStore resourceStore) {
        resourceStore.status = "Available";

        return updateRecordInstance(resourceStore);
    }

    /**
     * Counts the failure and returns the upload to Waiting, so getPendingUploads offers it again.
     */
    public synchronized boolean failUpload(Upload upload, String message) {
        upload.errorCount++;

        upload.lastError = message;
        upload.status = "Waiting";

        return updateRecordInstance(upload);
    }

    /**
     * Counts the failure and returns the download to Waiting, so getPendingDownloads offers it
     * again.
     */
    public synchronized boolean markResourceWaiting(ResourceStore resourceStore, String message) {
        resourceStore.errorCount++;

        resourceStore.lastError = message;
        resourceStore.status = "Waiting";

        return updateRecordInstance(resourceStore);
    }

    /**
     * Canceled rows are not returned by getPendingDownloads, and getOrCreateResourceStore resets
     * only Unavailable rows, not Canceled ones.
     */
    public synchronized boolean cancelDownload(ResourceStore resourceStore, String message) {
        resourceStore.errorCount++;

        resourceStore.lastError = message;
        resourceStore.status = "Canceled";

        return updateRecordInstance(resourceStore);
    }

    /**
     * Resets progress and stamps the start time before the row enters the Downloading state.
     */
    public synchronized boolean startDownload(ResourceStore resourceStore) {
        resourceStore.bytesTransferred = 0;
        resourceStore.startedTime = new Date();
        resourceStore.status = "Downloading";

        return updateRecordInstance(resourceStore);
    }

    /**
     * Loads the resource, stamps the access time and writes the whole row back.
     */
    public synchronized void markResourceAccessed(UUID resourceKey) {
        Resource resource = getResource(resourceKey);
        resource.lastAccessTime = new Date();

        updateRecordInstance(resource);
    }

    public synchronized Resource getResource(UUID resourceKey) {
        Resource resource = new Resource();
        resource.resourceKey = resourceKey;

        return (Resource)findRecordInstance(resource);
    }

    /**
     * Reads the form template id from the resource's form data rows: none gives null, and more
     * than one row raises AppException.
     */
    public synchronized UUID getSentFormKey(UUID resourceKey) throws AppException {
        UUID formKey = null;
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query("ResourceContentFormData", ResourceContentFormData.COLUMNS, "ResourceKey=?", new String[]{resourceKey.toString()}, null, null, null);

            while (cursor.moveToNext()) {
                if (formKey != null) {
                    throw new AppException("There is more than one sent form in the resource.");
                }

                formKey = ResourceContentFormData.fromCursor(cursor).formTemplateId;
            }

            return formKey;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbHelper.close();
        }
    }

    /**
     * Follows sent form template, current form resource and form attributes in turn, returning
     * false at the first missing link or when smart fill is disabled.
     */
    public boolean isResourceContentAvailable(UUID resourceKey) throws AppException {
        final UUID sentFormKey = getSentFormKey(resourceKey);
        if (sentFormKey == null) {
            return false;
        }
        final UUID optionalFormResourceKey = getFormResourceKey(sentFormKey);
        if (optionalFormResourceKey == null) {
            return false;
        }
        final FormAttributes formDocument = getFormAttributes(optionalFormResourceKey);
        if (formDocument == null || formDocument.smartFillDisabled) {
            return false;
        }

        return true;
    }

    public synchronized boolean updateDraft(Draft draft) {
        return updateRecordInstance(draft);
    }

    public synchronized boolean addDraft(Draft draft) {
        return insertRecordInstance(draft);
    }
}
