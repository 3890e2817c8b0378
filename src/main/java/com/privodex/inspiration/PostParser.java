/*
 * Parses one JSON feed page into the image posts it lists and its more_available flag. The
 * constructor walks the items array and keeps only entries whose type equals image, ignoring case,
 * and builds an Info from each. getLastPostId then gives the id of the last kept post, which
 * Manager uses as the cursor for the next page.
 */
package com.privodex.inspiration;

import com.privodex.inspiration.post.Info;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostParser
{
    private ArrayList<Info> posts;
    private boolean moreAvailable;

    public PostParser(String jsonObjectString)
    {
        try
        {
            // A JSONException stops parsing. If it comes from the string itself, posts stays null;
            // otherwise posts keeps the items read up to that point.
            JSONObject object = new JSONObject(jsonObjectString);

            posts = new ArrayList<Info>();

            moreAvailable = object.getBoolean("more_available");

            JSONArray items = object.getJSONArray("items");

            for (int i = 0; i < items.length(); i++)
            {
                JSONObject obj = items.getJSONObject(i);

                if (obj.getString("type").equalsIgnoreCase("image"))
                {
                    Info p = new Info(obj);
                    posts.add(p);
                }

            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /////////////////////////////////////////////////////////////////
    //Get

    public ArrayList<Info> getPosts()
    {
        return posts;
    }

    public String getLastPostId()
    {
        // Returns null if there are no image posts.
        if (posts.isEmpty())
        {
            return null;
        }
        Info post = posts.get(posts.size() - 1);
        return post.postId;
    }

    public boolean getMoreAvailable()
    {
        return moreAvailable;
    }
}
