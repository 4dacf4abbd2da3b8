/*
 * Drives the form view under Robolectric on a 750x500 dp mdpi screen. Setup loads a two-page
 * schema and its tablet layout from temp files, starts the form, and shows it in a FormPageFlipper
 * inside a real activity. The flipper gets pen settings that do nothing and a Store serving the
 * form, the layout and temp-folder files, and is then registered as the form's listener. The main
 * looper is idled so layout passes run before any test measures views. Tests reach page views
 * through the flipper's first child and region views by field id, then check placement, swiping,
 * scrolling and the datasource editor.
 */
package com.teldaren.forms.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.teldaren.app.common.XmlFormReader;
import com.teldaren.forms.model.Form;
import com.teldaren.forms.model.FormModelTest;
import com.teldaren.forms.model.FormHost;
import com.teldaren.forms.model.FormLayout;
import com.teldaren.forms.model.ScalarRegion;
import com.teldaren.forms.model.UniqueIdRegion;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A two-page form read from hand-written schema and layout XML, shown in the form view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w750dp-h500dp-mdpi")
public class FormPageViewTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Shorthand for a region with no datasource and invoke rule OnProcess.
     */
    private static String region(String name, String type) {
        return region(name, type, "", "OnProcess");
    }

    private static String region(String name, String type, String datasource, String invokeRule) {
        return FormModelTest.region(name, type, "", false, datasource, invokeRule);
    }

    /**
     * The ids looked up below, such as Page1@Seen, use Page plus the user page number even though
     * these pages are named PageName1 and PageName2. Color reads the embedded Colors list.
     */
    private static final String SCHEMA = "<FormSchema><ObjectVersion>6.4.5</ObjectVersion><Name>Visit</Name>"
            + "<Description></Description><FormTemplateId>5d0c8a52-1a43-4c39-9a35-2f1c6fbc1d22</FormTemplateId>"
            + "<RevisionNumber>1</RevisionNumber><FriendlyDataNameFormat></FriendlyDataNameFormat>"
            + "<AutomaticPrefillFile></AutomaticPrefillFile><DiscardNonRegionInk>false</DiscardNonRegionInk>"
            + "<ScriptLanguage>JavaScript</ScriptLanguage><Script></Script><EventStarted></EventStarted>"
            + "<EventValidating></EventValidating><EventSending></EventSending>"
            + "<CustomEmailRecipientRule>Disallowed</CustomEmailRecipientRule>"
            + "<Page><UserPageNumber>1</UserPageNumber><Name>PageName1</Name><Description></Description>"
            + region("Name", "Text") + region("Seen", "Checkbox") + region("When", "Date") + "</Page>"
            + "<Page><UserPageNumber>2</UserPageNumber><Name>PageName2</Name><Description></Description>"
            + region("Count", "Numeric") + region("Color", "Datasource", "Colors", "OnStart")
            + region("Photo", "Camera") + "</Page>"
            + "<Datasource><Name>Colors</Name><Type>EmbeddedList</Type><Items>red;green;blue;</Items></Datasource>"
            + "</FormSchema>";

    /**
     * Rectangle is left;top;width;height in layout units, and Name ties the entry to the schema
     * region. The other style elements are the same for every control.
     */
    private static String control(String name, String rect) {
        return "<Region Name=\"" + name + "\"><Rectangle>" + rect + "</Rectangle><Font>Arial</Font>"
                + "<FontStyle>Regular</FontStyle><FontSize>10</FontSize><FontColorArgb>-16777216</FontColorArgb>"
                + "<Alignment>Near</Alignment><LineAlignment>Center</LineAlignment>"
                + "<DisplayOffset>0;0;0;0</DisplayOffset><CheckedResource>$CHECK</CheckedResource>"
                + "<CheckDisplayType>Resource</CheckDisplayType><ResizePhotos>false</ResizePhotos>"
                + "<MaintainPhotoAspect>false</MaintainPhotoAspect><DrawLabelValue>false</DrawLabelValue>"
                + "<OverflowValueDisplay>None</OverflowValueDisplay></Region>";
    }

    /**
     * Every layout page is 600 wide and 800 tall in layout units, and visible.
     */
    private static final String PAGE = "<PageSize>600;800</PageSize><Visible>true</Visible>";

    private static final String LAYOUT = "<FormLayout><LayoutKind>Tablet</LayoutKind>"
            + "<Page UserPageNumber=\"1\">" + PAGE + control("Name", "50;40;200;30")
            + control("Seen", "50;100;20;20") + control("When", "50;300;200;30") + "</Page>"
            + "<Page UserPageNumber=\"2\">" + PAGE + control("Count", "50;40;100;30")
            + control("Color", "50;100;100;30") + control("Photo", "50;200;200;150") + "</Page>"
            + "</FormLayout>";

    private Form form;
    private FormLayout layout;
    private FormPageFlipper flipper;
    private final Settings settings = new Settings();

    @Before
    public void showForm() throws Exception {
        XmlFormReader r = FormModelTest.reader(tmp, SCHEMA);
        form = Form.load(r, null);
        r.close();
        r = FormModelTest.reader(tmp, LAYOUT);
        layout = FormLayout.load(r, form, null);
        r.close();
        form.start();

        // A real activity gives the flipper a window, so it is measured and laid out like any
        // content view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        flipper = new FormPageFlipper(activity, null);
        flipper.setPenSettings(settings);
        // Store hands the flipper this test's form and layout.
        flipper.setFormContext(new Store());
        flipper.showPageAt(0);
        form.addListener(flipper);
        activity.setContentView(flipper);
        // Idling the main looper runs posted layout work, so sizes and positions are set before a
        // test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page is drawn at the view's width: layout units times this scale. */
    private float scale() {
        // A 750 dp wide screen at mdpi makes the flipper 750 px wide, so the scale is 750 / 600 =
        // 1.25.
        return flipper.getWidth() / 600f;
    }

    private FormPageView page(int index) {
        // The flipper's first child holds one FormPageView per page in page order, so index 0 is
        // user page 1.
        return (FormPageView) ((android.view.ViewGroup) flipper.getChildAt(0)).getChildAt(index);
    }

    private View regionView(int pageIndex, String id) {
        // Finds the model field by id and asks that page for the view that draws it.
        return (View) page(pageIndex).getRegionView(form.getFieldByName(id));
    }

    @Test
    public void checkRegionIsPlacedAtTheViewsScaleAndTogglesTheModel() {
        View check = regionView(0, "Page1@Seen");
        // Layout units are scaled to the view's width: 50;100;20;20 on a page 600 wide.
        assertEquals(1.25f, scale(), 0.001f);
        // 50;100;20;20 times 1.25 gives left 62 (62.5 truncated), top 125 and width 25. The
        // 800-tall page becomes 1000 px.
        assertEquals(62, check.getLeft());
        assertEquals(125, check.getTop());
        assertEquals(25, check.getWidth());
        assertEquals(1000, page(0).getHeight());
        // Clicking the check view writes to the model, which then reports the region as complete.
        check.performClick();
        assertTrue(form.getFieldByName("Page1@Seen").isComplete());
    }

    @Test
    public void flipperShowsOnePageAndFlipsOnASwipe() {
        // Only the current page is shown; the others are GONE, so they take no space in the
        // layout.
        assertEquals(View.VISIBLE, page(0).getVisibility());
        assertEquals(View.GONE, page(1).getVisibility());

        long t = SystemClock.uptimeMillis();
        // A right-to-left drag: down at x 700, through 500 to 200 with only 10 px vertical drift,
        // then up. That is 500 px leftward in 30 ms, which flips forward one page.
        flipper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 700, 300, 0));
        flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 500, 305, 0));
        flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 310, 0));
        flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 200, 310, 0));
        // The flip finishes in posted work, so the looper is idled before the index and visibility
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, flipper.getCurrentPageIndex());
        assertEquals(View.GONE, page(0).getVisibility());
        assertEquals(View.VISIBLE, page(1).getVisibility());

        // Showing a region's page scrolls the region into view.
        flipper.scrollToRegion(form.getFieldByName("Page1@When"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, flipper.getCurrentPageIndex());
        // When sits at top 300 in layout units, so the flipper returns to page 0 and scrolls to
        // (int) (300 * 1.25) = 375 px.
        assertEquals((int) (300 * scale()), flipper.getScrollY());
    }

    @Test
    public void datasourceRegionTakesTheValuePickedInItsEditor() {
        View color = regionView(1, "Page2@Color");
        assertTrue(color instanceof DatasourceRegionView);
        color.performClick();
        // The editor may open as a dialog or as a popup window. Both are fetched, and the one that
        // is showing is searched for the results list.
        Dialog dialog = ShadowDialog.getLatestDialog();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        boolean inDialog = dialog != null && dialog.isShowing();
        View editor = inDialog ? dialog.getWindow().getDecorView() : popup.getContentView();
        ListView results = (ListView) editor.findViewById(com.teldaren.android.R.id.libformview_datasourceregioneditor_results);
        // The list red;green;blue; yields three items; the trailing separator adds no empty
        // fourth.
        assertEquals(3, results.getAdapter().getCount());
        // Position 1 with id 1 is the second item, green.
        results.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // Both the model value and the view's text change, so the pick reaches the form and is
        // shown back in the region.
        assertEquals("green", ((ScalarRegion) form.getFieldByName("Page2@Color")).getValue().toString());
        assertEquals("green", ((TextRegionView) color).getText().toString());
        // Picking closes the editor.
        assertTrue(inDialog ? !dialog.isShowing() : !popup.isShowing());
    }

    /**
     * Serves the form and layout loaded in setup and maps every file name, temporary or not, into
     * the test's temp folder.
     */
    private class Store implements FileStore {
        public Form getDataSource() {
            return form;
        }

        public FormLayout getConfig() {
            return layout;
        }

        public File tempFile(String name) {
            return new File(tmp.getRoot(), name);
        }

        public File resolveFile(String name) {
            return new File(tmp.getRoot(), name);
        }

        public void delete(String name) {
            new File(tmp.getRoot(), name).delete();
        }
    }

    /**
     * Pen settings that launch nothing and have no host. Every lookup returns its fallback, or
     * false where none is given, so views keep their default behaviour.
     */
    private static class Settings implements PenSettings {
        public void showUniqueIdError(UniqueIdRegion region) {}
        public void capturePhoto(String key) {}
        public void scanBarcode(String key) {}
        public void playAudio(String key) {}
        public void recordAudio(String key) {}
        public void pickImage(String key) {}
        public void openSketch(String key) {}
        public void recordVideo(String key) {}
        public void playVideo(String key) {}
        public FormHost getFormHost() {
            return null;
        }
        public int getInt(String key, int fallback) {
            return fallback;
        }
        public boolean getBoolean(String key) {
            return false;
        }
        public int[] getIntArray(String key, int[] fallback) {
            return fallback;
        }
    }
}
