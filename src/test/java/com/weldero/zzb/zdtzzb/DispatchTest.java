/*
 * Robolectric tests of order dispatch that share OrdersTest's helpers (review, open, rows, back,
 * query, session and FIRST) with a company whose D clerk has reviewed orders. One test dispatches
 * from the map screen and checks that the index empties and that the query shows the dispatch
 * date. Another dispatches FIRST through the server first, so the map's own submit is refused. The
 * last signs in an F deliverer bound to the clerk and checks his index and order screen.
 */
package com.weldero.zzb.zdtzzb;

import static com.weldero.zzb.zdtzzb.OrdersTest.FIRST;
import static com.weldero.zzb.zdtzzb.OrdersTest.back;
import static com.weldero.zzb.zdtzzb.OrdersTest.open;
import static com.weldero.zzb.zdtzzb.OrdersTest.query;
import static com.weldero.zzb.zdtzzb.OrdersTest.review;
import static com.weldero.zzb.zdtzzb.OrdersTest.rows;
import static com.weldero.zzb.zdtzzb.OrdersTest.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.weldero.zzb.zdtzzb.baidu.list_dd_psdd_Overlay;
import com.weldero.zzb.zdtzzb.support.Standin;
import com.weldero.zzb.zdtzzb.support.StandinTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.Store;

/**
 * The order clerk (D) dispatches a reviewed order from 配送调度 (menu_ddy starts
 * ListView_psdd_dd_index_Activity with no extras; it starts the map with the order's extras), and
 * the deliverer (F) gets the dispatched orders only, with 提交 in his order's title.
 */
public class DispatchTest extends StandinTest {

    @Test
    public void clerkDispatchesAnOrder() {
        review(Standin.account(Standin.company(0), "D"));
        Activity index = Robolectric.buildActivity(ListView_psdd_dd_index_Activity.class).setup().get();
        Activity map = open(rows(index, 1), 0, list_dd_psdd_Overlay.class);
        map.findViewById(R.id.btnOk).performClick();
        Standin.waitFor("the dispatch sent", map::isFinishing);
        back(index, map);
        // Once the order is dispatched it leaves the to-dispatch list of the same screen after it
        // returns.
        assertEquals(0, ((ListView) index.findViewById(R.id.ListView01)).getAdapter().getCount());
        // A newly built index is passed through rows with 0 as well, so the empty result comes
        // from a fresh load.
        rows(Robolectric.buildActivity(ListView_psdd_dd_index_Activity.class).setup().get(), 0);

        Activity list = open(rows(query("2026.12.1", "2026.12.10"), 2), 0, ListView_ddcx_list_Activity.class);
        // psdd_rq_d shows the dispatch date, and that date is today.
        assertEquals(Store.today(), ((TextView) list.findViewById(R.id.psdd_rq_d)).getText().toString());
    }

    @Test
    public void dispatchRefusedIsShownAndTheOrderStays() {
        review(Standin.account(Standin.company(0), "D"));
        Activity index = Robolectric.buildActivity(ListView_psdd_dd_index_Activity.class).setup().get();
        Activity map = open(rows(index, 1), 0, list_dd_psdd_Overlay.class);
        // FIRST is dispatched before the map screen submits, so the map's own submit finds it
        // already gone.
        dispatch(FIRST);
        map.findViewById(R.id.btnOk).performClick();
        Standin.waitFor("the refusal", () -> Standin.anyAlert(("订单" + FIRST + "不在待调度订单中。")::equals));
        assertFalse(map.isFinishing());
    }

    @Test
    public void delivererGetsTheDispatchedOrdersOnlyAndSeesSubmit() {
        String code = Standin.company(0);
        String d = Standin.account(code, "D");
        review(d);
        // A second order is submitted but never dispatched, so the deliverer must see only FIRST.
        assertEquals("ok:", Standin.post("/zdt/zzb_ml.jsp", "&CZ=XDDY_SUBMIT&DD_CODE=20261203150210&MSG=3:10:6.5:1~&Msession=" + session()));
        dispatch(FIRST);
        String f = Standin.account(code, "F");
        // P_NAME set to the clerk's name ties the deliverer to that clerk.
        Store.find("STAFF", "NAME", f).put("P_NAME", d);
        Standin.signIn(f);
        Activity index = Robolectric.buildActivity(ListView_shy_dd_index_Activity.class).setup().get();
        Activity list = open(rows(index, 1), 0, ListView_shy_dd_list_Activity.class);
        assertEquals(FIRST, list.getIntent().getStringExtra("dd_code"));
        ViewGroup submit = list.findViewById(R.id.submit_rl);
        assertEquals("提交", ((TextView) submit.getChildAt(0)).getText().toString());
        // isShown together with a non-zero width and height means the 提交 bar is laid out on
        // screen, not only present.
        assertTrue(submit.isShown() && submit.getWidth() > 0 && submit.getHeight() > 0);
        assertTrue(list.findViewById(R.id.ddtitle).isShown());
    }

    /** The signed-in clerk dispatches an order, as the map screen sends it. */
    static void dispatch(String ddCode) {
        // The server answers "ok:" on success; any other reply fails the assertion.
        assertEquals("ok:", Standin.post("/zdt/zzb_daibanshiyi.jsp", "&CZ=PSDD_SUBMIT&DD_CODE=" + ddCode + "&Msession=" + session()));
    }
}
