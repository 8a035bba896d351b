/*
 * Stand-in for the company server's map page: /zdt/s2_tdt.html and /zdt/s2_bd.html, which
 * the map screens (qiandao_ywy_Overlay, qiandao_cg_Overlay, view_cg_Activity, list_gps_10f_Overlay,
 * add_kh_Overlay, list_kh_ywsj_Overlay) load into their WebView. No map renderer and no tiles: one
 * plain page that draws what the screens give in a box, by a linear projection of the coordinates
 * (longitude across, latitude up, both scaled alike at the box's middle latitude).
 *
 * The functions the screens call (longitude first, as they call wo and circle):
 *   map.checkResize()                        fit the box to the window and draw again
 *   clearAll()                               remove every marker, circle and line
 *   wo(lng, lat, text)                       the phone's own position (one at a time)
 *   circle(lng, lat, metres, text, '')       a circle of that radius
 *   addDian(lng, lat, icon, w, h, text, id, flag)  a marker (a dot of size w; the icon is not drawn)
 *   add_line()                               a line through the markers added so far, in order
 *   setCenter(lng, lat)                      centre the box on that point
 *   get_map_click() / get_map_click2()       what a click answers (below)
 * A click calls the screen's bridge AndroidInterface (when it has one):
 *   after get_map_click   showToast("lng,lat") of the point clicked (of the marker, when one is hit);
 *   after get_map_click2  showToast2("name:" + id) for a marker with an id, else showToast2("map:lng,lat");
 *   otherwise             showToast(text) of the marker hit.
 */
package standin;

import java.nio.charset.StandardCharsets;

public class MapPage implements Handler {
    static final String PAGE = """
            <!DOCTYPE html>
            <!-- Stand-in for the company server's map page: a plain box, no map renderer, no tiles. -->
            <html><head><meta charset="UTF-8"><meta name="viewport" content="width=device-width,initial-scale=1">
            <title>地图（替身页面）</title>
            <style>html,body{margin:0;height:100%;overflow:hidden}canvas{display:block;background:#f3f3ee}</style>
            </head><body><canvas id="box"></canvas>
            <script>
            var items = [], line = [], centre = null, mode = 0, view = null;
            var box = document.getElementById('box'), g = box.getContext('2d');
            var map = {checkResize: draw};
            function num(v) { return parseFloat(v) || 0; }
            function add(i) { items.push(i); draw(); }
            function clearAll() { items = []; line = []; centre = null; draw(); }
            function wo(x, y, text) {
              items = items.filter(function (i) { return i.k != 'wo'; });
              add({k: 'wo', x: num(x), y: num(y), r: 7, text: text});
            }
            function circle(x, y, m, text) { add({k: 'circle', x: num(x), y: num(y), m: num(m), text: text}); }
            function addDian(x, y, icon, w, h, text, id, flag) {
              add({k: 'dian', x: num(x), y: num(y), r: Math.max(3, num(w) / 3), text: text, id: id});
            }
            function add_line() {
              line = items.filter(function (i) { return i.k == 'dian'; });
              draw();
            }
            function setCenter(x, y) { centre = {x: num(x), y: num(y)}; draw(); }
            function get_map_click() { mode = 1; }
            function get_map_click2() { mode = 2; }

            // the projection: every point (and circle) in the box, centre on setCenter's point when given
            function fit() {
              var w = box.width = window.innerWidth, h = box.height = window.innerHeight;
              var x0 = 1e9, x1 = -1e9, y0 = 1e9, y1 = -1e9;
              items.forEach(function (i) {
                var d = (i.m || 0) / 111320, dx = d / (Math.cos(i.y * Math.PI / 180) || 1);
                x0 = Math.min(x0, i.x - dx); x1 = Math.max(x1, i.x + dx);
                y0 = Math.min(y0, i.y - d); y1 = Math.max(y1, i.y + d);
              });
              if (!items.length) { x0 = x1 = y0 = y1 = 0; }
              var cx = centre ? centre.x : (x0 + x1) / 2, cy = centre ? centre.y : (y0 + y1) / 2;
              var k = Math.cos(cy * Math.PI / 180) || 1;
              var sx = 2 * Math.max(Math.abs(x0 - cx), Math.abs(x1 - cx)) * k, sy = 2 * Math.max(Math.abs(y0 - cy), Math.abs(y1 - cy));
              var s = 0.85 * Math.min(w / Math.max(sx, 0.002), h / Math.max(sy, 0.002));
              view = {w: w, h: h, cx: cx, cy: cy, k: k, s: s};
            }
            function px(i) { return [view.w / 2 + (i.x - view.cx) * view.k * view.s, view.h / 2 - (i.y - view.cy) * view.s]; }
            function label(p, r, text) {
              if (text) { g.fillStyle = '#222'; g.font = '12px sans-serif'; g.fillText(text, p[0] + r + 3, p[1] + 4); }
            }
            function draw() {
              fit();
              g.clearRect(0, 0, view.w, view.h);
              items.forEach(function (i) {
                if (i.k != 'circle') return;
                var p = px(i);
                var r = i.m / 111320 * view.s;
                g.beginPath(); g.arc(p[0], p[1], r, 0, 2 * Math.PI);
                g.strokeStyle = '#d33'; g.fillStyle = 'rgba(220,50,50,0.08)'; g.fill(); g.stroke();
                label(p, r, i.text);
              });
              g.beginPath();
              line.forEach(function (i, n) { var p = px(i); if (n) g.lineTo(p[0], p[1]); else g.moveTo(p[0], p[1]); });
              g.strokeStyle = '#36c'; g.lineWidth = 2; g.stroke(); g.lineWidth = 1;
              items.forEach(function (i) {
                if (i.k == 'circle') return;
                var p = px(i);
                g.beginPath(); g.arc(p[0], p[1], i.r, 0, 2 * Math.PI);
                g.fillStyle = i.k == 'wo' ? '#36c' : '#c22'; g.fill();
                label(p, i.r, i.text);
              });
            }
            function call(m, s) { if (window.AndroidInterface && AndroidInterface[m]) AndroidInterface[m](String(s)); }
            box.addEventListener('click', function (e) {
              var hit = null;
              items.forEach(function (i) {
                var p = px(i);
                if (i.k == 'dian' && Math.hypot(p[0] - e.offsetX, p[1] - e.offsetY) <= i.r + 6) hit = i;
              });
              var at = hit || {x: view.cx + (e.offsetX - view.w / 2) / view.k / view.s, y: view.cy - (e.offsetY - view.h / 2) / view.s};
              var xy = at.x.toFixed(6) + ',' + at.y.toFixed(6);
              if (mode == 1) call('showToast', xy);
              else if (mode == 2) call('showToast2', hit && hit.id ? 'name:' + hit.id : 'map:' + xy);
              else if (hit) call('showToast', hit.text);
            });
            window.addEventListener('resize', draw);
            draw();
            </script></body></html>
            """;

    @Override
    public void routes(Dispatcher d) {
        d.page("/zdt/s2_tdt.html", q -> Reply.bytes("text/html; charset=UTF-8", PAGE.getBytes(StandardCharsets.UTF_8)));
        d.page("/zdt/s2_bd.html", q -> Reply.bytes("text/html; charset=UTF-8", PAGE.getBytes(StandardCharsets.UTF_8)));
    }
}
