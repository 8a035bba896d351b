/*
 * Stand-in for the company server (the real one can't be had here): the attendance Wi-Fi points
 * (考勤wifi) of a company.
 *
 * Kind WIFIPOINT: CODE, WIFI_BSSID (the key), WIFI_SSID, KH_JIANCHENG (short name), WZQC (address),
 * LA, LO (micro-degrees), QD_D (last change).  Whether 上班/下班 need the attendance Wi-Fi is the
 * company's setting nq_flag, which the login reply hands out (Accounts, accounts.seed).
 *
 *   zzb_ml4.jsp LIST_WIFI_KQD   the company's points (marker &KH_JIANCHENG=)
 *   zzb_ml4.jsp WIFI_EDIT       add or change the point of wifi_bssid (administrators)
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WifiPoints implements Handler {

    @Override
    public void routes(Dispatcher d) {
        d.op("/zdt/zzb_ml4.jsp", "LIST_WIFI_KQD", q -> {
            String code = q.code();
            List<String> lines = new ArrayList<>();
            for (Map<String, String> w : Store.where("WIFIPOINT", r -> code.equals(r.get("CODE"))))
                lines.add(Wire.pairs("NAME", w.get("WIFI_BSSID")) + Wire.rec(w, "KH_JIANCHENG")
                        + Wire.pairs("OBJ_LB", "W", "OBJ_JB", "1", "TYPE", "W") + Wire.rec(w, "QD_D", "WIFI_BSSID", "WZQC", "LO", "LA"));
            return Wire.list("", lines);
        });
        d.op("/zdt/zzb_ml4.jsp", "WIFI_EDIT", q -> {
            Map<String, String> u = q.user();
            if (!"A".equals(u.get("USER_LB"))) throw new Refusal("只有系统管理员才能设置考勤wifi。");
            String bssid = Attend.val(q.p("wifi_bssid")).toLowerCase();
            if (bssid.length() <= 5) throw new Refusal("请连接上您工作的wifi，再操作。");
            if (Attend.val(q.p("wifi_wzjc")).isEmpty()) throw new Refusal("请填写位置简称。");
            String code = q.code();
            Map<String, String> w = Store.where("WIFIPOINT", r -> code.equals(r.get("CODE")) && bssid.equals(r.get("WIFI_BSSID")))
                    .stream().findFirst().orElse(null);
            if (w == null) w = Store.add("WIFIPOINT", "CODE", code, "WIFI_BSSID", bssid);
            w.put("WIFI_SSID", q.p("wifi_ssid").replace("\"", ""));
            w.put("KH_JIANCHENG", q.p("wifi_wzjc"));
            w.put("WZQC", q.p("wifi_dz"));
            w.put("LA", Attend.val(q.p("la")));
            w.put("LO", Attend.val(q.p("lo")));
            w.put("QD_D", Attend.now());
            return "ok:";
        });
    }
}
