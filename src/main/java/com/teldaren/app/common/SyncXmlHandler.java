/*
 * Imports a GZIP-compressed XML sync feed into the app's SQLite database, acting as its own SAX
 * handler. A caller opens a server contact with begin(), then finish() parses the file into the
 * given database. In startElement each entity element is upserted, or deleted when its Active
 * attribute is false. Control elements only set flags, which finish() and importFile() act on
 * after parsing: reset every server contact, drop the open one, or wipe the app's files and
 * database. Progress is counted per entity and pushed to an optional ProgressListener every five
 * entities, and release() discards the session after a failed sync.
 */
package com.teldaren.app.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class SyncXmlHandler extends DefaultHandler
{
    private Context context;
    private ProgressListener progressListener = null;
    /**
     * Total taken from the F2BUpdate EntityCount attribute. It stays 0 when the feed omits that
     * attribute, and listeners then receive a total of zero.
     */
    private int entityCount = 0;
    /**
     * Number of entity elements handled so far. Control elements and File elements are excluded.
     */
    private int processedCount = 0;
    /**
     * Value of processedCount at the last listener call, used to limit reports to one per five
     * entities.
     */
    private int lastReportedCount = 0;
    /**
     * Set by an F2BControl element. It makes finish() delete the open server contact instead of
     * closing it.
     */
    private boolean hasControl = false;
    /**
     * Set by ResetSync, or by ChangeSync with ResetLsf true. It makes finish() delete every
     * ServerContact row and takes precedence over hasControl.
     */
    private boolean resetLsf = false;
    /**
     * Set by a Disable element. importFile() then deletes the files directory and the database
     * once the import call has returned.
     */
    private boolean disableRequested = false;

    /**
     * The Z is a literal in the pattern, not a zone field. The constructor therefore pins this
     * formatter to UTC so that parsed times are read as UTC.
     */
    private SimpleDateFormat timestampFormat =
        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

    /**
     * Server contact opened by begin(). Null means there is no session: begin() requires null,
     * while finish() and getLsf() reject it.
     */
    private ServerContact syncSession;
    /**
     * Database passed to finish(). Every write in startElement goes here, so it is set before
     * parsing begins.
     */
    private SQLiteDatabase database;

    // Current resource context.  This is the resource to which a <File>
    // element belongs.
    private UUID currentResourceKey;

    /**
     * Read the attributes common to all document types
     *
     * @param resource the resource being updated
     * @param atts the set of XML attributes
     * @throws ParseException
     */
    private void readDocumentAttributes(Resource resource, Attributes atts) throws ParseException {
        // Attributes that are missing leave these fields null. Timestamp is always parsed, so its
        // text must match timestampFormat or a ParseException reaches startElement.
        resource.documentName = atts.getValue("DocumentName");
        resource.friendlyName = atts.getValue("FriendlyName");
        resource.description = atts.getValue("Description");
        resource.timestamp = this.timestampFormat.parse(atts.getValue("Timestamp"));

        // Version and ProjectKey are optional. When absent, the resource keeps its initial values
        // for them.
        if (atts.getValue("Version") != null) {
            resource.version = Integer.parseInt(atts.getValue("Version"));
        }

        if (atts.getValue("ProjectKey") != null) {
            resource.projectKey = UUID.fromString(atts.getValue("ProjectKey"));
        }
    }

    /**
     * Releases resources associated with a failed sync.
     */
    public void release()
    {
        // Deletes the open server contact so a failed sync leaves no session behind. With no
        // session this does nothing.
        try {
            if (this.syncSession != null) {
                // Close the sync session
                DataAccess dbac = DataAccess.getInstance(this.context);
                dbac.deleteServerContact(this.syncSession);
            }
        } finally {
            // Cleared in finally, so even when the delete throws the handler returns to the
            // no-session state and begin() can run again.
            this.syncSession = null;
        }
    }

    /**
     * Provides a progress listener interface for callers to be notified as
     * the sync progresses.
     */
    public void setProgressListener(ProgressListener progressListener)
    {
        this.progressListener = progressListener;
    }

    /**
     * Imports the specified file
     * @param file
     * @throws AppException
     * @throws IOException
     * @throws SAXException
     * @throws ParserConfigurationException
     */
    public void importFile(File file)
        throws AppException, IOException, ParserConfigurationException, SAXException
    {
        DataAccess dbac = DataAccess.getInstance(this.context);
        // The disable flag is checked only after importSyncFile returns. The flag is set when
        // startElement meets a Disable element, so the wipe happens after the feed's other changes
        // were written. The badge is updated afterwards in every case.
        dbac.importSyncFile(this, file);

        // If the disabled tag was present, then we should clear out all app data
        if (this.disableRequested) {
            // Delete stored files including resource contents
            FileUtils.deleteRecursively(this.context.getFilesDir());

            // Delete the database
            this.context.deleteDatabase("Field2BaseDB");
        }

        // Update badge count
        ShortcutBadgeUpdater.updateBadge(this.context);
    }

    public SyncXmlHandler(Context context)
    {
        // Sets the time zone once, before any parsing, so Timestamp, CreateTime and LastSaveTime
        // are all read as UTC.
        this.timestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.context = context;
    }

    /**
     * Executes the XML file import.  This method blocks until the file
     * has been completely processed.
     *
     * @param file File containing the GZIP'd XML data
     * @param database Database to import into
     * @throws AppException thrown if the operation was unsuccessful
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    public void finish(File file, SQLiteDatabase database)
        throws AppException, IOException,
               ParserConfigurationException, SAXException
    {
        // A session from begin() is required. Without one, this throws IllegalStateException and
        // never opens the file.
        if (this.syncSession != null) {
            InputStream stream = null;
            GZIPInputStream gzipStream = null;

            try {
                // Store reference to the incoming database
                this.database = database;

                // Skip the import unless the server contact is open
                if (DataAccess.isOpenServerContact(this.database, this.syncSession)) {
                    // Reached only while the contact is still open. Otherwise nothing is parsed,
                    // but the session is still cleared in finally.
                    stream = new FileInputStream(file);
                    // The file is compressed, so the parser reads through a decompressing stream
                    // layered on the raw file stream.
                    gzipStream = new GZIPInputStream(stream);
                    
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    // Namespace awareness makes SAX supply localName, which startElement matches
                    // on. Without it, localName may be empty and every element would be rejected
                    // as unhandled.
                    factory.setNamespaceAware(true);
                    SAXParser parser = factory.newSAXParser();

                    // Parse to import data
                    parser.parse(gzipStream, this);

                    // If a reset was requested, then delete the server contacts
                    if (this.resetLsf) {
                        // A reset removes all server contacts, not only this session's, and
                        // overrides hasControl.
                        this.database.delete("ServerContact", null, null);
                    } else if (this.hasControl) {
                        // With a control element and no reset, this session's open contact is
                        // dropped rather than closed.
                        DataAccess.deleteOpenServerContact(this.database, this.syncSession);
                    } else {
                        // This is the path when neither control flag was set during parsing.
                        DataAccess.closeServerContact(this.database, this.syncSession);
                    }
                }
            } finally {
                // Release the sync session
                this.syncSession = null;

                // Runs whether or not parsing threw. Closing the GZIP stream also closes the file
                // stream beneath it, and closing a FileInputStream a second time has no effect.
                if (gzipStream != null) {
                    gzipStream.close();
                }

                if (stream != null) {
                    stream.close();
                }
            }
        } else {
            throw new IllegalStateException("Must call begin() before calling finish()");
        }
    }

    /**
     * Call this method to explicitly begin an import session.  This prepares the import interface
     * for usage by acquiring a valid sync contact.
     * @param areDevelopmentImages
     * @throws AppException
     * @throws DataException
     */
    public void begin(boolean areDevelopmentImages) throws AppException, DataException
    {
        // Only one session per handler at a time. finish() or release() must clear it before
        // begin() can succeed again.
        if (this.syncSession == null) {
            DataAccess dbac = DataAccess.getInstance(this.context);
            this.syncSession = dbac.startServerContact(areDevelopmentImages);
        } else {
            throw new IllegalStateException("Cannot call begin() multiple times");
        }
    }

    /**
     * Returns the Last Sync Field (LSF) value of the current sync session.
     * @return The LSF value.
     */
    public int getLsf()
    {
        // Valid only between begin() and the end of finish() or release(), because both set the
        // session to null.
        if (this.syncSession != null) {
            return this.syncSession.lastSuccessfulFetch;
        } else {
            throw new IllegalStateException("Must call begin() before calling getLsf()");
        }
    }
        
    // Called when the parser encounters the start of an XML element.
    // localName contains the name of the tag
    // atts contains the attributes for that element
    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts)
    {
        // All element handling sits in one try because SAX's startElement may only throw
        // SAXException. Checked AppException and ParseException are wrapped in RuntimeException,
        // which stops parse() and leaves finish() through its finally block. Unchecked errors such
        // as NumberFormatException, or IllegalArgumentException from UUID.fromString, pass through
        // unwrapped.
        try {
            // Control elements and <File> elements are not counted as entities
            boolean countsAsEntity = true;

            // F2BUpdate is the header element. It may wipe data for a full load and carries the
            // entity total used for progress.
            if (localName.equals("F2BUpdate")) {
                countsAsEntity = false;

                // UpdateMode Base empties every synced table first, so the elements that follow
                // rebuild them from scratch. With any other mode, existing rows are kept and each
                // later element upserts or deletes its own record.
                if (atts.getValue("UpdateMode").equals("Base")) {
                    // Delete existing data
                    final SQLiteDatabase db = this.database;
                    db.delete("Company", null, null);
                    db.delete("CryptoKey", null, null);
                    db.delete("Device", null, null);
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
                }

                // Store total entity count so we can report progress accordingly
                if (atts.getValue("EntityCount") != null) {
                    // Later elements report progress against this total, so it must arrive before
                    // them to be useful.
                    this.entityCount = Integer.parseInt(atts.getValue("EntityCount"));
                }
            } else if (localName.equals("Company")) {
                Company obj = new Company();
                // Company rows are keyed by the numeric CompanyKey. The same pattern repeats
                // below: with Active false only the key is filled in before deleteRecord;
                // otherwise the remaining fields are set and the record is upserted.
                obj.companyId = Integer.parseInt(atts.getValue("CompanyKey"));

                if ("false".equalsIgnoreCase(atts.getValue("Active"))) {
                    DataAccess.deleteRecord(this.database, obj);
                } else {
                    obj.name = atts.getValue("Name");
                    obj.sentFormCryptoKey = atts.getValue("SentFormCryptoKey");

                    if (atts.getValue("ActivePaymentAccountId") != null) {
                        // ActivePaymentAccountId is optional and is parsed only when present.
                        obj.activePaymentAccount = Integer.parseInt(atts.getValue("ActivePaymentAccountId"));
                    }

                    DataAccess.upsertRecord(this.database, obj);
                }
            } else if (localName.equals("CryptoKey")) {
                CryptoKey obj = new CryptoKey();
                obj.keyName = atts.getValue("KeyName");
                obj.companyId = Integer.parseInt(atts.getValue("CompanyKey"));
                obj.hasPrivateKey = Integer.parseInt(atts.getValue("HasPrivateKey"));
                obj.keyData = atts.getValue("KeyData");
                obj.cryptoKeyType = Integer.parseInt(atts.getValue("CryptoKeyType"));

                // Delete old records of this key type
                final SQLiteDatabase db = this.database;
                // Every stored key of the same CryptoKeyType is removed first, so after the upsert
                // this key is the only one of its type. There is no Active check, so a CryptoKey
                // element always replaces.
                db.delete("CryptoKey", "CryptoKeyType=?", new String[] { String.valueOf(obj.cryptoKeyType)});
                DataAccess.upsertRecord(db, obj);
            } else if (localName.equals("Device")) {
                Device obj = new Device();
                obj.deviceKey = UUID.fromString(atts.getValue("DeviceKey"));

                if ("false".equalsIgnoreCase(atts.getValue("Active"))) {
                    DataAccess.deleteRecord(this.database, obj);
                } else {
                    obj.serial = atts.getValue("Serial");
                    obj.apiKey = atts.getValue("APISyncKey");

                    DataAccess.upsertRecord(this.database, obj);
                }
            } else if (localName.equals("User")) {
                User obj = new User();
                obj.userKey = UUID.fromString(atts.getValue("UserKey"));

                if ("false".equalsIgnoreCase(atts.getValue("Active"))) {
                    DataAccess.deleteRecord(this.database, obj);
                } else {
                    obj.userName = atts.getValue("UserName");
                    obj.firstName = atts.getValue("FirstName");
                    obj.lastName = atts.getValue("LastName");
                    obj.middleName = atts.getValue("MiddleName");
                    obj.email = atts.getValue("Email");
                    obj.phone = atts.getValue("Phone");

                    DataAccess.upsertRecord(this.database, obj);
                }
            } else if (localName.equals("Project")) {
                Project obj = new Project();
                obj.projectKey = UUID.fromString(atts.getValue("ProjectKey"));

                if ("false".equalsIgnoreCase(atts.getValue("Active"))) {
                    DataAccess.deleteRecord(this.database, obj);
                } else {
                    obj.name = atts.getValue("Name");
                    DataAccess.upsertRecord(this.database, obj);
                }
            } else if (localName.equals("Recipient")) {
                Recipient obj = new Recipient();
                obj.recipientKey = UUID.fromString(atts.getValue("RecipientKey"));

                if ("false".equalsIgnoreCase(atts.getValue("Active"))) {
                    DataAccess.deleteRecord(this.database, obj);
                } else {
                    obj.firstName = atts.getValue("FirstName");
                    obj.lastName = atts.getValue("LastName");
                    obj.email = atts.getValue("Email");

                    DataAccess.upsertRecord(this.database, obj);
                }
            } else if (localName.equals("RecipientProject")) {
                RecipientProject obj = new RecipientProject();
                // The link row carries both keys, and the same two keys identify it for deletion.
                obj.recipientKey = UUID.fromString(atts.getValue("RecipientKey"));
                obj.projectKey = UUID.fromString(atts.getValue("ProjectKey"));

                if ("false".equalsIgnoreCase(atts.getValue("Active"))) {
                    DataAccess.deleteRecord(this.database, obj);
                } else {
                    DataAccess.upsertRecord(this.database, obj);
                }
            } else if (localName.equals("RecipientRule")) {
                RecipientRule obj = new RecipientRule();
                obj.ruleKey = UUID.fromString(atts.getValue("RuleKey"));

                if ("false".equalsIgnoreCase(atts.getValue("Active"))) {
                    DataAccess.deleteRecord(this.database, obj);
                } else {
                    // An active rule requires RecipientKey, while FormTemplateID is optional.
                    obj.recipientKey = UUID.fromString(atts.getValue("RecipientKey"));

                    if (atts.getValue("FormTemplateID") != null) {
                        obj.formTemplateId = UUID.fromString(atts.getValue("FormTemplateID"));
                    }

                    DataAccess.upsertRecord(this.database, obj);
                }
            } else if (localName.equals("Configuration")) {
                Configuration obj = new Configuration();
                obj.name = atts.getValue("Name");

                if ("false".equalsIgnoreCase(atts.getValue("Active"))) {
                    DataAccess.deleteRecord(this.database, obj);
                } else {
                    obj.value = atts.getValue("Value");

                    DataAccess.upsertRecord(this.database, obj);
                }
            } else if (localName.equals("GenericDoc")) {
                Resource obj = new Resource();
                obj.resourceKey = UUID.fromString(atts.getValue("ResourceKey"));
                obj.cargoType = "GenericDoc";

                if ("false".equalsIgnoreCase(atts.getValue("Active"))) {
                    DataAccess.deleteRecord(this.database, obj);
                } else {
                    this.readDocumentAttributes(obj, atts);
                    // GenericDoc passes false as saveResource's last flag, unlike LocalFileData,
                    // Form and PreFill, which pass true. SentItem computes that flag from the
                    // item's age.
                    DataAccess.saveResource(this.database, obj, false);
                }
            } else if (localName.equals("LocalFileData")) {
                Resource obj = new Resource();
                obj.resourceKey = UUID.fromString(atts.getValue("ResourceKey"));
                obj.cargoType = "LocalFileData";

                if ("false".equalsIgnoreCase(atts.getValue("Active"))) {
                    DataAccess.deleteRecord(this.database, obj);
                } else {
                    this.readDocumentAttributes(obj, atts);
                    DataAccess.saveResource(this.database, obj, true);
                }
            } else if (localName.equals("Form")) {
                Resource obj = new Resource();
                obj.resourceKey = UUID.fromString(atts.getValue("ResourceKey"));
                obj.cargoType = "FormTemplate";

                FormAttributes obj2 = new FormAttributes();
                obj2.resourceKey = obj.resourceKey;

                if ("false".equalsIgnoreCase(atts.getValue("Active"))) {
                    // The form attributes row shares the resource's key and is deleted before the
                    // resource. Saving runs in the opposite order.
                    DataAccess.deleteRecord(this.database, obj2);
                    DataAccess.deleteRecord(this.database, obj);
                } else {
                    this.readDocumentAttributes(obj, atts);

                    obj2.formTemplateId = UUID.fromString(atts.getValue("FormTemplateID"));

                    if (atts.getValue("SmartFillDisabled") != null) {
                        // Boolean.parseBoolean gives true only for the text true in any letter
                        // case. If the attribute is absent, the field keeps its initial value.
                        obj2.smartFillDisabled = Boolean.parseBoolean(atts.getValue("SmartFillDisabled"));
                    }

                    DataAccess.saveResource(this.database, obj, true);
                    DataAccess.upsertRecord(this.database, obj2);
                }
            } else if (localName.equals("PreFill")) {
                Resource obj = new Resource();
                obj.resourceKey = UUID.fromString(atts.getValue("ResourceKey"));
                obj.cargoType = "FormPreFill";

                PreFillAttributes obj2 = new PreFillAttributes();
                obj2.resourceKey = obj.resourceKey;

                PreFillAddress obj3 = new PreFillAddress();
                obj3.resourceKey = obj.resourceKey;

                if ("false".equalsIgnoreCase(atts.getValue("Active"))) {
                    // Deletion runs address, then attributes, then resource: the reverse of the
                    // save order below.
                    DataAccess.deleteRecord(this.database, obj3);
                    DataAccess.deleteRecord(this.database, obj2);
                    DataAccess.deleteRecord(this.database, obj);
                } else {
                    this.readDocumentAttributes(obj, atts);

                    // The resource is saved first. The PreFill attributes and optional address
                    // written after it reuse its key.
                    DataAccess.saveResource(this.database, obj, true);

                    obj2.preFillId = UUID.fromString(atts.getValue("PreFillID"));
                    obj2.formTemplateId = UUID.fromString(atts.getValue("FormTemplateID"));

                    // PriorityType is read only when Priority exists, so a PriorityType without a
                    // Priority is ignored.
                    if (atts.getValue("Priority") != null) {
                        obj2.priorityType = atts.getValue("PriorityType");
                        obj2.priority = Long.parseLong(atts.getValue("Priority"));
                    }

                    obj2.returnDocumentName = atts.getValue("ReturnDocumentName");

                    if (atts.getValue("PaymentProcessorAccountId") != null) {
                        obj2.paymentAccountId = Integer.parseInt(atts.getValue("PaymentProcessorAccountId"));
                    }

                    if (atts.getValue("FormTemplateResourceKey") != null) {
                        obj2.formTemplateResourceKey = UUID.fromString(atts.getValue("FormTemplateResourceKey"));
                    }

                    // Save PreFill
                    DataAccess.upsertRecord(this.database, obj2);

                    // Optional Address
                    if (atts.getValue("AddressLine1") != null) {
                        // An address row is written only when AddressLine1 is present. The other
                        // address fields may still be null.
                        obj3.addressLine1 = atts.getValue("AddressLine1");
                        obj3.addressLine2 = atts.getValue("AddressLine2");
                        obj3.city = atts.getValue("City");
                        obj3.state = atts.getValue("State");
                        obj3.postalCode = atts.getValue("PostalCode");
                        obj3.country = atts.getValue("Country");

                        DataAccess.upsertRecord(this.database, obj3);
                    }

                    if (obj2.formTemplateResourceKey != null) {
                        // Runs only when FormTemplateResourceKey was supplied. The same call is
                        // made for drafts below, keyed by their form template.
                        DataAccess.getOrCreateResourceStore(this.database, obj2.formTemplateResourceKey);
                    }
                }
            } else if (localName.equals("SentItem")) {
                Resource obj = new Resource();
                obj.resourceKey = UUID.fromString(atts.getValue("ResourceKey"));
                obj.cargoType = "RFI";

                // Store the resource key for the following <File> elements
                this.currentResourceKey = obj.resourceKey;

                // currentResourceKey is set before the Active check. File children that follow
                // therefore attach to this key whether the item was saved or deleted.
                if ("false".equalsIgnoreCase(atts.getValue("Active"))) {
                    DataAccess.deleteRecord(this.database, obj);

                    // Deleting a sent item also clears the content and form-data rows that its
                    // File children created under this key.
                    this.database.delete("ResourceContent", "ResourceKey=?", new String[] { obj.resourceKey.toString() });
                    this.database.delete("ResourceContentFormData", "ResourceKey=?", new String[] { obj.resourceKey.toString() });
                } else {
                    this.readDocumentAttributes(obj, atts);

                    // The default is to download. When the age setting exists, it can turn
                    // downloading off for older items.
                    boolean downloadFiles = true;
                    Integer sentItemDownloadAtity = DataAccess.getIntegerSetting(this.database,
                        "SentItemAutoDownloadMaxAgeDays");

                    if (sentItemDownloadAtity != null) {
                        // determine the cutoff;
                        long cutoffTime = (new Date().getTime()) - (sentItemDownloadAtity * 24L * 60 * 60 * 1000);
                        // Example: with SentItemAutoDownloadMaxAgeDays set to 7, the cutoff is now
                        // minus 604,800,000 ms. An item stamped 3 days ago is newer and downloads;
                        // one stamped 10 days ago does not. With the setting present, a null
                        // timestamp never downloads, and the 24L keeps the multiplication in long.
                        if (!(obj.timestamp == null) && obj.timestamp.getTime() > cutoffTime) {
                            downloadFiles = true;
                        } else {
                            downloadFiles = false;
                        }
                    }

                    DataAccess.saveResource(this.database, obj, downloadFiles);
                }
            } else if (localName.equals("File")) {
                // File elements belong to the most recent SentItem through currentResourceKey and
                // do not count toward progress.
                countsAsEntity = false;

                // Add the file to the current resource
                ResourceContent obj = new ResourceContent();
                // Each file becomes a content row under the current resource, named by its Name
                // attribute.
                obj.resourceKey = this.currentResourceKey;
                obj.name = atts.getValue("Name");

                DataAccess.upsertRecord(this.database, obj);

                // If there's a FormTemplateID attribute derive a "FormDraft" state
                if (atts.getValue("FormTemplateID") != null) {
                    // Update the resource itself
                    Resource resource = DataAccess.getResource(this.database, this.currentResourceKey);
                    // A file carrying FormTemplateID turns the whole sent item into a draft. The
                    // resource row and its store both get cargo type FormDraft, and a form-data
                    // row records the template and form data IDs.
                    resource.cargoType = "FormDraft";
                    DataAccess.updateRecord(this.database, resource);

                    // Also update the store's cargo type
                    ResourceStore store = DataAccess.getResourceStore(this.database, this.currentResourceKey);
                    // The store must already exist for this key; its cargo type is kept in step
                    // with the resource's.
                    store.cargoType = "FormDraft";
                    DataAccess.updateRecord(this.database, store);

                    ResourceContentFormData formFileObj = new ResourceContentFormData();
                    formFileObj.resourceKey = this.currentResourceKey;
                    formFileObj.name = obj.name;
                    formFileObj.formTemplateId = UUID.fromString(atts.getValue("FormTemplateID"));
                    formFileObj.formDataId = UUID.fromString(atts.getValue("FormDataID"));

                    formFileObj.resendMode = atts.getValue("ResendMode");

                    // A missing ResendMode is stored as None, so this field always holds a value.
                    if (formFileObj.resendMode == null) {
                        formFileObj.resendMode = "None";
                    }

                    // Store the "resend of" form ID if present
                    if (atts.getValue("ResendOfFormDataID") != null) {
                        // ResendOfFormDataID is optional and is parsed only when present.
                        formFileObj.resendOfFormDataId = UUID.fromString(atts.getValue("ResendOfFormDataID"));
                    }

                    DataAccess.upsertRecord(this.database, formFileObj);
                }
            } else if (localName.equals("PaymentProcessorAccount")) {
                PaymentAccount obj = new PaymentAccount();
                obj.paymentAccountId = Integer.parseInt(atts.getValue("PaymentAccountId"));

                if ("false".equalsIgnoreCase(atts.getValue("Active"))) {
                    DataAccess.deleteRecord(this.database, obj);
                } else {
                    obj.friendlyName = atts.getValue("FriendlyName");

                    String processor = atts.getValue("PaymentProcessor");
                    // Processor names map to ids 0 and 1 and are compared ignoring case. Any other
                    // name, including a missing one, throws and stops the whole import.
                    if ("demo".equalsIgnoreCase(processor)) {
                        obj.paymentProcessorId = 0;
                    } else if ("mimetor".equalsIgnoreCase(processor)) {
                        obj.paymentProcessorId = 1;
                    } else {
                        throw new RuntimeException(String.format("Unhandled processor name %s", processor));
                    }

                    obj.key = atts.getValue("Key");
                    obj.pin = atts.getValue("Pin");

                    // TestMode is optional; absent, the field keeps its initial value.
                    if (atts.getValue("TestMode") != null) {
                        obj.testMode = Boolean.parseBoolean(atts.getValue("TestMode"));
                    }

                    DataAccess.upsertRecord(this.database, obj);
                }
            } else if (localName.equals("Draft")) {
                // Drafts are matched by the server's integer id, because the local draftKey is
                // generated on the device.
                int serverDraftId = Integer.parseInt(atts.getValue("ServerDraftId"));

                // This is null when no local draft has this server id, which the branches below
                // rely on.
                Draft draft = DataAccess.getDraftByServerId(this.database, serverDraftId);

                if ("false".equalsIgnoreCase(atts.getValue("Active"))) {
                    // Delete any existing local draft
                    if (draft != null) {
                        // Delete local draft records
                        DataAccess.deleteRecord(this.database, draft);

                        // Clean up any remaining unsaved form contents
                        FormDraft.deleteDraftFiles(this.context, draft);

                        // Notify that the drafts have changed
                        LocalBroadcastManager.getInstance(this.context).sendBroadcast(
                            new Intent("com.teldaren.android.intent.action.DRAFTS_CHANGED"));
                    }
                } else {
                    // Version is required for an active draft. It decides whether an existing
                    // draft is touched.
                    int version = Integer.parseInt(atts.getValue("Version"));

                    // Create or update the local draft record
                    if (draft == null) {
                        // A new draft gets a random local key, status Unavailable, and all of its
                        // fields from the element. CreateTime and LastSaveTime are required here.
                        draft = new Draft();
                        draft.draftKey = UUID.randomUUID();
                        draft.serverDraftId = serverDraftId;
                        draft.status = "Unavailable";
                        draft.serverVersion = version;
                        draft.userKey = UUID.fromString(atts.getValue("UserKey"));
                        draft.formTemplateResourceKey = UUID.fromString(atts.getValue("FormTemplateResourceKey"));
                        draft.title = atts.getValue("Title");
                        draft.createTime = this.timestampFormat.parse(atts.getValue("CreateTime"));
                        draft.lastSaveTime = this.timestampFormat.parse(atts.getValue("LastSaveTime"));

                        if (atts.getValue("PreFillResourceKey") != null) {
                            draft.preFillResourceKey = UUID.fromString(atts.getValue("PreFillResourceKey"));
                        }

                        if (atts.getValue("SmartFillResourceKey") != null) {
                            draft.smartFillResourceKey = UUID.fromString(atts.getValue("SmartFillResourceKey"));
                        }

                        if (atts.getValue("ProjectKey") != null) {
                            draft.projectKey = UUID.fromString(atts.getValue("ProjectKey"));
                        }
                    } else if (version > draft.serverVersion) {
                        // A newer server version always advances serverVersion. If headSaveId and
                        // synchronizedSaveId differ, the draft becomes Conflict and keeps its
                        // local title and save time; otherwise it takes the server's values.
                        // Objects.equals counts two nulls as equal, so a draft with no saves never
                        // conflicts. Example: stored version 3, incoming 4, equal save ids gives
                        // an overwritten title and LastSaveTime.
                        draft.serverVersion = version;

                        // If the local version has unsynced saves, we have a conflict.
                        if (!java.util.Objects.equals(draft.headSaveId, draft.synchronizedSaveId)) {
                            draft.status = "Conflict";
                        } else {
                            draft.title = atts.getValue("Title");
                            draft.lastSaveTime = this.timestampFormat.parse(atts.getValue("LastSaveTime"));
                        }
                    }

                    // The upsert runs in every active case, including an incoming version at or
                    // below the stored one, which leaves the record unchanged.
                    DataAccess.upsertRecord(this.database, draft);

                    // Make sure a resource store exists for the associated form template
                    DataAccess.getOrCreateResourceStore(this.database, draft.formTemplateResourceKey);
                }

            } else if (localName.equals("F2BControl")) {
                countsAsEntity = false;
                // No record is written here. The flag only changes how finish() ends the session.
                this.hasControl = true;
            } else if (localName.equals("ChangeSync")) {
                countsAsEntity = false;
                String serviceUri = atts.getValue("ServiceUri");

                if (serviceUri != null) {
                    // We'll be storing this setting in the default shared preferences
                    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);

                    // Change sync service URI setting
                    prefs.edit()
                            .putString("sync_service_uri", serviceUri)
                            .apply();
                }

                // Parsed whether or not ServiceUri was present. A missing or non-true ResetLsf
                // sets the flag to false, replacing any earlier true from ResetSync in the same
                // feed.
                this.resetLsf = Boolean.parseBoolean(atts.getValue("ResetLsf"));
            } else if (localName.equals("ResetSync")) {
                countsAsEntity = false;
                this.resetLsf = true;
            } else if (localName.equals("Disable")) {
                countsAsEntity = false;
                // Nothing is deleted while parsing. importFile() performs the wipe afterwards.
                this.disableRequested = true;
            } else {
                // Unknown element names are rejected rather than skipped, so a feed with an
                // unrecognised tag fails as a whole.
                throw new RuntimeException(String.format("Unhandled element %s", localName));
            }

            // Only entity elements advance the count. F2BUpdate, File, F2BControl, ChangeSync,
            // ResetSync and Disable cleared the flag above.
            if (countsAsEntity) {
                this.processedCount++;
            }
        } catch (AppException ex) {
            // This code cannot throw exceptions from this scope
            throw new RuntimeException(ex);
        } catch (ParseException ex2) {
            // Timestamp, CreateTime and LastSaveTime failures arrive here wrapped, so SAX reports
            // them as runtime errors.
            throw new RuntimeException(ex2);
        }

        // Report progress as the sync processes
        if ((this.processedCount - this.lastReportedCount >= 5) && this.progressListener != null) {
            // Example: with EntityCount 12, reports fire at 5 and 10, and the last two entities
            // produce no report from this method. With no listener the count still advances but
            // lastReportedCount stays put.
            this.lastReportedCount = this.processedCount;
            this.progressListener.onProgress(this.processedCount, this.entityCount);
        }
    }
}
