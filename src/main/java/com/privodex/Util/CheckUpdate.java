/*
 * Compares the app's installed version name with the version read from its Google Play details
 * page and, when the store version is higher, shows a two-button update dialog. setContextWrapper,
 * setStrings and setDelegate fill static state that the check and the dialog read later.
 * checkUpdateAndShowUpdateAlertDialog fetches the page on a background task and records the
 * outcome in updateAlertWillShow. showUpdateAlertDialog either shows the dialog at once or, if no
 * newer version is known yet, asks the task to show it on completion through a weakly held
 * Context. Dialog choices are reported as analytics events and forwarded to the delegate.
 */
package com.privodex.Util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CheckUpdate {
    
    private static String PACKAGE_NAME = null;
    private static String VERSION = null;
    
    private static String UPDATE_TITLE = null;
    private static String UPDATE_MESSAGE = null;
    private static String OK_BUTTON_TITLE = null;
    private static String CANCEL_BUTTON_TITLE = null;

    private static WeakReference<Delegate> DELEGATE = null;
    private static WeakReference<Context> DIALOG_CONTEXT = null;
    
    public static interface Delegate {
        public void checkUpdateCompleted();
        public void checkUpdateCancelled();
    }
    
    /**
     * Turns a dotted version into an integer by counting dots and dropping them: "1.2.3" has two
     * dots and gives 123, while "1.2" has one and gives 12 * 10 = 120, so two-part versions line
     * up with three-part ones. Any other dot count is also multiplied by 10, and a non-numeric
     * part makes parseInt throw.
     */
    private static int getVersionNumber(String version) {
        int versionLength = 0;
        int indexIndex = version.indexOf(".");
        
        while(indexIndex != -1) {
            indexIndex = version.indexOf(".", indexIndex + 1);
            versionLength++;
        }
        
        String number = version.replace(".", "");
        
        int result = 0;
        
        if(versionLength == 2) {
            result = Integer.parseInt(number);
        } else {
            result = Integer.parseInt(number) * 10;
        }
        
        return result;
    }
    
    private static String getGooglePlayVersionString(String html) {
        int startIndex = 0;
        int endIndex = 0;
        
        // The version is the text between the first '>' after the softwareVersion marker and the
        // next '<', trimmed; if the marker is absent, the search for '>' starts from the beginning
        // of the page.
        startIndex = html.indexOf("softwareVersion");
        startIndex = html.indexOf(">", startIndex);
        endIndex = html.indexOf("<", startIndex);
        
        String marketString = html.substring(startIndex+1, endIndex);
        marketString = marketString.trim();
        
        return marketString;
    }
    
    public static final String getGooglePlayVersionInfoPath() {
        // The store's address comes from the system property store.server (e.g. a stand-in on this machine).
        return System.getProperty("store.server", "https://play.google.com") + "/store/apps/details?id="+PACKAGE_NAME + "&hl=en";
    }

    /**
     * Reads the package name and its versionName; if the package cannot be found, VERSION falls
     * back to "99.9", which getVersionNumber turns into 999 * 10 = 9990.
     */
    public static final void setContextWrapper(ContextWrapper ctx) {
        
        PACKAGE_NAME = ctx.getPackageName();
        PackageInfo packageInfo;
        
        try {
            packageInfo = ctx.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
            VERSION = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            VERSION = "99.9";
        }
    }

    public static final void setDelegate(Delegate del) {
        DELEGATE = new WeakReference<Delegate>(del);
    }

    public static final void setStrings(String updateTitle, String updateMessage, String okButtonTitle, String cancelButtonTitle) {
        UPDATE_TITLE = updateTitle;
        UPDATE_MESSAGE = updateMessage;
        OK_BUTTON_TITLE = okButtonTitle;
        CANCEL_BUTTON_TITLE = cancelButtonTitle;
    }

    /**
     * updateAlertWillShow records that the last check found a newer store version;
     * updateAlertShowImmediatly records that showUpdateAlertDialog was called before that was
     * known, so the task should show the dialog itself when it finishes.
     */
    private static boolean updateAlertWillShow = false;
    private static boolean updateAlertShowImmediatly = false;
    
    public static final void checkUpdateAndShowUpdateAlertDialog() {
        
        // Both flags are reset for each check, so a result or a pending show request from an
        // earlier check does not carry over.
        updateAlertWillShow = false;
        updateAlertShowImmediatly = false;
        
        AsyncTask<String, Integer, Boolean> asyncTask = new AsyncTask<String, Integer, Boolean>()
        {
            @Override
            protected Boolean doInBackground(String... target) {
                
                int marketVersionNumber = 0;
                int currentVersionNumber = 0;
                
                // Any failure in fetching or parsing is swallowed; numbers assigned before the
                // failure are kept, and if neither was set both stay 0 and no update is reported.
                try {
                    DefaultHttpClient client = new DefaultHttpClient();
    
                    HttpGet request = new HttpGet(target[0]);
                    HttpResponse response = client.execute(request);
    
                    InputStream in = response.getEntity().getContent();
    
                    StringBuffer stringBuffer = new StringBuffer();
    
                    byte[] b = new byte[4096];
                    int n;
                    while((n = in.read(b)) != -1) {
                        stringBuffer.append(new String(b, 0, n));
                    }
    
                    String html = stringBuffer.toString();
                    String marketString = getGooglePlayVersionString(html);
    
                    marketVersionNumber = getVersionNumber(marketString);
                    currentVersionNumber = getVersionNumber(VERSION);
                } catch (Exception e) { 
                }
                
                // Example: store "1.3" gives 130 and installed "1.2.5" gives 125, so 130 > 125
                // reports an update.
                if (marketVersionNumber > currentVersionNumber) {
                    return Boolean.valueOf(true);
                } else {
                    return Boolean.valueOf(false);
                }
            }
            
            @Override
            protected void onPostExecute(Boolean result) {
                if (result.booleanValue()) {
                    updateAlertWillShow = true;
                } else {
                    updateAlertWillShow = false;
                }
                
                // The dialog appears here only if showUpdateAlertDialog already ran and deferred;
                // the flag check short-circuits before DIALOG_CONTEXT is read, so that reference
                // is always set when it is reached, and it yields null once the context has been
                // collected.
                if (updateAlertWillShow && updateAlertShowImmediatly && DIALOG_CONTEXT.get() != null) {
                    showUpdateAlertDialog(DIALOG_CONTEXT.get());
                }
            }
            
            @Override
            protected void onProgressUpdate(Integer... values) {
              
            }
        };
            
        // The details URL built from PACKAGE_NAME becomes target[0], so setContextWrapper must run
        // before this call.
        asyncTask.execute(getGooglePlayVersionInfoPath());
    }
    
    public static final void showUpdateAlertDialog(Context context) {
        
        // When the check has already found an update, the dialog is shown now; otherwise the
        // request is remembered and handled by onPostExecute.
        if (updateAlertWillShow) {
        
            FlurryLogEventCommon.logEventFlurryDate(
                    FlurryLogEventCommon.FlurryCategory.UpdateNoti.toString(), FlurryLogEventCommon.FlurryKey.PopUpView.toString(), VERSION);
            
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            
            builder.setTitle(UPDATE_TITLE);
            builder.setMessage(UPDATE_MESSAGE);
            
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                
                @Override
                public void onCancel(DialogInterface dialog) {
                    
                    FlurryLogEventCommon.logEventFlurryDate(
                            FlurryLogEventCommon.FlurryCategory.UpdateNoti.toString(), FlurryLogEventCommon.FlurryKey.Choice.toString(), "Cancel");
                }
            });
            
            builder.setPositiveButton(OK_BUTTON_TITLE, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    
                    FlurryLogEventCommon.logEventFlurryDate(
                            FlurryLogEventCommon.FlurryCategory.UpdateNoti.toString(), FlurryLogEventCommon.FlurryKey.Choice.toString(), "OK");
                    
                    dialog.dismiss();
                    
                    // DELEGATE is dereferenced directly, so setDelegate must have been called
                    // before a button is tapped; the weak reference may still yield null once the
                    // delegate is collected.
                    if (DELEGATE.get() != null) {
                        DELEGATE.get().checkUpdateCompleted();
                    }
                }
            });
            
            builder.setNegativeButton(CANCEL_BUTTON_TITLE, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    
                    FlurryLogEventCommon.logEventFlurryDate(
                            FlurryLogEventCommon.FlurryCategory.UpdateNoti.toString(), FlurryLogEventCommon.FlurryKey.Choice.toString(), "Cancel");
                    
                    dialog.dismiss();
                    
                    if (DELEGATE.get() != null) {
                        DELEGATE.get().checkUpdateCancelled();
                    }
                }
            });
            
            AlertDialog alert = builder.create();
            alert.show();
            
            // Clearing the flag means a later call defers instead of showing the same dialog
            // again, until a new check sets it.
            updateAlertWillShow = false;
        }
        else {
            // The context is held weakly so a pending request does not keep the caller alive; if
            // it is collected before the check ends, nothing is shown.
            updateAlertShowImmediatly = true;
            DIALOG_CONTEXT = new WeakReference<Context>(context);
        }
    }
}
