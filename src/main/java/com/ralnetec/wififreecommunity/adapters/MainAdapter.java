/*
 * Adapts MainItem rows to list views, each showing the item's icon resource and its title. The
 * constructor starts with no items, so rows are added through the ArrayAdapter methods.
 */
package com.ralnetec.wififreecommunity.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetec.wififreecommunity.R;

public class MainAdapter extends ArrayAdapter<MainItem>{

	public MainAdapter(Activity activity) {
		// The layout id given to the base class is 0, because rows come from the overridden
		// getView.
		super(activity, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call. Passing parent with false gives the row the
		// parent's layout params without attaching it, since the list attaches it itself.
		View v = inflater.inflate(R.layout.ui_list_item_main, parent, false);

		ImageView ivItem = (ImageView) v.findViewById(R.id.ivItem);
		TextView tvItem = (TextView) v.findViewById(R.id.tvItem);
		MainItem item = getItem(position);

		ivItem.setImageResource(item.icon);
		tvItem.setText(item.title);

		return v;
	}
}
