/*
 * Stand-in for the company server: an HTTP reply (status, content type, bytes).
 */
package standin;

import java.nio.charset.StandardCharsets;

public final class Reply {
    public final int status;
    public final String type;
    public final byte[] body;

    public Reply(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    /** The app's text replies. */
    public static Reply text(String s) {
        return new Reply(200, "text/html; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }

    /** A plain web page (for the screens that open the server's pages in a WebView or browser). */
    public static Reply page(String title, String bodyHtml) {
        return new Reply(200, "text/html; charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>"
                + title + "</title></head><body><h3>" + title + "</h3>" + bodyHtml + "</body></html>")
                .getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(String type, byte[] b) {
        return new Reply(200, type, b);
    }

    public static Reply notFound(String what) {
        return new Reply(404, "text/plain; charset=UTF-8", ("not found: " + what).getBytes(StandardCharsets.UTF_8));
    }
}
