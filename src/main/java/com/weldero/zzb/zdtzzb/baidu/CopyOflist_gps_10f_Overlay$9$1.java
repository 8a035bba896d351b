/*
 * Dialog button listener that keeps the CopyOflist_gps_10f_Overlay$9 instance it is built with and
 * does nothing on click, so the button only closes the dialog.
 */
package com.weldero.zzb.zdtzzb.baidu;

import android.content.DialogInterface;

class CopyOflist_gps_10f_Overlay$9$1 implements DialogInterface.OnClickListener {

    final /* synthetic */ CopyOflist_gps_10f_Overlay$9 this$1;

    CopyOflist_gps_10f_Overlay$9$1(CopyOflist_gps_10f_Overlay$9 this$1) {
        super();
        this.this$1 = this$1;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
    }
}
