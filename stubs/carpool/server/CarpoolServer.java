// Stand-in for the app's carpool backend, which can't be had here: a small HTTP server that keeps
// users, carpools (in-city and cross-city), reviews, positions, tokens, feedback and the SMS it would
// have sent, in memory, and answers the app's requests from them. Every handled request gets HTTP 200
// and a UTF-8 body "{" + payload + "}", under both /api/servlet/ and /pinla/servlet/.
// Run: java carpool.server.CarpoolServer <port>, or with the port in the system property carpool.port.
package carpool.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;

public class CarpoolServer {

    static final ZoneId CHINA = ZoneId.of("Asia/Shanghai");
    /** Radius within which a start or an end counts as on the same route, in metres. */
    static final double ROUTE_RADIUS = 3000;
    static final int PAGE_SIZE = 10;
    static final int SMS_LIMIT_PER_DAY = 5;

    /** Every key the app sends in a keyed body: a segment that starts with one of them begins a new field. */
    static final Set<String> KEYS = new HashSet<>(Arrays.asList(("userId infoType cityId leaveAddr leaveAddrLongi "
            + "leaveAddrLati arriveAddr arriveAddrLongi arriveAddrLati splieFee leaveTime passengerNum leaveSeat remark "
            + "infoId currCityName periodInfo onceLeaveTime durationType leaveCityName arriveCityName leavePlace "
            + "arrivePlace handle mobileNum loginPwd perName gender userDes headId userName userIdUnique channelCode "
            + "version_code osType imei_num os_version screen_type neMode ipAddr emailAddr mobile_num email_addr content "
            + "login_pwd channel_code os_type net_mode user_id petName carType carColor carNum token secret socialId "
            + "socialType user_role handleParams pageIndex city_name leave_addr leave_addr_lati leave_addr_longi "
            + "arrive_addr arrive_addr_lati arrive_addr_longi info_type start_city_name end_city_name start_lati "
            + "start_longi end_lati end_longi latitude longitude sex handler info_id carpool_type grade").split(" ")));

    static class User {
        int id;
        String mobile = "", pwdHash = "", nick = "", carType = "", carColor = "", carNum = "";
        String socialId = "0", oauthToken = "", oauthSecret = "";
        int gender = 2, headId = 2, role = 1, pwdSetFlag = 0, socialType = 1;
        double lat = Double.NaN, lng = Double.NaN;
    }

    static class Carpool {
        int id, userId, infoType = 1, cityId = 1000, fee, seatNum, passengerNum, durationType, status = 1;
        boolean inner;
        String cityName = "", leavePlace = "", arrivePlace = "", leaveCity = "", arriveCity = "";
        String leaveTime = "", remark = "", pinDate = "", leaveDate = "", declareTime = "";
        double leaveLng = Double.NaN, leaveLat = Double.NaN, arriveLng = Double.NaN, arriveLat = Double.NaN;
    }

    static class Review {
        String content;
        int repeatCount = 1, gradeSum;
        long seq;
    }

    final Map<Integer, User> users = new TreeMap<>();
    final Map<Integer, Carpool> carpools = new TreeMap<>();
    final Set<String> vipJoins = new HashSet<>();
    final Map<String, List<Review>> reviews = new HashMap<>();
    final Set<String> reviewVotes = new HashSet<>();
    /** The SMS that would have been sent: mobile, content and time. */
    final List<String[]> smsOutbox = new ArrayList<>();
    final List<Map<String, String>> feedback = new ArrayList<>();
    final List<String> installs = new ArrayList<>();
    int lastUserId, lastInfoId, lastReviewSeq;

    private HttpServer http;
    private final Gson gson = new Gson();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("carpool.port", "8080"));
        new CarpoolServer().start(port);
        System.out.println("Carpool backend stand-in on port " + port);
    }

    /** Starts serving on the port (0 for any free one) and returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        for (String prefix : new String[] { "/api/servlet/", "/pinla/servlet/" })
            http.createContext(prefix, exchange -> handle(exchange, prefix));
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The SMS contents kept for a mobile number, oldest first. */
    public synchronized List<String> sentMessages(String mobile) {
        List<String> list = new ArrayList<>();
        for (String[] sms : smsOutbox)
            if (sms[0].equals(mobile))
                list.add(sms[1]);
        return list;
    }

    /** Whether the carpool still has its free matching (the "VIP" join made when it was published). */
    public synchronized boolean hasFreeMatching(boolean inner, int infoId) {
        return vipJoins.contains((inner ? "i" : "o") + infoId);
    }

    /** The device reports received (InstanllServlet), oldest first. */
    public synchronized List<String> installs() {
        return new ArrayList<>(installs);
    }

    /** The feedback received, each with title, content, channel, user_id and contact. */
    public synchronized List<Map<String, String>> feedback() {
        return new ArrayList<>(feedback);
    }

    private void handle(HttpExchange exchange, String prefix) throws IOException {
        String servlet = exchange.getRequestURI().getPath().substring(prefix.length());
        Map<String, String> p = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null)
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8").trim());
            }
        String body = readBody(exchange.getRequestBody());
        String payload;
        try {
            synchronized (this) {
                payload = answer(servlet, p, body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            payload = "exception";
        }
        byte[] bytes = ("{" + payload + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toString("UTF-8").trim();
    }

    /** Splits a keyed body; a segment that does not start with a known key belongs to the value before it. */
    static Map<String, String> parseBody(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        String last = null;
        for (String segment : body.split("&", -1)) {
            int eq = segment.indexOf('=');
            String key = eq > 0 ? segment.substring(0, eq) : null;
            if (key != null && KEYS.contains(key)) {
                fields.put(key, segment.substring(eq + 1));
                last = key;
            } else if (last != null) {
                fields.put(last, fields.get(last) + "&" + segment);
            }
        }
        for (Map.Entry<String, String> field : fields.entrySet())
            field.setValue("null".equals(field.getValue().trim()) ? "" : field.getValue().trim());
        return fields;
    }

    private String answer(String servlet, Map<String, String> query, String body) {
        Map<String, String> p = body.isEmpty() ? query : parseBody(body);
        switch (servlet) {
            case "InstanllServlet":
                installs.add(body);
                return "success";
            case "RegisterServlet":
                return body.isEmpty() ? (findUser(query.get("loginId")) != null ? "existUser" : "newUser") : register(p);
            case "SendMessageServlet":
                return sendMessage(p);
            case "LoginServlet":
                return login(p);
            case "ModifyLoginPwdServlet": {
                User user = users.get(num(p.get("userId")));
                if (user == null)
                    return "0";
                user.pwdHash = p.get("loginPwd");
                user.pwdSetFlag = 1;
                return "1";
            }
            case "PersonInfoServlet":
                return personInfo(p);
            case "InnerCarpoolServlet":
                return publish(p, true, num(p.get("infoId")));
            case "OutsideServlet":
                if ("delJoin".equals(p.get("handleParams"))) {
                    vipJoins.remove("o" + num(p.get("infoId")));
                    return "success";
                }
                return publish(p, false, num(p.get("infoId")));
            case "InnerJoinServlet":
                vipJoins.remove("i" + num(p.get("infoId")));
                return "success";
            case "Update":
                return update(p);
            case "CityCarpoolServlet":
            case "CrossCityCarpoolServlet":
                return carpoolServlet(p, servlet.startsWith("City"));
            case "ModifyCityCarpoolServlet":
            case "ModifyCrossCityCarpoolServlet": {
                Carpool c = carpools.get(num(p.get("p_info_id")));
                int status = num(p.get("p_declare_status"));
                if (c == null || c.inner != servlet.startsWith("ModifyCity") || (status != 1 && status != 4))
                    return "fail";
                c.status = status;
                c.declareTime = now();
                return "success";
            }
            case "UpdateVersionServlet":
                return addFeedback(body);
            case "SearchServlet":
                return search(p);
            case "ReviewServlet":
                return "add".equals(p.get("handler")) ? addReview(p) : gson.toJson(reviewList(p));
            default:
                return "exception";
        }
    }

    // ------------------------------------------------------------------ accounts

    User findUser(String mobile) {
        for (User u : users.values())
            if (u.mobile.equals(mobile == null ? "" : mobile.trim()))
                return u;
        return null;
    }

    private String register(Map<String, String> p) {
        String mobile = p.getOrDefault("mobileNum", "");
        if (mobile.isEmpty() || findUser(mobile) != null)
            return "0";
        User user = new User();
        user.id = ++lastUserId;
        user.mobile = mobile;
        user.pwdHash = p.getOrDefault("loginPwd", "");
        String nick = p.getOrDefault("perName", "");
        user.nick = nick.isEmpty() ? "pinker365" : nick;
        users.put(user.id, user);
        return String.valueOf(user.id);
    }

    private String sendMessage(Map<String, String> p) {
        String mobile = p.getOrDefault("mobile_num", "");
        String content = p.getOrDefault("content", "");
        long dayAgo = System.currentTimeMillis() - 24 * 3600 * 1000L;
        int recent = 0;
        for (String[] sms : smsOutbox)
            if (sms[0].equals(mobile) && Long.parseLong(sms[2]) > dayAgo)
                recent++;
        if (recent >= SMS_LIMIT_PER_DAY)
            return "limit";
        if (content.length() == 6) {
            User user = findUser(mobile);
            if (user == null)
                return "fail";
            user.pwdHash = md5(content);
            user.pwdSetFlag = 1;
        }
        smsOutbox.add(new String[] { mobile, content, String.valueOf(System.currentTimeMillis()) });
        System.out.println("SMS to " + mobile + ": " + content);
        return "send";
    }

    private String login(Map<String, String> p) {
        User user = findUser(p.get("mobile_num"));
        if (user == null || !user.pwdHash.equalsIgnoreCase(p.getOrDefault("login_pwd", "")))
            return "0";
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", user.id);
        m.put("mobileNum", user.mobile);
        m.put("emailAddr", "");
        m.put("nick_name", user.nick);
        m.put("gender", user.gender);
        m.put("head_id", user.headId);
        m.put("car_type", user.carType);
        m.put("car_color", user.carColor);
        m.put("car_num", user.carNum);
        m.put("oauth_token", user.oauthToken);
        m.put("oauth_secret", user.oauthSecret);
        m.put("social_Id", user.socialId);
        m.put("social_Name", "");
        m.put("social_Type", user.socialType);
        m.put("user_type", 1);
        m.put("pwd_set_flag", user.pwdSetFlag);
        m.put("user_role", user.role);
        return gson.toJson(m);
    }

    private String personInfo(Map<String, String> p) {
        User user = users.get(num(p.get("user_id")));
        String op = p.getOrDefault("handlerParam", "");
        if (op.equals("carpool_new")) {
            Map<String, Object> m = new LinkedHashMap<>();
            List<Object> ccbs = new ArrayList<>(), osbs = new ArrayList<>();
            for (Carpool c : newestFirst())
                if (user != null && c.userId == user.id)
                    (c.inner ? ccbs : osbs).add(bean(c, -1));
            m.put("ccbs", ccbs);
            m.put("osbs", osbs);
            return gson.toJson(m);
        }
        if (user == null)
            return "fail";
        if (op.equals("location")) {
            double lat = dbl(p.get("lati")), lng = dbl(p.get("longi"));
            if (validPoint(lat, lng)) {
                user.lat = lat;
                user.lng = lng;
            }
            return "success";
        }
        user.gender = num(p.get("gender"));
        user.nick = p.getOrDefault("petName", user.nick);
        user.carType = p.getOrDefault("carType", "");
        user.carColor = p.getOrDefault("carColor", "");
        user.carNum = p.getOrDefault("carNum", "");
        if (p.containsKey("user_role"))
            user.role = num(p.get("user_role"));
        // The social binding is written only when the form carries one.
        String socialId = p.getOrDefault("socialId", "");
        if (!socialId.isEmpty() && !socialId.equals("0")) {
            user.socialId = socialId;
            user.oauthToken = p.getOrDefault("token", "");
            user.oauthSecret = p.getOrDefault("secret", "");
            user.socialType = num(p.get("socialType"));
        }
        return "success";
    }

    // ------------------------------------------------------------------ carpools

    /** Inserts a carpool, or updates the user's own one when infoId names it; "success&id". */
    private String publish(Map<String, String> p, boolean inner, int infoId) {
        int userId = num(p.get("userId"));
        if (!users.containsKey(userId))
            return "fail";
        Carpool c = carpools.get(infoId);
        if (c == null || c.userId != userId || c.inner != inner) {
            c = new Carpool();
            c.id = ++lastInfoId;
            c.userId = userId;
            c.inner = inner;
            carpools.put(c.id, c);
            vipJoins.add((inner ? "i" : "o") + c.id);
        }
        fill(c, p);
        return "success&" + c.id;
    }

    private void fill(Carpool c, Map<String, String> p) {
        c.infoType = num(p.get("infoType")) == 2 ? 2 : 1;
        c.fee = num(p.get("splieFee"));
        c.seatNum = num(p.get("leaveSeat"));
        c.passengerNum = num(p.get("passengerNum"));
        c.leaveTime = p.getOrDefault("leaveTime", "");
        c.remark = p.getOrDefault("remark", "");
        c.durationType = num(p.get("durationType")) == 1 ? 1 : 0;
        c.pinDate = p.getOrDefault("periodInfo", "").matches("[01]{7}") ? p.get("periodInfo") : "1111100";
        c.leaveDate = c.durationType == 0 ? normalDate(p.get("onceLeaveTime")) : "";
        c.status = 1;
        c.declareTime = now();
        if (c.inner) {
            c.cityId = p.containsKey("cityId") ? num(p.get("cityId")) : 1000;
            c.cityName = p.getOrDefault("currCityName", "");
            c.leavePlace = p.getOrDefault("leaveAddr", "");
            c.arrivePlace = p.getOrDefault("arriveAddr", "");
            double[] start = point(p.get("leaveAddrLati"), p.get("leaveAddrLongi"));
            double[] end = point(p.get("arriveAddrLati"), p.get("arriveAddrLongi"));
            c.leaveLat = start[0];
            c.leaveLng = start[1];
            c.arriveLat = end[0];
            c.arriveLng = end[1];
        } else {
            c.leaveCity = p.getOrDefault("leaveCityName", "");
            c.arriveCity = p.getOrDefault("arriveCityName", "");
            c.leavePlace = p.getOrDefault("leavePlace", "");
            c.arrivePlace = p.getOrDefault("arrivePlace", "");
        }
    }

    private String update(Map<String, String> p) {
        String handle = p.getOrDefault("handle", "");
        int userId = num(p.get("userId")), infoId = num(p.get("infoId"));
        Carpool c = carpools.get(infoId);
        boolean toInner = handle.equals("inner") || handle.equals("switchToInner");
        boolean isSwitch = handle.startsWith("switchTo");
        if (c == null || c.userId != userId || !(handle.equals("inner") || handle.equals("outside") || isSwitch)
                || c.inner != (isSwitch ? !toInner : toInner))
            return "fail";
        if (!isSwitch) {
            fill(c, p);
            return "success";
        }
        delete(c);
        return publish(p, toInner, 0);
    }

    private void delete(Carpool c) {
        carpools.remove(c.id);
        String key = (c.inner ? "i" : "o") + c.id;
        vipJoins.remove(key);
        reviews.remove(key);
    }

    private String carpoolServlet(Map<String, String> p, boolean inner) {
        String op = p.getOrDefault("handleParams", "");
        if (op.equals("updateToken")) {
            User user = users.get(num(p.get("userId")));
            if (user != null) {
                user.socialId = p.getOrDefault("socialId", "0");
                user.oauthToken = p.getOrDefault("accessToken", "");
                user.socialType = 1;
            }
            return "success";
        }
        if (op.equals("del")) {
            Carpool c = carpools.get(num(p.get("infoId")));
            if (c == null || c.inner != inner || c.userId != num(p.get("userId")))
                return "fail";
            delete(c);
            return "success";
        }
        Carpool c = carpools.get(num(p.get("p_info_id")));
        return c == null || c.inner != inner ? "" : gson.toJson(bean(c, -1));
    }

    /** The carpool as the app's InnerBean or OutsideBean reads it, with the publisher's profile. */
    private Map<String, Object> bean(Carpool c, int startDistance) {
        User u = users.containsKey(c.userId) ? users.get(c.userId) : new User();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("info_id", c.id);
        m.put("info_type", c.infoType);
        m.put("user_id", c.userId);
        m.put("nick_name", u.nick);
        m.put("mobile_num", u.mobile);
        m.put("head_id", u.headId);
        m.put("gender", u.gender);
        m.put("QQ_Num", "");
        m.put("leave_place", c.leavePlace);
        m.put("arrive_Place", c.arrivePlace);
        m.put("leave_date", c.leaveDate);
        m.put("pin_date", c.pinDate);
        m.put("duration_type", c.durationType);
        m.put("declare_status", c.status);
        m.put("declare_time", c.declareTime);
        m.put("isOverdue", overdue(c) ? 1 : 0);
        m.put("way_Info", "");
        if (c.inner) {
            m.put("city_id", c.cityId);
            m.put("city_name", c.cityName);
            if (validPoint(c.leaveLat, c.leaveLng)) {
                m.put("leave_Latitude", c.leaveLat);
                m.put("leave_Longititude", c.leaveLng);
            }
            if (validPoint(c.arriveLat, c.arriveLng)) {
                m.put("arrive_Latitude", c.arriveLat);
                m.put("arrive_Longititude", c.arriveLng);
            }
            m.put("split_Fee", c.fee);
            m.put("leave_Time", c.leaveTime);
            m.put("seat_Num", c.seatNum);
            m.put("passenger_Num", c.passengerNum);
            m.put("return_Time", "");
            m.put("info_Des", c.remark);
            m.put("car_Type", u.carType);
            m.put("car_Color", u.carColor);
            m.put("car_Num", u.carNum);
            m.put("b_mobile_num", "");
            m.put("start_distance", startDistance);
        } else {
            m.put("leave_city_name", c.leaveCity);
            m.put("arrive_city_name", c.arriveCity);
            m.put("split_fee", c.fee);
            m.put("leave_time", c.leaveTime);
            m.put("seat_num", c.seatNum);
            m.put("passenger_num", c.passengerNum);
            m.put("return_date", "");
            m.put("info_des", c.remark);
            m.put("car_type", u.carType);
            m.put("car_color", u.carColor);
            m.put("bMobileNum", "");
        }
        return m;
    }

    // ------------------------------------------------------------------ search and matching

    private String search(Map<String, String> p) {
        String op = p.getOrDefault("handleParams", "");
        int page = num(p.get("pageIndex"));
        switch (op) {
            case "innerSearch":
                return page(innerMatches(p.get("city_name"), p.get("leave_addr"), p.get("leave_addr_lati"),
                        p.get("leave_addr_longi"), p.get("arrive_addr"), p.get("arrive_addr_lati"),
                        p.get("arrive_addr_longi"), num(p.get("info_type")), 0), page);
            case "sibu":
            case "sitbu": {
                List<Carpool> list = innerMatches(p.get("city_name"), p.get("leave_addr"), p.get("start_lati"),
                        p.get("start_longi"), p.get("arrive_addr"), p.get("end_lati"), p.get("end_longi"),
                        num(p.get("info_type")), num(p.get("userId")));
                return op.equals("sibu") ? page(list, page) : ids(list);
            }
            case "outsideSearch":
            case "osbu":
            case "ostbu": {
                int type = num(p.containsKey("infoType") ? p.get("infoType") : p.get("info_type"));
                List<Carpool> list = outsideMatches(p.get("start_city_name"), p.get("end_city_name"), type,
                        num(p.get("userId")));
                return op.equals("ostbu") ? ids(list) : page(list, page);
            }
            case "neiInner":
                return neiInner(p, page);
            case "neiOutside": {
                List<Object> beans = new ArrayList<>();
                for (Carpool c : newestFirst())
                    if (!c.inner && visible(c) && sameCity(c.leaveCity, p.get("city_name")))
                        beans.add(bean(c, -1));
                return gson.toJson(pageOf(beans, page));
            }
            case "nei_user":
                return neiUsers(p, page);
            default:
                return "exception";
        }
    }

    /**
     * In-city carpools on a route: both ends within the radius when the request has both points,
     * else matched by address text, else the whole city; nearest (or newest) first.
     */
    private List<Carpool> innerMatches(String city, String leaveAddr, String startLat, String startLng,
                                       String arriveAddr, String endLat, String endLng, int type, int exceptUser) {
        double[] start = point(startLat, startLng), end = point(endLat, endLng);
        boolean byPoints = validPoint(start[0], start[1]) && validPoint(end[0], end[1]);
        String leave = leaveAddr == null ? "" : leaveAddr.trim(), arrive = arriveAddr == null ? "" : arriveAddr.trim();
        Map<Carpool, Double> distance = new HashMap<>();
        List<Carpool> list = new ArrayList<>();
        for (Carpool c : newestFirst()) {
            if (!c.inner || !visible(c) || !typeFits(c, type) || c.userId == exceptUser)
                continue;
            if (byPoints) {
                if (!validPoint(c.leaveLat, c.leaveLng) || !validPoint(c.arriveLat, c.arriveLng))
                    continue;
                double d1 = metres(start[0], start[1], c.leaveLat, c.leaveLng);
                double d2 = metres(end[0], end[1], c.arriveLat, c.arriveLng);
                if (d1 > ROUTE_RADIUS || d2 > ROUTE_RADIUS)
                    continue;
                distance.put(c, d1 + d2);
            } else if (!sameCity(c.cityName, city) || !textFits(c.leavePlace, leave) || !textFits(c.arrivePlace, arrive)) {
                continue;
            }
            list.add(c);
        }
        if (byPoints)
            list.sort(Comparator.comparingDouble(distance::get));
        return list;
    }

    private List<Carpool> outsideMatches(String leaveCity, String arriveCity, int type, int exceptUser) {
        List<Carpool> list = new ArrayList<>();
        for (Carpool c : newestFirst())
            if (!c.inner && visible(c) && typeFits(c, type) && c.userId != exceptUser
                    && sameCity(c.leaveCity, leaveCity) && sameCity(c.arriveCity, arriveCity))
                list.add(c);
        return list;
    }

    private String neiInner(Map<String, String> p, int page) {
        double[] here = point(p.get("latitude"), p.get("longitude"));
        boolean known = validPoint(here[0], here[1]);
        List<Carpool> list = new ArrayList<>();
        Map<Carpool, Double> distance = new HashMap<>();
        for (Carpool c : newestFirst()) {
            if (!c.inner || !visible(c) || !sameCity(c.cityName, p.get("city_name")))
                continue;
            list.add(c);
            distance.put(c, known && validPoint(c.leaveLat, c.leaveLng)
                    ? metres(here[0], here[1], c.leaveLat, c.leaveLng) : Double.MAX_VALUE);
        }
        list.sort(Comparator.comparingDouble(distance::get));
        List<Object> beans = new ArrayList<>();
        for (Carpool c : list) {
            double d = distance.get(c);
            beans.add(bean(c, d == Double.MAX_VALUE ? -1 : (int) Math.round(d)));
        }
        return gson.toJson(pageOf(beans, page));
    }

    private String neiUsers(Map<String, String> p, int page) {
        double[] here = point(p.get("latitude"), p.get("longitude"));
        int me = num(p.get("user_id")), sex = p.containsKey("sex") ? num(p.get("sex")) : -1;
        List<User> list = new ArrayList<>();
        for (User u : users.values())
            if (u.id != me && validPoint(u.lat, u.lng) && (sex < 0 || u.gender == sex))
                list.add(u);
        boolean known = validPoint(here[0], here[1]);
        if (known)
            list.sort(Comparator.comparingDouble(u -> metres(here[0], here[1], u.lat, u.lng)));
        List<Object> beans = new ArrayList<>();
        for (User u : list) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("user_id", u.id);
            m.put("nick_name", u.nick);
            m.put("gender", u.gender);
            m.put("head_id", String.valueOf(u.headId));
            m.put("distance", known ? (int) Math.round(metres(here[0], here[1], u.lat, u.lng)) : 0);
            m.put("isShowInner", 1);
            beans.add(m);
        }
        return gson.toJson(pageOf(beans, page));
    }

    private String page(List<Carpool> list, int page) {
        List<Object> beans = new ArrayList<>();
        for (Carpool c : pageOf(list, page))
            beans.add(bean(c, -1));
        return gson.toJson(beans);
    }

    private static <T> List<T> pageOf(List<T> list, int page) {
        int from = Math.max(0, page) * PAGE_SIZE;
        return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
    }

    private static String ids(List<Carpool> list) {
        StringBuilder s = new StringBuilder();
        for (Carpool c : list)
            s.append(s.length() > 0 ? "," : "").append(c.id);
        return s.toString();
    }

    private List<Carpool> newestFirst() {
        List<Carpool> list = new ArrayList<>(carpools.values());
        list.sort((a, b) -> b.id - a.id);
        return list;
    }

    private static boolean visible(Carpool c) {
        return c.status == 1 && !overdue(c);
    }

    private static boolean typeFits(Carpool c, int type) {
        return (type != 1 && type != 2) || c.infoType == type;
    }

    static boolean sameCity(String a, String b) {
        String x = a == null ? "" : a.replace("市", "").trim(), y = b == null ? "" : b.replace("市", "").trim();
        return x.length() > 0 && y.length() > 0 && (x.contains(y) || y.contains(x));
    }

    private static boolean textFits(String place, String wanted) {
        return wanted.isEmpty() || place.contains(wanted) || (!place.isEmpty() && wanted.contains(place));
    }

    // ------------------------------------------------------------------ reviews and feedback

    private String addReview(Map<String, String> p) {
        int infoId = num(p.get("info_id")), type = num(p.get("carpool_type"));
        Carpool c = carpools.get(infoId);
        if (c == null || c.inner != (type == 1))
            return "0";
        String content;
        try {
            content = URLDecoder.decode(p.getOrDefault("content", ""), "UTF-8").trim();
        } catch (Exception e) {
            return "2";
        }
        LocalDate today = LocalDate.now(CHINA);
        String vote = p.getOrDefault("imei_num", "") + "/" + type + "/" + infoId + "/"
                + today.get(IsoFields.WEEK_BASED_YEAR) + "-" + today.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
        if (!reviewVotes.add(vote))
            return "4";
        List<Review> list = reviews.computeIfAbsent((type == 1 ? "i" : "o") + infoId, k -> new ArrayList<>());
        for (Review r : list)
            if (r.content.equals(content)) {
                r.repeatCount++;
                r.gradeSum += num(p.get("grade"));
                return "3";
            }
        Review r = new Review();
        r.content = content;
        r.gradeSum = num(p.get("grade"));
        r.seq = ++lastReviewSeq;
        list.add(r);
        return "1";
    }

    private List<Map<String, Object>> reviewList(Map<String, String> p) {
        List<Review> list = new ArrayList<>(reviews.getOrDefault(
                (num(p.get("carpool_type")) == 1 ? "i" : "o") + num(p.get("info_id")), new ArrayList<>()));
        list.sort((a, b) -> a.repeatCount != b.repeatCount ? b.repeatCount - a.repeatCount : Long.compare(b.seq, a.seq));
        List<Map<String, Object>> beans = new ArrayList<>();
        for (Review r : list) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("content", r.content);
            m.put("repeat_count", r.repeatCount);
            beans.add(m);
        }
        return beans;
    }

    /** Positional: title & content (may hold "&") & channel & user id & contact. */
    private String addFeedback(String body) {
        String[] parts = body.split("&", -1);
        if (parts.length < 5 || body.isEmpty())
            return "fail";
        Map<String, String> m = new LinkedHashMap<>();
        m.put("title", parts[0]);
        m.put("content", String.join("&", Arrays.copyOfRange(parts, 1, parts.length - 3)));
        m.put("channel", parts[parts.length - 3]);
        m.put("user_id", parts[parts.length - 2]);
        m.put("contact", parts[parts.length - 1]);
        if (m.get("content").trim().isEmpty())
            return "fail";
        feedback.add(m);
        return "success";
    }

    // ------------------------------------------------------------------ values

    static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static double dbl(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    /** Latitude and longitude, NaN where unknown. */
    static double[] point(String lat, String lng) {
        double a = dbl(lat), b = dbl(lng);
        return validPoint(a, b) ? new double[] { a, b } : new double[] { Double.NaN, Double.NaN };
    }

    static boolean validPoint(double lat, double lng) {
        return !Double.isNaN(lat) && !Double.isNaN(lng) && !(lat == 0 && lng == 0)
                && Math.abs(lat) <= 90 && Math.abs(lng) <= 180;
    }

    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** "yyyy-M-d" or "yyyy-MM-dd" as "yyyy-MM-dd"; anything else "". */
    static String normalDate(String s) {
        try {
            return LocalDate.parse(s.trim(), DateTimeFormatter.ofPattern("yyyy-M-d")).toString();
        } catch (Exception e) {
            return "";
        }
    }

    static boolean overdue(Carpool c) {
        return c.durationType == 0 && !c.leaveDate.isEmpty() && LocalDate.parse(c.leaveDate).isBefore(LocalDate.now(CHINA));
    }

    static String now() {
        return LocalDateTime.now(CHINA).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static String md5(String text) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
                s.append(String.format("%02x", b & 0xff));
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
