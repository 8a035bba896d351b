/*
 * Dialog button listener that redraws the track: it removes every overlay from the shared static
 * map view, copies the text of the activity's sxtj_msg field into sxtj, draws again through
 * marker_list and then pans to the last drawn point.
 */
package com.weldero.zzb.zdtzzb.baidu;

import android.content.DialogInterface;

class CopyOflist_gps_10f_Overlay$9$2 implements DialogInterface.OnClickListener {

    final /* synthetic */ CopyOflist_gps_10f_Overlay$9 this$1;

    CopyOflist_gps_10f_Overlay$9$2(CopyOflist_gps_10f_Overlay$9 this$1) {
        super();
        this.this$1 = this$1;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        CopyOflist_gps_10f_Overlay.mMapView.getOverlays().clear();
        this.this$1.this$0.sxtj = this.this$1.this$0.sxtj_msg.getText().toString();

        // lastPoint is cleared first, so the pan below happens only if marker_list drew a point
        // with non-zero coordinates in this pass, not because of a point left from an earlier
        // draw.
        this.this$1.this$0.lastPoint = null;
        this.this$1.this$0.marker_list();

        if (this.this$1.this$0.lastPoint != null)
            this.this$1.this$0.mMapController.animateTo(this.this$1.this$0.lastPoint);
    }
}
