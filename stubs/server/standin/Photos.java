/*
 * Stand-in for the company server (the real one can't be had here): photos.
 *
 *   /zdt/pic_upload.jsp          raw POST: the length of "and-<code>:<file name>" padded to 3
 *                                characters, that text, then the JPEG bytes. Stores the picture
 *                                (kind PICTURE) and answers exactly "ok:".
 *   CZ=PHOTO_INSERT              /zdt/zzb_daibanshiyi.jsp: records an uploaded photo (kind PHOTO:
 *                                its name, who, customer, caption, address).
 *   GET /zzb/pic/<code>/<name>   the stored picture (also /zzb/pic/<name>); 404 when absent.
 *   /zdt/zzb_pic_view.jsp        ?flag=new&CODE=&PIC_NAME=: a plain page showing the picture.
 *   CZ=GET_SERVER_TIME           /zdt/zzb_daibanshiyi.jsp: the server's time, stamped on photos.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.List;
import java.util.Map;

public class Photos implements Handler {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm:ss");

    @Override
    public void routes(Dispatcher d) {
        d.page("/zdt/pic_upload.jsp", this::upload);
        d.op("/zdt/zzb_daibanshiyi.jsp", "PHOTO_INSERT", this::insert);
        d.page("/zzb/pic/*", this::picture);
        d.page("/zdt/zzb_pic_view.jsp", this::view);
        d.op("/zdt/zzb_daibanshiyi.jsp", "GET_SERVER_TIME", q -> {
            q.need();
            return "ok:" + LocalDateTime.now().format(TIME);
        });
    }

    /** The stored picture of a company ("" = none) by file name, or null. */
    public static Map<String, String> picture(String code, String name) {
        List<Map<String, String>> l = Store.where("PICTURE", r -> r.get("CODE").equals(code) && r.get("PIC_NAME").equals(name));
        return l.isEmpty() ? null : l.get(0);
    }

    /** The bytes of a stored picture. */
    public static byte[] bytes(Map<String, String> picture) {
        return Base64.getDecoder().decode(picture.get("DATA"));
    }

    Object upload(Request q) {
        byte[] b = q.body();
        int n;
        try {
            n = Integer.parseInt(new String(b, 0, Math.min(3, b.length), StandardCharsets.ISO_8859_1).trim());
        } catch (NumberFormatException e) {
            throw new Refusal("上传失败：照片名缺失");
        }
        // n counts the characters of the name text (UTF-8 on the wire), not its bytes
        int end = 3;
        for (int chars = 0; chars < n && end < b.length; ) {
            int lead = b[end] & 0xFF;
            int len = lead < 0x80 ? 1 : lead < 0xE0 ? 2 : lead < 0xF0 ? 3 : 4;
            end += len;
            chars += len == 4 ? 2 : 1;
        }
        String sq = new String(b, 3, Math.min(end, b.length) - 3, StandardCharsets.UTF_8);
        int colon = sq.indexOf(':');
        if (!sq.startsWith("and-") || colon < 0 || colon == sq.length() - 1)
            throw new Refusal("上传失败：照片名有误");
        String code = sq.substring(4, colon);
        String name = sq.substring(colon + 1);
        if (name.contains("/") || name.contains("\\") || name.startsWith("."))
            throw new Refusal("上传失败：照片名有误");
        if (!code.isEmpty() && Store.find("COMPANY", "CODE", code) == null)
            throw new Refusal("上传失败：单位不存在");
        int size = b.length - end;
        if (size < 2 || (b[end] & 0xFF) != 0xFF || (b[end + 1] & 0xFF) != 0xD8)
            throw new Refusal("上传失败：不是JPEG照片");
        byte[] jpeg = new byte[size];
        System.arraycopy(b, end, jpeg, 0, size);
        Store.delete("PICTURE", r -> r.get("CODE").equals(code) && r.get("PIC_NAME").equals(name));
        Store.add("PICTURE", "CODE", code, "PIC_NAME", name, "SIZE", "" + size,
                "TIME", LocalDateTime.now().format(TIME), "DATA", Base64.getEncoder().encodeToString(jpeg));
        return "ok:";
    }

    Object insert(Request q) {
        Map<String, String> user = q.user();
        String code = q.code();
        String name = q.p("PIC_NAME");
        if (name.isEmpty()) throw new Refusal("照片名为空，照片记录未更新");
        if (picture(code, name) == null) throw new Refusal("照片未上传：" + name);
        Store.delete("PHOTO", r -> r.get("CODE").equals(code) && r.get("PIC_NAME").equals(name));
        Store.add("PHOTO", "CODE", code, "PIC_NAME", name, "YWY_NAME", user.get("NAME"),
                "kh_code", q.p("kh_code"), "TYPE", q.p("TYPE"), "SHUOMING", q.p("SHUOMING"), "dz", q.p("dz"),
                "pic_sm", q.p("pic_sm"), "BMP_h", q.p("BMP_h"), "dir_code", q.p("dir_code"),
                "TIME", LocalDateTime.now().format(TIME));
        return "ok:";
    }

    Object picture(Request q) {
        String rest = q.path.substring("/zzb/pic/".length());
        int slash = rest.indexOf('/');
        Map<String, String> p;
        if (slash >= 0) {
            p = picture(rest.substring(0, slash), rest.substring(slash + 1));
        } else {
            // the readers that leave out the folder do so for codes of 4 characters or fewer
            List<Map<String, String>> l = Store.where("PICTURE", r -> r.get("PIC_NAME").equals(rest) && r.get("CODE").length() <= 4);
            p = l.isEmpty() ? null : l.get(0);
        }
        if (p == null) return Reply.notFound(q.path);
        return Reply.bytes("image/jpeg", bytes(p));
    }

    Object view(Request q) {
        String code = q.p("CODE");
        String name = q.p("PIC_NAME");
        Map<String, String> p = picture(code, name);
        if (p == null) return Reply.page("照片", "<p>照片不存在：" + esc(name) + "</p>");
        List<Map<String, String>> rec = Store.where("PHOTO", r -> r.get("CODE").equals(code) && r.get("PIC_NAME").equals(name));
        StringBuilder h = new StringBuilder("<img style=\"max-width:100%\" src=\"/zzb/pic/")
                .append(code.isEmpty() ? "" : code + "/").append(esc(name)).append("\"><p>").append(esc(name))
                .append(" · ").append(p.get("TIME")).append("</p>");
        if (!rec.isEmpty()) {
            Map<String, String> r = rec.get(0);
            h.append("<p>").append(esc(r.get("YWY_NAME"))).append(" ").append(esc(r.get("SHUOMING")))
                    .append(" ").append(esc(r.get("dz"))).append("</p>");
        }
        return Reply.page("照片", h.toString());
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
