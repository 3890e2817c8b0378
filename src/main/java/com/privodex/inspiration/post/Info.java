package com.privodex.inspiration.post;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One post parsed from an Instagram API JSON object, with its id, author, link and three image
 * URLs.
 */
public class Info {
	
	/**
	 * Post id from instagram api
	 */
	public String postId;
	
	/**
	 * user name, uploaded a post
	 */
	public String userName;
	
	/**
	 * post's link address
	 */
	public String postLink;
	
	/**
	 * low image path
	 */
	public String lowImagePath;
	
	/**
	 * standard image path
	 */
	public String standardImagePath;
	
	/**
	 * thumbnail image path
	 */
	public String thumbImagePath;
	
	/**
	 * check whether data is loaded
	 */
	public Boolean loaded;
	
	public Info(JSONObject postInfo) {
		// The fields are read in order, so a missing key stops parsing and leaves every later
		// field null, including loaded.
		try {
			// The user name comes from the caption author, so a post without a caption has no
			// user name.
			JSONObject caption = postInfo.optJSONObject("caption");
			if (caption != null) {
				userName = caption.getJSONObject("from").getString("username");
			}
			
			postId = postInfo.getString("id");
			
			postLink = postInfo.getString("link");
			
			lowImagePath =
					postInfo.getJSONObject("images")
					.getJSONObject("low_resolution")
					.getString("url");
			
			standardImagePath = 
					postInfo.getJSONObject("images")
					.getJSONObject("standard_resolution")
					.getString("url");
			
			thumbImagePath = 
					postInfo.getJSONObject("images")
					.getJSONObject("thumbnail")
					.getString("url");
			
			loaded = false;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public String toString() {
		return "userName:" + userName + " postId:" + postId + " postLink:" + postLink
				+ " lowImagePath:" + lowImagePath + " standardImagePath:" + standardImagePath + " thumbImagePath:" + thumbImagePath;
	}
}
