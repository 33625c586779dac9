/*
 * Stand-in for the school's ERP server (the API the app reaches at Wschool.base_URL, see shared/API.md), which can't be had.
 * Serves POST /api/<endpoint> on 127.0.0.1 from stubs/server/data/school.json (or -Dstubserver.data=<file>), keeping what is
 * posted in memory; /files/... serves the demo pages, images, results and receipts; /gateway/paymentrequest is PaymentGateway.
 * Dates "@m/d" in the data are day d of the month m months from the current one at start-up.
 * Start: java -cp <classes>:gson-2.10.1.jar stubserver.SchoolServer [port, default 8080]
 */
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.time.*;
import java.time.format.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import javax.imageio.ImageIO;
import static java.nio.charset.StandardCharsets.UTF_8;

public class SchoolServer {
    static final List<String> DAYS = List.of("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday");
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy"), LEAVE = DateTimeFormatter.ofPattern("d-M-yyyy");
    private final HttpServer http;
    private final LocalDate today = LocalDate.now();
    final JsonObject d;
    final Map<String, String> orders = new HashMap<>();   // saved online payments: order_id -> what they are for
    private final Set<String> lunch = new HashSet<>();     // studentid|date
    private final Map<String, Set<String>> online = new HashMap<>(); // roomid -> users in the class now
    private final Map<String, Integer> moves = new HashMap<>();      // route_code -> vehicletracking calls so far
    private int nextId = 1000;

    private SchoolServer(int port) throws IOException {
        try (Reader r = Files.newBufferedReader(Path.of(System.getProperty("stubserver.data", "stubs/server/data/school.json")), UTF_8)) {
            d = fix(JsonParser.parseReader(r)).getAsJsonObject();
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::route);
        http.start();
    }

    public static SchoolServer start(int port) throws IOException { return new SchoolServer(port); }
    public int port() { return http.getAddress().getPort(); }
    public String host() { return "http://127.0.0.1:" + port(); }
    public String baseUrl() { return host() + "/api/"; }
    public void stop() { http.stop(0); }

    public static void main(String[] a) throws IOException {
        System.out.println("School server stand-in at " + start(a.length > 0 ? Integer.parseInt(a[0]) : 8080).baseUrl());
    }

    /** Turns every "@m/d..." string of the data into yyyy-MM-dd... relative to today. */
    private JsonElement fix(JsonElement e) {
        if (e.isJsonObject()) e.getAsJsonObject().entrySet().forEach(en -> en.setValue(fix(en.getValue())));
        else if (e.isJsonArray()) { JsonArray a = e.getAsJsonArray(); for (int i = 0; i < a.size(); i++) a.set(i, fix(a.get(i))); }
        else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = Pattern.compile("@(-?\\d+)/(\\d+)(.*)").matcher(e.getAsString());
            if (m.matches()) {
                YearMonth ym = YearMonth.from(today).plusMonths(Long.parseLong(m.group(1)));
                return new JsonPrimitive(ym.atDay(Math.min(Integer.parseInt(m.group(2)), ym.lengthOfMonth())) + m.group(3));
            }
        }
        return e;
    }

    // ---- shared helpers ----
    static String s(JsonObject o, String k) { JsonElement e = o == null ? null : o.get(k); return e == null || e.isJsonNull() ? "" : e.getAsString(); }
    Stream<JsonObject> all(String k) { return d.getAsJsonArray(k).asList().stream().map(JsonElement::getAsJsonObject); }
    Stream<JsonObject> where(String k, String f, String v) { return all(k).filter(o -> s(o, f).equals(v)); }
    JsonObject one(String k, String f, String v) { return where(k, f, v).findFirst().orElse(null); }
    static JsonObject pick(JsonObject o, String... ks) { JsonObject r = new JsonObject(); for (String k : ks) r.addProperty(k, s(o, k)); return r; }
    static JsonArray arr(Stream<? extends JsonElement> st) { JsonArray a = new JsonArray(); st.forEach(a::add); return a; }
    static JsonObject msg(String sts, String m) { JsonObject r = new JsonObject(); r.addProperty("sts", sts); if (m != null) r.addProperty("msg", m); return r; }
    static JsonObject ok(String k, JsonElement v) { JsonObject r = msg("1", null); r.add(k, v); return r; }
    static JsonObject obj(String... kv) { JsonObject r = new JsonObject(); for (int i = 0; i < kv.length; i += 2) r.addProperty(kv[i], kv[i + 1]); return r; }
    static String esc(String t) { return t == null ? "" : t.replace("&", "&amp;").replace("<", "&lt;"); }
    static String html(String title, String body) { return "<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>"; }
    static boolean inMonth(String iso, Map<String, String> p) {
        return !iso.isEmpty() && LocalDate.parse(iso).getMonthValue() == Integer.parseInt(p.get("month")) && LocalDate.parse(iso).getYear() == Integer.parseInt(p.get("year"));
    }
    JsonObject cls(String batchid) { return one("classes", "batchid", batchid); }
    /** A student as the lists of students show one. */
    JsonObject student(JsonObject c) {
        JsonObject r = pick(c, "name", "st_rollno", "proflie_pic"), k = cls(s(c, "batchid"));
        r.addProperty("studentid", s(c, "userid")); r.addProperty("student_image", s(c, "proflie_pic"));
        r.addProperty("course", s(k, "course")); r.addProperty("batch", s(k, "batch")); r.addProperty("status", s(c, "pickup"));
        return r;
    }
    /** An employee's classes: those they are class teacher of or teach a subject in. */
    Set<String> batchesOf(String emp) {
        return Stream.concat(where("classes", "teacher", emp), where("subjects", "emp", emp)).map(o -> s(o, "batchid")).collect(Collectors.toCollection(TreeSet::new));
    }
    /** Subject rows of the timetable per day, for a student's class or an employee's periods. */
    Map<String, List<JsonObject>> timetable(String bid, String emp) {
        Map<String, List<JsonObject>> r = new LinkedHashMap<>();
        JsonArray periods = d.getAsJsonArray("periods");
        for (String day : DAYS) {
            List<JsonObject> rows = new ArrayList<>();
            for (int i = 0; i < periods.size(); i++)
                for (Map.Entry<String, JsonElement> c : d.getAsJsonObject("timetable").entrySet()) {
                    JsonArray codes = c.getValue().getAsJsonObject().getAsJsonArray(day);
                    if (codes == null || codes.size() <= i || !(c.getKey().equals(bid) || emp != null)) continue;
                    String code = codes.get(i).getAsString();
                    JsonObject sub = all("subjects").filter(o -> s(o, "batchid").equals(c.getKey()) && s(o, "sub_code").equals(code)).findFirst().get();
                    if (emp != null && !s(sub, "emp").equals(emp)) continue;
                    String[] t = periods.get(i).getAsString().split("-");
                    JsonObject row = obj("sub_code", s(sub, "sub_code"), "subject", s(sub, "subject"), "start_tym", t[0], "end_tym", t[1]);
                    if (emp == null) row.addProperty("employee", s(one("users", "userid", s(sub, "emp")), "name"));
                    else { row.addProperty("course", s(cls(c.getKey()), "course")); row.addProperty("batch", s(cls(c.getKey()), "batch")); }
                    rows.add(row);
                }
            r.put(day, rows);
        }
        return r;
    }

    // ---- HTTP ----
    private void route(HttpExchange x) {
        try {
            String path = x.getRequestURI().getPath(), q = x.getRequestURI().getRawQuery();
            Map<String, String> p = new HashMap<>();
            for (String kv : ((q == null ? "" : q) + "&" + new String(x.getRequestBody().readAllBytes(), UTF_8)).split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
            synchronized (this) {
                if (path.equals("/api/loginapp")) {
                    JsonObject u = one("users", "userid", p.getOrDefault("username", ""));
                    send(x, 200, "text/html", (u == null ? html("Not logged in", "<p>No user with this username.</p>")
                        : html(s(d.getAsJsonObject("school"), "school_name"), "<p>Logged in as " + esc(s(u, "name")) + " (" + s(u, "login") + ", " + esc(s(u, "userid")) + ").</p>")).getBytes(UTF_8));
                } else if (path.startsWith("/api/")) send(x, 200, "application/json", call(path.substring(5), p).toString().replace("\"/files/", "\"" + host() + "/files/").getBytes(UTF_8));
                else if (path.equals("/gateway/paymentrequest")) send(x, 200, "text/html", PaymentGateway.page(this, p).getBytes(UTF_8));
                else if (path.startsWith("/files/")) files(x, path.substring(7));
                else send(x, 404, "text/plain", "not found".getBytes(UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try { send(x, 500, "text/plain", String.valueOf(e).getBytes(UTF_8)); } catch (IOException ignored) { }
        }
    }

    private static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") ? "" : "; charset=utf-8"));
        x.sendResponseHeaders(code, b.length);
        x.getResponseBody().write(b);
        x.close();
    }

    private void files(HttpExchange x, String f) throws IOException {
        String[] part = f.split("/");
        String page = null;
        if (part[0].equals("result") && part.length == 2) {
            JsonObject r = all("results").skip(Integer.parseInt(part[1])).findFirst().orElseThrow();
            page = html(s(r, "name") + ": " + s(one("users", "userid", s(r, "id")), "name"), r.getAsJsonObject("marks").entrySet().stream()
                .map(m -> "<tr><td>" + esc(m.getKey()) + "</td><td>" + m.getValue().getAsString() + "</td></tr>").collect(Collectors.joining("", "<table border=\"1\">", "</table>")));
        } else if (part[0].equals("receipt") && part.length == 2) {
            List<String> rows = new ArrayList<>();
            all("fees").forEach(c -> c.getAsJsonArray("table").forEach(t -> { if (s(t.getAsJsonObject(), "invoice").equals(part[1]))
                rows.add("<tr><td>" + esc(s(one("users", "userid", s(c, "id")), "name")) + "</td><td>" + esc(s(c, "feessubcategory_name")) + " " + esc(s(t.getAsJsonObject(), "frequency"))
                    + "</td><td>" + s(t.getAsJsonObject(), "amount") + " + " + s(t.getAsJsonObject(), "fine") + "</td><td>" + s(t.getAsJsonObject(), "paid") + "</td></tr>"); }));
            if (!rows.isEmpty()) page = html("Receipt " + part[1], "<table border=\"1\">" + String.join("", rows) + "</table>");
        } else if (f.endsWith(".png") || f.endsWith(".jpg")) {
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            g.setColor(new Color(Color.HSBtoRGB((f.hashCode() & 255) / 255f, 0.5f, 0.85f)));
            g.fillRect(0, 0, 96, 96);
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            ImageIO.write(img, "png", o);
            send(x, 200, "image/png", o.toByteArray());
            return;
        } else if (d.getAsJsonObject("files").has(f)) {
            send(x, 200, f.endsWith(".html") ? "text/html" : "text/plain", s(d.getAsJsonObject("files"), f).getBytes(UTF_8));
            return;
        }
        if (page == null) send(x, 404, "text/plain", "not found".getBytes(UTF_8));
        else send(x, 200, "text/html", page.getBytes(UTF_8));
    }

    private JsonObject call(String ep, Map<String, String> p) {
        try { return api(ep, p); } catch (RuntimeException e) { return msg("0", "Bad request: " + e); }
    }

    // ---- the API: one case per endpoint ----
    JsonObject api(String ep, Map<String, String> p) {
        JsonObject u = one("users", "userid", p.getOrDefault("username", ""));
        if (ep.equals("login")) {
            if (u == null || !s(u, "password").equals(p.get("password"))) return msg("0", "Invalid username or password");
            JsonObject r = d.getAsJsonObject("school").deepCopy();
            r.addProperty("sts", "1"); r.addProperty("login", s(u, "login")); r.addProperty("userid", s(u, "userid")); r.addProperty("base_URL", baseUrl());
            r.addProperty("user_name", s(u, "name")); r.addProperty("user_email", s(u, "email") + s(u, "st_email") + s(u, "employee_email"));
            r.addProperty("proflie_pic", s(u, "proflie_pic"));
            if (s(u, "login").equals("student")) { r.addProperty("student_image", s(u, "proflie_pic")); r.addProperty("studentid", s(u, "userid")); }
            return r;
        }
        if (u == null) return msg("0", "Unknown user");
        String role = s(u, "login"), uid = s(u, "userid");
        JsonObject st = role.equals("student") ? u : role.equals("guardian")
            ? where("users", "guardian", uid).filter(c -> s(c, "userid").equals(p.get("studentid"))).findFirst().orElse(null) : null;
        JsonObject me = st != null ? st : u;
        String id = s(me, "userid"), bid = s(me, "batchid");
        boolean emp = role.equals("employee");
        Set<String> batches = emp ? batchesOf(uid) : Set.of(bid);
        JsonObject route = one("routes", "route_code", s(me, "route"));
        JsonObject klass = cls(p.getOrDefault("batchid", ""));
        boolean myClass = emp && klass != null && batches.contains(s(klass, "batchid")) && s(klass, "courseid").equals(p.get("courseid"));
        switch (ep) {
            case "mystudents": case "pickupstatus":
                return ok("rlt", arr(where("users", "guardian", uid).map(this::student)));
            case "requestpickup":
                if (st == null) return msg("0", "Not your child");
                st.addProperty("pickup", "Pending");
                return msg("1", "Pickup requested for " + s(st, "name"));
            case "newsfeeds":
                return ok("rlt", arr(all("news").limit(p.containsKey("limit") ? Long.parseLong(p.get("limit")) : Long.MAX_VALUE)));
            case "viewnewsfeed":
                return ok("rlt", arr(where("news", "newsfeedsid", p.getOrDefault("newsfeedsid", ""))));
            case "circulardetails": case "viewcircular":
                return ok("rlt", arr(all("circulars").filter(c -> s(c, "for").isEmpty() || s(c, "for").equals(role))
                    .filter(c -> ep.equals("circulardetails") || s(c, "circularid").equals(p.get("circularid")))));
            case "emailinbox": case "emailinboxdetails": {
                List<JsonObject> l = all("emails").filter(m -> ep.equals("emailinbox") ? s(m, "to").equals(uid)
                        : s(m, "emailid").equals(p.get("emailid")) && (s(m, "to").equals(uid) || s(m, "from").equals(uid)))
                    .sorted(Comparator.comparing(m -> s((JsonObject) m, "email_time")).reversed()).collect(Collectors.toList());
                return ok("rlt", arr(l.stream().map(m -> { JsonObject r = pick(m, "emailid", "email_subject", "email_content", "email_time");
                    r.addProperty("to_userid", s(m, "to")); r.addProperty("from_userid", s(one("users", "userid", s(m, "from")), "name")); return r; })));
            }
            case "emailpopulate":
                return ok("rlt", arr(all("users").filter(o -> !s(o, "userid").equals(uid) && (emp || s(o, "login").equals("employee")))
                    .map(o -> new JsonPrimitive(s(o, "userid") + "-" + s(o, "name")))));
            case "emailcreate": {
                JsonObject to = one("users", "userid", p.getOrDefault("touser", "").split("-")[0]);
                if (to == null || p.getOrDefault("subject", "").isBlank()) return msg("0", "Unknown recipient or no subject");
                d.getAsJsonArray("emails").add(obj("emailid", "" + nextId++, "from", uid, "to", s(to, "userid"), "email_subject", p.get("subject"),
                    "email_content", p.getOrDefault("description", ""), "email_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))));
                return msg("1", "Mail sent");
            }
            case "absentreportmonthly":
                return ok("rlt", arr(where("absences", "id", id).filter(a -> inMonth(s(a, "date"), p)).sorted(Comparator.comparing(a -> s((JsonObject) a, "date")))
                    .map(a -> obj("date", LocalDate.parse(s(a, "date")).format(DMY), "reason", s(a, "reason")))));
            case "leavecategorylist":
                return ok("rlt", d.getAsJsonArray("leavecategories"));
            case "leaveapplication": {
                LocalDate from = LocalDate.parse(p.get("fromdate"), LEAVE), to = LocalDate.parse(p.get("todate"), LEAVE);
                JsonObject cat = one("leavecategories", "leavecategoryid", p.getOrDefault("leavecategoryid", ""));
                if (to.isBefore(from) || emp && cat == null || !emp && st == null) return msg("0", "Invalid dates, leave category or student");
                List<String> dates = from.datesUntil(to.plusDays(1)).map(LocalDate::toString).collect(Collectors.toList());
                if (where("absences", "id", id).anyMatch(a -> dates.contains(s(a, "date")))) return msg("2", "Leave already applied for these dates");
                String why = (emp ? s(cat, "leavecategoryname") + ": " : "") + p.getOrDefault("reason", "");
                dates.forEach(dt -> d.getAsJsonArray("absences").add(obj("id", id, "date", dt, "reason", why)));
                return msg("1", "Leave applied");
            }
            case "viewevent": {
                JsonArray r = new JsonArray();
                all("events").filter(e -> emp || s(e, "batchid").isEmpty() || batches.contains(s(e, "batchid"))).forEach(e ->
                    LocalDate.parse(s(e, "from")).datesUntil(LocalDate.parse(s(e, "to")).plusDays(1)).filter(dt -> inMonth(dt.toString(), p)).forEach(dt -> {
                        JsonObject row = pick(e, "event_id", "event_name", "event_description");
                        row.addProperty("event_date", dt.toString()); row.addProperty("is_holiday", e.has("holiday") ? "is_holiday" : "");
                        r.add(row);
                    }));
                return ok("rlt", r);
            }
            case "viewtimetabledaywise": {
                JsonObject r = new JsonObject();
                timetable(bid, emp ? uid : null).forEach((day, rows) -> r.add(day, arr(rows.stream())));
                return ok("rlt", r);
            }
            case "timetableday":
                return ok("rlt", arr(timetable(bid, emp ? uid : null).entrySet().stream().filter(e -> !e.getValue().isEmpty()).map(e -> obj("day", "\"" + e.getKey() + "\"",
                    "subject", e.getValue().stream().map(o -> s(o, "subject") + (o.has("course") ? " (" + s(o, "course") + " " + s(o, "batch") + ")" : "")).collect(Collectors.joining(", "))))));
            case "mysubjects":
                return ok("rlt", arr(all("subjects").filter(o -> emp ? s(o, "emp").equals(uid) : s(o, "batchid").equals(bid)).map(o -> {
                    JsonObject t = one("users", "userid", s(o, "emp")), r = pick(o, "subject", "sub_code");
                    r.addProperty("employee_name", s(t, "name")); r.addProperty("employee_mobile", s(t, "employee_mobile")); r.addProperty("employee_photo", s(t, "proflie_pic"));
                    r.addProperty("course", s(cls(s(o, "batchid")), "course") + " " + s(cls(s(o, "batchid")), "batch"));
                    return r;
                })));
            case "classteacherdetails": {
                JsonObject t = one("users", "userid", s(cls(bid), "teacher"));
                return ok("rlt", arr(Stream.ofNullable(t).map(o -> obj("name", s(o, "name"), "email", s(o, "employee_email"), "phone", s(o, "employee_mobile"), "photo", s(o, "proflie_pic")))));
            }
            case "meetingroom":
                return ok("rlt", arr(all("meetingrooms").filter(o -> batches.contains(s(o, "batchid"))).map(o -> {
                    JsonObject r = pick(o, "course", "roomid"); r.addProperty("online", online.getOrDefault(s(o, "roomid"), Set.of()).size()); return r; })));
            case "onlineclassuserlog": {
                String room = p.getOrDefault("roomid", "");
                if (all("meetingrooms").noneMatch(o -> s(o, "roomid").equals(room) && batches.contains(s(o, "batchid")))) return msg("0", "Unknown room");
                Set<String> in = online.computeIfAbsent(room, k -> new TreeSet<>());
                if ("1".equals(p.get("status"))) in.add(uid); else in.remove(uid);
                return msg("1", in.size() + " in the class");
            }
            case "academicperformance": {
                List<JsonObject> res = all("results").collect(Collectors.toList());
                return ok("result", arr(IntStream.range(0, res.size()).filter(i -> s(res.get(i), "id").equals(id))
                    .mapToObj(i -> obj("name", s(res.get(i), "name"), "url", "/files/result/" + i))));
            }
            case "bookissuedetails": {
                List<JsonObject> l = where("issues", "id", id).collect(Collectors.toList());
                Collections.reverse(l);
                return ok("rlt", arr(l.stream().map(o -> { JsonObject b = one("books", "libraryid", s(o, "libraryid")), r = pick(o, "issudate", "requesteddate", "returndate", "book_status", "status");
                    r.addProperty("bookname", s(b, "librarybooks_title")); r.addProperty("isbnno", s(b, "librarybooks_isbn")); return r; })));
            }
            case "bookcategorylist":
                return ok("rlt", d.getAsJsonArray("bookcategories"));
            case "booklistcategorywise":
                return ok("rlt", arr(where("books", "bookcategoryid", p.getOrDefault("bookcategoryid", "")).map(b -> {
                    JsonObject r = b.deepCopy();
                    r.addProperty("due_date", where("issues", "libraryid", s(b, "libraryid")).filter(o -> s(o, "status").equals("notreturn")).map(o -> s(o, "returndate")).findFirst().orElse(""));
                    return r;
                })));
            case "bookrequest": {
                String lib = p.getOrDefault("libraryid", "");
                if (one("books", "libraryid", lib) == null || role.equals("guardian") && st == null) return msg("0", "No such book");
                if (where("issues", "id", id).anyMatch(o -> s(o, "libraryid").equals(lib) && (s(o, "status").equals("notreturn") || List.of("2", "3").contains(s(o, "book_status")))))
                    return msg("0", "This book is already requested or issued to you");
                d.getAsJsonArray("issues").add(obj("id", id, "libraryid", lib, "issudate", "", "requesteddate", today.toString(), "returndate", "", "book_status", "2", "status", ""));
                return msg("1", "Book requested");
            }
            case "viewassignment":
                return ok("rlt", arr(all("assignments").filter(a -> batches.contains(s(a, "batchid")))));
            case "createassignment":
                if (!myClass || p.getOrDefault("title", "").isBlank()) return msg("0", "Not your class, or no title");
                d.getAsJsonArray("assignments").add(obj("batchid", s(klass, "batchid"), "emp", uid, "subject", p.getOrDefault("subject", ""), "assignment_title", p.get("title"),
                    "assignment_description", p.getOrDefault("description", ""), "assignment_dateofsubmission", p.getOrDefault("date", "")));
                return msg("1", "Assignment created");
            case "feedetails": {
                long[] due = {0};
                JsonObject r = ok("rlt", arr(where("fees", "id", id).map(c -> {
                    JsonObject o = pick(c, "feessubcategoryid", "feessubcategory_name");
                    o.add("table", arr(c.getAsJsonArray("table").asList().stream().map(JsonElement::getAsJsonObject).map(t -> {
                        LocalDate dd = LocalDate.parse(s(t, "due"));
                        if (!s(t, "status").equals("1")) due[0] += Long.parseLong(s(t, "amount")) + Long.parseLong(s(t, "fine"));
                        return obj("frequency", s(t, "frequency"), "amount", s(t, "amount"), "fine", s(t, "fine"), "due_date", String.format("%02d", dd.getDayOfMonth()),
                            "due_month", dd.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH), "due_year", "" + dd.getYear(), "paymentmandatory", s(t, "paymentmandatory"),
                            "status", s(t, "status"), "paid_date", s(t, "paid").isEmpty() ? "" : LocalDate.parse(s(t, "paid")).format(DMY));
                    })));
                    return o;
                })));
                r.addProperty("currency_symbol", s(d.getAsJsonObject("payment"), "currency_symbol")); r.addProperty("currency", s(d.getAsJsonObject("payment"), "currency"));
                r.addProperty("totaldueamount", "" + due[0]);
                return r;
            }
            case "feepaiddetails": {
                Map<String, JsonObject> inv = new LinkedHashMap<>();
                where("fees", "id", id).flatMap(c -> c.getAsJsonArray("table").asList().stream().map(JsonElement::getAsJsonObject)).filter(t -> s(t, "status").equals("1")).forEach(t -> {
                    JsonObject r = inv.computeIfAbsent(s(t, "invoice"), k -> obj("date", LocalDate.parse(s(t, "paid")).format(DMY), "invoice", k, "url", "/files/receipt/" + k, "modeofpay", s(t, "modeofpay")));
                    r.addProperty("amount", (r.has("amount") ? r.get("amount").getAsLong() : 0) + Long.parseLong(s(t, "amount")) + Long.parseLong(s(t, "fine")));
                });
                return ok("result", arr(inv.values().stream()));
            }
            case "onlinepaymentdetails": {
                JsonObject r = pick(d.getAsJsonObject("payment"), "api_key", "salt", "split_info");
                r.addProperty("payment_request_link", host() + "/gateway/paymentrequest");
                return ok("rlt", r);
            }
            case "saveonlinepaymentdetails": {
                String order = p.getOrDefault("order_id", "");
                if (order.isEmpty() || st == null) return msg("0", "No order id or student");
                double total = 0;
                List<String> what = new ArrayList<>();
                for (JsonElement e : JsonParser.parseString(p.getOrDefault("sendarray", "[]")).getAsJsonArray()) {
                    JsonObject f = e.getAsJsonObject(), c = where("fees", "id", id).filter(o -> s(o, "feessubcategoryid").equals(s(f, "feessubcategoryid"))).findFirst().orElse(null);
                    if (c == null) return msg("0", "Unknown fee " + s(f, "feessubcategoryid"));
                    total += Double.parseDouble(s(f, "amount")) + Double.parseDouble(s(f, "fine").isEmpty() ? "0" : s(f, "fine"));
                    what.add(s(c, "feessubcategory_name"));
                }
                orders.put(order, s(st, "name") + ": " + String.join(", ", what) + ", total " + total);
                return msg("1", "Saved");
            }
            case "transportdetails":
                return ok("rlt", arr(Stream.ofNullable(route).map(r -> pick(r, "route_code", "vehicle_no", "time", "driver_phone", "destination"))));
            case "trackingdetails":
                return route == null ? msg("0", "No transport") : ok("rlt", obj("latitude", s(d, "school_lat"), "longitude", s(d, "school_lon")));
            case "vehicletracking": {
                if (route == null) return ok("rlt", new JsonObject());
                double t = moves.merge(s(route, "route_code"), 1, Integer::sum) % 20 / 20.0;
                double la = route.get("lat").getAsDouble(), lo = route.get("lon").getAsDouble();
                return ok("rlt", obj("latitude", String.format(Locale.ROOT, "%.6f", la + (d.get("school_lat").getAsDouble() - la) * t),
                    "longitude", String.format(Locale.ROOT, "%.6f", lo + (d.get("school_lon").getAsDouble() - lo) * t)));
            }
            case "profile": {
                JsonObject r = me.deepCopy();
                List.of("password", "guardian", "route", "pickup").forEach(r::remove);
                if (!emp) { r.addProperty("course", s(cls(bid), "course")); r.addProperty("batch", s(cls(bid), "batch")); }
                return ok("rlt", arr(Stream.of(r)));
            }
            case "requestlunch": {
                String date = LocalDate.parse(p.getOrDefault("date", "")).toString();
                if (st == null || !d.getAsJsonObject("school").get("foodorderbutton").getAsBoolean()) return msg("0", "Lunch can't be ordered here");
                if (!lunch.add(id + "|" + date)) return msg("0", "Lunch is already ordered for " + s(st, "name") + " on " + date + ".");
                return msg("1", "Lunch ordered for " + s(st, "name") + " on " + date + ".");
            }
            case "viewexams":
                return ok("rlt", arr(all("exams").filter(o -> batches.contains(s(o, "batchid"))).sorted(Comparator.comparing(o -> s((JsonObject) o, "exam_date")))
                    .map(o -> pick(o, "exam_name", "subject", "exam_date", "start_time", "end_time"))));
            case "myclasses":
                return ok("rlt", arr(all("classes").filter(c -> emp && batches.contains(s(c, "batchid"))).map(c -> pick(c, "courseid", "course", "batchid", "batch"))));
            case "classstudents":
                return ok("rlt", arr(where("users", "batchid", myClass ? s(klass, "batchid") : "-").map(this::student)));
            case "saveattendance": case "absentees": {
                String date = LocalDate.parse(p.getOrDefault("date", "")).toString();
                if (!myClass) return msg("0", "Not your class");
                Set<String> kids = where("users", "batchid", s(klass, "batchid")).map(o -> s(o, "userid")).collect(Collectors.toSet());
                JsonArray ab = d.getAsJsonArray("absences");
                if (ep.equals("absentees"))
                    return ok("rlt", arr(all("absences").filter(a -> kids.contains(s(a, "id")) && s(a, "date").equals(date)).map(a -> student(one("users", "userid", s(a, "id"))))));
                for (int i = ab.size() - 1; i >= 0; i--) if (kids.contains(s(ab.get(i).getAsJsonObject(), "id")) && s(ab.get(i).getAsJsonObject(), "date").equals(date)) ab.remove(i);
                for (JsonElement e : JsonParser.parseString(p.getOrDefault("sendarray", "[]")).getAsJsonArray())
                    if (kids.contains(s(e.getAsJsonObject(), "studentid"))) ab.add(obj("id", s(e.getAsJsonObject(), "studentid"), "date", date, "reason", "Absent"));
                return msg("1", "Attendance saved");
            }
            default:
                return msg("0", "Unknown endpoint " + ep);
        }
    }
}
