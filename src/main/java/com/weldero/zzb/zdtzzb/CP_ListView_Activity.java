/*
 * Activity that, on creation, records its file name in config.err_program and shows the zzb_mb
 * layout.
 */
package com.weldero.zzb.zdtzzb;

import android.app.Activity;
import android.os.Bundle;

public class CP_ListView_Activity extends Activity  {
    /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config.err_program="CP_ListView_Activity.java"; 
              
        setContentView(R.layout.zzb_mb);     
              
        
    }

   
}
