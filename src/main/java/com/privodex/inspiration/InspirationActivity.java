/*
 * Full-screen activity that hosts the inspiration list. It reads the tablet flag, the string list
 * and the drawable id list from its launching intent, hands them to a Manager, shows the Manager's
 * layout and starts the first load. As the Manager's delegate, it opens links with ACTION_VIEW
 * intents and turns a cancel request into a back press, which clears the Manager before leaving.
 */
package com.privodex.inspiration;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class InspirationActivity extends Activity implements Manager.Delegate
{
    private Manager manager = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must come before setContentView, because requestWindowFeature has to be called before
        // any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        manager = new Manager(this, getIntent().getBooleanExtra(Manager.INSPIRATION_IS_TABLET, false),
                getIntent().getStringArrayListExtra(Manager.INSPIRATION_STRING_ARRAY),
                getIntent().getIntegerArrayListExtra(Manager.INSPIRATION_DRAWABLE_ARRAY));
        manager.setDelegate(this);

        // Checked after the Manager constructor, because that constructor is what sets
        // Common.isTablet.
        if (!Common.isTablet)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(manager.listLayout);
        manager.loadInspirations();

    }

    ////////////////////////////////////////////////////////////////////////////////

    public int getLoadedImageCount()
    {
        return manager.getLoadedImageCount();
    }

    @Override
    public void ManagerCancelled()
    {
        onBackPressed();
    }

    @Override
    public void ManagerHashTagClicked()
    {
        String postLinkString = Util.getServer() + "/" + Common.instagramUserName;
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(postLinkString));
        startActivity(i);
    }

    @Override
    public void ManagerListItemClicked(String postLinkString)
    {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(postLinkString));
        startActivity(i);
    }

    ////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onBackPressed()
    {
        if (manager != null)
        {
            manager.clear();
            // Nulled so that a repeated back press does not run clear a second time on an already
            // torn-down layout.
            manager = null;
        }
        super.onBackPressed();
    }
}
