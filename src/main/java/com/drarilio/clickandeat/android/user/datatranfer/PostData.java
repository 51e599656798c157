/*
 * Sends a form-encoded request over HTTPS to a fixed server and API version and returns the
 * response body as a string. POSTData first checks that a network is active. It then builds a new
 * HTTP client on every call, with an https scheme on port 443 that trusts the key store from
 * ServerConnectionSettings, and adds a Basic Authorization header taken from the same settings.
 * The request object comes from newRequest, which a subclass in this package can override to
 * change the method. The static helpers getResponseBody and _getResponseBody read the body and
 * turn read errors into RuntimeExceptions with a fixed Greek message.
 */
package com.drarilio.clickandeat.android.user.datatranfer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.drarilio.clickandeat.android.user.control.InternetException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.security.KeyStore;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.simple.parser.ParseException;

public class PostData {
    private final String SERVER_URL;
    private final String API_VERSION;
    private Context context;

    /**
     * Package-private, so only classes in this package create instances. url is the host without a
     * scheme, and api is the version path segment.
     */
    PostData(Context context, String url, String api) {
        SERVER_URL = url;
        API_VERSION = api;
        this.context = context;
    }

    public String POSTData(String completeURL, List<NameValuePair> nameValuePairs) throws Exception, RuntimeException, InternetException {
        ConnectivityManager cms = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cms.getActiveNetworkInfo();
        // If there is no active network, or it is neither connected nor connecting, the method
        // throws InternetException here before any client is built. This throw sits outside the
        // try, so it reaches the caller unchanged.
        if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
            Log.e("GETData()", "no Network");
            throw new InternetException("Δέν υπάρχει σύνδεση.");
        }
        try {
            KeyStore trustStore = ServerConnectionSettings.getInstanse().getKeyStore(context);
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            SSLSocketFactory sslSocketFactory = new SSLSocketFactory(trustStore); // using the data store of trusted server cert
            schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
            HttpParams params = new BasicHttpParams();
            ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
            HttpClient httpclient = new DefaultHttpClient(cm, params);
            HttpEntityEnclosingRequestBase httppost = newRequest("https://" +
                    SERVER_URL + "/" + API_VERSION + "/" + completeURL);
            // The pairs are sent as an application/x-www-form-urlencoded body encoded in UTF-8.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            httppost.addHeader("Authorization", "Basic "
                    + ServerConnectionSettings.getInstanse().getuserNamePassord());
            HttpResponse response = httpclient.execute(httppost);
            return getResponseBody(response);
        } catch (Exception ex) {
            Log.e("POSTData()", "Error getting SSL");
            throw new RuntimeException("Σφάλμα πιστοποίησης.");
        }

    }

    /**
     * The request that POSTData sends; PutData sends a PUT instead.
     */
    HttpEntityEnclosingRequestBase newRequest(String uri) {
        return new HttpPost(uri);
    }

    /**
     * Wraps _getResponseBody so callers see only unchecked exceptions. The response status code is
     * not read, so an error response body is returned like any other body.
     */
    public static String getResponseBody(final HttpResponse response) {
        HttpEntity entity = null;
        try {
            entity = response.getEntity();
            return _getResponseBody(entity);
        } catch (ParseException ex) {
            throw new RuntimeException("Σφάλμα στα δεδομένα απο τον Διακομιστή.");
        } catch (IOException ex) {
            // After a read failure, the rest of the entity is consumed so its connection can be
            // released. A second failure during this step is ignored, so the error reported is the
            // original one.
            if (entity != null) {
                try {
                    entity.consumeContent();
                } catch (IOException ignore) {
                }
            }
            throw new RuntimeException("Σφάλμα στα δεδομένα απο τον Διακομιστή.");
        }
    }

    public static String _getResponseBody(final HttpEntity entity) throws IOException,
            ParseException {

        if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }

        InputStream instream = entity.getContent();
        if (instream == null) {
            return "";
        }
        // getContentLength returns -1 when the length is unknown, and -1 passes this check. Only a
        // declared length above the int range is refused.
        if (entity.getContentLength() > Integer.MAX_VALUE) {
            throw new IllegalArgumentException(
                    "HTTP entity too large to be buffered in memory");
        }
        // The body is always decoded as UTF-8, whatever charset the response declares.
        String charset = "UTF-8";
        Reader reader = new InputStreamReader(instream, charset);
        StringBuilder buffer = new StringBuilder();
        try {
            char[] tmp = new char[1024];
            int l;
            // Reads in chunks of 1024 chars until the end of the stream, appending only the l
            // chars filled on each read.
            while ((l = reader.read(tmp)) != -1) {
                buffer.append(tmp, 0, l);
            }
        } finally {
            // Closing the reader also closes the entity stream, and the finally block does this
            // even when a read throws.
            reader.close();
        }
        return buffer.toString();
    }
}
