/*
 * Stand-in for the company server (the real one can't be had here): payments received from the
 * client companies (客户回款), the service company's side of the recharge slips.
 *
 * A client's administrator files a recharge slip (FEE_HD, Purchases.java: ROWID, CODE, FEE_D, FEE_JE,
 * FEE_ZH, BEIZHU, PIC_NAME, FLAG "1" waiting). Here the service company's manager confirms it
 * (QR_CZ_FEE, cz_fee_Activity) or rejects it (BH_CZ_FEE). Confirming is the one place where a company
 * becomes paid: it adds a PAYMENT row (Accounts.java: CODE, FEE_RQ = paid-until, JINE, ROWID of the
 * slip) and adds the amount to the company's balance ZHYUE. The paid-until date is the billing start
 * (the later of today and the current paid-until date; for a company that never paid, the start date
 * JF_D the manager chose, else today) plus the days the amount buys at the company's monthly fee:
 * FEE_DJ (yuan a user a month) x USER_SL (users) x FEE_ZK / 100 (discount in percent), 30 days a month;
 * FEE_DJ and FEE_ZK are the company's own (zh_setup_Activity), else those of VENDOR_PRICE (vendor.seed).
 * Fields written on a slip: QR_FEE (confirmed amount), YUE_FEE (balance after), CZ_D, CZ_FEE_SM, SKZH,
 * JF_D, CZ_NAME (who), FLAG 2 confirmed / 3 rejected, YJ_NAME (the salesman who claimed it, YJ_JL_FEE).
 *
 *   zzb_ml3.jsp FEE_QIYE_LIST     companies with slips (SHBZ "1": any, else waiting ones), KH_NAME_S filter
 *   zzb_ml3.jsp LIST_KH_FEE_HD    the slips of company CODE (SHBZ as above), newest first
 *   zzb_ml3.jsp SELECT_DW_NAME    the payment form of company CODE: QIYE_QC, ZT, FEERQ, ZHYUE, ZH
 *   zzb_ml3.jsp QR_CZ_FEE         confirm slip ROWID: QR_FEE, SKZH, JF_D, CZ_FEE_SM -> yue_fee, phone
 *   zzb_ml3.jsp BH_CZ_FEE         reject slip ROWID with CZ_FEE_SM -> yue_fee, phone
 *   zzb_ml2.jsp YJ_JL_FEE         the calling salesman claims waiting slip ROWID as his sale
 *   /zdt/zzb_fee_pic_view.jsp     page with the slip photos of company CODE
 */
package standin;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Fees implements Handler {
    @Override
    public void routes(Dispatcher d) {
        d.op("/zdt/zzb_ml3.jsp", "FEE_QIYE_LIST", Fees::companies);
        d.op("/zdt/zzb_ml3.jsp", "LIST_KH_FEE_HD", Fees::slips);
        d.op("/zdt/zzb_ml3.jsp", "SELECT_DW_NAME", Fees::form);
        d.op("/zdt/zzb_ml3.jsp", "QR_CZ_FEE", Fees::confirm);
        d.op("/zdt/zzb_ml3.jsp", "BH_CZ_FEE", Fees::reject);
        d.op("/zdt/zzb_ml2.jsp", "YJ_JL_FEE", Fees::claim);
        d.page("/zdt/zzb_fee_pic_view.jsp", q -> {
            StringBuilder b = new StringBuilder();
            String code = Vendor.val(q.p("CODE"));
            for (Map<String, String> f : Store.where("FEE_HD", r -> code.equals(r.get("CODE"))))
                b.append("<p>").append(f.get("FEE_D")).append(" ").append(f.get("FEE_JE")).append("元</p>")
                        .append(Vendor.val(f.get("PIC_NAME")).isEmpty() ? "" : "<img src=\"/zzb/pic/" + code + "/" + f.get("PIC_NAME") + "\">");
            return Reply.page("付款凭证", b.length() == 0 ? "<p>没有付款凭证。</p>" : b.toString());
        });
    }

    static long amount(String s) {
        try {
            return (long) Double.parseDouble(Vendor.val(s));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A slip passes the SHBZ filter: "1" every slip, else the waiting ones. */
    static boolean shown(Map<String, String> slip, String shbz) {
        return "1".equals(Vendor.val(shbz)) || "1".equals(slip.get("FLAG"));
    }

    static Object companies(Request q) {
        Vendor.staff(q);
        String name = Vendor.val(q.p("KH_NAME_S"));
        List<String> lines = new ArrayList<>();
        for (Map<String, String> c : Vendor.clients()) {
            String code = c.get("CODE");
            if (Store.where("FEE_HD", r -> code.equals(r.get("CODE")) && shown(r, q.p("SHBZ"))).isEmpty()) continue;
            if (!name.isEmpty() && !(Vendor.val(c.get("QIYE_QC")) + Vendor.val(c.get("QIYE_JC")) + code).contains(name)) continue;
            lines.add(Wire.rec(c, "CODE", "QIYE_QC", "QIYE_JC", "TEL", "WWW", "DIZHI", "ZCRQ", "ZHUCEREN_NAME", "ZDT_ZJLX_D", "ZDT_ZJLX_MSG"));
        }
        return Wire.list("", lines);
    }

    static Object slips(Request q) {
        Vendor.staff(q);
        String code = Vendor.val(q.p("CODE"));
        List<Map<String, String>> rows = Store.where("FEE_HD", r -> code.equals(r.get("CODE")) && shown(r, q.p("SHBZ")));
        List<String> lines = new ArrayList<>();
        for (int i = rows.size() - 1; i >= 0; i--) {
            Map<String, String> f = rows.get(i);
            lines.add(Wire.pairs("ROWIDX", f.get("ROWID"), "FEE_D", f.get("FEE_D"), "FLAG", f.get("FLAG"), "FK_FEE", f.get("FEE_JE"),
                    "FK_FEE_SM", f.get("BEIZHU")) + Wire.rec(f, "QR_FEE", "YUE_FEE", "CZ_D", "CZ_FEE_SM", "FEE_ZH"));
        }
        return Wire.list("", lines);
    }

    static Map<String, String> company(String code) {
        Map<String, String> c = Accounts.company(Vendor.val(code));
        if (c == null || Vendor.isVendor(c.get("CODE"))) throw new Refusal("没有这个客户企业：" + Vendor.val(code));
        return c;
    }

    static Object form(Request q) {
        Vendor.staff(q);
        Map<String, String> c = company(q.p("CODE"));
        String until = Accounts.paidUntil(c);
        int left = Accounts.daysLeft(c);
        String zt = until == null ? (left > 0 ? "试用中，剩" + left + "天" : "试用已过期") : "正式，付费至" + until;
        List<String> zh = new ArrayList<>();
        String[] p = Accounts.setting(null, "VENDOR_ACCOUNT", "FEE_ZH").split("-");
        for (int i = 1; i < p.length; i++) if (!p[i].trim().isEmpty()) zh.add(p[i].trim());
        return "ok:" + Wire.pairs("QIYE_QC", c.get("QIYE_QC"), "ZT", zt, "FEERQ", until == null ? "" : until,
                "ZHYUE", Clients.balance(c), "ZH", String.join(",", zh)) + "&";
    }

    /** The waiting slip ROWID, or a refusal. */
    static Map<String, String> waiting(Request q) {
        Map<String, String> f = Store.find("FEE_HD", "ROWID", Vendor.val(q.p("ROWID")));
        if (f == null) throw new Refusal("没有这张充值工单。");
        if ("2".equals(f.get("FLAG"))) throw new Refusal("已充值，不能重复操作。");
        if ("3".equals(f.get("FLAG"))) throw new Refusal("已驳回，不能再操作。");
        return f;
    }

    /** The phone of the company's administrator (for the SMS the app sends). */
    static String phone(Map<String, String> c) {
        for (Map<String, String> s : Store.where("STAFF", r -> c.get("CODE").equals(r.get("CODE"))))
            if ("A".equals(s.get("USER_LB"))) return Vendor.val(s.get("PHONE"));
        return Vendor.val(c.get("TEL"));
    }

    static Object confirm(Request q) {
        Map<String, String> u = Vendor.manager(q);
        Map<String, String> f = waiting(q);
        Map<String, String> c = company(f.get("CODE"));
        long fee = amount(q.p("QR_FEE"));
        if (fee <= 0) throw new Refusal("充值金额错，必须大于0。");
        String skzh = Vendor.val(q.p("SKZH"));
        if (skzh.length() < 5 || skzh.startsWith("请")) throw new Refusal("请选择收款账号。");
        long monthly = amount(Clients.price(c, "FEE_DJ")) * Math.max(1, amount(c.get("USER_SL"))) * amount(Clients.price(c, "FEE_ZK")) / 100;
        if (monthly <= 0) throw new Refusal("该客户的单价或折扣未设置，不能计算付费期。请先在“客户账户设置”中设置。");
        String until = Accounts.paidUntil(c);
        LocalDate today = LocalDate.now(), start;
        if (until != null && !Store.date(until).isBefore(today)) start = Store.date(until);
        else if (until == null && Vendor.day(q.p("JF_D")) != null) start = Vendor.day(q.p("JF_D"));
        else start = today;
        String feeRq = start.plusDays(fee * 30 / monthly).format(Store.DATE);
        String yue = String.valueOf(amount(Clients.balance(c)) + fee);
        c.put("ZHYUE", yue);
        Store.add("PAYMENT", "CODE", c.get("CODE"), "FEE_RQ", feeRq, "JINE", String.valueOf(fee), "ROWID", f.get("ROWID"));
        f.put("FLAG", "2");
        f.put("QR_FEE", String.valueOf(fee));
        f.put("YUE_FEE", yue);
        f.put("CZ_D", Store.today());
        f.put("CZ_FEE_SM", q.p("CZ_FEE_SM"));
        f.put("SKZH", skzh);
        f.put("JF_D", start.format(Store.DATE));
        f.put("CZ_NAME", u.get("NAME"));
        return "ok:" + Wire.pairs("yue_fee", yue, "phone", phone(c), "FEE_RQ", feeRq) + "&";
    }

    static Object reject(Request q) {
        Map<String, String> u = Vendor.manager(q);
        Map<String, String> f = waiting(q);
        Map<String, String> c = company(f.get("CODE"));
        if (Vendor.val(q.p("CZ_FEE_SM")).length() < 2) throw new Refusal("请写备注，作为理由告知客户。");
        f.put("FLAG", "3");
        f.put("QR_FEE", "0");
        f.put("YUE_FEE", Clients.balance(c));
        f.put("CZ_D", Store.today());
        f.put("CZ_FEE_SM", q.p("CZ_FEE_SM"));
        f.put("CZ_NAME", u.get("NAME"));
        return "ok:" + Wire.pairs("yue_fee", Clients.balance(c), "phone", phone(c)) + "&";
    }

    static Object claim(Request q) {
        Map<String, String> u = Vendor.staff(q);
        Map<String, String> f = Store.find("FEE_HD", "ROWID", Vendor.val(q.p("ROWID")));
        if (f == null) throw new Refusal("没有这笔回款。");
        if (!"1".equals(f.get("FLAG"))) throw new Refusal("这笔回款已处理，不能再登记业绩。");
        String who = Vendor.val(f.get("YJ_NAME"));
        if (!who.isEmpty() && !who.equals(u.get("NAME"))) throw new Refusal("这笔回款已登记为 " + who + " 的业绩。");
        f.put("YJ_NAME", u.get("NAME"));
        return "ok:";
    }
}
