/*
 * Stand-in for the company server: the help and guide pages of the main menus.
 *
 * The real server shows these pages in the app's WebView dialogs (config.zzb_open_url_activity and
 * the menus' own dialogs); the stand-in builds a plain page from the request and the stored data:
 *   /m/zzb_help.jsp?id=<menu or list>&qiye_zt&user_lb  help of a menu (title_right), of a sub-menu or
 *                                                        list (id=GSTZ, DBSY, sub_menu_…), 关键提示
 *                                                        (id=menu_gjts…), 关注微信 (id=weixin)
 *   /m/zzb_cz10bz.jsp?name&lb&bb&delay                   操作帮助: the user's name, role and edition
 *   /m/zzb_guiji_video.jsp?os&delay                      用户必读: what keeps the track unbroken
 *   /m/zzb_fzb.jsp                                       防作弊
 *   /m/zzb_syff.jsp?[user_lb&BB&]os&delay                试用须知: the trial's length (Accounts)
 *   /m/zzb_zcd.jsp?id&qiye_zt&user_lb                    上班状态 (the duty-state button)
 *   /m/zzb_qlhx.jsp?id&qiye_zt&user_lb                   强力唤醒 (the wake-up button)
 *   /m/zzb_dw_gj.jsp?[id=2&]os&qiye_zt&user_lb           定位告警 / 手机设置问题 (the menus' alerts)
 * The phone-settings guides (kefu, zzb_phone_set, zzb_guiji_help, zzb_houtai_suo, phone_sd_set,
 * phone_zqd_set, phone_szsm, zzb_cjwd) name the phone (BRAND, Model) they are asked for.
 * Every page ends with the service company's phone numbers (VENDOR, accounts.seed). A page with a
 * CZ of its own (e.g. zzb_help.jsp?CZ=DK_LOC) may be claimed by another file; unclaimed ones land here.
 */
package standin;

import java.util.Map;

public class HelpPages implements Handler {
    static final String[] ROLES = {"A", "系统管理员", "G", "管理人员", "Y", "业务员", "N", "内勤", "W", "定位账号",
            "C", "促销员", "D", "订单员", "F", "送货员", "X", "系统管理员（未建企业）"};
    static final String[] MENUS = {"menu_xtgly", "A", "menu_guanli", "G", "menu_ywy", "Y", "menu_neiqin", "N",
            "menu_dingwei", "W", "menu_cxy", "C", "menu_ddy", "D", "menu_shy", "F"};
    static final String[] TOPICS = {"GSTZ", "上级通知", "DBSY", "待办消息", "weixin", "关注微信", "menu_gjts", "关键提示",
            "sub_menu_khgl", "客户管理", "sub_menu_rbgl", "工作日报", "sub_menu_yggl", "员工管理", "sub_menu_tdgl", "员工管理",
            "sub_menu_kqgl", "考勤管理", "sub_menu_zhgl", "账户管理", "sub_menu_zdt", "专用", "DK_LOC", "定位",
            "DK_PIC", "拍照", "XFC_QX", "悬浮窗权限"};

    @Override
    public void routes(Dispatcher d) {
        d.page("/m/zzb_help.jsp", HelpPages::help);
        d.page("/m/zzb_cz10bz.jsp", q -> page("操作帮助", "<p>" + who(q.p("name"), q.p("lb")) + "，" + edition(q.p("bb"))
                + "。</p><p>在主菜单点功能图标进入；有数字的图标是待看的条数（上级通知、待办消息、待传资料）。"
                + "上班先《签到打卡》，下班签退；每日在《工作日报》提交日报。</p>"));
        d.page("/m/zzb_guiji_video.jsp", q -> page("用户必读", "<p>上班期间轨迹不能中断：手机须开定位、开移动数据，"
                + "允许本app后台运行、自启动、不被省电和锁屏清理（《账户管理-手机设置》）。</p><p>每 " + q.p("delay")
                + " 秒刷新一次位置。</p>"));
        d.page("/m/zzb_fzb.jsp", q -> page("防作弊", "<p>签到、拍照都记录位置与时间；虚拟定位、改时间、代打卡会被识别，"
                + "记录交上级审核。系统管理员可在参数设置中开启或关闭员工的《防作弊》功能。</p>"));
        d.page("/m/zzb_syff.jsp", q -> page("试用须知", "<p>注册之日起试用" + Accounts.TRIAL_DAYS + "日，试用期满可由系统管理员激活，"
                + "每月一次，每次" + Accounts.ACTIVATE_DAYS + "日；或购买正式服务（《账户管理-购买充值》）。</p>"
                + (q.p("BB").isEmpty() ? "" : "<p>" + edition(q.p("BB")) + "</p>")));
        d.page("/m/zzb_zcd.jsp", q -> page("上班状态", "<p>" + who("", q.p("user_lb")) + "，企业" + state(q.p("qiye_zt"))
                + "。</p><p>绿：上班状态（已签到，正在定位）；灰：下班状态；未签到时不定位。在《签到打卡》中签到、签退。</p>"));
        d.page("/m/zzb_qlhx.jsp", q -> page("强力唤醒", "<p>黑屏后定位中断时，打开强力唤醒：允许本app自启动、后台运行、"
                + "忽略电池优化，并在最近任务中锁定本app。</p>"));
        d.page("/m/zzb_dw_gj.jsp", q -> page("2".equals(q.p("id")) ? "手机设置问题" : "定位告警",
                "<p>" + who("", q.p("user_lb")) + "：手机的通知、定位权限、定位开关、电池优化或顶层显示没有设置好，"
                        + "定位会中断。点《了解详情》/《检查设置》按提示逐项设置。</p>"));

        // the phone-settings guides that the phone-settings screens open (phone_set_android_Activity,
        // m_loc_set_Activity, ts_set_phone_Activity, zzb_set1/2_permission_Activity)
        d.page("/m/kefu.jsp", q -> page("客服", "<p>手机设置有困难，请联系客服。</p>"));
        d.page("/m/zzb_phone_set.jsp", q -> page("手机设置" + q.p("id"), "<p>" + phone(q) + "：按顺序打开通知、定位（始终允许）、"
                + "自启动、后台运行，关闭电池优化和省电模式，然后在最近任务中锁定本app。</p>"));
        d.page("/m/zzb_guiji_help.jsp", q -> page("轨迹说明", "<p>" + phone(q) + "：轨迹由上班期间的定位点连成，"
                + "断点多是手机设置或无网络所致。</p>"));
        d.page("/m/zzb_houtai_suo.jsp", q -> page("后台锁定", "<p>" + phone(q) + "：打开最近任务，按住本app，选择锁定。</p>"));
        d.page("/m/phone_sd_set.jsp", q -> page("关闭省电", "<p>" + phone(q) + "：设置-电池，关闭省电模式，本app设为不受限制。</p>"));
        d.page("/m/phone_zqd_set.jsp", q -> page("允许自启动", "<p>" + phone(q) + "：设置-应用-自启动管理，允许本app自启动。</p>"));
        d.page("/m/phone_szsm.jsp", q -> page("手机设置说明", "<p>" + phone(q) + "：通知、定位、自启动、电池、后台运行五项都要设置。</p>"));
        d.page("/m/zzb_cjwd.jsp", q -> page("常见问题" + q.p("id"), "<p>定位中断、签到失败、照片传不上，多是手机设置或网络问题，"
                + "请按《账户管理-手机设置》逐项检查。</p>"));
    }

    /** "品牌 型号" of the phone the page is asked for. */
    static String phone(Request q) {
        String s = (q.p("BRAND") + " " + q.p("Model")).trim();
        return (s.isEmpty() ? "您的手机" : s).replace("<", "&lt;");
    }

    static Object help(Request q) {
        String id = q.p("id").isEmpty() ? q.cz() : q.p("id");
        String title = null;
        for (int i = 0; i + 1 < MENUS.length; i += 2)
            if (id.equals(MENUS[i])) title = role(MENUS[i + 1]) + "主菜单 帮助";
        for (int i = 0; i + 1 < TOPICS.length; i += 2)
            if (id.startsWith(TOPICS[i])) title = TOPICS[i + 1] + " 帮助";
        if (title == null) title = "帮助";
        return page(title, "<p>" + who("", q.p("user_lb")) + (q.has("qiye_zt") ? "，企业" + state(q.p("qiye_zt")) : "")
                + "。</p><p>点功能图标进入；右上角“帮助”说明本页面；左上角退出登录。</p>");
    }

    static Reply page(String title, String body) {
        return Reply.page(title, body + "<p>客服：" + Accounts.setting(null, "VENDOR", "TEL") + "</p>");
    }

    /** "张三（业务员）" from a login name (STAFF.NAME_S) and a role letter. */
    static String who(String name, String lb) {
        Map<String, String> u = name.isEmpty() ? null : Store.find("STAFF", "NAME", name);
        String n = u == null ? name : u.getOrDefault("NAME_S", name);
        return n.replace("&", "&amp;").replace("<", "&lt;") + "（" + role(lb) + "）";
    }

    static String role(String lb) {
        for (int i = 0; i + 1 < ROLES.length; i += 2) if (ROLES[i].equals(lb)) return ROLES[i + 1];
        return "用户";
    }

    static String edition(String bb) {
        try {
            return Accounts.EDITIONS[Integer.parseInt(bb.trim())];
        } catch (RuntimeException e) {
            return "版本未定";
        }
    }

    static String state(String zt) {
        return "0".equals(zt) ? "试用或即将到期" : "1".equals(zt) ? "正式使用" : "状态未知";
    }
}
