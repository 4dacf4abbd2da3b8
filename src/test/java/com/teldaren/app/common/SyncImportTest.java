/*
 * Tests that a gzipped sync XML document, imported through one SyncXmlHandler session, lands in
 * the app database and can be read back through DataAccess accessors. Before each test the
 * DataAccess singleton is cleared, once no other thread is running the app's code, so the test
 * gets a database tied to the current Robolectric application. importSync runs a session as begin,
 * read the lsf, then import the gzipped file, and releases the handler only when the import
 * throws. The three tests cover a full Base update, a later Delta session that deactivates rows
 * and adds a document version, and a failed session that rolls back and keeps blocking unforced
 * sessions.
 */
package com.teldaren.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

/** The schema, a SyncXmlHandler import of a sync file, and DataAccess reading the imported rows back. */
@RunWith(RobolectricTestRunner.class)
public class SyncImportTest {
    /**
     * Fixed keys let the assertions parse them back with UUID.fromString; keys that nothing reads
     * back are built inline with UUID.randomUUID.
     */
    static final String DEVICE = "0d000000-0000-4000-8000-000000000001";
    static final String USER = "0e000000-0000-4000-8000-000000000002";
    static final String PROJECT = "0f000000-0000-4000-8000-000000000003";
    static final String FORM = "1a000000-0000-4000-8000-000000000004";
    static final String TEMPLATE_ID = "1b000000-0000-4000-8000-000000000005";
    static final String PREFILL = "1c000000-0000-4000-8000-000000000006";
    static final String RECIPIENT = "1d000000-0000-4000-8000-000000000008";
    static final String SENT = "1e000000-0000-4000-8000-000000000009";

    /**
     * The entities reference each other: PreFill and Draft point at FORM, Form and PreFill share
     * TEMPLATE_ID, the File element names the SentItem's document "sent.eform" with TEMPLATE_ID,
     * the Draft's SmartFillResourceKey is SENT, and Company's ActivePaymentAccountId 1 matches the
     * PaymentProcessorAccount's PaymentAccountId.
     */
    static final String BASE = "<F2BUpdate UpdateMode=\"Base\" EntityCount=\"14\">"
            + "<Company CompanyKey=\"12\" Name=\"Example\" SentFormCryptoKey=\"company\" ActivePaymentAccountId=\"1\"/>"
            + "<Device DeviceKey=\"" + DEVICE + "\" Serial=\"D1\" APISyncKey=\"k1\"/>"
            + "<User UserKey=\"" + USER + "\" UserName=\"jdoe\" FirstName=\"Jane\" LastName=\"Doe\" MiddleName=\"\"/>"
            + "<Project ProjectKey=\"" + PROJECT + "\" Name=\"North\"/>"
            + "<Configuration Name=\"InactivityTimeoutMinutes\" Value=\"30\"/>"
            + "<Form ResourceKey=\"" + FORM + "\" DocumentName=\"inspection.eform\" FriendlyName=\"Inspection\" Description=\"\""
            + " Timestamp=\"2026-01-02T03:04:05Z\" Version=\"1\" ProjectKey=\"" + PROJECT + "\" FormTemplateID=\"" + TEMPLATE_ID + "\"/>"
            + "<PreFill ResourceKey=\"" + PREFILL + "\" DocumentName=\"job-1.xml\" FriendlyName=\"Job 1\" Description=\"\""
            + " Timestamp=\"2026-01-03T00:00:00Z\" PreFillID=\"" + UUID.randomUUID() + "\" FormTemplateID=\"" + TEMPLATE_ID + "\""
            + " FormTemplateResourceKey=\"" + FORM + "\" AddressLine1=\"1 Main St\" City=\"Springfield\"/>"
            + "<CryptoKey KeyName=\"global\" CompanyKey=\"12\" HasPrivateKey=\"0\" KeyData=\"AAAA\" CryptoKeyType=\"1\"/>"
            + "<Recipient RecipientKey=\"" + RECIPIENT + "\" FirstName=\"Sam\" LastName=\"Lee\" Email=\"sam@example.com\"/>"
            + "<RecipientProject RecipientKey=\"" + RECIPIENT + "\" ProjectKey=\"" + PROJECT + "\"/>"
            + "<RecipientRule RuleKey=\"" + UUID.randomUUID() + "\" RecipientKey=\"" + RECIPIENT + "\" FormTemplateID=\"" + TEMPLATE_ID + "\"/>"
            + "<PaymentProcessorAccount PaymentAccountId=\"1\" FriendlyName=\"Demo\" PaymentProcessor=\"demo\" Key=\"k\" Pin=\"0000\" TestMode=\"true\"/>"
            + "<SentItem ResourceKey=\"" + SENT + "\" DocumentName=\"sent.eform\" FriendlyName=\"Sent\" Description=\"\" Timestamp=\"2026-01-04T00:00:00Z\"/>"
            + "<File Name=\"sent.eform\" FormTemplateID=\"" + TEMPLATE_ID + "\" FormDataID=\"" + UUID.randomUUID() + "\"/>"
            + "<Draft ServerDraftId=\"7\" Version=\"2\" UserKey=\"" + USER + "\" FormTemplateResourceKey=\"" + FORM + "\" Title=\"Open job\""
            + " CreateTime=\"2026-01-05T00:00:00Z\" LastSaveTime=\"2026-01-05T01:00:00Z\" SmartFillResourceKey=\"" + SENT + "\"/>"
            + "</F2BUpdate>";

    /**
     * Both are replaced in setUp before every test, so no test sees another's singleton.
     */
    Context context;
    DataAccess data;

    /** DataAccess is a process-wide singleton; each test gets one on its own application. */
    public static void resetDataAccess() throws Exception {
        // An earlier test's download or heartbeat thread, still in the app's code, would reopen its own database.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(50))
            if (Thread.getAllStackTraces().entrySet().stream().noneMatch(e -> e.getKey() != Thread.currentThread()
                    && Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith("com.teldaren."))))
                break;
        // The wait above polls every 50 ms and gives up after 60 seconds, then clears the field
        // anyway; setting the private static "instance" to null makes the next
        // DataAccess.getInstance build a fresh object on the context it is given.
        Field f = DataAccess.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Prepends an XML declaration and writes the text as UTF-8 to a new temp file; closing the
     * GZIPOutputStream writes the gzip trailer, so without close importFile would read a truncated
     * stream.
     */
    static File gzip(String xml) throws Exception {
        File f = File.createTempFile("sync", ".gz");
        GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(f));
        out.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + xml).getBytes("UTF-8"));
        out.close();
        return f;
    }

    /** Runs one import session the way the tasks do, returning the session's lsf. */
    int importSync(String xml) throws Exception {
        // The unforced form, which the failed-import test expects to throw DataException while an
        // earlier session is still open.
        return importSync(xml, false);
    }

    /**
     * The lsf is read right after begin, so the number returned belongs to this session; release
     * runs only on the failing path and the exception is rethrown, while a successful import
     * leaves the handler as importFile left it.
     */
    int importSync(String xml, boolean force) throws Exception {
        SyncXmlHandler handler = new SyncXmlHandler(context);
        handler.begin(force);
        int lsf = handler.getLsf();
        try {
            handler.importFile(gzip(xml));
        } catch (Exception e) {
            handler.release();
            throw e;
        }
        return lsf;
    }

    @Before
    public void setUp() throws Exception {
        // Must run before getInstance so that data is bound to this test's application rather than
        // to the previous test's.
        resetDataAccess();
        context = RuntimeEnvironment.getApplication();
        data = DataAccess.getInstance(context);
    }

    @Test
    public void importedRowsAreReadBackThroughDataAccess() throws Exception {
        // The first session on a fresh database is lsf 0; the Delta test expects 1 from the
        // session after it.
        assertEquals(0, importSync(BASE));

        assertEquals(12, data.getCompany().companyId);
        assertEquals(Integer.valueOf(1), data.getCompany().activePaymentAccount);
        assertEquals(UUID.fromString(DEVICE), data.getDevice().deviceKey);
        assertEquals("k1", data.getDevice().apiKey);
        assertEquals("jdoe", data.getCurrentUser().userName);
        assertEquals(Integer.valueOf(30), data.getIntegerSettingValue("InactivityTimeoutMinutes"));
        assertEquals(UUID.fromString(PROJECT), data.getProjectKeyByName("North"));

        // Documents wait for download and are listed only once their store is Available.
        assertEquals("Waiting", data.findResourceStore(UUID.fromString(FORM)).status);
        // The form's store is still Waiting, so the listing of Available resources is empty.
        assertTrue(data.getAvailableResourcesByCargoType("FormTemplate", "FriendlyName").isEmpty());
        // Marking both stores Available is what lets the project listing and the PreFill search
        // below find them.
        data.markResourceAvailable(data.findResourceStore(UUID.fromString(FORM)));
        data.markResourceAvailable(data.findResourceStore(UUID.fromString(PREFILL)));

        List forms = data.getResourcesByProject(UUID.fromString(PROJECT), "FormTemplate", "FriendlyName");
        assertEquals(1, forms.size());
        assertEquals("Inspection", ((Resource) forms.get(0)).friendlyName);
        // The template ID maps back to the resource key of the Form that declared it.
        assertEquals(UUID.fromString(FORM), data.getFormResourceKey(UUID.fromString(TEMPLATE_ID)));

        // "Job" matches the friendly name "Job 1"; the entry's attachment carries the PreFill's
        // AddressLine1 as first and City as third.
        List prefills = data.searchPreFills("Job", UUID.fromString(PROJECT), "FriendlyName");
        assertEquals(1, prefills.size());
        ResourceEntry entry = (ResourceEntry) prefills.get(0);
        assertEquals(UUID.fromString(PREFILL), entry.key);
        assertEquals("1 Main St", entry.attachment.first);
        assertEquals("Springfield", entry.attachment.third);
        assertEquals(UUID.fromString(FORM), data.getPreFillAttributes(UUID.fromString(PREFILL)).formTemplateResourceKey);

        assertEquals("global", data.getGlobalCryptoKey().keyName);
        assertEquals("sam@example.com", ((Recipient) data.getRecipientsForProject(UUID.fromString(PROJECT)).get(0)).email);
        assertEquals(UUID.fromString(RECIPIENT), data.getRecipientKeys(UUID.fromString(TEMPLATE_ID)).get(0));
        assertEquals("k", data.getDefaultPaymentAccount().key);
        // A sent item whose file names a template becomes a FormDraft, in the resource and its store.
        assertEquals("FormDraft", data.getResource(UUID.fromString(SENT)).cargoType);
        assertEquals("FormDraft", data.findResourceStore(UUID.fromString(SENT)).cargoType);
        assertEquals("Waiting", data.findResourceStore(UUID.fromString(SENT)).status);
        assertEquals(UUID.fromString(TEMPLATE_ID), data.getSentFormKey(UUID.fromString(SENT)));
        // The draft is listed among unavailable drafts; it gave a SmartFillResourceKey but no
        // PreFill key, so preFillResourceKey stays null.
        Draft draft = (Draft) data.getUnavailableDrafts().get(0);
        assertEquals(Integer.valueOf(7), draft.serverDraftId);
        assertEquals(UUID.fromString(SENT), draft.smartFillResourceKey);
        assertNull(draft.preFillResourceKey);
    }

    @Test
    public void laterSessionsDeleteInactiveRowsAndListOnlyTheCurrentVersion() throws Exception {
        // This import is lsf 0, so the Delta below is the second session.
        importSync(BASE);
        data.markResourceAvailable(data.findResourceStore(UUID.fromString(FORM)));

        // A second version of the same document, and a project the server deactivated.
        String form2 = "2a000000-0000-4000-8000-000000000007";
        // The Delta reuses the document name "inspection.eform" and TEMPLATE_ID under a new
        // resource key, and sends the project with Active false.
        assertEquals(1, importSync("<F2BUpdate UpdateMode=\"Delta\">"
                + "<Project ProjectKey=\"" + PROJECT + "\" Active=\"false\"/>"
                + "<Form ResourceKey=\"" + form2 + "\" DocumentName=\"inspection.eform\" FriendlyName=\"Inspection v2\""
                + " Description=\"\" Timestamp=\"2026-02-01T00:00:00Z\" FormTemplateID=\"" + TEMPLATE_ID + "\"/>"
                + "</F2BUpdate>"));

        // The deactivated project is deleted, leaving no projects.
        assertTrue(data.getProjects().isEmpty());
        // Same document name, next version: the new resource gets sequence 2 after FORM's 1.
        assertEquals(2, data.getResource(UUID.fromString(form2)).sequence);
        // Until the new version is downloaded the old one stays current; afterwards only the new one is listed.
        assertEquals(UUID.fromString(FORM), data.getFormResourceKey(UUID.fromString(TEMPLATE_ID)));
        data.markResourceAvailable(data.findResourceStore(UUID.fromString(form2)));
        // With both versions Available only the newer one is listed, although FORM's store is
        // still Available.
        List forms = data.getAvailableResourcesByCargoType("FormTemplate", "FriendlyName");
        assertEquals(1, forms.size());
        assertEquals(UUID.fromString(form2), ((Resource) forms.get(0)).resourceKey);
    }

    @Test
    public void aFailedImportRollsBackAndCountsNoSession() throws Exception {
        try {
            // The Project element is imported before the unknown element fails the session, so the
            // empty project list below shows the whole session was rolled back.
            importSync("<F2BUpdate UpdateMode=\"Base\"><Project ProjectKey=\"" + PROJECT + "\" Name=\"North\"/><Unknown/></F2BUpdate>");
            fail("an unknown element must fail the import");
        } catch (Exception expected) {
        }
        assertTrue(data.getProjects().isEmpty());
        // A failed session records no completed server contact.
        assertNull(data.getLastCompletedServerContact());

        // The failed session stays open, so only a forced session (activation, login) may start at
        // once; it takes over lsf 0.
        try {
            importSync(BASE);
            fail("an open session blocks an unforced one");
        } catch (DataException expected) {
        }
        // The forced session gets lsf 0 because the failed one was never counted, and its success
        // records a server contact.
        assertEquals(0, importSync(BASE, true));
        assertNotNull(data.getLastCompletedServerContact());
        assertEquals(1, data.getProjects().size());
    }
}
