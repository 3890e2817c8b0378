/*
 * Adapter over a list of posts that binds each one to an InfoView, reusing the recycled row only
 * when it is exactly an InfoView. addPosts and clear change the list and then notify the list view
 * so it rebuilds its rows.
 */
package com.privodex.inspiration.post;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ListAdapter extends BaseAdapter {

	/**
	 * context of parent's class
	 */
	private WeakReference<Context> context;
	
	/**
	 * post data container for data controller
	 */
	public ArrayList<Info> posts = new ArrayList<Info>();
	
	/**
	 * Constructor
	 * @param ctx
	 */
	public ListAdapter(Context ctx) {
		// A weak reference, so the adapter does not keep its Context alive on its own.
		context = new WeakReference<Context>(ctx);
	}
	
	/**
	 * import post data
	 * @param addingPost
	 */
	public void addPosts(ArrayList<Info> addingPost) {
		posts.addAll(addingPost);
		notifyDataSetChanged();
	}
	
	/**
	 * clear post data
	 */
	public void clear() {
		posts.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return posts.size();
	}

	@Override
	public Object getItem(int position) {
		return posts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change whenever posts are inserted before an item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InfoView postView;
		// The exact class is compared, so subclasses of InfoView are never reused.
		if (convertView != null && InfoView.class.equals(convertView.getClass())) {
			postView = (InfoView)convertView;
		} else {
			postView = new InfoView(context.get());
		}
		
		AbsListView.LayoutParams lp = 
				new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT);
		
		Info post = (Info) getItem(position);
		postView.setPost(post);
		postView.setLayoutParams(lp);
		
		return postView;
	}

}
