package com.teldaren.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teldaren.forms.model.ContentEvent;
import com.teldaren.forms.model.Form;
import com.teldaren.forms.model.FormHost;
import com.teldaren.forms.model.KeyValueStore;
import com.teldaren.forms.model.RegionVisitor;
import com.teldaren.forms.model.ScalarRegion;

import formsserver.FormsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScriptHostTest {
    private static final String REGION = "<Region><RegionName>Inspector</RegionName><Type>Text</Type><Formula></Formula><UsesSmartFill>true</UsesSmartFill><DatasourceName></DatasourceName><DatasourceInvokeRule>OnStart</DatasourceInvokeRule><DatasourceParameters></DatasourceParameters><CheckedValue></CheckedValue><DateTimeFormat></DateTimeFormat><InitialValue></InitialValue><CheckGroup></CheckGroup><IsRequired>false</IsRequired><DecimalPlaces>0</DecimalPlaces><ToolTip></ToolTip><DataColumn></DataColumn><MaxTextLength>0</MaxTextLength><MinNumericValue>0</MinNumericValue><MaxNumericValue>0</MaxNumericValue><HaveMinNumericValue>false</HaveMinNumericValue><HaveMaxNumericValue>false</HaveMaxNumericValue><IntegerValue>false</IntegerValue><EmptyIsZeroForCalculations>true</EmptyIsZeroForCalculations><MirrorSource></MirrorSource><UserCanOverride>false</UserCanOverride><UsesPrivateInkLayer>false</UsesPrivateInkLayer><PrivateLayerLinebreaking>None</PrivateLayerLinebreaking><PrivateLayerSizing>Normal</PrivateLayerSizing><AllowPictureImport>true</AllowPictureImport><StripTextRegionSpaces>false</StripTextRegionSpaces><MinDateValue>2000-01-01T00:00:00.0000000Z</MinDateValue><MaxDateValue>2099-12-31T00:00:00.0000000Z</MaxDateValue><EventValueChanged></EventValueChanged><EventDoneInking></EventDoneInking></Region>";

    private final List<String> errors = new ArrayList<String>();

    /** A one-page form with one text field "Inspector" and the given JavaScript. */
    static Form loadForm(String script) throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><FormSchema><ObjectVersion>1</ObjectVersion><Name>T</Name><Description></Description>"
                + "<FormTemplateId>1d5e3b44-0000-4000-8000-000000000009</FormTemplateId><RevisionNumber>1</RevisionNumber><FriendlyDataNameFormat></FriendlyDataNameFormat>"
                + "<AutomaticPrefillFile></AutomaticPrefillFile><DiscardNonRegionInk>false</DiscardNonRegionInk><ScriptLanguage>JavaScript</ScriptLanguage><Script>"
                + script.replace("&", "&amp;").replace("<", "&lt;") + "</Script><EventStarted></EventStarted><EventValidating></EventValidating><EventSending></EventSending>"
                + "<CustomEmailRecipientRule>DefaultMailClient</CustomEmailRecipientRule><OptionalRecipientRule>Always</OptionalRecipientRule>"
                + "<Page><UserPageNumber>1</UserPageNumber><Name>P</Name><Description></Description>" + REGION + "</Page></FormSchema>";
        File f = File.createTempFile("schema", ".xml");
        FileOutputStream out = new FileOutputStream(f);
        out.write(xml.getBytes("UTF-8"));
        out.close();
        XmlFormReader reader = new XmlFormReader(f);
        try {
            return Form.load(reader, null);
        } finally {
            reader.begin();
        }
    }

    private ScriptHost attach(Form form, FormHost view) {
        form.addListener((RegionVisitor) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {RegionVisitor.class},
                (p, m, a) -> {
                    if (a != null && a[0] instanceof ContentEvent) errors.add(((ContentEvent) a[0]).getPayload().getName());
                    return null;
                }));
        ScriptHost host = new ScriptHost(RuntimeEnvironment.getApplication());
        form.setScriptHost(host);
        host.attachForm(form);
        host.setView(view);
        return host;
    }

    private static String value(Form form) {
        return String.valueOf(((ScalarRegion) form.getFieldByName("Page1@Inspector")).getValue());
    }

    @Test
    public void scriptChangesFieldValue() throws Exception {
        Form form = loadForm("function Form_Started() { Form.getRegion('Page1@Inspector').setValue('Ann Lee'); }");
        ScriptHost host = attach(form, null);
        assertTrue(form.getEvaluator().invokeFunction("Form_Started", null));
        assertEquals("Ann Lee", value(form));
        assertTrue(errors.isEmpty());
    }

    @Test
    public void scriptErrorsAreReported() throws Exception {
        Form form = loadForm("function Form_Started() { noSuchFunction(); }");
        ScriptHost host = attach(form, null);
        host.invokeFunction("Form_Started", null);
        assertEquals(1, errors.size());
        assertTrue(errors.get(0), errors.get(0).contains("noSuchFunction"));

        Form broken = loadForm("function (");
        attach(broken, null);
        assertEquals(2, errors.size());
    }

    @Test
    public void messageBoxContinuationResumesWithButtonCode() throws Exception {
        Form form = loadForm("function Form_Started() { var r = View.showDialog('Passed?', 3); Form.getRegion('Page1@Inspector').setValue('button ' + r); }");
        final Object[] pending = new Object[1];
        final ScriptHost[] hostRef = new ScriptHost[1];
        FormHost view = (FormHost) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {FormHost.class},
                (p, m, a) -> {
                    if (m.getName().equals("getInt")) {
                        // as the draft screen does: capture, remember, suspend
                        pending[0] = hostRef[0].getContext();
                        hostRef[0].setContext(pending[0]);
                    }
                    return null;
                });
        hostRef[0] = attach(form, view);
        hostRef[0].invokeFunction("Form_Started", null);
        assertTrue(pending[0] != null);
        assertFalse(value(form).startsWith("button"));

        hostRef[0].putValue(pending[0], Integer.valueOf(2));
        assertEquals("button 2", value(form));
        assertTrue(errors.isEmpty());
    }

    @Test
    public void webServiceResultsReachTheScriptHandler() throws Exception {
        FormsServer server = FormsServer.startCopy();
        try {
            String ws = "http://127.0.0.1:" + server.port() + "/ws/";
            Form form = loadForm("var restName;"
                    + "function Form_Started() { WebServices.callRestService('" + ws + "customer', 'GET', null, {id: '100'}, 'gotRest'); }"
                    + "function gotRest(v) { restName = eval(v).name;"
                    // service URL, namespace, method, SOAP action
                    + " WebServices.callSoapService('" + ws + "soap', 'urn:forms-crm', 'GetCustomer', 'urn:forms-crm/GetCustomer', null, {id: '101'}, 'gotSoap'); }"
                    + "function gotSoap(v) { Form.getRegion('Page1@Inspector').setValue(restName + '|' + v.match(/<Name>([^<]*)/)[1]); }");
            final ScriptHost[] hostRef = new ScriptHost[1];
            FormHost view = (FormHost) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {FormHost.class},
                    (p, m, a) -> {
                        if (m.getName().equals("setFieldValue")) {
                            // as the draft screen's fetch task does: load, then call the handler with the text
                            hostRef[0].invokeFunction((String) a[1], new Object[] {((KeyValueStore) a[0]).load()});
                        }
                        return null;
                    });
            hostRef[0] = attach(form, view);
            hostRef[0].invokeFunction("Form_Started", null);
            assertTrue(errors.toString(), errors.isEmpty());
            assertEquals("Harbor Supplies|Hilltop Farms", value(form));
        } finally {
            server.stop();
        }
    }
}
