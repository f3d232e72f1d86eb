/*
 * Sends a form-encoded POST to the URL passed as the first execute argument and hands the response
 * body to an AsyncResponse callback on the UI thread. The constructor copies the string map into a
 * JSONObject. doInBackground shows the app's progress dialog, sends the app token as the
 * Authorization header and writes the fields. It then ends in one of three ways: status 200
 * delivers the body, any other status shows a popup without calling the delegate, and an exception
 * delivers the string "offline". Each of these ends hides the progress dialog.
 */
package de.velnonia.astrolover.Utils;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import de.velnonia.astrolover.AstroloverApp;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class HttpPostAsyncTask extends AsyncTask<String, Void, Void> {
    String TAG = "HttpPostAsyncTask";
    public AsyncResponse delegate = null;
    JSONObject postData;

    public HttpPostAsyncTask(Map<String, String> postData, AsyncResponse delegate) {
        // A null map leaves postData null, and the request then goes out with no body.
        if(postData != null) {
            this.postData = new JSONObject(postData);
        }
        this.delegate = delegate;
    }

    @Override
    protected Void doInBackground(final String... params) {
        // The dialog calls are posted to the UI thread because doInBackground runs on a worker
        // thread.
        AstroloverApp.activity.runOnUiThread(new Runnable() {
            public void run() {
                AstroloverApp.showProgressDialog(true);

            }
        });
        try {
            URL url = new URL(params[0]);
            HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestMethod("POST");
            final int statusCode;
            // Headers and method must be set before getOutputStream or getResponseCode opens the
            // connection.
            connection.setRequestProperty("Authorization",AstroloverApp.astroToken);
            if(this.postData != null) {
                OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
                Iterator<String> iter = postData.keys();
                while(iter.hasNext()){
                    String key = iter.next();
                    Object value = postData.get(key);
                    // Only string values are written, and the map constructor yields strings, so
                    // other types are skipped. Keys go out unencoded and values URL-encoded as
                    // UTF-8, with every pair ending in '&'; for example {ssid: "a b"} gives
                    // "ssid=a+b&".
                    if(value instanceof JSONObject)
                        continue;
                    else if (!(value instanceof String))
                        continue;
                    writer.write(key+"="+URLEncoder.encode((String) value, "UTF-8")+"&");
                }
                writer.flush();
                writer.close();
            }
            statusCode = connection.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK){
                InputStream it = new BufferedInputStream(connection.getInputStream());
                final BufferedReader reader = new BufferedReader(new InputStreamReader(it, "UTF-8"));
                StringBuilder responseStrBuilder = new StringBuilder();
                String line;
                // readLine drops line breaks, so a body "3\n" is delivered as "3".
                while ((line = reader.readLine()) != null) {
                    responseStrBuilder.append(line);
                }
                reader.close();
                it.close();
                AstroloverApp.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        AstroloverApp.showProgressDialog(false);
                        delegate.processFinish(responseStrBuilder.toString());
                        delegate = null;
                    }
                });
            }else{
                // Other statuses, including other 2xx codes, show the status in a popup and leave
                // the delegate uncalled.
                Log.e("HttpPostAsync", "Code: "+statusCode+", " +connection.getResponseMessage());
                AstroloverApp.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        AstroloverApp.showProgressDialog(false);
                        AstroloverApp.showCancelablePopup("Fehler", "Keine Internetverbindung!\n" + statusCode);
                    }
                });
            }
            connection.disconnect();
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e);
            AstroloverApp.activity.runOnUiThread(new Runnable() {
                public void run() {
                    AstroloverApp.showProgressDialog(false);
                    AstroloverApp.showCancelablePopup("Verbindungsprobleme", "Bitte überprüfe Deine Internetverbindung!");
                    delegate.processFinish("offline");
                    delegate = null;
                }
            });
        }
        return null;
    }
}
