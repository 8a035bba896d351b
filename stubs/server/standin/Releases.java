/*
 * Stand-in for the company server (the real one can't be had here): the app's releases and its
 * update log, which the service company publishes (releases.seed), never the app.
 *
 * APK_RELEASE: appname, verName, verCode, newVerDate   the app offered for download
 * SJSM: XH, VER, TITLE, RQ, GX_MSG (what changed), MSG (how to use it), VER_FLAG ("0" = the phone app
 * was not upgraded for it)   one note of the update log ("<br>" separates points)
 *
 *   /zdt/m_get_apk_ver.jsp?app=   the latest release, as JSON written {"appname":"…","verName":"…",
 *                                 "verCode":"…","newVerDate":"…"} (the app reads it at fixed offsets)
 *   /m/m_zzb_xz.jsp               the download page of that release
 *   zzb_daibanshiyi.jsp SJSM_LIST the update log, newest first, one note a line
 */
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Releases implements Handler {
    @Override
    public void routes(Dispatcher d) {
        d.page("/zdt/m_get_apk_ver.jsp", q -> {
            Map<String, String> r = latest();
            if (r == null) throw new Refusal("暂无可下载的软件。");
            return "{\"appname\":\"" + r.get("appname") + "\",\"verName\":\"" + r.get("verName") + "\",\"verCode\":\""
                    + r.get("verCode") + "\",\"newVerDate\":\"" + r.get("newVerDate") + "\"}";
        });
        d.page("/m/m_zzb_xz.jsp", q -> {
            Map<String, String> r = latest();
            return HelpPages.page("下载安装", r == null ? "<p>暂无可下载的软件。</p>" : "<p>" + r.get("appname") + ".apk 版本 "
                    + r.get("verName") + "（" + r.get("newVerDate") + "）</p><p>下载后安装，替换现在使用的软件；"
                    + "安装前请先上传待传资料。</p>");
        });
        d.op("/zdt/zzb_daibanshiyi.jsp", "SJSM_LIST", q -> {
            List<Map<String, String>> notes = Store.where("SJSM", r -> true);
            notes.sort(Comparator.comparing((Map<String, String> r) -> r.getOrDefault("RQ", "")).reversed());
            List<String> lines = new ArrayList<>();
            for (Map<String, String> r : notes) lines.add(Wire.rec(r, "XH", "VER", "TITLE", "RQ", "GX_MSG", "MSG", "VER_FLAG"));
            return Wire.list("", lines);
        });
    }

    /** The release with the highest verCode, or null. */
    static Map<String, String> latest() {
        return Store.where("APK_RELEASE", r -> true).stream()
                .max(Comparator.comparingInt((Map<String, String> r) -> Integer.parseInt(r.get("verCode")))).orElse(null);
    }
}
