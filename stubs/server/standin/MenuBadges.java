/*
 * Stand-in for the company server: the badge counts of the main menus.
 *
 * /zdt/zzb_check_msg.jsp CZ=GET_GSTZ_COUNT, sent by every role menu with user_name, imei and
 * DateTime (no Msession). It answers "ok:&GSTZ=n&DBSY=n&FKXX=n&GDSL=n&" for that user:
 *   GSTZ  the notices he has not read      = records of GSTZ_LIST whose YUEDU_RQ is empty;
 *   DBSY  his open to-dos and tasks        = records of DBSY_LIST;
 *   FKXX  feedback on to-dos he sent       = records of RWJC;
 *   GDSL  his open work orders             = records of WO_GD_INDEX whose ZT is not 7, 8 or 9
 *                                             (void, done, failed).
 * The counts are taken from the very lists those screens show: each list is asked of the file that
 * owns its kind of record (notices, to-dos, work orders), through the dispatcher, as the user's live
 * session (his SESSION row), and its records are counted as the app reads them (every line of at
 * least 20 characters is a record). A list that no file provides yet counts 0. A user without a live session
 * gets the session refusal, which the menus ignore (their badges stay).
 * No kind of record of its own.
 */
package standin;

import java.util.Collections;
import java.util.Map;

public class MenuBadges implements Handler {

    @Override
    public void routes(Dispatcher d) {
        d.op("/zdt/zzb_check_msg.jsp", "GET_GSTZ_COUNT", MenuBadges::count);
    }

    static Object count(Request q) {
        String name = q.p("user_name").trim();
        Map<String, String> s = Store.find("SESSION", "NAME", name);
        if (s == null || Store.find("STAFF", "NAME", name) == null) throw new Refusal(Accounts.NO_SESSION);
        String ms = s.get("MSESSION");
        int gstz = 0, dbsy = 0, fkxx = 0, gdsl = 0;
        for (Map<String, String> r : records(ms, "/zdt/zzb_daibanshiyi.jsp", "GSTZ_LIST", ""))
            if (r.getOrDefault("YUEDU_RQ", "").trim().isEmpty()) gstz++;
        dbsy = records(ms, "/zdt/zzb_daibanshiyi.jsp", "DBSY_LIST", "").size();
        fkxx = records(ms, "/zdt/zzb_daibanshiyi.jsp", "RWJC", "").size();
        for (Map<String, String> r : records(ms, "/zdt/zzb_ml2.jsp", "WO_GD_INDEX", "&cz=")) {
            String zt = r.getOrDefault("ZT", "").trim();
            if (!zt.equals("7") && !zt.equals("8") && !zt.equals("9")) gdsl++;
        }
        return "ok:" + Wire.pairs("GSTZ", gstz, "DBSY", dbsy, "FKXX", fkxx, "GDSL", gdsl) + "&";
    }

    /** The records of a list operation asked as the session ms, read as the list screens read them: each line of 20 characters or more. */
    static java.util.List<Map<String, String>> records(String ms, String page, String cz, String more) {
        Reply r = Dispatcher.get().handle(new Request("POST", page, "CZ=" + cz + "&Msession=" + ms + more,
                Collections.emptyMap(), new byte[0]));
        String text = new String(r.body, java.nio.charset.StandardCharsets.UTF_8);
        java.util.List<Map<String, String>> out = new java.util.ArrayList<>();
        if (r.status != 200 || !text.startsWith("ok:")) return out;
        for (String line : text.substring(3).split("\n"))
            if (line.length() >= 20) out.add(Wire.fields(line.trim()));
        return out;
    }
}
