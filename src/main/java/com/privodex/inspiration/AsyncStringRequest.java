/*
 * Fetches a URL's response body as a string on a background AsyncTask and hands it to overridable
 * hooks on the main thread. The body is read fully into memory and decoded once. Any exception
 * leaves the result empty, and onPostExecute treats an empty string as failure and calls
 * asyncRequestError, while non-empty text goes to asyncRequestCompleted. start uses the default
 * execute, so these requests run one after another on AsyncTask's serial executor.
 */
package com.privodex.inspiration;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AsyncStringRequest {

    private WeakReference<AsyncTask<String, Integer, String>> requestTask;
    private String requestPath;

    ////////////////////////////////////////////////////////////////////

    protected void asyncRequestCompleted(String resultString) {

    }

    protected void asyncRequestError() {

    }

    ////////////////////////////////////////////////////////////////////

    public AsyncStringRequest(String path)
    {

        AsyncTask<String, Integer, String> asyncTask = new AsyncTask<String, Integer, String>() {

            /*** Background Thread ***/

            @Override
            protected String doInBackground(String... params) {

                // Starts empty, so a network or read failure falls through to asyncRequestError. A
                // real response with an empty body is reported the same way.
                String returnString = "";

                try {

                    DefaultHttpClient client = new DefaultHttpClient();
                    HttpGet get = new HttpGet(params[0]);
                    HttpResponse responseGet = client.execute(get);
                    InputStream inputstream = responseGet.getEntity().getContent();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();

                    byte[] b = new byte[4096];

                    for (int n; (n = inputstream.read(b)) != -1;) {

                        // Bytes are collected and decoded once with the default charset, so a
                        // multibyte character split across two reads stays intact.
                        out.write(b, 0, n);

                    }

                    returnString = out.toString();

                } catch (Exception e) {
                }

                return returnString;

            }

            @Override
            protected void onProgressUpdate(Integer... progress)
            {

            }

            /*** Foreground Thread ***/

            @Override
            protected void onPostExecute(String result) {

                if (result.length() != 0) {

                    asyncRequestCompleted(result);

                } else {

                    asyncRequestError();

                }

                cancel(true);

            }
        };

        this.requestPath = path;
        this.requestTask = new WeakReference<AsyncTask<String, Integer, String>>(asyncTask);
    }

    ////////////////////////////////////////////////////////////////////

    public void start() {

        // An AsyncTask can run only once, so each request object supports a single start.
        requestTask.get().execute(requestPath);

    }

    public void cancel() {
        requestTask.get().cancel(true);
    }

}
