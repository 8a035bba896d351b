/*
 * Stand-in for the company server (the real one can't be had here): check-ins (签到/打卡) and their
 * review.
 *
 * Kind CHECKIN: XROWID, CODE, YWY_NAME, TYPE (A 上班, B 下班, C 外出, D 走访, E 出差, F 返回, G 办公,
 * H 会议, I 到达, L 离开, J 加班: the radios of qiandao_ywy_Overlay), RQ (yyyy.MM.dd), TIME (HH:mm),
 * PIC_NAME, BEIZHU, DZ, LA, LO (micro-degrees), JL_KH, wifi, gps, network, net, Mock, KH_CODE
 * (customer; KH_NAME = its code, KH_NAME_S, KH_JIANCHENG, KH_LA, KH_LO, OBJ_LB, OBJ_JB from it),
 * c_time, wifi_ssid, wifi_bssid, wifi_MacAddress; the review SH_JIEGUO (the label the reviewer
 * chose: 合格 位置不对 时间不对 照片不对 其他), SH_MSG, SH_DATE, SH_REN.
 * A or B also set the person's work state (STAFF QD_TYPE) that the login reply hands out.
 * The photo itself came through pic_upload.jsp and PHOTO_INSERT (Photos.java).
 *
 *   zzb_ml4.jsp QIANDAO_PIC   check in        SXB_DK        may I check in now (show:<text> or ok:)
 *   zzb_ml4.jsp QIANDAO_LIST  check-ins of NAME (himself or one the caller heads) from QSRQ to ZZRQ;
 *                             without NAME those of the caller and of the staff he heads; SHBZ=0 only
 *                             the ones not yet reviewed; no dates = today.  RQ_D is written "yyyy.MM.dd-HH:mm".
 *   zzb_ml4.jsp QIANDAO_SH    a superior reviews check-in ROWID: TYPE A|B|C|D|H, remark SHBZ.
 */
package standin;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Checkins implements Handler {
    static final String TYPES = "ABCDEFGHIJL";
    static final String[] LABELS = {"A", "合格", "B", "位置不对", "C", "时间不对", "D", "照片不对", "H", "其他"};

    @Override
    public void routes(Dispatcher d) {
        d.op("/zdt/zzb_ml4.jsp", "QIANDAO_PIC", Checkins::checkIn);
        d.op("/zdt/zzb_ml4.jsp", "SXB_DK", Checkins::mayCheckIn);
        d.op("/zdt/zzb_ml4.jsp", "QIANDAO_LIST", Checkins::list);
        d.op("/zdt/zzb_ml4.jsp", "QIANDAO_SH", Checkins::review);
    }

    /** The check-ins of a person on a day (rq yyyy.MM.dd), in time order. */
    public static List<Map<String, String>> of(String code, String name, String rq) {
        List<Map<String, String>> l = Store.where("CHECKIN", c -> code.equals(c.get("CODE")) && name.equals(c.get("YWY_NAME"))
                && rq.equals(c.get("RQ")));
        l.sort(Comparator.comparing((Map<String, String> c) -> c.get("TIME")).thenComparing(c -> Integer.parseInt(c.get("XROWID"))));
        return l;
    }

    /** QIANDAO_PIC: stores the check-in; answers the server date and whether to upload the location log. */
    static Object checkIn(Request q) {
        Map<String, String> u = q.user();
        String type = Attend.val(q.p("TYPE"));
        if (type.length() != 1 || TYPES.indexOf(type) < 0) throw new Refusal("打卡类别不对：" + type);
        long la, lo;
        try {
            la = Long.parseLong(Attend.val(q.p("la")));
            lo = Long.parseLong(Attend.val(q.p("lo")));
        } catch (NumberFormatException e) {
            throw new Refusal("没有定位，不能打卡，请重新定位。");
        }
        if (la == 0 && lo == 0) throw new Refusal("没有定位，不能打卡，请重新定位。");
        String code = q.code(), kh = Attend.val(q.p("kh_code"));
        Map<String, String> c = kh.isEmpty() ? null : Store.where("CUSTOMER", r -> code.equals(r.get("CODE"))
                && kh.equals(r.get("NAME"))).stream().findFirst().orElse(null);
        Map<String, String> r = Store.add("CHECKIN", "XROWID", "" + Store.next("CHECKIN"), "CODE", code,
                "YWY_NAME", u.get("NAME"), "TYPE", type, "RQ", Store.today(),
                "TIME", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm")),
                "PIC_NAME", Attend.val(q.p("PIC_NAME")), "BEIZHU", q.p("BEIZHU"), "DZ", q.p("DZ"), "LA", "" + la, "LO", "" + lo,
                "JL_KH", q.p("jl_kh"), "wifi", q.p("wifi"), "gps", q.p("gps"), "network", q.p("network"), "net", q.p("net"),
                "Mock", q.p("Mock"), "KH_CODE", c == null ? "" : kh, "c_time", q.p("c_time"), "wifi_ssid", q.p("wifi_ssid"),
                "wifi_bssid", q.p("wifi_bssid"), "wifi_MacAddress", q.p("wifi_MacAddress"),
                "SH_JIEGUO", "", "SH_MSG", "", "SH_DATE", "", "SH_REN", "");
        if (c != null) {
            r.put("KH_NAME", kh);
            r.put("KH_NAME_S", Attend.val(c.get("NAME_S")));
            r.put("KH_JIANCHENG", Attend.val(c.get("KH_JIANCHENG")));
            r.put("KH_LA", Attend.val(c.get("LA")));
            r.put("KH_LO", Attend.val(c.get("LO")));
            r.put("OBJ_LB", Attend.val(c.get("OBJ_LB")));
            r.put("OBJ_JB", Attend.val(c.get("OBJ_JB")));
        }
        if (type.equals("A") || type.equals("B")) u.put("QD_TYPE", type);
        return "ok:" + Wire.pairs("server_dq_date", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE),
                "upload_dw_rz", Attend.setting(q, "upload_dw_rz", "0")) + "&";
    }

    /** SXB_DK: before a 上班/下班 check-in; a 下班 without a 上班 today is told that the day's work time stays 0. */
    static Object mayCheckIn(Request q) {
        Map<String, String> u = q.user();
        if ("B".equals(q.p("TYPE")) && of(q.code(), u.get("NAME"), Store.today()).stream().noneMatch(c -> "A".equals(c.get("TYPE"))))
            return "show:今天还没有上班打卡。下班打卡照常记录，但本日上班时长计为0（有下班无上班）。";
        return "ok:";
    }

    static final String[] FIELDS = {"XROWID", "TYPE", "RQ_D", "BEIZHU", "LA", "LO", "DZ", "SH_DATE", "SH_JIEGUO", "SH_MSG",
            "PIC_NAME", "KH_NAME", "KH_NAME_S", "KH_JIANCHENG", "YWY_NAME", "NAME_S"};

    /** QIANDAO_LIST (see the top comment). */
    static Object list(Request q) {
        String code = q.code();
        List<String> names = new ArrayList<>();
        if (Attend.val(q.p("NAME")).isEmpty()) {
            names.add(q.userName());
            for (Map<String, String> s : Attend.team(code, q.userName())) names.add(s.get("NAME"));
        } else names.add(Attend.who(q, q.p("NAME")));
        // the review and "my check-ins" lists ask once before their date picker answers, with no dates: today
        String from = Attend.val(q.p("QSRQ")).isEmpty() ? Store.today() : Attend.d(Attend.date(q.p("QSRQ")));
        String to = Attend.val(q.p("ZZRQ")).isEmpty() ? from : Attend.d(Attend.date(q.p("ZZRQ")));
        boolean open = "0".equals(Attend.val(q.p("SHBZ")));
        List<Map<String, String>> l = Store.where("CHECKIN", c -> code.equals(c.get("CODE")) && names.contains(c.get("YWY_NAME"))
                && c.get("RQ").compareTo(from) >= 0 && c.get("RQ").compareTo(to) <= 0
                && (!open || Attend.val(c.get("SH_JIEGUO")).isEmpty()));
        l.sort(Comparator.comparing((Map<String, String> c) -> c.get("RQ") + c.get("TIME")).thenComparing(c -> Integer.parseInt(c.get("XROWID"))));
        List<String> lines = new ArrayList<>();
        for (Map<String, String> c : l) {
            Map<String, String> s = Store.find("STAFF", "NAME", c.get("YWY_NAME"));
            Map<String, String> row = new java.util.LinkedHashMap<>(c);
            row.put("RQ_D", c.get("RQ") + "-" + c.get("TIME"));
            row.put("NAME_S", s == null ? "" : Attend.val(s.get("NAME_S")));
            lines.add(Wire.rec(row, FIELDS));
        }
        return Wire.list("", lines);
    }

    /** QIANDAO_SH: the review of a subordinate's check-in, within the company's review days. */
    static Object review(Request q) {
        String code = q.code();
        Map<String, String> c = Store.where("CHECKIN", r -> code.equals(r.get("CODE")) && r.get("XROWID").equals(Attend.val(q.p("ROWID"))))
                .stream().findFirst().orElse(null);
        if (c == null) throw new Refusal("没有这条签到记录。");
        String owner = c.get("YWY_NAME");
        if (owner.equals(q.userName())) throw new Refusal("不能审核自己的签到。");
        if (!Attend.heads(q, owner)) throw new Refusal("您不是此人的上级，不能审核其签到。");
        if (!Attend.reviewOpen(q, Attend.date(c.get("RQ"))))
            throw new Refusal("已过审核期限（" + Attend.setting(q, "SP_SX", "3") + "天），不能再审核。");
        String label = null;
        for (int i = 0; i + 1 < LABELS.length; i += 2) if (LABELS[i].equals(q.p("TYPE"))) label = LABELS[i + 1];
        if (label == null) throw new Refusal("请做出选择");
        c.put("SH_JIEGUO", label);
        c.put("SH_MSG", q.p("SHBZ"));
        c.put("SH_DATE", Attend.now());
        c.put("SH_REN", q.userName());
        return "ok:";
    }
}
