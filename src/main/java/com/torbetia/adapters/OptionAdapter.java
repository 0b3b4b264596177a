/*
 * Renders a settings-style list in which each OptionItem is either a section title or a row,
 * toggling parts of one inflated layout rather than using separate view types. Rows can carry
 * either a checkbox or an icon, and top, bottom and side divider views frame them according to the
 * item's flags. Added items are mirrored into a private list, which getCount and getItem read.
 * decodeToBitmap is independent of the list and turns image bytes into a Bitmap.
 */
package com.torbetia.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbetia.R;

import java.util.ArrayList;
import java.util.List;

public class OptionAdapter extends ArrayAdapter<OptionItem>{
	 
	/**
	 * Read by getCount and getItem. Only add fills it, so other ArrayAdapter mutators leave it
	 * unchanged.
	 */
	private List<OptionItem> arrayList = new ArrayList<OptionItem>();
	
	public OptionAdapter(Activity activity) {
      super(activity, 0);
    }
    
	@Override
	public void add(OptionItem object) {
		arrayList.add(object);
	  super.add(object);
	}
    
	@Override
	public int getCount() {
		return arrayList.size();
    }
	
	@Override
	public OptionItem getItem(int index) {
		return arrayList.get(index);
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.ui_list_item_option, parent, false);

		RelativeLayout layoutTitle = (RelativeLayout) v.findViewById(R.id.layoutTitle);
		RelativeLayout layoutItem = (RelativeLayout) v.findViewById(R.id.layoutItem);
		TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
		TextView tvItem = (TextView) v.findViewById(R.id.tvItem);
		CheckBox cbItem = (CheckBox) v.findViewById(R.id.cbItem);
		final OptionItem item = getItem(position);
		
		// The title and item sections are mutually exclusive: a title row shows layoutTitle only,
		// and any other row shows layoutItem. Both text views receive the same title, so whichever
		// section is visible shows it.
		layoutTitle.setVisibility(item.isTitle ? View.VISIBLE : View.GONE);
		layoutItem.setVisibility(item.isTitle ? View.GONE : View.VISIBLE);
		// A selected row gets the list_selector2 background, and every other row gets
		// list_selector.
		layoutItem.setBackgroundResource(item.isSelected ? R.drawable.list_selector2 : R.drawable.list_selector);
		tvTitle.setText(item.title);
		tvItem.setText(item.title);
		// A checkbox row hides the ivItem icon and a plain row shows it, so each item row shows
		// exactly one of the two.
		cbItem.setVisibility(item.isCheckbox ? View.VISIBLE : View.GONE);
		cbItem.setChecked(item.isChecked);
		
		v.findViewById(R.id.ivItem).setVisibility(item.isCheckbox ? View.GONE : View.VISIBLE);
		// vTop follows isItemTop, and both bottom views follow isItemBottom, so a row with both
		// flags set shows all three. The side lines vLeft and vRight are hidden on title rows.
		v.findViewById(R.id.vTop).setVisibility(item.isItemTop ? View.VISIBLE : View.GONE);
		v.findViewById(R.id.vBottom).setVisibility(item.isItemBottom ? View.VISIBLE : View.GONE);
		v.findViewById(R.id.vBottom2).setVisibility(item.isItemBottom ? View.VISIBLE : View.GONE);
		v.findViewById(R.id.vLeft).setVisibility(item.isTitle ? View.GONE : View.VISIBLE);
		v.findViewById(R.id.vRight).setVisibility(item.isTitle ? View.GONE : View.VISIBLE);
		
		return v;
	}

	/**
	 * Decodes the whole array from offset 0. BitmapFactory returns null when the bytes do not form
	 * a supported image.
	 */
	public Bitmap decodeToBitmap(byte[] decodedByte) {
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}
}
