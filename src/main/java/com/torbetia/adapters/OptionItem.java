/*
 * Describes one option row as a title plus flags. OptionAdapter reads these flags to choose the
 * title or item layout, the selected background, a checkbox or an icon, and which divider views to
 * show.
 */
package com.torbetia.adapters;

public class OptionItem{
  
 	public String title;
 	public boolean isTitle;
 	public boolean isSelected;
    public boolean isCheckbox;
    public boolean isChecked;
    public boolean isItemTop;
	public boolean isItemBottom;
	
    public OptionItem(String title, boolean isTitle, boolean isSelected, boolean isCheckbox, boolean isChecked, boolean isItemTop, boolean isItemBottom) {
    	this.title = title;
    	this.isTitle = isTitle;
    	this.isSelected = isSelected;
    	this.isCheckbox = isCheckbox;
    	this.isChecked = isChecked;
    	this.isItemTop = isItemTop;
    	this.isItemBottom = isItemBottom;
    }
}
