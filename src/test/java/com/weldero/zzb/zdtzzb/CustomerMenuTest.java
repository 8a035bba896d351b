package com.weldero.zzb.zdtzzb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.weldero.zzb.zdtzzb.support.Standin;
import com.weldero.zzb.zdtzzb.support.StandinTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The customer menu (客户管理, sub_menu_khgl_Grid_Activity) as the role menus open it.
 * No code writes the setting WD_GN, so the menu has its three items; each starts its screen with the
 * extras the screens read.
 */
public class CustomerMenuTest extends StandinTest {
    /** Opens the customer menu as the role menus do and taps the item with that text. */
    static Intent menuItem(String text) {
        Activity menu = Robolectric.buildActivity(sub_menu_khgl_Grid_Activity.class,
                new Intent().putExtra("zhuyi", "说明").putExtra("form", "客户管理")).setup().get();
        GridView g = menu.findViewById(R.id.GridView01);
        Standin.waitFor("the menu", () -> CustomersTest.position(g, text) >= 0);
        assertEquals(3, g.getAdapter().getCount());
        int p = CustomersTest.position(g, text);
        g.performItemClick(g.getAdapter().getView(p, null, g), p, p);
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void theMenusItemsStartTheirScreens() {
        String code = Standin.company(0);
        Standin.signIn(Standin.account(code, "Y"));
        Intent add = menuItem("增加客户");
        assertEquals(add_kh_Overlay.class.getName(), add.getComponent().getClassName());
        assertEquals("1", add.getStringExtra("ZDKH"));
        Intent visit = menuItem("计划外走访");
        assertEquals(list_kh_ywsj_Overlay.class.getName(), visit.getComponent().getClassName());
        assertEquals("0", visit.getStringExtra("JHN"));
        Intent own = menuItem("查我的记录");
        assertEquals(select_rq_zd_bf_Activity.class.getName(), own.getComponent().getClassName());
        assertEquals("查我的记录", own.getStringExtra("title"));
    }
}
