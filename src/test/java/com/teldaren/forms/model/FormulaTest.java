/*
 * Checks how formulas fail at two levels. The error helper hands a formula straight to the parser,
 * asserts it was refused with no node, and returns the reported text. The second test writes a
 * one-page schema with calculation regions to a temp file and loads it into a Form. A proxied
 * RegionVisitor collects every MessageEvent; the test starts the form, sets a text value, and
 * compares the sorted messages. The listener is added before start and the value is set after it,
 * so messages raised by either step are captured.
 */
package com.teldaren.forms.model;

import static com.teldaren.forms.model.FormModelTest.HEAD;
import static com.teldaren.forms.model.FormModelTest.region;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.teldaren.app.common.XmlFormReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Formulas the parser rejects, and formulas that parse but cannot be calculated: what each reports. */
@RunWith(RobolectricTestRunner.class)
public class FormulaTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The formula itself is the assertion message, so a formula that wrongly parses is named in
     * the failure.
     */
    private static String error(String formula) {
        ParseResult result = StringUtil.parseFormula(formula);
        assertFalse(formula, result.getValid());
        assertNull(result.getNode());
        return result.getErrorText();
    }

    @Test
    public void syntaxErrorsNameWhatWasExpectedAndItsColumn() {
        // Columns count from 1 and point one past the last character read. "1 +" has 3 characters,
        // so the missing operand is at col 4. "(1" reports col 3 and the 8-character "{Page1@A"
        // reports col 9.
        assertEquals("invalid UnaryExpr at col 4", error("1 +"));
        assertEquals("\")\" expected at col 3", error("(1"));
        assertEquals("\"}\" expected at col 9", error("{Page1@A"));
        // A character outside the grammar ends the expression where it stands.
        assertEquals("EOF expected at col 3", error("1 $ 2"));
        // Only one comparison per formula.
        assertEquals("EOF expected at col 7", error("1 = 2 = 3"));
        // An empty formula is not accepted as having no value; it fails like a missing operand at
        // col 1.
        assertEquals("invalid UnaryExpr at col 1", error(""));
    }

    @Test
    public void calculationRegionsWarnAndKeepNoValue() throws Exception {
        // The schema goes through a real file because XmlFormReader is built from a File.
        File f = tmp.newFile();
        Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
        // T is the text input the calculations read. Bad ends on an operator, If passes IF two
        // arguments, and the region named Text adds 1 to T.
        w.write(HEAD + "<Page><UserPageNumber>1</UserPageNumber><Name>P</Name><Description></Description>"
                + region("T", "Text", "", false, "", "OnProcess")
                + region("Bad", "Calculation", "{Page1@T} *", false, "", "OnProcess")
                + region("If", "Calculation", "IF(1, 2)", false, "", "OnProcess")
                + region("Text", "Calculation", "{Page1@T} + 1", false, "", "OnProcess")
                + "</Page></FormSchema>");
        w.close();
        XmlFormReader r = new XmlFormReader(f);
        Form form = Form.load(r, null);
        r.close();
        final List<String> messages = new ArrayList<String>();
        // A dynamic proxy implements every RegionVisitor method at once and returns null for all
        // of them, so it fits only methods returning an object or nothing. Only calls whose first
        // argument is a MessageEvent are recorded.
        form.addListener((RegionVisitor) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {RegionVisitor.class}, (p, m, a) -> {
                    if (a[0] instanceof MessageEvent)
                        messages.add(((MessageEvent) a[0]).getMessage());
                    return null;
                }));
        form.start();
        ((ScalarRegion) form.getFieldByName("Page1@T")).setValue(FormValue.ofText("abc"));

        // Regions start in no set order.
        Collections.sort(messages);
        // Bad's col 12 is measured in its own formula: "{Page1@T} *" has 11 characters. The
        // doubled full stop comes from a calculation message that already ends in one, wrapped in
        // a sentence that adds another.
        assertEquals(Arrays.asList(
                "Invalid formula in region Bad: invalid UnaryExpr at col 12.",
                "Region If cannot be calculated: Function IF requires exactly 3 parameters..",
                "Region Text cannot be calculated: Region Page1@T does not have a numeric value.."),
                messages);
        // A failed calculation leaves its region with no value.
        assertNull(((ScalarRegion) form.getFieldByName("Page1@Text")).getValue());
    }
}
