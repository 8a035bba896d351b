/*
 * Stand-in for the company server: the phone-settings log (kind LOG).
 *
 * The phone-settings screens tell the server when they are shown, so that the company can see who
 * was warned about a phone that stops the location track:
 *   /zdt/zzb_ml4.jsp CZ=APP_RUN_ERR  (Msession, flag: 2 ts_set_phone_Activity shown, 3/4
 *                                    phone_set_android_Activity opened/closed, 5 zzb_set1_permission,
 *                                    6 zzb_set2_permission; empty body) -> "ok:"
 *   /zdt/zzb_update_20s_rz.jsp       (body "CZ=--doWork()--设置方式=<1|2|3>" from m_loc_set_Activity, no
 *                                    session) -> "ok:"
 * LOG: NAME (login name, "" when unknown), FLAG, MSG, TIME (yyyy.MM.dd HH:mm:ss).
 */
package standin;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

public class PhoneSetLog implements Handler {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm:ss");

    @Override
    public void routes(Dispatcher d) {
        d.op("/zdt/zzb_ml4.jsp", "APP_RUN_ERR", q -> {
            String name = q.userName();
            Store.add("LOG", "NAME", name, "FLAG", q.p("flag"), "MSG", "APP_RUN_ERR", "TIME", LocalDateTime.now().format(TIME));
            return "ok:";
        });
        d.page("/zdt/zzb_update_20s_rz.jsp", q -> {
            Map<String, String> s = q.session();
            Store.add("LOG", "NAME", s == null ? "" : s.get("NAME"), "FLAG", "", "MSG", q.cz(),
                    "TIME", LocalDateTime.now().format(TIME));
            return "ok:";
        });
    }
}
