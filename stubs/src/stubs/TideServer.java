/*
 * Stand-in for the app's own server, which cannot be had: a small HTTP server on 127.0.0.1 that
 * computes its answers from the data file stubs/tideserver.json (app releases, ports and their
 * tide constants) and from each request.
 */
package stubs;

import cn.wellevex.classes.LunarCalendar;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TideServer {
    // days before and after today that the offline data file holds
    static final int WINDOW_BEFORE = 3;
    static final int WINDOW_AFTER = 7;

    public final JSONObject data;
    final HttpServer server;
    // flag -> end date of the members
    final Map<String, String> members = new HashMap<>();

    /**
     * Starts on a free port of 127.0.0.1.
     */
    public TideServer() throws Exception {
        try (InputStream in = TideServer.class.getResourceAsStream("tideserver.json")) {
            data = new JSONObject(new String(readAll(in), "UTF-8"));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/webserver/", this::handle);
        server.start();
    }

    /**
     * The base address that StaticClass.server takes.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/webserver/";
    }

    /**
     * Makes a signed-in number a member until the given day.
     */
    public void member(String flag, String endDate) {
        members.put(flag, endDate);
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            String page = path.substring(path.lastIndexOf('/') + 1);
            String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
            JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            String answer;
            switch (page) {
                case "appupdate.aspx":
                    answer = appUpdate(query(exchange, "package"));
                    break;
                case "getports.aspx":
                    answer = ports(request.getDouble("latitude"), request.getDouble("lngitude"));
                    break;
                case "gettide.aspx":
                    answer = day(request.getString("place_id"), request.getString("date"));
                    break;
                case "getuserinfo.aspx":
                    answer = userInfo(request.getString("flag"));
                    break;
                case "tidedata.aspx":
                    answer = tideData();
                    break;
                default:
                    send(exchange, 404, "");
                    return;
            }
            send(exchange, 200, answer);
        } catch (Exception ex) {
            send(exchange, 500, String.valueOf(ex));
        }
    }

    String appUpdate(String packageName) throws Exception {
        JSONArray apps = data.getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            if (app.getString("package").equals(packageName)) {
                JSONObject answer = new JSONObject();
                answer.put("version_name", app.getString("version_name"));
                answer.put("version_code", app.getString("version_code"));
                answer.put("url", app.getString("url"));
                return answer.toString();
            }
        }
        return "{}";
    }

    /**
     * Every port, nearest first, with its great-circle distance in km to one decimal.
     */
    String ports(double latitude, double lngitude) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONArray ports = data.getJSONArray("ports");
        for (int i = 0; i < ports.length(); i++) {
            JSONObject port = ports.getJSONObject(i);
            double km = distance(latitude, lngitude, port.getDouble("latitude"), port.getDouble("lngitude"));
            JSONObject item = new JSONObject();
            item.put("place_id", port.getString("ID"));
            item.put("port_name", port.getString("PortName"));
            item.put("province_name", port.getString("ProvinceName"));
            item.put("country_name", port.getString("CountryName"));
            item.put("land_name", port.getString("LandName"));
            item.put("distance", String.format(Locale.ROOT, "%.1f", km));
            item.put("km", km);
            list.add(item);
        }
        list.sort((a, b) -> Double.compare(a.optDouble("km"), b.optDouble("km")));
        JSONArray datas = new JSONArray();
        for (JSONObject item : list) {
            item.remove("km");
            datas.put(item);
        }
        return new JSONObject().put("datas", datas).toString();
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * One port's day: the lunar date and up to four highs and lows, in time order, from the
     * hourly heights.
     */
    String day(String placeId, String date) throws Exception {
        JSONObject port = port(placeId);
        LocalDate day = LocalDate.parse(date);
        int[] heights = new int[26];
        for (int hour = -1; hour <= 24; hour++) {
            heights[hour + 1] = height(port, day, hour);
        }
        JSONObject answer = new JSONObject();
        answer.put("chinesedate", lunar(day).toString());
        answer.put("date", date);
        int slot = 1;
        for (int hour = 0; hour < 24; hour++) {
            int before = heights[hour], now = heights[hour + 1], after = heights[hour + 2];
            String type = now > before && now >= after ? "高潮" : now < before && now <= after ? "低潮" : "";
            if (!type.isEmpty() && slot <= 4) {
                answer.put("type" + slot, type);
                answer.put("time" + slot, String.format(Locale.ROOT, "%02d:00", hour));
                answer.put("height" + slot, String.valueOf(now));
                slot++;
            }
        }
        for (; slot <= 4; slot++) {
            answer.put("type" + slot, "");
            answer.put("time" + slot, "");
            answer.put("height" + slot, "");
        }
        return answer.toString();
    }

    String userInfo(String flag) throws Exception {
        JSONObject answer = new JSONObject();
        answer.put("is_vip", members.containsKey(flag) ? "1" : "0");
        answer.put("end_date", members.containsKey(flag) ? members.get(flag) : "");
        return answer.toString();
    }

    /**
     * The offline data file: every port, and each port's hourly heights for the days around
     * today.
     */
    String tideData() throws Exception {
        LocalDate today = LocalDate.now();
        JSONArray portList = new JSONArray();
        JSONArray tide = new JSONArray();
        JSONArray ports = data.getJSONArray("ports");
        for (int i = 0; i < ports.length(); i++) {
            JSONObject port = ports.getJSONObject(i);
            JSONObject item = new JSONObject();
            for (String key : new String[]{"ID", "LandName", "CountryName", "ProvinceName", "PortName"}) {
                item.put(key, port.getString(key));
            }
            portList.put(item);
            for (int d = -WINDOW_BEFORE; d <= WINDOW_AFTER; d++) {
                LocalDate day = today.plusDays(d);
                JSONArray times = new JSONArray();
                JSONArray heights = new JSONArray();
                for (int hour = 0; hour < 24; hour++) {
                    times.put(String.format(Locale.ROOT, "%02d:00", hour));
                    heights.put(String.valueOf(height(port, day, hour)));
                }
                JSONObject row = new JSONObject();
                row.put("PortID", port.getString("ID"));
                row.put("Date", day.toString());
                row.put("DateN", lunar(day).toString());
                row.put("Data", new JSONObject().put("time", times).put("height", heights).toString());
                tide.put(row);
            }
        }
        JSONObject answer = new JSONObject();
        answer.put("date", today.toString());
        answer.put("port", portList);
        answer.put("tide", tide);
        return answer.toString();
    }

    JSONObject port(String id) throws Exception {
        JSONArray ports = data.getJSONArray("ports");
        for (int i = 0; i < ports.length(); i++) {
            if (ports.getJSONObject(i).getString("ID").equals(id)) {
                return ports.getJSONObject(i);
            }
        }
        throw new IllegalArgumentException("no port " + id);
    }

    /**
     * The whole-number height in cm at an hour of a day: the mean level plus each constituent's
     * cosine, counted from 2000-01-01 00:00.
     */
    static int height(JSONObject port, LocalDate day, int hour) throws Exception {
        double t = (day.toEpochDay() - LocalDate.of(2000, 1, 1).toEpochDay()) * 24.0 + hour;
        double h = port.getDouble("z0");
        JSONArray constituents = port.getJSONArray("constituents");
        for (int i = 0; i < constituents.length(); i++) {
            JSONArray c = constituents.getJSONArray(i);
            h += c.getDouble(0) * Math.cos(Math.toRadians(c.getDouble(2) * t - c.getDouble(1)));
        }
        return (int) Math.round(h);
    }

    static LunarCalendar lunar(LocalDate day) {
        Calendar calendar = GregorianCalendar.from(day.atStartOfDay(ZoneId.systemDefault()));
        return new LunarCalendar(calendar);
    }

    static String query(HttpExchange exchange, String key) throws Exception {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts[0].equals(key)) {
                return URLDecoder.decode(parts.length > 1 ? parts[1] : "", "UTF-8");
            }
        }
        return "";
    }

    static void send(HttpExchange exchange, int status, String body) {
        try {
            byte[] bytes = body.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception ignored) {
            exchange.close();
        }
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
