package com.torbetia.adapters;

public class OptionMainItem{
  
  public int icon;
  public String title;
  
  public OptionMainItem(int icon, String title) {
       this.icon = icon;
       this.title = title;
   }
}
