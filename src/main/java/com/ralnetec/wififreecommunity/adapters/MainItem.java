/*
 * Holds one menu row: a drawable resource id and its title.
 */
package com.ralnetec.wififreecommunity.adapters;

public class MainItem{
  
  public int icon;
  public String title;
  
  public MainItem(int icon, String title) {
       this.icon = icon;
       this.title = title;
   }
}
