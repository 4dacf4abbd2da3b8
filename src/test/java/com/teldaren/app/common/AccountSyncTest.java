package com.teldaren.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

/**
 * Activation, login and update against a small HTTP server on 127.0.0.1 inside the test: the
 * requests SyncServiceClient sends, the gzip sync replies imported by SyncXmlHandler, and an
 * X-F2B-ErrorCode reply mapped to the task's error message.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSyncTest {
    private HttpServer server;
    private final List<String> requests = new ArrayList<String>();
    private Context context;

    private static final String ACTIVATION = "<F2BUpdate UpdateMode=\"Base\">"
            + "<Company CompanyKey=\"12\" Name=\"Example\" SentFormCryptoKey=\"company\"/>"
            + "<Device DeviceKey=\"" + SyncImportTest.DEVICE + "\" Serial=\"D1\" APISyncKey=\"k1\"/></F2BUpdate>";
    private static final String LOGIN = "<F2BUpdate UpdateMode=\"Delta\"><User UserKey=\"" + SyncImportTest.USER
            + "\" UserName=\"jdoe\" FirstName=\"Jane\" LastName=\"Doe\" MiddleName=\"\"/></F2BUpdate>";
    private static final String UPDATE = "<F2BUpdate UpdateMode=\"Delta\"><Project ProjectKey=\"" + SyncImportTest.PROJECT
            + "\" Name=\"North\"/></F2BUpdate>";

    private static void reply(HttpExchange ex, int status, String errorCode, String xml) throws IOException {
        byte[] body = new byte[0];
        if (xml != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            GZIPOutputStream gz = new GZIPOutputStream(bytes);
            gz.write(xml.getBytes("UTF-8"));
            gz.close();
            body = bytes.toByteArray();
            ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
        }
        if (errorCode != null) {
            ex.getResponseHeaders().add("X-F2B-ErrorCode", errorCode);
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    @Before
    public void setUp() throws Exception {
        SyncImportTest.resetDataAccess();
        context = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/f2bdataservice/", ex -> {
            String handler = ex.getRequestURI().getPath().substring("/f2bdataservice/".length());
            synchronized (requests) {
                requests.add(ex.getRequestMethod() + " " + handler + "?" + ex.getRequestURI().getQuery()
                        + " login=" + ex.getRequestHeaders().getFirst("X-F2B-Login"));
            }
            if (handler.equals("activate.ashx")) {
                boolean known = ex.getRequestURI().getQuery().contains("activationID=ACT-1&");
                reply(ex, known ? 200 : 404, known ? null : "InvalidActivationId", known ? ACTIVATION : null);
            } else if (handler.equals("changeuser.ashx")) {
                boolean ok = "CompanyID=12;Username=jdoe;Password=pw".equals(ex.getRequestHeaders().getFirst("X-F2B-Login"));
                reply(ex, ok ? 200 : 401, ok ? null : "InvalidLogin", ok ? LOGIN : null);
            } else if (handler.equals("update.ashx")) {
                reply(ex, 200, null, UPDATE);
            } else {
                reply(ex, 404, "NotFound", null);
            }
        });
        server.start();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("sync_service_uri", "http://127.0.0.1:" + server.getAddress().getPort() + "/f2bdataservice/")
                .commit();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String lastRequest() {
        synchronized (requests) {
            return requests.get(requests.size() - 1);
        }
    }

    private void activate() {
        ErrorHolder activation = (ErrorHolder) new FileDownloadTask(context).doInBackground(new String[] { "ACT-1" });
        assertNull(activation.error);
    }

    @Test
    public void activationThenLoginImportTheRepliesAndMapTheErrorCode() throws Exception {
        ErrorHolder unknown = (ErrorHolder) new FileDownloadTask(context).doInBackground(new String[] { "ACT-9" });
        assertEquals("InvalidActivationId", ((ServiceException) unknown.error).getErrorCode());

        activate();
        assertEquals("POST activate.ashx?activationID=ACT-1&patch=6508 login=null", lastRequest());
        DataAccess data = DataAccess.getInstance(context);
        assertEquals(UUID.fromString(SyncImportTest.DEVICE), data.getLocalSettings().deviceKey);

        DownloadResult refused = (DownloadResult) new ContactDownloadTask(context).doInBackground(new String[] { "jdoe", "wrong" });
        assertEquals("InvalidLogin", refused.errorMessage);
        assertNull(data.getCurrentUser());

        DownloadResult login = (DownloadResult) new ContactDownloadTask(context).doInBackground(new String[] { "jdoe", "pw" });
        assertNull(login.error);
        // The refused attempt released its session, so the login reuses lsf 1.
        assertEquals("POST changeuser.ashx?deviceKey=" + SyncImportTest.DEVICE + "&lsf=1&patch=6508"
                + " login=CompanyID=12;Username=jdoe;Password=pw", lastRequest());
        assertEquals("jdoe", data.getCurrentUser().userName);
        assertEquals(12, data.getSettings().companyId);
    }

    @Test
    public void updateServiceImportsTheUpdateAndBroadcastsCompletion() throws Exception {
        activate();
        final List<String> broadcasts = new ArrayList<String>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("com.teldaren.android.intent.action.DATA_UPDATE_COMPLETE"));

        UpdateService service = Robolectric.setupService(UpdateService.class);
        new UpdateThread(service, true, null).run();
        shadowOf(Looper.getMainLooper()).idle();

        // No user is logged in yet, so the update asks for the logged-out data.
        assertEquals("GET update.ashx?deviceKey=" + SyncImportTest.DEVICE + "&lsf=1&patch=6508&loggedOut=true login=null", lastRequest());
        assertEquals(1, DataAccess.getInstance(context).getProjects().size());
        assertEquals(1, broadcasts.size());
        assertNotNull(DataAccess.getInstance(context).getLastCompletedServerContact());
        assertTrue(DataAccess.getInstance(context).getLastCompletedServerContact().lastSuccessfulFetch == 1);
    }
}
