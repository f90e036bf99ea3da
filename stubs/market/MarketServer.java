// Stand-in for the app's market server, which this project does not have (see ../../README.md).
// JDK only: it answers the app's form POSTs to /market/<name> from its own state, which starts
// from market-data.txt beside it, and serves the pictures of img/ at /market/img/... It listens on
// 127.0.0.1 at the port of the http.proxyPort setting (or the first argument); the app's fixed
// server addresses reach it through that proxy setting. Runs alone: java stubs/market/MarketServer.java
package market;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class MarketServer {
    static final List<String> CATEGORIES = Arrays.asList("烟酒类", "饮料类", "副食类", "其他");

    static class User {
        String phone, password, inviter, level;
        double coupons, phoneBillCoupons;
        int chances;
    }

    static class Shop {
        int id;
        String name, city, level, startPrice, configPrice, configTime, picture;
        double latitude, longitude;
        boolean opened;
    }

    static class Goods {
        String id, shopId, category, name, picture, sales, price, description;
    }

    final Path dir;
    final Map<String, User> users = new LinkedHashMap<>();
    final List<Shop> shops = new ArrayList<>();
    final List<Goods> goods = new ArrayList<>();
    final List<String[]> ads = new ArrayList<>();
    final List<String[]> activities = new ArrayList<>();
    final Map<String, String> charges = new HashMap<>();
    final Map<String, Map<String, String>> orders = new HashMap<>();
    private HttpServer server;

    MarketServer(Path dir) throws IOException {
        this.dir = dir;
        for (String line : Files.readAllLines(dir.resolve("market-data.txt"), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "user":
                    User u = new User();
                    u.phone = f[1];
                    u.password = f[2];
                    u.coupons = Double.parseDouble(f[3]);
                    u.chances = Integer.parseInt(f[4]);
                    u.inviter = f[5];
                    u.level = f[6];
                    users.put(u.phone, u);
                    break;
                case "shop":
                    Shop s = new Shop();
                    s.id = Integer.parseInt(f[1]);
                    s.name = f[2];
                    s.city = f[3];
                    s.latitude = Double.parseDouble(f[4]);
                    s.longitude = Double.parseDouble(f[5]);
                    s.opened = Boolean.parseBoolean(f[6]);
                    s.level = f[7];
                    s.startPrice = f[8];
                    s.configPrice = f[9];
                    s.configTime = f[10];
                    s.picture = f[11].isEmpty() ? null : f[11];
                    shops.add(s);
                    break;
                case "goods":
                    Goods g = new Goods();
                    g.id = f[1];
                    g.shopId = f[2];
                    g.category = f[3];
                    g.name = f[4];
                    g.picture = f[5];
                    g.sales = f[6];
                    g.price = f[7];
                    g.description = f[8];
                    goods.add(g);
                    break;
                case "ad":
                case "activity":
                    (f[0].equals("ad") ? ads : activities).add(Arrays.copyOfRange(f, 1, f.length));
                    break;
                default:
                    throw new IOException("unknown record: " + line);
            }
        }
    }

    /** Starts a server on 127.0.0.1 at port, with the state of market-data.txt in stubs/market. */
    public static MarketServer start(int port) throws IOException {
        MarketServer market = new MarketServer(Paths.get("stubs", "market"));
        market.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        market.server.createContext("/market/", market::handle);
        market.server.start();
        return market;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("http.proxyPort", "18080"));
        start(port);
        System.out.println("market stand-in listening on 127.0.0.1:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/market/".length());
        byte[] reply;
        String type = "text/plain; charset=UTF-8";
        int status = 200;
        if (name.startsWith("img/") && !name.contains("..") && Files.isRegularFile(dir.resolve(name))) {
            reply = Files.readAllBytes(dir.resolve(name));
            type = "image/png";
        } else {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String answer;
            synchronized (this) {
                answer = answer(name, form(body));
            }
            if (answer == null) {
                status = 404;
                answer = "no such call: " + name;
            }
            reply = answer.getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** The reply to one call, or null for an unknown call. */
    String answer(String name, Map<String, String> in) {
        User user = users.get(in.get("phoneNum"));
        switch (name) {
            case "LoginServlet":
                return user != null && user.password.equals(in.get("password")) ? String.valueOf(user.coupons) : "fail";
            case "GetAdInfo": {
                List<Object> infos = new ArrayList<>();
                for (String[] ad : ads) {
                    infos.add(object("picture", ad[1], "url", ad[0]));
                }
                return json(object("infos", infos));
            }
            case "MarketInfoServlet": {
                final double lat = Double.parseDouble(in.get("latitude")), lon = Double.parseDouble(in.get("longitude"));
                List<Shop> nearest = new ArrayList<>(shops);
                nearest.sort(Comparator.comparingDouble(s -> distance(lat, lon, s.latitude, s.longitude)));
                List<Object> infos = new ArrayList<>();
                for (Shop s : nearest) {
                    infos.add(object("id", s.id, "shopName", s.name, "portriat", s.picture, "opened", s.opened,
                            "level", Double.parseDouble(s.level), "startPrice", s.startPrice, "configPrice", s.configPrice,
                            "configTime", s.configTime));
                }
                return json(object("infos", infos));
            }
            case "GetGoodsInfo": {
                List<Object> infos = new ArrayList<>();
                for (String category : CATEGORIES) {
                    List<Object> goodInfos = new ArrayList<>();
                    for (Goods g : goods) {
                        if (g.shopId.equals(in.get("customerId")) && g.category.equals(category)) {
                            goodInfos.add(object("id", g.id, "name", g.name, "picture", g.picture, "sales", g.sales, "price", g.price));
                        }
                    }
                    if (!goodInfos.isEmpty()) {
                        infos.add(object("category", category, "numbers", goodInfos.size(), "goodInfos", goodInfos));
                    }
                }
                return json(object("infos", infos));
            }
            case "GetGoodsDescrip":
                for (Goods g : goods) {
                    if (g.id.equals(in.get("goodsId"))) {
                        return g.description;
                    }
                }
                return "";
            case "GetSpecialInfo": {
                List<Object> infos = new ArrayList<>();
                for (Goods g : goods) {
                    if (g.category.equals(in.get("category"))) {
                        infos.add(object("id", g.id, "name", g.name, "picture", g.picture, "price", g.price));
                    }
                }
                return json(object("infos", infos));
            }
            case "GetAdminActivity": {
                List<Object> infos = new ArrayList<>();
                for (String[] a : activities) {
                    infos.add(object("activityId", a[0], "subject", a[1], "picturePath", a[2]));
                }
                return json(object("infos", infos));
            }
            case "ActivityInfoDescripServlet": {
                List<Object> infos = new ArrayList<>();
                for (String[] a : activities) {
                    if (a[0].equals(in.get("activityId"))) {
                        infos.add(object("description", a[3]));
                    }
                }
                return json(object("infos", infos));
            }
            case "GetCity": {
                LinkedHashSet<Object> cities = new LinkedHashSet<>();
                for (Shop s : shops) {
                    cities.add(s.city);
                }
                return json(new ArrayList<>(cities));
            }
            case "GetRecommendedRelation": {
                List<Object> invited = new ArrayList<>();
                for (User u : users.values()) {
                    if (u.inviter.equals(in.get("phoneNum"))) {
                        invited.add(object("phone", u.phone, "level", u.level));
                    }
                }
                return json(invited);
            }
            case "GetGrapChance":
                return String.valueOf(user == null ? 0 : user.chances);
            case "GetBills":
                if (user == null || user.chances == 0) {
                    return "失败";
                }
                user.chances--;
                user.phoneBillCoupons += Double.parseDouble(in.get("sums"));
                return "成功";
            case "CustomerRegisterServlet": {
                if (!in.get("password").equals(in.get("repassword"))) {
                    return "fail";
                }
                Shop s = new Shop();
                s.id = shops.size() + 1;
                s.name = in.get("shopName");
                String city = in.get("city").substring(in.get("city").indexOf("省") + 1);
                s.city = city.contains("市") ? city.substring(0, city.indexOf("市") + 1) : city;
                s.latitude = Double.parseDouble(in.get("latitude"));
                s.longitude = Double.parseDouble(in.get("longitude"));
                s.opened = true;
                s.level = "0";
                s.startPrice = "0";
                s.configPrice = "0";
                s.configTime = "30分钟";
                s.picture = "/img/shop.png";
                shops.add(s);
                return "success";
            }
            case "PayRequestServlet": {
                String charge = json(object("id", "ch_" + (charges.size() + 1), "order_no", in.get("orderNo"),
                        "amount", Integer.parseInt(in.get("amount")), "channel", in.get("payWay"), "subject", in.get("subject"),
                        "body", in.get("body"), "paid", false));
                charges.put(in.get("orderNo"), charge);
                return charge;
            }
            case "GiveListInfo": {
                User buyer = users.get(in.get("userPhone"));
                double volume = Double.parseDouble(in.get("shopVolume"));
                if (buyer == null || volume > buyer.coupons) {
                    return "fail";
                }
                buyer.coupons -= volume;
                orders.put(in.get("orderNo"), in);
                return "success";
            }
            default:
                return null;
        }
    }

    /** Kilometres between two points on the earth. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    static Map<String, Object> object(Object... keysAndValues) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    static String json(Object value) {
        StringBuilder out = new StringBuilder();
        if (value instanceof Map) {
            out.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            for (Object item : (List<?>) value) {
                out.append(out.length() > 1 ? "," : "").append(json(item));
            }
            out.append(']');
        } else if (value instanceof String) {
            out.append('"');
            for (char c : ((String) value).toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < ' ') {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            out.append('"');
        } else {
            out.append(value);
        }
        return out.toString();
    }
}
