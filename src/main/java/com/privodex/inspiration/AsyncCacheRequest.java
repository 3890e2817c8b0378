/*
 * Downloads a URL to a file in a hidden cache folder on external storage and reports where it was
 * saved. The constructor builds an AsyncTask whose background step fetches the URL with an HTTP
 * GET, rejects statuses outside 2xx and streams the body to a file named from the URL's hash code.
 * onPostExecute then calls asyncRequestCompleted with the absolute path, or asyncRequestError when
 * no path was produced. Subclasses override those two hooks, and start runs the task on the shared
 * thread pool so several downloads can proceed in parallel. clearCacheDirectory empties the folder
 * and recreates it.
 */
package com.privodex.inspiration;

import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class AsyncCacheRequest {

    /**
     * Held strongly, so the task stays reachable for as long as this request is.
     */
    private AsyncTask<String, Integer, String> requestTask;
    private String requestPath;

    ////////////////////////////////////////////////////////////////////

    public static void clearCacheDirectory()
    {
        // Only the folder's direct children are deleted. The folder itself is then deleted and
        // recreated, so it exists afterwards even if it was missing.
        File cacheDir = getCacheDirectory();
        if (cacheDir.exists())
        {
            String[] children = cacheDir.list();
            if (children != null) {
                for (String name : children)
                {
                    File file = new File(cacheDir, name);
                    file.delete();
                }
            }
        }
        cacheDir.delete();
        cacheDir.mkdirs();
    }

    private static File getCacheDirectory()
    {
        // Relies on Common.cacheFolderName, which Manager's constructor assigns, being set before
        // any cache path is built.
        return new File(Environment.getExternalStorageDirectory(), "/" + Common.cacheFolderName + "/.inspiration");
    }

    private static File getCacheFile(String cacheFileName)
    {
        return new File(Environment.getExternalStorageDirectory(), "/" + Common.cacheFolderName + "/.inspiration/" + cacheFileName);
    }

    ////////////////////////////////////////////////////////////////////

    protected void asyncRequestCompleted(String resultString) {

    }

    protected void asyncRequestError() {

    }

    ////////////////////////////////////////////////////////////////////

    public AsyncCacheRequest(String path)
    {
        AsyncTask<String, Integer, String> asyncTask = new AsyncTask<String, Integer, String>() {

            /*** Background Thread ***/

            @Override
            protected String doInBackground(String... params) {

                InputStream content = null;
                OutputStream out = null;
                AndroidHttpClient client = null;
                String filePath;

                try {
                    client = AndroidHttpClient.newInstance("Android");
                    HttpGet getRequest = new HttpGet(params[0]);
                    HttpResponse response = client.execute(getRequest);
                    int statusCode = response.getStatusLine().getStatusCode();
                    // Accepts only 200 through 299. A 304 or a 404, for example, becomes an
                    // IOException and is reported through asyncRequestError.
                    if (statusCode < HttpStatus.SC_OK || statusCode >= HttpStatus.SC_MULTIPLE_CHOICES) {
                        throw new IOException("Unexpected HTTP status " + statusCode);
                    }
                    content = response.getEntity().getContent();
                    // The same URL always maps to the same file name, so a repeated download
                    // overwrites the earlier copy. For example, a hash code of 12345 gives
                    // 12345.jpg.
                    String cacheFileName = String.valueOf(params[0].hashCode()) + ".jpg";
                    File cacheFile = getCacheFile(cacheFileName);
                    out = new FileOutputStream(cacheFile);
                    byte[] buf = new byte[1024];
                    int len = 0;
                    while((len = content.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    filePath = cacheFile.getAbsolutePath();
                }
                catch (Exception e) {
                    // Any caught failure, including an unexpected status or a missing cache folder
                    // that makes FileOutputStream throw, ends as a null path.
                    filePath = null;
                    e.printStackTrace();
                }
                finally {
                    if(content != null) {
                        try {
                            content.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if(out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    client.close();
                }

                return filePath;
            }

            @Override
            protected void onProgressUpdate(Integer... progress)
            {

            }

            /*** Foreground Thread ***/

            @Override
            protected void onPostExecute(String result) {

                if (result != null) {

                    asyncRequestCompleted(result);

                } else {

                    asyncRequestError();

                }

                cancel(true);

            }
        };

        this.requestPath = path;
        this.requestTask = asyncTask;
    }

    ////////////////////////////////////////////////////////////////////

    public void start() {

        // executeOnExecutor lets this download run alongside other tasks instead of waiting behind
        // them on the serial default executor. An AsyncTask can run only once, so each request can
        // be started once.
        requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestPath);

    }

    public void cancel() {
        requestTask.cancel(true);
    }

    public String getRequestPath() {
        return requestPath;
    }

    public AsyncTask<String, Integer, String> getRequestTask() {
        return requestTask;
    }

}
