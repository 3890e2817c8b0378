/*
 * Backs a reorderable list of stamp groups by reading and reordering the static
 * DecoShopUtil.stampItemState list itself, so a move made here changes the order that every other
 * reader of that list sees. getCount counts only entries whose purchase state is true. getView,
 * getItem and update use the raw position as an index into the shared list. update moves one entry
 * and then calls notifyDataSetChanged to redraw the rows.
 */
package com.privodex.Moldiv.Deco.sub.Stamp;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.Moldiv.IAP.DecoShopUtil;
import com.privodex.Moldiv.R;

public class DragListAdapter extends BaseAdapter{
	private Context context;
	private final int TEXT_SIZE_GROUP = 15;

	public DragListAdapter(Context ctx){
		context = ctx;
	}

	/**
	 * Inflates the layout only when the given view is null; a non-null view comes back unchanged,
	 * so a fresh row needs null.
	 */
	public View getConvertView(View v , int resource){
		if(v == null){
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(resource, null);
		}
		return v;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DND_ViewHolder holder;
		// A row's first use inflates it and caches its two child views in a holder stored as the
		// tag; recycled rows reuse the holder and skip findViewById.
		if(convertView == null){
			convertView = getConvertView(convertView, R.layout.stamp_dnd_child_row);
			holder = new DND_ViewHolder();
			holder.child_icon = (ImageView)convertView.findViewById(R.id.child_icon);
			holder.child_name = (TextView)convertView.findViewById(R.id.child_name);
			convertView.setTag(holder);
		}else{
			holder = (DND_ViewHolder)convertView.getTag();
		}

		convertView.setPadding(0, 0, 0, 0);

		
		DecoShopUtil.setSmallGroupIcon(holder.child_icon,true, position);
		holder.child_name.setText(DecoShopUtil.stampItemState.get(position).getGroupName());
		holder.child_name.setTextColor(Color.parseColor("#737170"));
		holder.child_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_GROUP);
		holder.child_name.setTextScaleX(1.0f);
		holder.child_name.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

		return convertView;
	}

	/**
	 * Removes the entry at temp1, then inserts it at temp2, counted in the list after removal;
	 * with [A,B,C,D], update(0,2) gives [B,C,A,D]. Both indexes must be in range or the list
	 * throws.
	 */
	public void update(int temp1 , int temp2){
		StampItemInfo i1 = DecoShopUtil.stampItemState.remove(temp1);
		DecoShopUtil.stampItemState.add(temp2, i1);

		notifyDataSetChanged();
	}
	
	private class DND_ViewHolder{
		ImageView child_icon;
		TextView child_name;
	}

	@Override
	public int getCount() {
		// Counts purchased entries, not the list size; with five entries of which three are
		// purchased, the list shows three rows, positions 0 to 2.
		int count = 0;
		for(int i=0; i<DecoShopUtil.stampItemState.size(); i++){
			StampItemInfo info = DecoShopUtil.stampItemState.get(i);
			if(info.getPurchaseState()){
				count ++;
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return DecoShopUtil.stampItemState.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
