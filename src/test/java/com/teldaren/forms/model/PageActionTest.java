/*
 * Checks page-change buttons end to end. Setup loads a three-page schema and a tablet layout in
 * which page 2 is hidden, page 1 has four buttons and page 3 has two. A proxied RegionVisitor
 * writes form messages into a shared list. press builds a FormHost proxy that answers getPages
 * with the layout and logs every other call into the same list. The test can therefore assert the
 * interleaved order of host calls and warnings.
 */
package com.teldaren.forms.model;

import static com.teldaren.forms.model.FormModelTest.HEAD;
import static com.teldaren.forms.model.FormModelTest.reader;
import static com.teldaren.forms.model.FormModelTest.region;
import static org.junit.Assert.assertEquals;

import com.teldaren.app.common.XmlFormReader;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Page buttons read from layout XML: page changes go to the host, skipping hidden pages, or warn the form.
 */
@RunWith(RobolectricTestRunner.class)
public class PageActionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each schema page holds one text region A, so pages differ only in number and name.
     */
    private static String page(int number) {
        return "<Page><UserPageNumber>" + number + "</UserPageNumber><Name>P" + number + "</Name><Description></Description>"
                + region("A", "Text", "", false, "", "OnProcess") + "</Page>";
    }

    /**
     * The action is spliced in raw. Callers close ActionName themselves and add elements such as
     * Destination, and the closing tag written here ends the Action. For example,
     * "ChangePage</ActionName><Destination>NextPage</Destination>" yields a complete Action
     * element.
     */
    private static String button(String text, String action) {
        return "<PageControl><Type>Button</Type><Bounds>10;10;100;30</Bounds><Text>" + text + "</Text>"
                + "<Action><ActionName>" + action + "</Action></PageControl>";
    }

    /**
     * The number goes in an attribute that ties the layout page to the schema page. Visible false
     * makes page changes skip the page, as the test shows.
     */
    private static String layoutPage(int number, boolean visible, String controls) {
        return "<Page UserPageNumber=\"" + number + "\"><PageSize>600;800</PageSize><Visible>" + visible + "</Visible>"
                + controls + "</Page>";
    }

    private Form form;
    private FormLayout layout;
    /** The host calls and the form's messages, in order. */
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void load() throws Exception {
        XmlFormReader r = reader(tmp, HEAD + page(1) + page(2) + page(3) + "</FormSchema>");
        form = Form.load(r, null);
        r.close();
        // Controls are numbered 1 to 6 in layout order: Next, Back, Three and Seven on page 1,
        // then Next and Back on page 3. Hidden page 2 adds none.
        r = reader(tmp, "<FormLayout><LayoutKind>Tablet</LayoutKind>"
                + layoutPage(1, true, button("Next", "ChangePage</ActionName><Destination>NextPage</Destination>")
                        + button("Back", "ChangePage</ActionName><Destination>PreviousPage</Destination>")
                        + button("Three", "ChangePage</ActionName><Destination>UserPageNumber</Destination><UserPageNumber>3</UserPageNumber>")
                        + button("Seven", "ChangePage</ActionName><Destination>UserPageNumber</Destination><UserPageNumber>7</UserPageNumber>"))
                + layoutPage(2, false, "")
                + layoutPage(3, true, button("Next", "ChangePage</ActionName><Destination>NextPage</Destination>")
                        + button("Back", "ChangePage</ActionName><Destination>PreviousPage</Destination>"))
                + "</FormLayout>");
        layout = FormLayout.load(r, form, null);
        r.close();
        form.addListener((RegionVisitor) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {RegionVisitor.class}, (p, m, a) -> {
                    if (a[0] instanceof MessageEvent)
                        calls.add("message " + ((MessageEvent) a[0]).getMessage());
                    return null;
                }));
    }

    /** Presses the control numbered index (numbers run from 1 across pages in layout order). */
    private void press(int pageIndex, int index) {
        // A fresh host is made for each press. getPages is answered with the layout so the action
        // can look up pages. Every other call, such as goToPage, is logged with its first
        // argument.
        FormHost host = (FormHost) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {FormHost.class},
                (p, m, a) -> {
                    if (m.getName().equals("getPages"))
                        return layout;
                    calls.add(m.getName() + " " + a[0]);
                    return null;
                });
        // The control is found by its layout-wide number. pageIndex, counted from 0, picks the
        // form page the action runs from.
        PageControl control = layout.findEntry(index);
        control.perform(new ActionContext(form.getPage(pageIndex), control, host));
    }

    @Test
    public void changePageSkipsHiddenPagesAndWarnsAtTheEnds() {
        // From page 1 (index 0): Next skips hidden page 2 and goes to 3, Back warns that this is
        // the first visible page, Three goes to 3, and Seven warns that there is no page 7. From
        // page 3 (index 2): Next warns that this is the last page, and Back skips page 2 to reach
        // 1.
        press(0, 1);
        press(0, 2);
        press(0, 3);
        press(0, 4);
        press(2, 5);
        press(2, 6);
        // goToPage receives the user page number, 3 or 1, not a 0-based index.
        assertEquals(Arrays.asList("goToPage 3", "message This is the first visible page.", "goToPage 3",
                "message The form does not contain user page number 7", "message This is the last visible form page.",
                "goToPage 1"), calls);
    }
}
