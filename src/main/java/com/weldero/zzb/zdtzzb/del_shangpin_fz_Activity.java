package com.weldero.zzb.zdtzzb;

import android.content.Intent;

/**
 * 删除商品分组: confirm-and-delete screen of one product group, opened by
 * ListView_del_shangpin_Activity with the group's edit extras (CZ "EDIT_SHANGPIN_FZ", CPLX_STR,
 * sp_name, CODE, TTCRM_LX, CXLD, GJSM, position …, as Edit_shangpin_fz_Activity reads them). It
 * posts CZ=DEL_SHANGPIN_FZ; the rest is del_shangpin_Activity's.
 */
public class del_shangpin_fz_Activity extends del_shangpin_Activity {

	public del_shangpin_fz_Activity() {
		operation = "DEL_SHANGPIN_FZ";
	}

	@Override
	String title(Intent in) {
		return "商品分组>>删除分组";
	}

	@Override
	String describe(Intent in) {
		return "分组名称：" + in.getStringExtra("sp_name") + "\n说明：" + in.getStringExtra("CXLD") + "\n备注："
				+ in.getStringExtra("GJSM") + "\n\n点击“删除”，该分组将从商品资料中删除（分组中还有分组或商品时不能删除）。";
	}
}
