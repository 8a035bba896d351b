package com.weldero.zzb.zdtzzb;

import android.content.Context;

/**
 * 订货本地数据库: the order screens' name for the same local database as DBHelper
 * (zzb_dd_table, kh_sjcp_table, and zzb_bfjl_table, which DBHelper's screens use too).
 * The order screens call execSql, and Edit_xj_bfjl_Activity calls execute.
 */
public class OrderDbHelper extends DBHelper {

    public OrderDbHelper(Context context) {
        super(context);
    }

    public void execSql(String sql) {
        execSQL(sql);
    }

    public void execute(String sql) {
        execSQL(sql);
    }
}
