/*
 * Drives the paged inspiration feed. The constructor copies the passed strings and drawable ids
 * into Common and builds the ListLayout and its adapter. loadInspirations fetches the first page,
 * and reaching the end of the list calls loadMoreInspirations for the next one. Each page's JSON
 * goes through PostParser, and its posts are appended to totalPosts and to the adapter, with their
 * images requested from InfoManager. User actions and failures go to a weakly held Delegate, which
 * setDelegate must supply before any of them occur.
 */
package com.privodex.inspiration;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.privodex.inspiration.post.Info;
import com.privodex.inspiration.post.InfoManager;
import com.privodex.inspiration.post.ListAdapter;
import com.privodex.inspiration.post.ListLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Manager {

    /////////////////////////////////////////////////////////////////////////////////

    public static final String INSPIRATION_IS_TABLET = "INSPIRATION_IS_TABLET";

    /**
     * Key for the intent's string list. The index constants below give each entry's position, so
     * the list needs all seven entries; for example, index 5 is the cache folder name.
     */
    public static final String INSPIRATION_STRING_ARRAY = "INSPIRATION_STRING_ARRAY";
    public static final int INSPIRATION_ERROR_INDEX = 0;
    public static final int INSPIRATION_ERROR_MESSAGE_INDEX = 1;
    public static final int INSPIRATION_DIALOG_OK_INDEX = 2;
    public static final int INSPIRATION_INSTAGRAM_USER_NAME_INDEX = 3;
    public static final int INSPIRATION_INSTAGRAM_TAG_NAME_INDEX = 4;
    public static final int INSPIRATION_CACHE_FOLDER_NAME_INDEX = 5;
    public static final int INSPIRATION_TITLE_INDEX = 6;
    public static final int INSPIRATION_STRING_ARRAY_COUNT = 7;

    /**
     * Key for the drawable id list. setDrawableArray reads indices 0 to 2, so the list needs at
     * least three ids.
     */
    public static final String INSPIRATION_DRAWABLE_ARRAY = "INSPIRATION_DRAWABLE_ARRAY";
    public static final int INSPIRATION_TOP_SHADOW_INDEX = 0;
    public static final int INSPIRATION_BOTTOM_SHADOW_INDEX = 1;
    public static final int INSPIRATION_CLOSE_INDEX = 2;
    public static final int INSPIRATION_DRAWABLE_ARRAY_COUNT = 3;


    ////////////////////////////////////////////////////////////////////////////////

    private WeakReference<Delegate> delegate;

    /**
     * Weak, so the manager alone does not keep the context reachable. Every use goes through
     * get().
     */
    private WeakReference<Context> context;

    public ListLayout listLayout;
    private ListAdapter postAdapter;

    /**
     * Every post added so far, across all pages. Its size is the loaded image count.
     */
    public ArrayList<Info> totalPosts;

    private AsyncStringRequest asyncRequest;

    /**
     * Id of the last image post on the most recent page, sent as the cursor for the next page
     * request.
     */
    private String lastPostId;

    private Boolean moreAvailablePosts;
    /**
     * True from the start of a page request until it succeeds. While it is set,
     * onListLayoutListViewLast ignores end-of-list events.
     */
    private Boolean loadingPost;

    ////////////////////////////////////////////////////////////////////////////////

    public interface Delegate
    {
        void ManagerCancelled();
        void ManagerHashTagClicked();
        void ManagerListItemClicked(String postLink);
    }

    /////////////////////////////////////////////////////////////////
    //init method

    public Manager(Context ctx, boolean isTablet, ArrayList<String> stringArray, ArrayList<Integer> drawableArray)
    {
        Common.isTablet = isTablet;

        setStringArray(stringArray);
        setDrawableArray(drawableArray);

        context = new WeakReference<Context>(ctx);

        postAdapter = new ListAdapter(context.get());

        listLayout = new ListLayout(context.get())
        {
            @Override
            protected void onCloseButtonClick(View v)
            {
                cancel();
            }

            @Override
            protected void onTagButtonClick(View v)
            {
                if (delegate.get() != null)
                {
                    delegate.get().ManagerHashTagClicked();
                }
            }

            @Override
            protected void onListViewLast()
            {
                onListLayoutListViewLast();
            }

            @Override
            protected void onListViewItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Skips the first and last adapter positions. With an adapter count of 12,
                // positions 1 through 10 reach the delegate, while 0 and 11 do nothing.
                if (listView.getAdapter().getCount() != position + 1)
                {
                    if (position != 0)
                    {
                        Info post = (Info)listView.getItemAtPosition(position);

                        String postLink = post.postLink;

                        String postLinkString = Util.getServer() + "/" + Common.instagramUserName;

                        if (delegate.get() != null)
                        {
                            delegate.get().ManagerListItemClicked(postLinkString);
                        }
                    }

                }
            }
        };

        listLayout.listView.setAdapter(postAdapter);

        totalPosts = new ArrayList<Info>();
        moreAvailablePosts = false;
        loadingPost = false;
    }

    /////////////////////////////////////////////////////////////////
    //setValue method

    private void setStringArray(ArrayList<String> stringArray)
    {
        setStrings(stringArray.get(INSPIRATION_ERROR_INDEX), stringArray.get(INSPIRATION_ERROR_MESSAGE_INDEX),
                stringArray.get(INSPIRATION_DIALOG_OK_INDEX));
        setInstagramUserName(stringArray.get(INSPIRATION_INSTAGRAM_USER_NAME_INDEX));
        setInstagramTagName(stringArray.get(INSPIRATION_INSTAGRAM_TAG_NAME_INDEX));
        setCacheFolderName(stringArray.get(INSPIRATION_CACHE_FOLDER_NAME_INDEX));
        setInspirationTitle(stringArray.get(INSPIRATION_TITLE_INDEX));
    }

    private void setStrings(String errorTitleString, String errorMessageString, String dialogOKString)
    {
        Common.errorTitle = errorTitleString;
        Common.errorMessage = errorMessageString;
        Common.dialogOK = dialogOKString;
    }

    private void setInspirationTitle(String title)
    {
        Common.inspirationTitle = title;
    }

    private void setInstagramUserName(String instagramUserName)
    {
        Common.instagramUserName = instagramUserName;
    }

    private void setInstagramTagName(String instagramTagName)
    {
        Common.instagramTagName = instagramTagName;
    }

    private void setCacheFolderName(String cacheFolderName)
    {
        Common.cacheFolderName = cacheFolderName;
    }

    private void setDrawableArray(ArrayList<Integer> drawableArray)
    {
        // Each Integer is unboxed, so a null entry would throw NullPointerException.
        Common.topShadowDrawable = drawableArray.get(INSPIRATION_TOP_SHADOW_INDEX);
        Common.bottomShadowDrawable = drawableArray.get(INSPIRATION_BOTTOM_SHADOW_INDEX);
        Common.closeArrowDrawable = drawableArray.get(INSPIRATION_CLOSE_INDEX);
    }


    /////////////////////////////////////////////////////////////////
    //set delegate

    public void setDelegate(Delegate del)
    {
        // Weak, so the delegate must be referenced elsewhere. Once it is collected, every callback
        // is skipped by the get() != null checks.
        delegate = new WeakReference<Delegate>(del);
    }

    /////////////////////////////////////////////////////////////////
    //listView last

    private void onListLayoutListViewLast()
    {
        // Shows the footer spinner before loading. loadMoreInspirations hides it again when the
        // response arrives or when no more pages exist.
        if (!loadingPost)
        {
            listLayout.listView.showLastProgress();
            loadMoreInspirations();
        }
    }

    /////////////////////////////////////////////////////////////////
    //cancel

    private void cancel()
    {
        if (delegate.get() != null)
        {
            delegate.get().ManagerCancelled();
        }
    }

    /////////////////////////////////////////////////////////////////
    //clear

    public void clear()
    {
        // Cancelling the pending task keeps its onPostExecute from running and touching the
        // adapter and layout that are cleared below.
        if (asyncRequest != null)
        {
            asyncRequest.cancel();
        }
        InfoManager.releaseManager();

        postAdapter.clear();
        totalPosts.clear();
        listLayout.listView.setAdapter(null);

        // The manager cannot be used after this, and the activity drops its reference right after.
        listLayout = null;
    }

    /////////////////////////////////////////////////////////////////
    //load first page

    public void loadInspirations()
    {
        // loadingPost is set before the request so that an end-of-list event during the first load
        // does not start a second page.
        listLayout.showProgress();
        loadingPost = true;

        if (Util.isNetworkConnectionAvailable(context.get()))
        {

            asyncRequest = new AsyncStringRequest(Util.getMediaPath(Common.instagramUserName))
            {
                @Override
                protected void asyncRequestCompleted(String retString)
                {
                    PostParser list = new PostParser(retString);
                    ArrayList<Info> posts = list.getPosts();

                    moreAvailablePosts = list.getMoreAvailable();
                    // getLastPostId returns null if the page contains no image posts.
                    lastPostId = list.getLastPostId();

                    totalPosts.addAll(posts);
                    postAdapter.addPosts(posts);

                    // Image loading is started only for this page's posts, not for the whole list.
                    InfoManager.getManager().loadBitmaps(posts);
                    listLayout.hideProgress();

                    loadingPost = false;

                    // Dropping the finished request leaves clear nothing to cancel.
                    asyncRequest = null;
                }

                @Override
                protected void asyncRequestError()
                {
                    // The dialog's OK button calls cancel, which asks the delegate to close the
                    // screen.
                    showErrorAlertDialog();

                    asyncRequest = null;
                }
            };

            asyncRequest.start();
        }
        else
        {
            // Without a connection no request is made, and the same error dialog is shown.
            showErrorAlertDialog();
        }
    }

    /////////////////////////////////////////////////////////////////
    //load next page

    public void loadMoreInspirations()
    {
        // Once a page has reported more_available as false, nothing more is fetched, and the
        // footer spinner shown on reaching the end is simply hidden.
        if (moreAvailablePosts)
        {
            loadingPost = true;

            if (Util.isNetworkConnectionAvailable(context.get()))
            {
                // lastPostId from the previous page serves as the cursor for the following page.
                asyncRequest = new AsyncStringRequest(Util.getMediaPathMaxId(Common.instagramUserName, lastPostId))
                {
                    @Override
                    protected void asyncRequestCompleted(String retString)
                    {
                        PostParser list = new PostParser(retString);
                        ArrayList<Info> posts = list.getPosts();

                        moreAvailablePosts = list.getMoreAvailable();

                        if (!moreAvailablePosts)
                        {
                            // On the final page the footer shrinks to half its measured height,
                            // for example from 120 px to 60 px. The cast truncates, so 121 px also
                            // gives 60.
                            int height = (int) (listLayout.listView.footerView.getHeight() * 0.5);
                            listLayout.listView.setFooterViewHeight(height);
                        }

                        lastPostId = list.getLastPostId();

                        totalPosts.addAll(posts);
                        postAdapter.addPosts(posts);

                        InfoManager.getManager().loadBitmaps(posts);

                        listLayout.listView.hideLastProgress();

                        loadingPost = false;

                        asyncRequest = null;
                    }

                    @Override
                    protected void asyncRequestError()
                    {
                        showErrorAlertDialog();

                        asyncRequest = null;
                    }
                };

                asyncRequest.start();
            }
            else
            {
                showErrorAlertDialog();
            }
        }
        else
        {
            listLayout.listView.hideLastProgress();
        }
    }

    /////////////////////////////////////////////////////////////////
    //Get

    public int getLoadedImageCount()
    {
        // Returns the number of posts across all pages, which is 0 before the first page arrives.
        if (totalPosts == null)
        {
            return 0;
        }

        return totalPosts.size();
    }

    /////////////////////////////////////////////////////////////////
    //utility method

    public void showErrorAlertDialog()
    {
        // Every failure path ends here. Pressing OK goes through cancel to the delegate, which in
        // InspirationActivity means a back press.
        AlertDialog.Builder builder = new AlertDialog.Builder(context.get());
        builder.setTitle(Common.errorTitle);
        builder.setMessage(Common.errorMessage);
        builder.setPositiveButton(Common.dialogOK, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                cancel();
            }
        });
        AlertDialog alert = builder.create();

        alert.show();
    }

}
