package com.teldaren.forms.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A form described by a form template and containing the data supplied by a user.
 */
public final class Form {
    /**
     * The payment account applied to the form, or null. It is saved in the form data as
     * PaymentAccount.
     */
    private String paymentAccount;
    /**
     * The form info.
     */
    private FieldDefinition info;

    /**
     * Whether the pending fields are being processed.
     */
    private boolean processingFields;

    /**
     * The form pages.
     */
    private List pages;

    /**
     * The data sources.
     */
    private List datasources;

    /**
     * The check groups.
     */
    private List checkGroups;

    /**
     * The fields by lower-case name.
     */
    private HashMap pagesByFieldName;

    /**
     * Index of the fields and the links between them.
     */
    private FieldDependencyGraph fieldIndex;

    /**
     * The databases.
     */
    private HashMap databases;

    /**
     * The queries.
     */
    private HashMap queries;

    /**
     * The list of registered event listeners.
     */
    private List listeners;

    /**
     * The form events that occurred, with their times.
     */
    private List pageEvents;

    /**
     * The SQL provider. Defaults to <code>SqlProvider.NULL_PROVIDER</code>.
     */
    private SqlProvider sqlProvider;

    /**
     * The evaluator in use for EventStarted, EventValidating, EventSending and other
     * scripted events.
     */
    private ScriptHost evaluator;

    /**
     * The form host. Defaults to <code>FormHost.NONE</code>.
     */
    private FormHost host;

    /**
     * Resolver for external resource references. Defaults to <code>FileSystem.EMPTY</code>.
     */
    private FileSystem resourceResolver;

    /**
     * The time when the form was initially opened for entry, or <code>Clock.minDate</code>
     * if it has not been opened yet.
     */
    private Date startTime;

    /**
     * The time when the form was sent, or <code>Clock.minDate</code> if it has not yet been sent.
     */
    private Date sendTime;

    /**
     * The unique id assigned to the current data entered with the form.
     */
    private UUID formDataId;

    /**
     * The id of the template resource of this form, or <code>null</code>.
     */
    private UUID templateResourceId;

    /**
     * Whether the template was altered. Defaults to <code>false</code>.
     */
    private boolean templateAltered;

    /**
     * The id of the pre-fill data originator, or <code>null</code>.
     */
    private UUID preFillResourceId;

    /**
     * The id of the smart fill resource, or <code>null</code>.
     */
    private UUID smartFillResourceId;

    /**
     * Is the form a pre-fill target. Defaults to <code>false</code>.
     */
    private boolean isPreFillChild;

    /**
     * Fields waiting to be marked clean, kept in form order.
     */
    private List<Region2> pendingFields;

    /**
     * Why the form is being sent again, if it is.
     */
    private RegionAction resendMode;

    /**
     * The name of the user that sent the form, or <code>null</code> if it has not yet been sent.
     */
    private String senderUserName;

    /**
     * The name of the machine that sent the form, or <code>null</code> if it has not yet been
     * sent.
     */
    private String senderMachineName;

    /**
     * The send note for the form, or <code>null</code> if it has not yet been sent.
     */
    private String sendNote;

    /**
     * For records that are resends of previous forms, the data id of the previous
     * instance, or <code>null</code> in case of a new send.
     */
    private UUID resendOfFormDataId;

    /**
     * For resent forms, the envelope containing the previous instance. Defaults to
     * <code>null</code>.
     */
    private UUID resendOfEnvelopeId;

    /**
     * Read from and written to the form data as SenderSystemUserId. It is null when absent.
     */
    private String senderSystemUserId;

    /**
     * Read from and written to the form data as SenderSystemUserFriendlyName. It is null when
     * absent.
     */
    private String senderSystemUserFriendlyName;

    /**
     * Arbitrary objects associated with the form by key.
     */
    private Map attributes;

    /**
     * The location source handed to the GPS fields.
     */
    private GpsPoint location;

    /**
     * The storage to hold ink and other data associated with the form.
     */
    private FileStore storage;

    /**
     * The layout in effect when the form data was saved.
     */
    private LayoutKind savedDataLayout;

    /**
     * The maximum stroke id assigned so far.
     */
    private int strokeIdCounter;

    private Form(FileStore storage) {
        this.storage = storage;
        this.pages = new ArrayList();
        this.datasources = new ArrayList();
        this.checkGroups = new ArrayList();
        this.listeners = new ArrayList();
        this.info = new FieldDefinition();
        this.processingFields = false;
        // Field names are stored lower-cased. See getFieldByName.
        this.pagesByFieldName = new HashMap();
        this.fieldIndex = new FieldDependencyGraph(this);
        this.databases = new HashMap();
        this.queries = new HashMap();
        // These defaults describe a new, unsaved template: a fresh random template id, revision 0,
        // no events and the ALWAYS recipient rule.
        info.objectVersion = "6.4.5";
        info.name = "New Form";
        info.description = "";
        info.formTemplateId = UUID.randomUUID();
        info.revisionNumber = 0;
        info.friendlyDataNameFormat = null;
        info.automaticPrefillFile = null;
        info.discardNonRegionInk = false;
        info.navigationDisabled = false;
        info.smartFillDisabled = false;
        info.customEmailRecipientRule = MailClientPolicy.HOST_APPLICATION;
        info.optionalRecipientRule = ValidationTiming.ALWAYS;
        info.scriptLanguage = "JavaScript";
        info.script = "";
        this.startTime = Clock.minDate;
        this.sendTime = Clock.minDate;
        this.resendMode = RegionAction.NONE;
        this.pageEvents = new ArrayList();
        // 1000 is only the initial capacity of the list; it does not limit the number of queued
        // fields.
        this.pendingFields = new ArrayList<Region2>(1000);
        this.evaluator = ScriptHost.NULL_HOST;
        this.host = FormHost.NONE;
        this.resourceResolver = FileSystem.EMPTY;
        this.attributes = new HashMap();
        this.sqlProvider = SqlProvider.NULL_PROVIDER;
    }

    private void markChanged() {
        // the listeners are walked over but not notified
        for (Object listener : new ArrayList(listeners)) {
        }
    }

    /**
     * Loads a form schema. A newly loaded form does not contain form data; this needs
     * to be loaded separately.
     *
     * @param input the reader to read the form schema from
     * @param store the storage for the data associated with the form
     * @return the loaded form
     * @throws DataException on an invalidly formatted form
     * @throws IOException   on error reading the form schema
     */
    public static Form load(ValueReader input, FileStore store)
            throws DataException, IOException {
        Form result;
        boolean hasRecipientRule;

        result = new Form(store);
        input.beginBlock("FormSchema");
        result.info.objectVersion = input.readString("ObjectVersion");
        result.info.name = input.readString("Name");
        result.info.description = input.readString("Description");
        result.info.formTemplateId = input.readUuid("FormTemplateId");
        result.info.revisionNumber = input.readInt("RevisionNumber");
        result.info.friendlyDataNameFormat = input.readString("FriendlyDataNameFormat");
        result.info.automaticPrefillFile = input.readString("AutomaticPrefillFile");
        // Keys read without a default must be present in the schema. Keys read with an OrDefault
        // call may be missing.
        result.info.discardNonRegionInk = input.readBoolean("DiscardNonRegionInk");
        result.info.navigationDisabled = input.readBooleanOrDefault("NavigationDisabled", false);
        result.info.smartFillDisabled = input.readBooleanOrDefault("SmartFillDisabled", false);
        // A schema without ScriptLanguage is read as VBScript, unlike a new form, which starts
        // with JavaScript.
        result.info.scriptLanguage = input.readStringOrDefault("ScriptLanguage", "VBScript");
        result.info.script = input.readString("Script");
        result.info.eventStarted = input.readString("EventStarted");
        result.info.eventValidating = input.readString("EventValidating");
        result.info.eventSending = input.readString("EventSending");
        result.info.eventDataChanged = input.readStringOrDefault("EventDataChanged", null);
        hasRecipientRule = false;

        result.info.customEmailRecipientRule = (MailClientPolicy)input.readEnum("CustomEmailRecipientRule",
                MailClientPolicy.class);
        // OptionalRecipientRule wins when present. OptionalRecipientsAlwaysAllowed only decides
        // the rule when OptionalRecipientRule is absent: true gives ALWAYS and false gives
        // WHEN_NO_MANDATORY. With neither key the rule is ALWAYS.
        if (input.hasKey("OptionalRecipientRule")) {
            result.info.optionalRecipientRule = (ValidationTiming)input.readEnum(
                    "OptionalRecipientRule",
                    ValidationTiming.class);
            hasRecipientRule = true;
        }
        if (input.hasKey("OptionalRecipientsAlwaysAllowed")) {
            boolean leniency;
            // The flag is read whenever it is present, even when OptionalRecipientRule has already
            // set the rule.
            leniency = input.readBoolean("OptionalRecipientsAlwaysAllowed");
            if (!hasRecipientRule) {
                result.info.optionalRecipientRule = leniency ? ValidationTiming.ALWAYS
                        : ValidationTiming.WHEN_NO_MANDATORY;
                hasRecipientRule = true;
            }
        }
        if (!hasRecipientRule) result.info.optionalRecipientRule = ValidationTiming.ALWAYS;
        /*
         * No state is loaded from the RecipientList tag, so skip it here.
         */
        input.skipIfPresent("RecipientList");
        result.pagesByFieldName = new HashMap();
        // Pages, data sources, check groups, databases and queries are read in this order, which
        // is the same order saveSchema writes them.
        while (input.hasKey("Page")) {
            FormPage page;
            page = FormPage.read(input);
            page.attachTo(result);
            result.pages.add(page);
            Iterator iter = page.getRegions().iterator();
            while (iter.hasNext()) {
                Region2 item = (Region2)iter.next();
                // Names are keyed in lower case, which makes getFieldByName case-insensitive. A
                // later field with the same lower-cased name replaces an earlier one.
                result.pagesByFieldName.put(item.getDisplayId().toLowerCase(), item);
            }
        }
        // The dependency index is rebuilt once all pages are attached and their fields are in
        // pagesByFieldName, replacing the graph made in the constructor.
        result.fieldIndex = new FieldDependencyGraph(result);
        while (input.hasKey("Datasource")) {
            result.datasources.add(Datasource.read(input));
        }
        while (input.hasKey("CheckGroup")) {
            result.checkGroups.add(CheckGroup.read(input));
        }
        while (input.hasKey("SqlDatabase")) {
            input.beginBlock("SqlDatabase");
            String name;
            String filePath = null;
            String connectionString = null;
            boolean usePooling = true;
            name = input.readString("Name");
            connectionString = input.readStringOrDefault("ConnectionString", null);
            filePath = input.readStringOrDefault("FilePath", null);
            usePooling = input.readBooleanOrDefault("UseApplicationConnectionPooling", true);
            input.endBlock("SqlDatabase");
            SqlDatabaseInfo db;
            // A connection string takes priority over a file path. With neither, the database
            // entry is rejected with a DataException.
            if (connectionString != null)
                db = SqlDatabaseInfo.ofConnectionString(name, connectionString, usePooling);
            else if (filePath != null) db = SqlDatabaseInfo.ofFilePath(name, filePath, usePooling);
            else
                throw new DataException(Messages.getMessage("SqlDatabaseInfo.noDbInformation"));
            // Database names must be unique ignoring case. They are stored lower-cased, which
            // makes getDatabase case-insensitive.
            if (result.databases.containsKey(db.getName().toLowerCase()))
                throw new IllegalArgumentException("The form already contains a database with this name.");
            result.databases.put(db.getName().toLowerCase(), db);
        }
        while (input.hasKey("SqlQuery")) {
            String name;
            String text;
            input.beginBlock("SqlQuery");
            name = input.readString("Name");
            text = input.readString("Text");
            input.endBlock("SqlQuery");
            SqlQueryInfo query = new SqlQueryInfo(name, text);
            // Query names must be unique ignoring case. They are stored lower-cased, which makes
            // getQuery case-insensitive.
            if (result.queries.containsKey(query.getName().toLowerCase()))
                throw new IllegalArgumentException("The form already contains a query with this name.");
            result.queries.put(query.getName().toLowerCase(), query);
        }
        // A freshly loaded schema counts as unaltered. loadData may later set this flag from
        // IsTemplateAltered.
        result.templateAltered = false;
        input.endBlock("FormSchema");
        return result;
    }

    private void fireEvent(FormEventType type) {
        // Each event is stored with the current time and kept for the life of the form.
        pageEvents.add(new DatedFormEvent(type, new Date()));
    }

    /**
     * Fields come in dependency-index order, not page layout order, and the list cannot be
     * modified.
     */
    private List getPageFields(FormPage page) {
        List result = new ArrayList();
        Iterator iter = fieldIndex.getSortedFields().iterator();
        while (iter.hasNext()) {
            Region2 field = (Region2)iter.next();
            if (field.getPage() == page) result.add(field);
        }
        return Collections.unmodifiableList(result);
    }

    /**
     * Starts data entry: records the start time, notifies the fields, loads the automatic
     * pre-fill file if the resource resolver has it and runs the EventStarted script.
     */
    public final void start() {
        // Order matters: the start time is set first, then the ON_START event is recorded, then
        // fields get onStart in dependency order, then pre-fill values are loaded, and only then
        // does the EventStarted script run.
        startTime = new Date();
        new FormEvent(this);
        markChanged();
        fireEvent(FormEventType.ON_START);
        Iterator iter = fieldIndex.getSortedFields().iterator();
        while (iter.hasNext()) {
            Region2 field = (Region2)iter.next();
            field.resetToDefaults();
        }
        String prefillFile = info.automaticPrefillFile;
        // Pre-fill is attempted only for a non-empty file name that the resource resolver reports
        // as existing.
        if (prefillFile != null && info.automaticPrefillFile.length() != 0) {
            InputStream stream = null;
            InputStreamReader reader = null;
            try {
                if (resourceResolver.exists(info.automaticPrefillFile)) {
                    stream = resourceResolver.openStream(info.automaticPrefillFile);
                    reader = new InputStreamReader(stream);
                    loadFieldValues(PreFillData.parseFromReader(reader));
                }
            } catch (DataException e) {
                // a pre-fill file that cannot be read is ignored
            } catch (IOException e) {
                // a pre-fill file that cannot be read is ignored
            } finally {
                try {
                    // The reader is closed before its underlying stream, and each is closed only
                    // if it was opened.
                    if (reader != null) reader.close();
                    if (stream != null) stream.close();
                } catch (IOException e) {
                    // errors on closing are ignored
                }
            }
        }
        evaluator.invokeFunction(info.eventStarted, null);
    }

    /**
     * Marks the form as sent, notifies the fields and runs the EventSending script.
     *
     * @return the result of the EventSending script, or <code>true</code> if there is none.
     */
    public final boolean send() {
        // Every send assigns a fresh data id. The sender fields become empty strings rather than
        // null, which marks the form as sent.
        sendTime = new Date();
        formDataId = UUID.randomUUID();
        senderUserName = "";
        senderMachineName = "";
        sendNote = "";
        new FormEvent(this);
        markChanged();
        fireEvent(FormEventType.ON_SEND);
        Iterator iter = fieldIndex.getSortedFields().iterator();
        while (iter.hasNext()) {
            Region2 field = (Region2)iter.next();
            field.onDeactivate();
        }
        // A null or empty EventSending script counts as success.
        if ((info.eventSending != null) && (info.eventSending.length() != 0))
            return evaluator.invokeFunction(info.eventSending, null);
        else return true;
    }

    /**
     * Activates the regions of all pages.
     */
    public final void notifyPagesEntered() {
        Iterator iter = pages.iterator();
        while (iter.hasNext()) {
            FormPage page = (FormPage)iter.next();
            page.lockRegions();
        }
    }

    /**
     * Deactivates the regions of all pages.
     */
    public final void notifyPagesExited() {
        Iterator iter = pages.iterator();
        while (iter.hasNext()) {
            FormPage page = (FormPage)iter.next();
            page.unlockRegions();
        }
    }

    /**
     * Returns the storage where ink for this form is maintained.
     *
     * @return the storage where ink for this form is maintained
     */
    public final FileStore getStorage() {
        return storage;
    }

    public final void processPendingFields() {
        // Guards against re-entry: markClean may queue further fields, which end up in the same
        // list and are drained by the loop already running, while a nested call returns at once.
        if (processingFields) return;
        try {
            processingFields = true;
            while (pendingFields.size() > 0)
                ((Region2)pendingFields.remove(0)).markClean();
        } finally {
            // Cleared in finally so that an exception from markClean does not leave later calls
            // returning early for good.
            processingFields = false;
        }

    }

    /**
     * Imports the current field values from a pre-fill source.
     *
     * @param data the pre-fill source to use
     * @throws IOException on error writing the pre-filled file data
     */
    public final void loadFieldValues(PreFillData data)
            throws IOException {
        // Fields are filled in dependency-index order. Locked fields and fields with no value in
        // the source keep their current value.
        Iterator iter = fieldIndex.getSortedFields().iterator();
        while (iter.hasNext()) {
            Region2 field = (Region2)iter.next();
            if (data.hasRegion(field.getDisplayId()) &&
                    !field.isLocked()) {
                String value = data.getRegionValue(field.getDisplayId());
                if (field instanceof FileRegion) {
                    // A file value is base64 text. It is decoded into a new randomly named storage
                    // entry, and the field then points at that entry. The stream is closed even if
                    // the write fails.
                    String tempName = UUID.randomUUID().toString();
                    byte[] buffer = Base64Codec.decode(value);
                    OutputStream stream = storage.openOutput(tempName);
                    try {
                        stream.write(buffer);
                    } finally {
                        stream.close();
                    }
                    field.setDataFile(tempName);
                } else if (field instanceof CheckboxRegion) {
                    CheckboxRegion checkbox = (CheckboxRegion)field;
                    checkbox.canSelectExclusively();
                    // A checkbox is checked exactly when its pre-fill value is non-empty. Field
                    // types other than file, checkbox and scalar are left alone.
                    checkbox.setChecked(value != null && value.length() > 0);
                } else if (field instanceof ScalarRegion)
                    ((ScalarRegion)field).setValue(FormValue.ofText(value));
            }
        }
    }

    /**
     * Copies into the unlocked smart fill fields of this form the matching fields of the
     * supplied form.
     *
     * @param form the form to copy values from
     */
    public final void copyFieldValues(Form form)
            throws IOException  {
        Iterator iter = fieldIndex.getSortedFields().iterator();
        while (iter.hasNext()) {
            Region2 field = (Region2)iter.next();
            // Only unlocked smart fill fields are filled. Each is matched to the other form's
            // field by display id, ignoring case, and fields with no match are skipped.
            if (field.isUsesSmartFill() && !field.isLocked()) {
                Region2 source = form.getFieldByName(field.getDisplayId());
                if (source != null) field.onAttached(source);
            }
        }
    }

    /**
     * Returns the location source handed to the GPS fields.
     *
     * @return the location source handed to the GPS fields
     * @see #setLocation(GpsPoint)
     */
    public final GpsPoint getLocation() {
        return location;
    }

    /**
     * Returns the evaluator that runs the form scripts. Defaults to
     * <code>ScriptHost.NULL_HOST</code>.
     *
     * @return the evaluator that runs the form scripts
     * @see #setScriptHost(ScriptHost)
     */
    public final ScriptHost getEvaluator() {
        return evaluator;
    }

    /**
     * Returns the resolver for external resources referenced from the schema.
     *
     * @return the resolver for form schema resources
     */
    public final FileSystem getResourceResolver() {
        return resourceResolver;
    }

    /**
     * Returns the zero-based index of the given form page.
     *
     * @param fromPageNumber the page to return the index of
     * @return the zero-based index of the page, or -1 if the page does not
     * belong to the form.
     */
    public final int indexOfPage(FormPage fromPageNumber) {
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i) == fromPageNumber)
                return i;
        }
        return -1;
    }

    /**
     * Returns a datasource by its name property.
     *
     * @param name the datasource to return
     * @return the requested datasource instance, or <code>null</code> if not found.
     */
    public final Datasource getDatasource(String name) {
        Iterator iter = datasources.iterator();
        while (iter.hasNext()) {
            Datasource ds = (Datasource)iter.next();
            if (ds.getName().compareToIgnoreCase(name) == 0) return ds;
        }
        return null;
    }

    /**
     * Returns a SQL database information object by its name
     * property.
     *
     * @param name the name of the database information object to
     *             return
     * @return the requested database information object, or <code>null</code>
     * if no object with the requested name can be found.
     */
    public final SqlDatabaseInfo getDatabase(String name) {
        return (SqlDatabaseInfo)databases.get(name.toLowerCase());
    }

    /**
     * Returns a SQL query information object by its name.
     *
     * @param name the name of the query
     * @return the requested query, or <code>null</code> if not found.
     */
    public final SqlQueryInfo getQuery(String name) {
        return (SqlQueryInfo)queries.get(name.toLowerCase());
    }

    /**
     * Sets the evaluator that runs the form scripts.
     *
     * @param value the evaluator to use during script execution
     */
    public final void setScriptHost(ScriptHost value) {
        evaluator = value;
    }

    /**
     * Sets the resolver for the form to use for external resources referenced from
     * the schema.
     *
     * @param resourceResolver the resolver for form schema resources
     */
    public final void setResourceResolver(FileSystem resourceResolver) {
        this.resourceResolver = resourceResolver;
    }

    /**
     * Starts the SQL provider.
     *
     * @see #stopEvents()
     */
    public final void startEvents() {
        sqlProvider.init();
    }

    /**
     * Stops the SQL provider.
     *
     * @see #startEvents()
     */
    public final void stopEvents() {
        sqlProvider.shutdown();
    }

    /**
     * Returns the form pages.
     *
     * @return the form pages.
     */
    public final List getPages() {
        return Collections.unmodifiableList(pages);
    }

    /**
     * Returns the page at a zero-based index.
     *
     * @param pageNumber zero-based page index
     * @return the page at that index, or <code>null</code> if the index is out of range.
     */
    public final FormPage getPage(int pageNumber) {
        // An index out of range gives null rather than an exception.
        if ((pageNumber >= 0) && (pageNumber < pages.size()))
            return (FormPage)pages.get(pageNumber);
        else return null;
    }

    /**
     * Returns the user page number of the page at a zero-based index.
     *
     * @param index zero-based page index
     * @return the user page number, or -1 if the index is out of range.
     */
    public final int getUserPageNumberAt(int index) {
        if ((index >= 0) && (index < pages.size()))
            return ((FormPage)pages.get(index)).getUserPageNumber();
        return -1;
    }

    /**
     * Returns the number of pages in the form.
     *
     * @return the number of pages in the form.
     */
    public final int getPageCount() {
        return pages.size();
    }

    /**
     * Returns the zero-based page index of the page with the given user page number.
     *
     * @return the zero-based index of that page, or -1 if such a page does not exist.
     */
    public final int getPageIndexByUserNumber(int pageNumber) {
        for (int i = 0; i < pages.size(); i++) {
            if (((FormPage)pages.get(i)).getUserPageNumber() == pageNumber)
                return i;
        }
        return -1;
    }

    /**
     * Returns a page object given its user page number.
     *
     * @param userPageNumber the user page number
     * @return the matching FormPage, or null if it cannot be found.
     */
    public final FormPage getPageByUserNumber(int userPageNumber) {
        Iterator iter = pages.iterator();
        while (iter.hasNext()) {
            FormPage page = (FormPage)iter.next();
            if (page.getUserPageNumber() == userPageNumber)
                return page;
        }
        return null;
    }

    /**
     * Returns a user page number higher than all those in use, at least 1.
     *
     * @return the next available page number
     */
    public final int nextPageNumber() {
        // Starts at 1, so a form with no pages returns 1. For example, pages numbered 1 and 3 give
        // 4.
        int result = 1;
        Iterator iter = pages.iterator();
        while (iter.hasNext()) {
            FormPage page = (FormPage)iter.next();
            result = Math.max(result, page.getUserPageNumber() + 1);
        }
        return result;
    }

    /**
     * Indicates whether a page is present in a form, by page name.
     *
     * @param pageName the page property to check for, by name
     * @return a boolean indicating whether a page with a matching name is
     * present in the form.
     */
    public final boolean hasPage(String pageName) {
        FormPage page = null;
        Iterator iter = pages.iterator();
        while (iter.hasNext()) {
            FormPage current = (FormPage)iter.next();
            if (pageName.equalsIgnoreCase(current.getName())) {
                page = current;
                break;
            }
        }
        return (page != null);
    }

    /**
     * Indicates whether a page is present in a form, by user
     * page number.
     *
     * @param pageNumber the user page number to check for
     * @return a boolean indicating whether a page with a matching number is
     * present in the form.
     */
    public final boolean hasPageNumber(int pageNumber) {
        return getPageByUserNumber(pageNumber) != null;
    }

    /**
     * Creates a unique page name from a base name. If the base name is in use, a
     * suffix "_n" is appended until a unique name is found.
     *
     * @param base the base for the name of the new page
     * @return a unique page name based on the provided input string
     */
    public final String makeUniquePageName(String base) {
        // The first suffix tried is _2, so "Main" becomes "Main_2" and then "Main_3". The
        // comparison ignores case, as hasPage does.
        int ord = 1;
        String result = base;
        while (hasPage(result)) {
            ord++;
            result = base + "_" + ord;
        }
        return result;
    }

    /**
     * Returns a field by name, ignoring case.
     *
     * @param id the name of the field to return
     * @return the field, or <code>null</code> if not found.
     */
    public final Region2 getFieldByName(String id) {
        return (Region2)pagesByFieldName.get(id.toLowerCase());
    }

    /**
     * Recalculates the index entries for the provided field.
     *
     * @param item the field to recalculate the index entries for
     */
    public final void refreshField(Region2 item) {
        // Removing before adding makes the index recompute the field's links from its current
        // state.
        FieldDependencyGraph index = fieldIndex;
        index.removeField(item);
        index.addField(item);
    }

    /**
     * Adds a field to the pending fields in form order, unless it is already there.
     */
    public final void queueField(Region2 region) {
        // The binary search needs pendingFields to stay sorted by RegionOrderComparator, and every
        // insert here keeps it that way. A non-negative result means a field comparing equal is
        // already queued, so a duplicate is skipped. A negative result encodes the insertion
        // point: for example, -3 becomes ~(-3) = 2, so the field goes in at index 2.
        int i = Collections.binarySearch(pendingFields, region, new RegionOrderComparator(this));
        if (i < 0) pendingFields.add(~i, region);
    }

    /**
     * Returns the fields that depend on the provided field.
     *
     * @param item the field to return dependent fields for
     * @return the fields that depend on the provided field.
     */
    public final List getDependentFields(Region2 item) {
        return fieldIndex.getDependents(item);
    }

    /**
     * Returns all fields that the provided field is linked from.
     *
     * @param item the field to return the linked fields for
     * @return all fields that the provided field is linked from.
     */
    public final List getLinkedFields(Region2 item) {
        return fieldIndex.getDependencies(item);
    }

    /**
     * Returns a flattened list of all form fields across all pages.
     *
     * @return a flattened list of all form fields across all pages.
     */
    public final List getAllFields() {
        List result = new ArrayList();
        Iterator iter = pages.iterator();
        while (iter.hasNext()) {
            FormPage page = (FormPage)iter.next();
            result.addAll(page.getRegions());
        }
        return result;
    }

    /**
     * Returns a detached list of data fields of the specified type.
     *
     * @param type the field type to return
     * @return a detached list of data fields of the specified type.
     */
    public final List getFieldsOfType(RegionType type) {
        List result = new ArrayList();
        Iterator iter = pages.iterator();
        while (iter.hasNext()) {
            FormPage page = (FormPage)iter.next();
            result.addAll(page.getRegionsByType(type));
        }
        return Collections.unmodifiableList(result);
    }

    /**
     * Returns a detached list of data field corresponding to checkboxes of a specified group.
     * Checkbox fields for all pages are tested for membership in the requested checkboxes.
     *
     * @param findName the name of the checkbox group to find checkbox fields for
     * @return a detached list of data field corresponding to checkboxes of a specified group
     */
    public final List<Region2> getCheckboxFields(String findName) {
        List result = new ArrayList();
        Iterator iter = pages.iterator();
        while (iter.hasNext()) {
            FormPage page = (FormPage)iter.next();
            Iterator fieldIter = page.getRegions().iterator();
            while (fieldIter.hasNext()) {
                Region2 field = (Region2)fieldIter.next();
                // Group membership is compared ignoring case.
                if ((field.getType() == RegionType.CHECKBOX) &&
                        (field.getCheckGroup().compareToIgnoreCase(findName) == 0))
                    result.add(field);
            }
        }
        return Collections.unmodifiableList(result);
    }

    /**
     * Unregisters the fields of a page from the form.
     *
     * @param pageToRemove the page whose fields to unregister
     */
    public final void removePage(FormPage pageToRemove) {
        // Only the page's fields leave the name map and the dependency index; the page stays in
        // the page list.
        Iterator iter = pageToRemove.getRegions().iterator();
        while (iter.hasNext()) {
            Region2 field = (Region2)iter.next();
            pagesByFieldName.remove(field.getDisplayId().toLowerCase());
            fieldIndex.removeField(field);
        }
    }

    /**
     * Adds a page to the form.
     *
     * @param page     the page to add to the form, with a name and user page number not
     *                 currently in use in the form
     * @param position the zero-based position to insert the page into the form at
     */
    public final void insertPage(FormPage page, int position) {
        // The checks run in this order: ownership, user page number, name, then position. Position
        // may equal the page count, which appends the page.
        if (page.getForm() != null)
            throw new IllegalStateException("The page already belongs to a form.");
        if (hasPageNumber(page.getUserPageNumber()))
            throw new IllegalStateException("The page's user page number is already in use in the form.");
        if (hasPage(page.getName()))
            throw new IllegalStateException("The page's name is already in use in the form.");
        if ((position < 0) || (position > pages.size()))
            throw new IllegalArgumentException();

        // The page is attached and listed before its fields are registered, and listeners are told
        // only after the fields are in the name map and the index.
        page.attachTo(this);
        pages.add(position, page);
        templateAltered = true;
        Iterator iter = page.getRegions().iterator();
        while (iter.hasNext()) {
            Region2 field = (Region2)iter.next();
            pagesByFieldName.put(field.getDisplayId().toLowerCase(), field);
            fieldIndex.addField(field);
        }
        dispatchPageAddedEvent(new DocumentEvent(this, page));
        // Fields on a page inserted after data entry has started have their edit mode reset.
        // Before start, nothing is done.
        if (!Clock.isBeforeMin(startTime)) {
            iter = getPageFields(page).iterator();
            while (iter.hasNext()) {
                ((Region2)iter.next()).resetEditMode();
            }
        }
    }

    /**
     * Registers a page with the fields collection of a form.
     *
     * @param page the page to register.
     */
    public final void registerPageFields(FormPage page) {
        Iterator iter = page.getRegions().iterator();
        while (iter.hasNext()) {
            Region2 field = (Region2)iter.next();
            pagesByFieldName.put(field.getDisplayId().toLowerCase(), field);
            fieldIndex.addField(field);
        }
    }

    /**
     * Registers a form field with a form.
     *
     * @param field the field to register with the form
     */
    public final void registerField(Region2 field) {
        pagesByFieldName.put(field.getDisplayId().toLowerCase(), field);
        fieldIndex.addField(field);
    }

    /**
     * Removes a form field from knowledge of the form.
     *
     * @param field the field to unregister
     */
    public final void unregisterField(Region2 field) {
        pagesByFieldName.remove(field.getDisplayId().toLowerCase());
        fieldIndex.removeField(field);
    }

    /**
     * Adds a listener watching for changes to the form or its
     * contents.
     *
     * @param listener a listener instance to use for future form
     *                 edits
     */
    public final void addListener(RegionVisitor listener) {
        listeners.add(listener);
    }

    /**
     * Removes a listener that has been registered to watch for edits.
     *
     * @param listener a listener instance to unregister and stop
     *                 receiving edit event notifications from
     */
    public final void removeListener(RegionVisitor listener) {
        listeners.remove(listener);
    }

    /**
     * Propagates a change of a datasource region's result to listeners.
     *
     * @param event the event to send to listeners
     */
    public final void dispatchDatasourceChangedEvent(ItemEvent event) {
        // Listeners are iterated over a copy, so a listener may add or remove listeners during
        // dispatch without disturbing this loop. The other dispatch methods do the same.
        Iterator iter = new ArrayList(listeners).iterator();
        while (iter.hasNext()) {
            RegionVisitor listener = (RegionVisitor)iter.next();
            listener.visit(event);
        }
        // Listeners see the datasource event first and then a data changed event for the same item.
        dispatchDataChangedEvent(new ElementSelectEvent(this, event.getItem()));
    }

    /**
     * Propagates page addition to listeners.
     *
     * @param evt an event object to propagate to listeners
     */
    public final void dispatchPageAddedEvent(DocumentEvent evt) {
        Iterator iter = new ArrayList(listeners).iterator();
        while (iter.hasNext()) {
            RegionVisitor listener = (RegionVisitor)iter.next();
            listener.visit(evt);
        }
    }

    /**
     * Propagates a message for the user to listeners.
     *
     * @param evt an event object holding the message
     */
    public final void dispatchMessageEvent(MessageEvent evt) {
        Iterator iter = new ArrayList(listeners).iterator();
        while (iter.hasNext()) {
            RegionVisitor listener = (RegionVisitor)iter.next();
            listener.visit(evt);
        }
    }

    /**
     * Propagates general data changed notifications to listeners.
     *
     * @param evt an event object to propagate to listeners
     */
    public final void dispatchDataChangedEvent(ElementSelectEvent evt) {
        Iterator iter = new ArrayList(listeners).iterator();
        while (iter.hasNext()) {
            RegionVisitor listener = (RegionVisitor)iter.next();
            listener.visit(evt);
        }
    }

    /**
     * Propagates edit mode changes to listeners, followed by a data changed
     * notification.
     *
     * @param evt an event object to propagate to listeners
     */
    public final void dispatchEditModeChangedEvent(ElementChangeEvent evt) {
        Iterator iter = new ArrayList(listeners).iterator();
        while (iter.hasNext()) {
            RegionVisitor listener = (RegionVisitor)iter.next();
            listener.visit(evt);
        }
        // The edit mode notification is followed by a data changed notification for the same element.
        dispatchDataChangedEvent(new ElementSelectEvent(this, evt.getElement()));
    }

    /**
     * Propagates value changes to listeners, followed by a data changed
     * notification.
     *
     * @param evt an event object to propagate to listeners
     */
    public final void dispatchValueChangedEvent(InkEvent evt) {
        Iterator iter = new ArrayList(listeners).iterator();
        while (iter.hasNext()) {
            RegionVisitor listener = (RegionVisitor)iter.next();
            listener.visit(evt);
        }
        // The value notification is followed by a data changed notification for the same element.
        dispatchDataChangedEvent(new ElementSelectEvent(this, evt.getElement()));
    }

    /**
     * Propagates script errors to listeners.
     *
     * @param evt an event object to propagate to listeners
     */
    public final void dispatchScriptErrorEvent(ContentEvent evt) {
        Iterator iter = new ArrayList(listeners).iterator();
        while (iter.hasNext()) {
            RegionVisitor listener = (RegionVisitor)iter.next();
            listener.visit(evt);
        }
    }

    /**
     * Loads the data portion from a form data input.
     *
     * @param reader the reader to read the form data from
     */
    public final void loadData(ValueReader reader)
            throws DataException, IOException {
        reader.beginBlock("FormInternalData");
        reader.beginBlock("Header");
        // The header template id, revision and version are read only to move past them; they are
        // not compared with this form.
        reader.readString("FormObjectVersion");
        reader.readString("FormTemplateId");
        reader.readString("RevisionNumber");
        templateResourceId = reader.readUuidOrNull("TemplateResourceId");
        reader.endBlock("Header");
        reader.beginBlock("Form");
        formDataId = reader.readUuidOrNull("FormDataId");
        preFillResourceId = reader.readUuidOrNull("PreFillResourceId");
        int i = 0;
        isPreFillChild = reader.readBooleanOrDefault("IsPreFillChild", false);
        // DataOriginator, when present, overrides the PreFillResourceId read above.
        if (reader.hasKey("DataOriginator"))
            preFillResourceId = reader.readUuid("DataOriginator");
        // Data without SavedDataLayout is taken as TABLET.
        savedDataLayout = (LayoutKind)reader.readEnumOrDefault("SavedDataLayout", LayoutKind.TABLET);
        // A missing start or send time reads as Clock.minDate, the same value used for "not yet".
        startTime = reader.readDateOrDefault("StartTimeUtc", Clock.minDate);
        sendTime = reader.readDateOrDefault("SendTimeUtc", Clock.minDate);
        senderUserName = reader.readStringOrDefault("SenderUserName", null);
        senderMachineName = reader.readStringOrDefault("SenderMachineName", null);
        senderSystemUserId = reader.readStringOrDefault("SenderSystemUserId", null);
        senderSystemUserFriendlyName = reader.readStringOrDefault("SenderSystemUserFriendlyName", null);
        // Data without StrokeIdCounter starts the counter at 0.
        strokeIdCounter = reader.readIntOrDefault("StrokeIdCounter", 0);
        templateAltered = reader.readBooleanOrDefault("IsTemplateAltered", false);
        resendOfFormDataId = reader.readUuidOrNull("ResendOfFormDataId");
        resendOfEnvelopeId = reader.readUuidOrNull("ResendOfEnvelopeId");
        resendMode = (RegionAction)reader.readEnumOrDefault("ResendMode", RegionAction.NONE);
        paymentAccount = reader.readStringOrDefault("PaymentAccount", null);
        smartFillResourceId = reader.readUuidOrNull("SmartFillResourceId");
        // Data that names a previous instance but has no ResendMode is treated as a REPROCESS
        // resend.
        if (resendMode == RegionAction.NONE && resendOfFormDataId != null)
            resendMode = RegionAction.REPROCESS;
        while (reader.hasKey("Page")) {
            int p;
            reader.beginBlock("Page");
            p = reader.readInt("UserPageNumber");
            // Each Page block must carry the user page number of a page already in the form.
            FormPage page = getPageByUserNumber(p);
            if (page == null)
                throw new DataException("Data file contains data for a page not in the form");
            page.readInk(reader);
            reader.endBlock("Page");
            i++;
        }
        // Counts Page blocks, not distinct pages: the number of blocks read must equal the number
        // of pages in the form, or the data is rejected.
        if (i != pages.size())
            throw new DataException("Data file does not contain data for all pages");
        reader.endBlock("Form");
        reader.endBlock("FormInternalData");
    }

    /**
     * Writes the schema portion to a form schema output.
     *
     * @param output the output to write the form schema to
     */
    public final void saveSchema(ValueWriter output)
            throws DataException, IOException {
        output.beginBlock("FormSchema");
        // The version is always written as the constant the constructor uses, not as info.title.
        output.writeString("ObjectVersion", "6.4.5");
        output.writeString("Name", info.name);
        output.writeString("Description", info.description);
        output.writeUuid("FormTemplateId", info.formTemplateId);
        output.writeInt("RevisionNumber", info.revisionNumber);
        output.writeString("FriendlyDataNameFormat", info.friendlyDataNameFormat);
        output.writeString("AutomaticPrefillFile", info.automaticPrefillFile);
        output.writeBoolean("DiscardNonRegionInk", info.discardNonRegionInk);
        output.writeBoolean("NavigationDisabled", info.navigationDisabled);
        output.writeBoolean("SmartFillDisabled", info.smartFillDisabled);
        output.writeString("ScriptLanguage", info.scriptLanguage);
        output.writeString("Script", info.script);
        output.writeString("EventStarted", info.eventStarted);
        output.writeString("EventValidating", info.eventValidating);
        output.writeString("EventSending", info.eventSending);
        output.writeString("EventDataChanged", info.eventDataChanged);

        output.writeCoded("CustomEmailRecipientRule", info.customEmailRecipientRule);
        // The rule is always saved under OptionalRecipientRule, so OptionalRecipientsAlwaysAllowed
        // is never written and is only read by load.
        output.writeCoded("OptionalRecipientRule", info.optionalRecipientRule);

        Iterator iter = pages.iterator();
        while (iter.hasNext())
            ((FormPage)iter.next()).write(output);
        iter = datasources.iterator();
        while (iter.hasNext())
            ((Datasource)iter.next()).write(output);
        iter = checkGroups.iterator();
        while (iter.hasNext())
            ((CheckGroup)iter.next()).write(output);
        // Databases and queries come from HashMap values, so they are written in map order rather
        // than the order they were read.
        iter = databases.values().iterator();
        while (iter.hasNext())
            ((SqlDatabaseInfo)iter.next()).write(output);
        iter = queries.values().iterator();
        while (iter.hasNext())
            ((SqlQueryInfo)iter.next()).write(output);
        output.endBlock();
    }

    /**
     * Writes the form and ink data to a form data output.
     *
     * @param output       the output to write the form data to
     */
    public final void saveData(ValueWriter output)
            throws DataException, IOException {
        output.beginBlock("FormInternalData");
        output.beginBlock("Header");
        output.writeString("FormObjectVersion", "6.4.5");
        output.writeUuid("FormTemplateId", info.formTemplateId);
        output.writeInt("RevisionNumber", info.revisionNumber);
        output.writeUuid("TemplateResourceId", templateResourceId);
        output.endBlock();
        output.beginBlock("Form");
        output.writeUuid("FormDataId", formDataId);
        output.writeUuid("PreFillResourceId", preFillResourceId);
        output.writeBoolean("IsPreFillChild", isPreFillChild);
        output.writeCoded("SavedDataLayout", savedDataLayout);
        output.writeDate("StartTimeUtc", startTime);
        output.writeDate("SendTimeUtc", sendTime);
        output.writeString("SenderUserName", senderUserName);
        output.writeString("SenderSystemUserId", senderSystemUserId);
        output.writeString("SenderSystemUserFriendlyName", senderSystemUserFriendlyName);
        output.writeInt("StrokeIdCounter", strokeIdCounter);
        output.writeBoolean("IsTemplateAltered", templateAltered);
        output.writeUuid("ResendOfFormDataId", resendOfFormDataId);
        output.writeUuid("ResendOfEnvelopeId", resendOfEnvelopeId);
        output.writeCoded("ResendMode", resendMode);
        output.writeString("PaymentAccount", paymentAccount);
        output.writeUuid("SmartFillResourceId", smartFillResourceId);
        Iterator iter = pages.iterator();
        while (iter.hasNext())
            ((FormPage)iter.next()).writeInk(output);
        output.endBlock();
        output.endBlock();
    }

    /**
     * Returns a group object for a checkbox group from the form template.
     *
     * @param groupName the technical name of the checkbox group
     * @return a CheckGroup matching the requested group, or <code>null</code> if no group
     */
    public final CheckGroup getCheckGroup(String groupName) {
        Iterator iter = checkGroups.iterator();
        while (iter.hasNext()) {
            CheckGroup group = (CheckGroup)iter.next();
            if (group.getName().equalsIgnoreCase(groupName))
                return group;
        }
        return null;
    }

    /**
     * Creates a unique checkbox group name from a given base name.
     *
     * @param groupName a text describing the checkbox group to create.
     * @return if a checkbox group with the exact name does not exist already in the form
     * template, then the name is used as is. Otherwise, the method attempts to append
     * a numeric suffix to the name until it can guarantee uniqueness.
     */
    public final String makeUniqueCheckGroupName(String groupName) {
        // The first suffix tried is _2, and names are compared ignoring case, as getCheckGroup
        // does.
        int ord = 1;
        String result = groupName;
        while (getCheckGroup(result) != null) {
            ord++;
            result = groupName + "_" + ord;
        }
        return result;
    }

    public final void addCheckGroup(CheckGroup group) {
        // Check group names must be unique ignoring case.
        if (getCheckGroup(group.getName()) != null)
            throw new IllegalArgumentException("There is already a checkbox group named " +
                    group.getName() + " in the form");
        checkGroups.add(group);
    }

    /**
     * Checks whether all checkbox fields of a group are on the same page.
     *
     * @return <code>true</code> if the group is <code>null</code> or all its checkbox fields
     * have the same user page number, <code>false</code> otherwise.
     */
    public final boolean isCheckGroupConsistent(CheckGroup group) {
        if (group == null) return true;
        // -1 means no checkbox has been seen yet, so a group with no checkbox fields counts as
        // consistent.
        int pageNumber = -1;
        Iterator iter = getCheckboxFields(group.getName()).iterator();
        while (iter.hasNext()) {
            Region2 field = (Region2)iter.next();
            if (pageNumber == -1)
                pageNumber = field.getPage().getUserPageNumber();
            else if (field.getPage().getUserPageNumber() != pageNumber)
                return false;
        }
        return true;
    }

    /**
     * Validates all fields and checkbox groups and runs the EventValidating script.
     *
     * @param results collects the validation errors
     * @return whether the form is valid
     */
    public final boolean validate(RegionList results) {
        boolean valid = true;
        Iterator iter = fieldIndex.getSortedFields().iterator();
        while (iter.hasNext()) {
            // Every field is validated without stopping at the first failure, so all errors end up
            // in results.
            if (!((Region2)iter.next()).validate(results)) valid = false;
        }
        iter = checkGroups.iterator();
        while (iter.hasNext()) {
            CheckGroup group = (CheckGroup)iter.next();
            if (!group.validate(getCheckboxFields(group.getName()), results)) valid = false;
        }
        Object[] args = {evaluator.wrapValidationResults(results)};
        // The EventValidating script gets the collected results. When it returns true, the form is
        // valid only if every field and group passed and no error is recorded, including errors
        // the script added. When it returns false, the field and group result is returned
        // unchanged.
        if (evaluator.invokeFunction(info.eventValidating, args)) {
            if (valid && results.count() == 0) return true;
            valid = false;
        }
        return valid;
    }

    /**
     * Sets the layout in effect when the form data is saved.
     *
     * @param savedDataLayout the layout to record
     */
    public final void setSavedDataLayout(LayoutKind savedDataLayout) {
        this.savedDataLayout = savedDataLayout;
        new FormEvent(this);
        markChanged();
    }

    /**
     * Sets the location source and hands it to all GPS fields in the form.
     *
     * @param location the location source
     */
    public final void setLocation(GpsPoint location) {
        this.location = location;
        // Only the GPS fields present now receive the location. Fields added later are not updated
        // by this call.
        for (Object field : getFieldsOfType(RegionType.GPS))
            ((GpsRegion)field).setLocation(this.location);
    }

    /**
     * Sets the SQL provider.
     *
     * @param sqlProvider the SQL provider
     */
    public final void setSqlProvider(SqlProvider sqlProvider) {
        this.sqlProvider = sqlProvider;
    }

    /**
     * Returns the SQL provider. Defaults to <code>SqlProvider.NULL_PROVIDER</code>.
     *
     * @return the SQL provider
     */
    public final SqlProvider getSqlProvider() {
        return sqlProvider;
    }

    /**
     * Reopens a sent form for editing and notifies the fields.
     */
    public final void reopenForEdit() {
        // Only a form holding a data id is turned into an EDIT resend. Its data id becomes
        // resendOfFormDataId, and the send time, data id, sender fields and envelope are cleared.
        // The reload event and onActivate run in either case.
        if (formDataId != null) {
            resendMode = RegionAction.EDIT;
            resendOfFormDataId = formDataId;
            resendOfEnvelopeId = null;
            sendTime = Clock.minDate;
            formDataId = null;
            senderUserName = null;
            senderMachineName = null;
            sendNote = null;
            new FormEvent(this);
            markChanged();
        }

        fireEvent(FormEventType.ON_RELOAD);
        Iterator iter = fieldIndex.getSortedFields().iterator();
        while (iter.hasNext()) {
            Region2 field = (Region2)iter.next();
            field.onActivate();
        }
    }

    /**
     * Sets the id linking the form to the template resource file that was used to create it,
     * if created from a form template resource file.
     *
     * @param templateResourceId the id linking the form to the template resource file that
     *                           was used to create it
     */
    public final void setTemplateResourceId(UUID templateResourceId) {
        this.templateResourceId = templateResourceId;
        new FormEvent(this);
        markChanged();
    }

    /**
     * Sets the id linking the form to smart fill data, if the form is smart fillable.
     *
     * @param smartFillResourceId the id linking the form to smart fill data
     */
    public final void setSmartFillResourceId(UUID smartFillResourceId) {
        this.smartFillResourceId = smartFillResourceId;
        new FormEvent(this);
        markChanged();
    }

    /**
     * Sets the id linking the form to pre-fill data used in its creation, if the form was
     * created from pre-fill resource file.
     *
     * @param preFillResourceId the id linking the form to pre-fill data used in its creation
     */
    public final void setPreFillResourceId(UUID preFillResourceId) {
        this.preFillResourceId = preFillResourceId;
        new FormEvent(this);
        markChanged();
    }

    /**
     * Sets or clears the payment account for the form.
     *
     * @param paymentAccount the payment account, or <code>null</code> to clear any payment
     *                       account set for the form
     */
    public final void setPaymentAccount(String paymentAccount) {
        this.paymentAccount = paymentAccount;
        new FormEvent(this);
        markChanged();
    }

    /**
     * Returns the name of the form.
     */
    public final String getName() {
        return info.name;
    }

    /**
     * Returns the form template id.
     */
    public final UUID getFormTemplateId() {
        return info.formTemplateId;
    }

    /**
     * Backed by the schema key NavigationDisabled.
     */
    public final boolean isNavigationDisabled() {
        return info.navigationDisabled;
    }

    /**
     * Backed by the schema key CustomEmailRecipientRule.
     */
    public final MailClientPolicy getCustomEmailRecipientRule() {
        return info.customEmailRecipientRule;
    }

    /**
     * Backed by the schema key OptionalRecipientRule, or derived from
     * OptionalRecipientsAlwaysAllowed when that key is absent.
     */
    public final ValidationTiming getOptionalRecipientRule() {
        return info.optionalRecipientRule;
    }

    public final String getScriptLanguage() {
        return info.scriptLanguage;
    }

    public final String getScript() {
        return info.script;
    }

    /**
     * Backed by the schema key EventStarted, which start runs after pre-fill.
     */
    public final void setEventStarted(String script) {
        info.eventStarted = script;
    }

    /**
     * Backed by the schema key EventValidating, which validate runs.
     */
    public final void setEventValidating(String script) {
        info.eventValidating = script;
    }

    /**
     * Backed by the schema key EventSending, which send runs.
     */
    public final void setEventSending(String script) {
        info.eventSending = script;
    }

    public final void setEventDataChanged(String script) {
        info.eventDataChanged = script;
    }

    public final String getEventDataChanged() {
        return info.eventDataChanged;
    }

    public final void setSenderSystemUserId(String senderSystemUserId) {
        this.senderSystemUserId = senderSystemUserId;
    }

    public final void setSenderSystemUserFriendlyName(String senderSystemUserFriendlyName) {
        this.senderSystemUserFriendlyName = senderSystemUserFriendlyName;
    }

    /**
     * Returns the id assigned to the current form data, or <code>null</code> if there is none.
     *
     * @return the id of the current form data.
     */
    public final UUID getFormDataIdPlaceholder() {
        return formDataId;
    }

    /**
     * Returns the ID of the form data from which this form instance was generated using
     * the resend capability, or <code>null</code> if the form instance is not the result of
     * a resend.
     *
     * @return the ID of the form data from which this form instance was generated using
     * the resend capability
     */
    public final UUID getResendOfFormDataId() {
        return resendOfFormDataId;
    }

    /**
     * Returns why the form is being sent again.
     *
     * @return the resend mode
     */
    public final RegionAction getResendMode() {
        return resendMode;
    }

    /**
     * Returns the id of the template resource the form is based on, or <code>null</code>.
     *
     * @return the template resource id
     */
    public final UUID getTemplateResourceId() {
        return templateResourceId;
    }

    /**
     * Associates an object with the form under a key.
     *
     * @param key   the key to store the object under
     * @param value the object to store
     */
    public final void setAttribute(String key, Object value) {
        attributes.put(key, value);
    }

    /**
     * Returns an object associated with the form, or <code>null</code> if
     * no object has been associated with the form under the provided key.
     *
     * @param key the unique identifier for the object to look for and
     *            return.
     * @return an object associated with the form using the provided key,
     * or <code>null</code> if no such object exists.
     */
    public final Object getAttribute(String key) {
        return attributes.get(key);
    }

    /**
     * Returns the id linking the form to pre-fill data.
     *
     * @return the id linking the form to pre-fill form data.
     */
    public final UUID getPreFillResourceId() {
        return preFillResourceId;
    }

    /**
     * Returns the account payment account applied to the form, if any.
     *
     * @return the account payment account applied to the form, or
     * <code>null</code> if no payment account is applied.
     */
    public final String getPaymentAccount() {
        return paymentAccount;
    }

    /**
     * Returns the friendly data name, resolved from the friendly data name format of the form.
     *
     * @return the friendly data name of this form instance.
     */
    public final String getFriendlyDataName() {
        return resolveFieldReferences(info.friendlyDataNameFormat);
    }

    /**
     * Returns the form name, prefixed for resends and forwards and followed by the friendly
     * data name, if any.
     *
     * @return a user-relevant name for the form.
     */
    public final String getDisplayTitle() {
        StringBuffer result = new StringBuffer();
        // Only REPROCESS and FORWARD add a prefix; the other modes leave the title plain. For
        // example, REPROCESS with name "Inspection" and friendly name "Unit 4" gives "Resend:
        // Inspection - Unit 4".
        switch (resendMode) {
            case REPROCESS:
                result.append("Resend: ");
                break;
            case FORWARD:
                result.append("FW: ");
                break;
        }
        result.append(info.name);
        String friendlyName = getFriendlyDataName();
        // The " - " separator is added only when the friendly name resolves to non-empty text.
        if (friendlyName != null && friendlyName.length() > 0) {
            result.append(" - ");
            result.append(friendlyName);
        }
        return result.toString();
    }

    /**
     * Replaces the {PageN@Name} field references in an expression with the values of
     * the referenced complete checkbox and scalar fields.
     *
     * @param expression the expression containing the references.
     * @return the resolved text, or an empty string for an empty expression.
     */
    public final String resolveFieldReferences(String expression) {
        // A null or empty expression yields an empty string, so getFriendlyDataName never returns
        // null.
        if (expression == null || expression.length() == 0) return "";
        StringBuffer result = new StringBuffer();
        int start = 0;
        // Matches references such as {Page1@Customer} in any letter case. Group 1 holds the text
        // between the braces and is looked up as a field name, also ignoring case.
        Matcher matcher = Pattern.compile("\\{(Page\\d+@\\w+)\\}", Pattern.CASE_INSENSITIVE)
                .matcher(expression);
        while (matcher.find()) {
            result.append(expression.substring(start, matcher.start()));
            Region2 field = getFieldByName(matcher.group(1));
            // A reference to an unknown or incomplete field, or to a field that is neither a
            // checkbox nor scalar, is dropped and leaves no text behind. For example, "Job
            // {Page1@Name} done" gives "Job Smith done" when Page1@Name is complete with the value
            // Smith, and "Job  done" otherwise.
            if (field != null && field.isComplete()) {
                String value = null;
                if (field instanceof CheckboxRegion) {
                    value = field.getCheckedValue();
                    result.append(value);
                } else if (field instanceof ScalarRegion) {
                    value = field.getValueDisplayString(null);
                    result.append(value);
                }
            }
            start = matcher.end();
        }
        // Appends the text after the last reference, or the whole expression when nothing matched.
        if (start < expression.length())
            result.append(expression.substring(start));
        return result.toString();
    }

    public final boolean isTemplateAltered() {
        return templateAltered;
    }

    /**
     * Also set by insertPage, and saved in the form data as IsTemplateAltered.
     */
    public final void markTemplateAltered() {
        templateAltered = true;
        new FormEvent(this);
        markChanged();
    }

    /**
     * Returns the form host. Defaults to <code>FormHost.NONE</code>.
     *
     * @return the form host
     * @see #setHost(FormHost)
     */
    public final FormHost getHost() {
        return host;
    }

    /**
     * Sets the form host.
     *
     * @param host the form host to use
     */
    public final void setHost(FormHost host) {
        this.host = host;
    }
}
