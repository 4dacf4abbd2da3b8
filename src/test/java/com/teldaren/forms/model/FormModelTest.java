package com.teldaren.forms.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.teldaren.app.common.XmlFormReader;
import com.teldaren.app.common.XmlFormWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The form model's core rules, driven through hand-written schema, layout and data XML read by
 * the app's XmlFormReader.
 */
@RunWith(RobolectricTestRunner.class)
public class FormModelTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A schema region; a Date region gets the widest date range, and a checkbox is checked as "1". */
    public static String region(String name, String type, String formula, boolean required,
            String datasource, String invokeRule) {
        String date = type.equals("Date") ? "1900-01-01T00:00:00.0000000Z" : "";
        String maxDate = type.equals("Date") ? "9999-12-31T00:00:00.0000000Z" : "";
        return "<Region><RegionName>" + name + "</RegionName><Type>" + type + "</Type>"
                + "<Formula>" + formula + "</Formula><UsesSmartFill>false</UsesSmartFill>"
                + "<DatasourceName>" + datasource + "</DatasourceName>"
                + "<DatasourceInvokeRule>" + invokeRule + "</DatasourceInvokeRule>"
                + "<DatasourceParameters></DatasourceParameters><CheckedValue>1</CheckedValue>"
                + "<DateTimeFormat>d</DateTimeFormat><InitialValue></InitialValue><CheckGroup></CheckGroup>"
                + "<IsRequired>" + required + "</IsRequired><DecimalPlaces>0</DecimalPlaces><ToolTip></ToolTip>"
                + "<DataColumn></DataColumn><MaxTextLength>-1</MaxTextLength>"
                + "<MinNumericValue>0</MinNumericValue><MaxNumericValue>0</MaxNumericValue>"
                + "<HaveMinNumericValue>false</HaveMinNumericValue><HaveMaxNumericValue>false</HaveMaxNumericValue>"
                + "<IntegerValue>false</IntegerValue><EmptyIsZeroForCalculations>false</EmptyIsZeroForCalculations>"
                + "<MirrorSource></MirrorSource><UserCanOverride>false</UserCanOverride>"
                + "<UsesPrivateInkLayer>false</UsesPrivateInkLayer><PrivateLayerLinebreaking>None</PrivateLayerLinebreaking>"
                + "<PrivateLayerSizing>Normal</PrivateLayerSizing><AllowPictureImport>false</AllowPictureImport>"
                + "<StripTextRegionSpaces>false</StripTextRegionSpaces>"
                + "<MinDateValue>" + date + "</MinDateValue><MaxDateValue>" + maxDate + "</MaxDateValue>"
                + "<EventValueChanged></EventValueChanged><EventDoneInking></EventDoneInking></Region>";
    }

    /** The schema's head, up to its first Page. */
    static final String HEAD = "<FormSchema><ObjectVersion>6.4.5</ObjectVersion><Name>Order</Name>"
            + "<Description></Description><FormTemplateId>0b7d3c52-5a43-4c39-9a35-2f1c6fbc1d11</FormTemplateId>"
            + "<RevisionNumber>3</RevisionNumber><FriendlyDataNameFormat></FriendlyDataNameFormat>"
            + "<AutomaticPrefillFile></AutomaticPrefillFile><DiscardNonRegionInk>false</DiscardNonRegionInk>"
            + "<ScriptLanguage>JavaScript</ScriptLanguage><Script></Script><EventStarted></EventStarted>"
            + "<EventValidating></EventValidating><EventSending></EventSending>"
            + "<CustomEmailRecipientRule>Disallowed</CustomEmailRecipientRule>";

    private static final String SCHEMA = HEAD
            + "<Page><UserPageNumber>1</UserPageNumber><Name>PageName1</Name><Description></Description>"
            + region("A", "Numeric", "", false, "", "OnProcess")
            + region("C", "Calculation", "{Page1@A}*2", false, "", "OnProcess")
            + region("T", "Text", "", true, "", "OnProcess")
            + region("D", "Datasource", "", false, "Colors", "OnStart")
            + "</Page>"
            + "<Datasource><Name>Colors</Name><Type>EmbeddedList</Type><Items>red;green;</Items></Datasource>"
            + "</FormSchema>";

    /** The XML written to a new file of the folder, read by the app's XmlFormReader. */
    public static XmlFormReader reader(TemporaryFolder tmp, String xml) throws Exception {
        File f = tmp.newFile();
        Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
        w.write(xml);
        w.close();
        return new XmlFormReader(f);
    }

    private Form loadForm() throws Exception {
        return loadForm(SCHEMA);
    }

    private Form loadForm(String schema) throws Exception {
        XmlFormReader r = reader(tmp, schema);
        Form form = Form.load(r, null);
        r.close();
        return form;
    }

    private static ScalarRegion field(Form form, String name) {
        return (ScalarRegion) form.getFieldByName(name);
    }

    @Test
    public void schemaLoadsPagesRegionsAndDatasources() throws Exception {
        Form form = loadForm();
        assertEquals(1, form.getPageCount());
        // Lookups ignore case.
        assertEquals(RegionType.NUMERIC, form.getFieldByName("page1@a").getType());
        assertTrue(form.getFieldByName("Page1@C") instanceof CalculationRegion);
        form.start();
        // The OnStart datasource region holds the embedded list as its result.
        assertEquals(Arrays.asList("red", "green"), form.getFieldByName("Page1@D").getResult());
    }

    @Test
    public void calculationFollowsItsSource() throws Exception {
        Form form = loadForm();
        form.start();
        field(form, "Page1@A").setValue(FormValue.of(21));
        assertEquals("42", field(form, "Page1@C").getValue().toString());
        field(form, "Page1@A").setValue(FormValue.of(2.5));
        assertEquals("5", field(form, "Page1@C").getValue().toString());
    }

    @Test
    public void validationReportsAnEmptyMandatoryField() throws Exception {
        Form form = loadForm();
        form.start();
        RegionList failures = new RegionList();
        assertFalse(form.validate(failures));
        assertEquals(1, failures.count());
        assertSame(form.getFieldByName("Page1@T"), failures.getRegion(0).getRegion());

        field(form, "Page1@T").setValue(FormValue.ofText("done"));
        RegionList none = new RegionList();
        assertTrue(form.validate(none));
        assertEquals(0, none.count());

        // Spaces alone, in a text region that strips and trims them, leave it empty.
        String t = region("T", "Text", "", true, "", "OnProcess");
        Form stripped = loadForm(SCHEMA.replace(t, t.replace("<StripTextRegionSpaces>false", "<StripTextRegionSpaces>true")
                .replace("<EventValueChanged>", "<TrimTextWhitespace>true</TrimTextWhitespace><EventValueChanged>")));
        stripped.start();
        field(stripped, "Page1@T").setValue(FormValue.ofText("   "));
        assertFalse(stripped.validate(new RegionList()));
    }

    @Test
    public void layoutSkipsUnknownPagesAndRegionsAndAppliesDisplayOffset() throws Exception {
        Form form = loadForm();
        String regionLayout = "<Rectangle>10;20;100;30</Rectangle><Font>Arial</Font><FontStyle>Bold, Italic</FontStyle>"
                + "<FontSize>10</FontSize><FontColorArgb>-16777216</FontColorArgb><Alignment>Near</Alignment>"
                + "<LineAlignment>Center</LineAlignment><DisplayOffset>2;-1;4;0</DisplayOffset>"
                + "<CheckedResource>$CHECK</CheckedResource><CheckDisplayType>Resource</CheckDisplayType>"
                + "<ResizePhotos>false</ResizePhotos><MaintainPhotoAspect>false</MaintainPhotoAspect>"
                + "<DrawLabelValue>false</DrawLabelValue><OverflowValueDisplay>None</OverflowValueDisplay></Region>";
        String page = "<PageSize>612;792</PageSize><Visible>true</Visible>";
        XmlFormReader r = reader(tmp, "<FormLayout><LayoutKind>Tablet</LayoutKind>"
                + "<Page UserPageNumber=\"9\">" + page + "<Region Name=\"A\">" + regionLayout + "</Page>"
                + "<Page UserPageNumber=\"1\">" + page
                + "<Region Name=\"Gone\">" + regionLayout
                + "<Region Name=\"A\">" + regionLayout + "</Page></FormLayout>");
        FormLayout layout = FormLayout.load(r, form, null);
        r.close();

        assertEquals(612, layout.getElement(form.getPage(0)).getPageSize().width);
        FormRegion a = layout.getControl(form.getFieldByName("Page1@A"));
        Rectangle2 shown = a.getDisplayRectangle();
        assertEquals(Arrays.asList(12, 19, 104, 30), Arrays.asList(shown.x, shown.y, shown.width, shown.height));
        assertTrue(a.getFontStyles().contains(FontStyle.ITALIC));
        assertEquals(0, layout.findFirstIndex(form, PageKind.DEFAULT));
    }

    @Test
    public void dataSavedAndLoadedBack() throws Exception {
        Form form = loadForm();
        form.start();
        field(form, "Page1@A").setValue(FormValue.of(21));
        field(form, "Page1@T").setValue(FormValue.ofText("hello"));
        File data = tmp.newFile();
        XmlFormWriter w = new XmlFormWriter(data);
        form.saveData(w);
        w.close();

        Form copy = loadForm();
        XmlFormReader r = new XmlFormReader(data);
        copy.loadData(r);
        r.close();
        assertEquals("21", field(copy, "Page1@A").getValue().toString());
        assertEquals("42", field(copy, "Page1@C").getValue().toString());
        assertEquals("hello", field(copy, "Page1@T").getValue().toString());

        // A list item that ends with a backslash, such as a folder, is read back as written.
        List<String> items = Arrays.asList("C:\\dir\\", "a;b");
        w = new XmlFormWriter(data);
        w.beginBlock("List");
        w.writeList("Items", items);
        w.endBlock();
        w.close();
        r = new XmlFormReader(data);
        r.beginBlock("List");
        assertEquals(items, r.readList("Items"));
        r.close();
    }

    @Test
    public void startAppliesTheAutomaticPrefillFile() throws Exception {
        String prefilled = SCHEMA.replace("<AutomaticPrefillFile></AutomaticPrefillFile>",
                "<AutomaticPrefillFile>tablet data storage&gt;prefill.txt</AutomaticPrefillFile>");
        Form form = loadForm(prefilled);
        File dir = tmp.newFolder();
        Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, "prefill.txt")), "UTF-8");
        w.write("Page1@T = \"say \"\"hi\"\"\"\nPage1@A = 4\n");
        w.close();
        RootRegistry registry = new RootRegistry();
        registry.mount("tablet data storage", new HostVfsRoot(dir.getPath()));
        form.setResourceResolver(registry);
        form.start();
        assertEquals("say \"hi\"", field(form, "Page1@T").getValue().toString());
        assertEquals("8", field(form, "Page1@C").getValue().toString());

        // Blank lines between the entries and at the end are passed over.
        w = new OutputStreamWriter(new FileOutputStream(new File(dir, "prefill.txt")), "UTF-8");
        w.write("Page1@T = x\n\nPage1@A = 5\n\n");
        w.close();
        Form blank = loadForm(prefilled);
        blank.setResourceResolver(registry);
        blank.start();
        assertEquals("x", field(blank, "Page1@T").getValue().toString());
        assertEquals("10", field(blank, "Page1@C").getValue().toString());
    }

    /** Loads the schema with one part replaced; returns the DataException's message. */
    private String schemaError(String from, String to) throws Exception {
        assertTrue(from, SCHEMA.contains(from));
        try {
            loadForm(SCHEMA.replace(from, to));
        } catch (DataException e) {
            return e.getMessage();
        }
        fail(to);
        return null;
    }

    @Test
    public void badSchemaOrDataIsADataException() throws Exception {
        // A missing required key: the reader names the key it expected.
        assertTrue(schemaError("<Type>Numeric</Type>", "").contains("expected: START_TAG {null}Type"));
        assertEquals("Unrecognized value Pencil for Type.", schemaError("<Type>Numeric</Type>", "<Type>Pencil</Type>"));
        assertEquals("Unrecognized value  for com.teldaren.forms.model.RegionEvent.",
                schemaError("<DatasourceInvokeRule>OnStart</DatasourceInvokeRule>", "<DatasourceInvokeRule></DatasourceInvokeRule>"));
        assertEquals("Invalid value for RevisionNumber.",
                schemaError("<RevisionNumber>3</RevisionNumber>", "<RevisionNumber>three</RevisionNumber>"));
        assertEquals("Missing value FormTemplateId", schemaError("0b7d3c52-5a43-4c39-9a35-2f1c6fbc1d11", ""));
        assertEquals(Messages.getMessage("SqlDatabaseInfo.noDbInformation"),
                schemaError("</FormSchema>", "<SqlDatabase><Name>Stock</Name></SqlDatabase></FormSchema>"));

        // Data must hold every page of the form.
        XmlFormReader r = reader(tmp, "<FormInternalData><Header><FormObjectVersion>6.4.5</FormObjectVersion>"
                + "<FormTemplateId>0b7d3c52-5a43-4c39-9a35-2f1c6fbc1d11</FormTemplateId><RevisionNumber>3</RevisionNumber>"
                + "</Header><Form></Form></FormInternalData>");
        try {
            loadForm().loadData(r);
            fail();
        } catch (DataException e) {
            assertEquals("Data file does not contain data for all pages", e.getMessage());
        }
        r.close();
    }

    @Test
    public void valuesFormatAndParse() throws Exception {
        ValueFormatter time = FormValue.create(DataType.TIME_SPAN, "H:mm;");
        FormValue half = time.parse("7:30");
        assertEquals("7:30", time.format(half));
        // Text that does not fit the pattern is kept as text.
        assertEquals("soon", time.parse("soon").toString());
        // A date cut short inside the pattern's literal text is kept as text, and a weekday name is read past.
        assertEquals("May 5,", FormValue.create(DataType.DATE_TIME, "MMMM d, yyyy;").parse("May 5,").toString());
        assertTrue(FormValue.create(DataType.DATE_TIME, "ddd M/d/yyyy;").parse("Mon 3/4/2024").readDate(new ValueHolder()));

        Date d = new Date(1700000000123L);
        String stamp = Clock.formatTimestamp(d);
        assertEquals("2023-11-14T22:13:20.1230000Z", stamp);
        assertEquals(d, Clock.parseUtcTimestamp(stamp));
        assertTrue(Clock.isBeforeMin(Clock.minDate));
        assertEquals(Collections.singletonList("a;b"), FieldReader.parseList("a\\;b;"));

        // Fixed decimals are written with the point that parse reads, also where the language writes a comma.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("12.50", FormValue.create(DataType.DECIMAL, "2;").format(FormValue.of(12.5)));
            assertEquals("$12.50", FormValue.create(DataType.CURRENCY, "2;").format(FormValue.of(12.5)));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
