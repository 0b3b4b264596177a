/*
 * Shows a translucent dialog whose list contents depend on an integer type read from
 * SharedPreferences. Callers store that type with vSaveListOptionType before showing the dialog.
 * Only type 1 (photo rotation) fills the list; picking an option dismisses the dialog and calls
 * the matching static rotation method on DialogPhotoViewer. Tapping the outer layout dismisses the
 * dialog without acting.
 */
package com.ralnetec.wififreecommunity.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralnetec.wififreecommunity.R;
import com.torbetia.utils.ScreenUtils;

import java.util.ArrayList;

public class DialogListOptions extends DialogFragment implements OnClickListener{

    /**
     * Static and set in onAttach. It is used to build the dialog and to read the stored type.
     */
    private static Activity mActivity;
    private Dialog dialog;

    private RelativeLayout layoutListOptions;
    private ListView lvOptions;
    public static ArrayList<String> arrayListVoiceResults;
    private ArrayList<String> arrayOptions;
    
    /**
     * Serves as both the SharedPreferences file name and the key inside it.
     */
    private static String listOptionsType = "listOptionsType";
    /**
     * The stored value that selects the photo-rotation option list.
     */
    public static int optionsPhotoRotate = 1;

    @Override
    public void onAttach(Activity activity) {
        mActivity = activity;
        super.onAttach(activity);           
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog theme follows the activity, so the dialog is full-screen only when the
        // activity is.
        if(ScreenUtils.isFullScreen(mActivity)){
            dialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        }else{
            dialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar);
        }
        dialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
        dialog.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.setContentView(R.layout.dialog_list_options);
        dialog.show();

        layoutListOptions = (RelativeLayout) dialog.findViewById(R.id.layoutListOptions);             
        lvOptions = (ListView) dialog.findViewById(R.id.lvOptions);

        layoutListOptions.setOnClickListener(this);

        // Any other stored value, including the default 0, leaves the list empty.
        if(getListOptionsType() == optionsPhotoRotate){
            vInitOptionsPhotoRotate();
        }
        
        return dialog;
    }    
    
    private void vInitOptionsPhotoRotate(){
        arrayOptions = new ArrayList<String>();
        arrayOptions.add(getString(R.string.photoRotateRight));
        arrayOptions.add(getString(R.string.photoRotateLeft));
        arrayOptions.add(getString(R.string.photoRotateReverse));
        arrayOptions.add(getString(R.string.photoRotateAuto));
        arrayOptions.add(getString(R.string.photoRotateNot));
        lvOptions.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.ui_list_item_1line, arrayOptions));        
        lvOptions.setOnItemClickListener(new OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                
                // Positions follow the order of arrayOptions: 0 is right, 1 is left, 2 is reverse,
                // 3 is auto and 4 is none. The dialog is dismissed before the rotation call.
                if(position == 0){
                    DialogPhotoViewer.vRotateRight();
                }
                if(position == 1){
                    DialogPhotoViewer.vRotateLeft();
                }
                if(position == 2){
                    DialogPhotoViewer.vRotateReverse();
                }
                if(position == 3){
                    DialogPhotoViewer.vRotateAuto();
                }
                if(position == 4){
                    DialogPhotoViewer.vRotateNot();
                }
            }
        });
    }
    
    /**
     * Writes synchronously with commit(), so the value is already stored when the caller shows the
     * dialog right afterward.
     */
    public static void vSaveListOptionType(Context context, int value){
        SharedPreferences sp = context.getSharedPreferences(listOptionsType, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(listOptionsType, value);
        editor.commit();
    }
    
    private int getListOptionsType(){
        SharedPreferences sp = mActivity.getSharedPreferences(listOptionsType, Context.MODE_PRIVATE);      
        // Returns 0 when no type has been saved.
        return sp.getInt(listOptionsType, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The outer layout covers the background around the list, so tapping outside the options
        // closes the dialog.
        case R.id.layoutListOptions:
            dismiss();
            break;
        }        
    }
}
