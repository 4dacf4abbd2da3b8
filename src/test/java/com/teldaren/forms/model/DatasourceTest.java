/*
 * Checks Datasource lookups against files that the @Before method writes into the app's data
 * storage directory. startForm mounts that directory as the "tablet data storage" root, alongside
 * a "host" root, and sets an SQLite connection provider before starting the form. The schema has a
 * text region K whose value feeds the OnProcess lookups through the "{Page1@K};" parameter, plus
 * one OnStart list. Tests type into K and read each lookup region's result list and value, then
 * query datasources that cannot resolve directly, checking for a null result and the error
 * message.
 */
package com.teldaren.forms.model;

import static com.teldaren.forms.model.FormModelTest.HEAD;
import static com.teldaren.forms.model.FormModelTest.region;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.teldaren.android.R;
import com.teldaren.app.common.FileUtils;
import com.teldaren.app.common.SqliteConnectionProvider;
import com.teldaren.app.common.XmlFormReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Lookup lists from files in the app's data storage, reached through the form's "tablet data storage" root as
 * FormDraft mounts it: a text list, a CSV map, a serial number file and an SQLite database.
 */
@RunWith(RobolectricTestRunner.class)
public class DatasourceTest {
    /**
     * Holds only the schema file; the data files go into the real data storage directory.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File storage;

    /**
     * Builds a Datasource region with region() and swaps in the parameter text; this depends on
     * region() emitting exactly the empty "<DatasourceParameters></DatasourceParameters>",
     * otherwise replace changes nothing and the parameters are silently dropped.
     */
    private static String lookup(String name, String datasource, String invokeRule, String parameters) {
        return region(name, "Datasource", "", false, datasource, invokeRule).replace(
                "<DatasourceParameters></DatasourceParameters>",
                "<DatasourceParameters>" + parameters + "</DatasourceParameters>");
    }

    /**
     * Gone, Serial, Nowhere, Lost and Broken back no region; only the failed-lookup test queries
     * them. Nowhere names a database Other that the schema never declares, Lost names Old whose
     * file is never written, and Broken's query Bad reads a table that does not exist. The escaped
     * &gt; is the ">" separating root name and file name in each path.
     */
    private static final String SCHEMA = HEAD
            + "<Page><UserPageNumber>1</UserPageNumber><Name>PageName1</Name><Description></Description>"
            + region("K", "Text", "", false, "", "OnProcess")
            + lookup("Towns", "Towns", "OnStart", "")
            + lookup("Part", "Parts", "OnProcess", "{Page1@K};")
            + lookup("Sql", "Kinds", "OnProcess", "{Page1@K};")
            + "</Page>"
            + "<Datasource><Name>Towns</Name><Type>LocalFileList</Type><FilePath>tablet data storage&gt;towns.txt</FilePath></Datasource>"
            + "<Datasource><Name>Parts</Name><Type>LocalFileMap</Type><FilePath>tablet data storage&gt;parts.csv</FilePath>"
            + "<ParameterName>Domain</ParameterName></Datasource>"
            + "<Datasource><Name>Gone</Name><Type>LocalFileList</Type><FilePath>tablet data storage&gt;gone.txt</FilePath></Datasource>"
            + "<Datasource><Name>Serial</Name><Type>SerialNumberFile</Type><FilePath>tablet data storage&gt;serial.csv</FilePath></Datasource>"
            + "<Datasource><Name>Kinds</Name><Type>SqlDatabase</Type><DatabaseName>Stock</DatabaseName><QueryName>ByKind</QueryName></Datasource>"
            + "<Datasource><Name>Broken</Name><Type>SqlDatabase</Type><DatabaseName>Stock</DatabaseName><QueryName>Bad</QueryName></Datasource>"
            + "<Datasource><Name>Nowhere</Name><Type>SqlDatabase</Type><DatabaseName>Other</DatabaseName><QueryName>ByKind</QueryName></Datasource>"
            + "<Datasource><Name>Lost</Name><Type>SqlDatabase</Type><DatabaseName>Old</DatabaseName><QueryName>ByKind</QueryName></Datasource>"
            + "<SqlDatabase><Name>Stock</Name><FilePath>tablet data storage&gt;stock.sqlite</FilePath></SqlDatabase>"
            + "<SqlDatabase><Name>Old</Name><FilePath>tablet data storage&gt;old.sqlite</FilePath></SqlDatabase>"
            + "<SqlQuery><Name>ByKind</Name><Text>SELECT name FROM parts WHERE kind = ? ORDER BY name</Text></SqlQuery>"
            + "<SqlQuery><Name>Bad</Name><Text>SELECT name FROM missing</Text></SqlQuery>"
            + "</FormSchema>";

    /**
     * Writes UTF-8 text to a file in data storage, replacing any earlier content.
     */
    private void write(String name, String text) throws Exception {
        Writer w = new OutputStreamWriter(new FileOutputStream(new File(storage, name)), "UTF-8");
        w.write(text);
        w.close();
    }

    @Before
    public void files() throws Exception {
        // The same directory that startForm mounts, so the files written here are the ones the
        // lookups read.
        storage = FileUtils.getDataStorageDir(RuntimeEnvironment.getApplication());
        write("towns.txt", "Dover\nDeal\n");
        // CRLF lines; key A1 appears twice, its first row with a quoted comma and its second with
        // doubled quotes, while B2 has a single value.
        write("parts.csv", "A1,\"Bolt, 10mm\",steel\r\nB2,Nut\r\nA1,\"Washer \"\"flat\"\"\"\r\n");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(storage, "stock.sqlite"), null);
        db.execSQL("CREATE TABLE parts (name TEXT, kind TEXT)");
        // The NULL name among the steel rows checks that NULL results are skipped.
        db.execSQL("INSERT INTO parts VALUES ('screw', 'steel'), ('pin', 'steel'), ('plug', 'rubber'), (NULL, 'steel')");
        db.close();
    }

    /** The form as FormDraft.start prepares it: data storage mounted, the SQLite provider as its SQL host. */
    private Form startForm() throws Exception {
        // The schema is written and closed before XmlFormReader opens it, and the reader is closed
        // once Form.load has read it.
        File f = tmp.newFile();
        Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
        w.write(SCHEMA);
        w.close();
        XmlFormReader r = new XmlFormReader(f);
        Form form = Form.load(r, null);
        r.close();
        RootRegistry registry = new RootRegistry();
        registry.mount("host", new HostVfsRoot());
        // The canonical path of storage becomes the root for every "tablet data storage>" file
        // path in the schema.
        registry.mount("tablet data storage", new HostVfsRoot(storage.getCanonicalPath()));
        form.setResourceResolver(registry);
        form.setSqlProvider(new SqliteConnectionProvider(RuntimeEnvironment.getApplication()));
        // start comes after the resolver and SQL provider are set, because the OnStart Towns
        // lookup runs here and needs both.
        form.start();
        return form;
    }

    /**
     * Setting K re-runs the OnProcess lookups whose "{Page1@K};" parameter reads it.
     */
    private static void type(Form form, String text) {
        ((ScalarRegion) form.getFieldByName("Page1@K")).setValue(FormValue.ofText(text));
    }

    private static Object value(Form form, String id) {
        return ((ScalarRegion) form.getFieldByName(id)).getValue();
    }

    @Test
    public void fileListAndCsvMapFillTheirRegions() throws Exception {
        Form form = startForm();
        // Each line is one item; the final newline adds no empty item.
        assertEquals(Arrays.asList("Dover", "Deal"), form.getFieldByName("Page1@Towns").getResult());

        // The map's key comes from region K; repeated keys add up, quoted fields keep commas and quotes.
        type(form, "A1");
        // The result collects every value from the rows keyed A1, in file order: "Bolt, 10mm" and
        // "steel" from the first row, then the unquoted washer text from the third. With three
        // values the region's own value stays null.
        assertEquals(Arrays.asList("Bolt, 10mm", "steel", "Washer \"flat\""), form.getFieldByName("Page1@Part").getResult());
        assertNull(value(form, "Page1@Part"));
        // A single mapped value becomes the region's value.
        type(form, "B2");
        // B2 maps to the single value "Nut".
        assertEquals("Nut", value(form, "Page1@Part").toString());
    }

    @Test
    public void sqliteQueryTakesTheRegionAsItsParameter() throws Exception {
        Form form = startForm();
        type(form, "steel");
        // NULL rows are skipped.
        assertEquals(Arrays.asList("pin", "screw"), form.getFieldByName("Page1@Sql").getResult());
        type(form, "rubber");
        // Only "plug" is rubber, so the single row becomes the region's value.
        assertEquals("plug", value(form, "Page1@Sql").toString());
    }

    @Test
    public void failedLookupsGiveNullAndTheirReason() throws Exception {
        Form form = startForm();
        Datasource gone = form.getDatasource("Gone");
        // Queried directly with a parameter list and the form, a failed lookup returns null and
        // leaves its reason in getErrorMessage.
        assertNull(gone.query(Collections.emptyList(), form));
        assertEquals("The data file at tablet data storage>gone.txt was not found.", gone.getErrorMessage());

        Datasource parts = form.getDatasource("Parts");
        // C3 is not a key in parts.csv.
        assertNull(parts.query(Collections.singletonList("C3"), form));
        assertEquals("The value 'C3' does not exist in the map data file tablet data storage>parts.csv",
                parts.getErrorMessage());

        Datasource serial = form.getDatasource("Serial");
        assertNull(serial.query(Collections.emptyList(), form));
        // SerialNumberFile loads from the schema but cannot be queried here.
        assertEquals("This datasource type is not implemented on this platform.", serial.getErrorMessage());

        Datasource nowhere = form.getDatasource("Nowhere");
        assertNull(nowhere.query(Collections.emptyList(), form));
        assertEquals("The database named Other was not found in the form.", nowhere.getErrorMessage());

        // The provider finds no local file for a database that is not in data storage.
        Datasource lost = form.getDatasource("Lost");
        assertNull(lost.query(Collections.emptyList(), form));
        // Old has a declared path, but its file was never written in data storage, so the provider
        // reports the path as not local.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.libf2butilities_sql_dbFilePathNotLocal),
                lost.getErrorMessage());

        Datasource broken = form.getDatasource("Broken");
        assertNull(broken.query(Collections.emptyList(), form));
        // The message carries SQLite's own error text for the missing table.
        assertTrue(broken.getErrorMessage(), broken.getErrorMessage().contains("no such table: missing"));
    }
}
