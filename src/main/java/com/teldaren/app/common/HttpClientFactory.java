/*
 * Builds one shared OkHttpClient on the first request and hands that same client to every later
 * caller.
 */
package com.teldaren.app.common;

import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

public final class HttpClientFactory
{
	private static OkHttpClient client;
	
	private static OkHttpClient.Builder enableTls12(OkHttpClient.Builder client) 
	{
		// Only API levels 16 to 21 take this path; other levels keep the builder's defaults.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) 
		{
            try 
            {
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                // Null arguments let the SSLContext use the default key managers, trust managers
                // and random source.
                sc.init(null, null, null);
                client.sslSocketFactory(new Tls12SocketFactory(sc.getSocketFactory()));

                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();

                // The TLS 1.2-only spec comes first, with compatible TLS and cleartext kept after
                // it as fallbacks.
                List specs = new ArrayList();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);

                client.connectionSpecs(specs);

            } 
            catch (Exception exc) 
            {
                Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", exc);
            }
        }

        return client;
    }
	
	public synchronized static OkHttpClient getClient()
	{
		if (client == null)
		{
			client = enableTls12(new OkHttpClient.Builder()).build();
		}
		
		return client;
	}
}
