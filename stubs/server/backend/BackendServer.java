/*
 * Stand-in for the app's REST backend (the DihareeApi endpoints), written for tests and local runs.
 * It listens on 127.0.0.1 only, keeps everything in memory, and computes every answer from what it
 * was sent. Messages a real backend would send by SMS (OTPs, invites, attendance and payment notes)
 * are written to log() and stdout instead. Start alone with: BackendServer PORT.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    static class User { int user_id; String firstname, lastname, phone; transient boolean owner; transient Integer employeeId; }
    static class Business { int business_id; String name, type, address, email; transient int ownerId; }
    static class Emp {
        String business_id; int employee_id; String profile_pic, firstname, lastname, gender, phone, email, address, title,
                pay_method; boolean pay_internal; String start_date, acc_number, ifsc_code, upi_id, aadhar, pan, aadhar_pic,
                pan_pic, other_pic, salary_type, employee_type; Integer daily_hours; Double basic_salary; double advance;
        Double salary; String status; JsonArray allowance_list, deduction_list;
        transient Map<String, String> att = new TreeMap<>();
        transient Map<String, double[]> ot = new TreeMap<>();
    }
    static class Period { String payperiod_id, business_id, from_date, to_date, pay_date; double total_payment; transient String type; }
    static class Tx {
        String transaction_id, business_id, sender_id, receiver_id, receiver_firstname, receiver_lastname, receiver_joining_date;
        double bonus, payment; float absent_days, total_days, delay_days; double deductions; String payment_method,
                transaction_date, status, note; double deduct_from_advance; String salary_type; double previous_balance,
                total_earnings, total_deductions, total_employer_contributions, overtime_salary, basic_salary;
        String payperiod_from_date, payperiod_to_date, payperiod_pay_date; JsonArray transaction_sub_field_list;
        transient String payperiodId; transient double due; // what the period's work earned (0 for advances)
    }
    static class Upload { byte[] data; String type; }
    static class HttpError extends RuntimeException { private static final long serialVersionUID = 1; final int code; HttpError(int c, String m) { super(m); code = c; } }
    static class Reply { int code = 200; byte[] body; String type = "application/json; charset=utf-8"; }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Business> businesses = new LinkedHashMap<>();
    private final Map<Integer, Emp> emps = new LinkedHashMap<>();
    private final Map<String, Period> periods = new LinkedHashMap<>();
    private final Map<String, Tx> txs = new LinkedHashMap<>();
    private final Map<Integer, Upload> uploads = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();      // digits of phone -> OTP
    private final Map<String, Integer> sessions = new HashMap<>(); // token -> user id
    private int nextId = 1;
    private HttpServer server;

    public static BackendServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        BackendServer b = new BackendServer();
        b.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        b.server.createContext("/", b::exchange);
        b.server.start();
        return b;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    public List<String> log() { synchronized (log) { return new ArrayList<>(log); } }

    public static void main(String[] args) throws Exception {
        BackendServer b = start(Integer.parseInt(args[0]));
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + b.port() + "/");
        Thread.currentThread().join();
    }

    private void send(String line) { log.add(line); System.out.println(line); }

    // ---- HTTP plumbing ----

    private void exchange(HttpExchange ex) throws IOException {
        Reply r;
        try {
            Map<String, String> p = new HashMap<>();
            Map<String, Upload> files = new HashMap<>();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) form(q, p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/")) multipart(body, ct, p, files);
            else if (body.length > 0) form(new String(body, StandardCharsets.UTF_8), p);
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("^/|/$", "");
            String host = ex.getRequestHeaders().getFirst("Host");
            Object out = route(path.split("/"), p, files, "http://" + (host != null ? host : "127.0.0.1:" + port()),
                    ex.getRequestHeaders().getFirst("Authorization"));
            if (out instanceof Reply) r = (Reply) out;
            else { r = new Reply(); r.body = gson.toJson(out).getBytes(StandardCharsets.UTF_8); }
        } catch (HttpError e) {
            r = new Reply(); r.code = e.code; r.body = ("{\"error\":" + gson.toJson(e.getMessage()) + "}").getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = new Reply(); r.code = 400; r.body = ("{\"error\":" + gson.toJson(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(r.body); }
    }

    private static void form(String s, Map<String, String> p) {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILE = Pattern.compile("filename=\"([^\"]*)\"");

    private static void multipart(byte[] b, String ct, Map<String, String> p, Map<String, Upload> files) {
        String boundary = ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(b, delim, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(b, headEnd + 4, next - 2);
            Matcher n = NAME.matcher(head), f = FILE.matcher(head);
            if (n.find()) {
                if (f.find()) {
                    Upload u = new Upload();
                    u.data = data;
                    String fn = f.group(1).toLowerCase();
                    u.type = fn.endsWith(".png") ? "image/png" : fn.endsWith(".jpg") || fn.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
                    files.put(n.group(1), u);
                } else {
                    p.put(n.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] b, byte[] d, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - d.length; i++) {
            for (int j = 0; j < d.length; j++) if (b[i + j] != d[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- small helpers ----

    private static String str(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null || v.equals("null") ? null : v;
    }

    private static Double num(Map<String, String> p, String k) {
        String v = str(p, k);
        return v == null || v.trim().isEmpty() ? null : Double.valueOf(v.trim());
    }

    private static double num0(Map<String, String> p, String k) { Double d = num(p, k); return d == null ? 0 : d; }

    private static int id(String s) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { throw new HttpError(404, "no such id: " + s); }
    }

    private static String digits(String s) { return s == null ? "" : s.replaceAll("\\D", ""); }

    /** Phones match when their digits agree, with or without the country code in front. */
    private static boolean samePhone(String a, String b) {
        String x = digits(a), y = digits(b);
        if (x.isEmpty() || y.isEmpty()) return false;
        return x.equals(y) || Math.min(x.length(), y.length()) >= 10 && (x.endsWith(y) || y.endsWith(x));
    }

    static String money(double d) { return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString(); }

    private static LocalDate date(String s) { return s == null || s.isEmpty() ? null : LocalDate.parse(s.trim()); }

    private static <T> T need(T t, String what) { if (t == null) throw new HttpError(404, what + " not found"); return t; }

    private Emp emp(String id) { return need(emps.get(id(id)), "employee " + id); }

    private Business business(String id) { return need(businesses.get(id(id)), "business " + id); }

    private String businessName(String id) {
        Business b = id == null ? null : businesses.get(id(id));
        return b == null ? "" : b.name;
    }

    private static JsonArray array(String json) {
        if (json == null) return null;
        JsonElement e = JsonParser.parseString(json);
        return e.isJsonArray() ? e.getAsJsonArray() : null;
    }

    /** Sum of the values in a list whose type field is one of the names. */
    static double sum(JsonArray a, String typeField, String... names) {
        double s = 0;
        if (a != null) for (JsonElement e : a) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(typeField) && o.has("value") && List.of(names).contains(o.get(typeField).getAsString())) s += o.get("value").getAsDouble();
        }
        return s;
    }

    private static double weight(String att) {
        return "ABSENT".equals(att) ? 1 : "HALFDAY".equals(att) || "PTO".equals(att) ? 0.5 : 0;
    }

    /** {days before joining, days after, weighted absences, overtime pay} over from..to. */
    static double[] figures(Emp e, LocalDate from, LocalDate to) {
        LocalDate join = date(e.start_date);
        double delta = 0, total = 0, absent = 0, ot = 0;
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            if (join != null && d.isBefore(join)) { delta++; continue; }
            total++;
            absent += weight(e.att.get(d.toString()));
            double[] o = e.ot.get(d.toString());
            if (o != null) ot += o[0] * o[1];
        }
        return new double[]{delta, total, absent, ot};
    }

    static double ratio(double delta, double total, double absent) {
        return total + delta == 0 ? 0 : 1 - (absent + delta) / (total + delta);
    }

    private static double effect(Tx t) { return "cancel".equals(t.status) ? 0 : t.payment - t.due; }

    private String session(User u, Business b, Emp e) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u.user_id);
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("user_id", u.user_id);
        if (b != null) { o.addProperty("business_id", String.valueOf(b.business_id)); o.addProperty("business_name", b.name); }
        if (e != null) o.addProperty("employee_id", String.valueOf(e.employee_id));
        o.addProperty("firstname", u.firstname);
        o.addProperty("lastname", u.lastname);
        o.addProperty("phone_number", u.phone);
        return o.toString();
    }

    /**
     * A backend that signs users in by phone would deliver this code to the phone; here it is only
     * stored under the phone's digits and recorded through send(), so a test reads the OTP from
     * log().
     */
    private void sendOtp(String phone) {
        String otp = String.format("%04d", random.nextInt(10000));
        otps.put(digits(phone), otp);
        send("SMS to " + phone + ": your OTP is " + otp);
    }

    private void checkOtp(String phone, String otp) {
        String want = otps.get(digits(phone));
        if (want == null || otp == null || !want.equals(otp.trim())) throw new HttpError(401, "wrong OTP");
        otps.remove(digits(phone));
    }

    private User ownerByPhone(String phone) {
        for (User u : users.values()) if (u.owner && samePhone(u.phone, phone)) return u;
        return null;
    }

    private Emp employeeByPhone(String phone) {
        for (User u : users.values()) if (u.employeeId != null && samePhone(u.phone, phone) && emps.containsKey(u.employeeId)) return emps.get(u.employeeId);
        for (Emp e : emps.values()) if (samePhone(e.phone, phone)) return e;
        return null;
    }

    private User userFor(String phone, Integer employeeId) {
        for (User u : users.values()) if (samePhone(u.phone, phone) && (employeeId == null || employeeId.equals(u.employeeId))) return u;
        User u = new User();
        u.user_id = nextId++;
        u.phone = phone;
        u.employeeId = employeeId;
        users.put(u.user_id, u);
        return u;
    }

    private Business firstBusiness(User u) {
        for (Business b : businesses.values()) if (b.ownerId == u.user_id) return b;
        return null;
    }

    private String file(Upload u, String base) {
        int n = nextId++;
        uploads.put(n, u);
        return base + "/files/" + n;
    }

    private JsonObject empJson(Emp e) { return gson.toJsonTree(e).getAsJsonObject(); }

    private JsonObject txJson(Tx t) {
        Emp e = emps.get(id(t.receiver_id));
        if (e != null) { t.receiver_firstname = e.firstname; t.receiver_lastname = e.lastname; t.receiver_joining_date = e.start_date; }
        return gson.toJsonTree(t).getAsJsonObject();
    }

    private JsonArray txList(java.util.function.Predicate<Tx> which) {
        List<Tx> l = new ArrayList<>();
        for (Tx t : txs.values()) if (which.test(t)) l.add(t);
        l.sort(Comparator.comparing((Tx t) -> t.transaction_date == null ? "" : t.transaction_date)
                .thenComparing(t -> Integer.parseInt(t.transaction_id)).reversed());
        JsonArray a = new JsonArray();
        for (Tx t : l) a.add(txJson(t));
        return a;
    }

    private Period periodJson(Period p) {
        double total = 0;
        boolean any = false;
        for (Tx t : txs.values()) if (p.payperiod_id.equals(t.payperiodId)) { any = true; if (!"cancel".equals(t.status)) total += t.payment; }
        if (any) p.total_payment = total;
        return p;
    }

    private void notifyPayment(Tx t, Emp e, boolean notify) {
        if (!notify || "cancel".equals(t.status)) return;
        String what = t.payperiodId == null ? "an advance" : "salary for " + t.payperiod_from_date + " to " + t.payperiod_to_date;
        send("SMS to " + e.phone + ": " + businessName(t.business_id) + " paid you " + money(t.payment) + " (" + what + ") on "
                + t.transaction_date + "; balance " + money(e.advance));
    }

    // ---- endpoints ----

    private Object route(String[] s, Map<String, String> p, Map<String, Upload> files, String base, String auth) {
        String a = s[0], arg = s.length > 1 ? s[1] : null;
        switch (a) {
            case "api": return account(arg, p, auth);
            case "add_business": {
                User u = need(users.get(id(p.get("owner_id"))), "user");
                Business b = new Business();
                b.business_id = nextId++;
                b.ownerId = u.user_id;
                b.name = str(p, "name");
                b.address = str(p, "address");
                businesses.put(b.business_id, b);
                JsonObject o = new JsonObject();
                o.addProperty("business_id", String.valueOf(b.business_id));
                o.addProperty("business_name", b.name);
                return o;
            }
            case "update_business": {
                Business b = business(p.get("business_id"));
                b.name = str(p, "name"); b.type = str(p, "type"); b.address = str(p, "address"); b.email = str(p, "email");
                return b;
            }
            case "business": return business(arg);
            case "user": return need(users.get(id(arg)), "user");
            case "update_user": {
                User u = need(users.get(id(p.get("user_id"))), "user");
                u.firstname = str(p, "firstname"); u.lastname = str(p, "lastname");
                return u;
            }
            case "business_card_links": {
                business(arg);
                List<String> l = new ArrayList<>();
                for (int k = 1; k <= Documents.CARD_STYLES; k++) l.add(base + "/business_card/" + arg + "/" + k + ".png");
                return l;
            }
            case "business_card": {
                Business b = business(arg);
                User owner = users.get(b.ownerId);
                Reply r = new Reply();
                r.type = "image/png";
                r.body = Documents.card(b.name, b.type, b.address, b.email, owner == null ? null : owner.firstname + " " + owner.lastname,
                        owner == null ? null : owner.phone, id(s[2].replace(".png", "")));
                return r;
            }
            case "files": {
                Upload u = need(uploads.get(id(arg)), "file");
                Reply r = new Reply(); r.type = u.type; r.body = u.data;
                return r;
            }
            case "add_employee": return addEmployee(p, files, base);
            case "update_employee_personal": {
                Emp e = emp(p.get("employee_id"));
                e.firstname = str(p, "firstname"); e.lastname = str(p, "lastname"); e.gender = str(p, "gender");
                e.phone = str(p, "phone"); e.email = str(p, "email"); e.address = str(p, "address");
                if (files.containsKey("profile_pic")) e.profile_pic = file(files.get("profile_pic"), base);
                return e;
            }
            case "update_employee_work": {
                Emp e = emp(p.get("employee_id"));
                e.title = str(p, "title");
                if (num(p, "salary") != null) e.salary = num(p, "salary");
                e.pay_method = str(p, "pay_method");
                if (str(p, "start_date") != null && !p.get("start_date").isEmpty()) e.start_date = p.get("start_date");
                e.pay_internal = "true".equals(p.get("pay_internal"));
                e.acc_number = str(p, "acc_number"); e.ifsc_code = str(p, "ifsc_code"); e.upi_id = str(p, "upi_id");
                if (str(p, "employee_type") != null) e.employee_type = p.get("employee_type");
                return e;
            }
            case "update_employee_salary": {
                Emp e = emp(p.get("employee_id"));
                if (num(p, "salary") != null) e.salary = num(p, "salary");
                if (num(p, "daily_hours") != null) e.daily_hours = num(p, "daily_hours").intValue();
                e.basic_salary = num(p, "basic_salary");
                e.allowance_list = array(str(p, "allowance_list"));
                e.deduction_list = array(str(p, "deduction_list"));
                e.salary_type = e.allowance_list != null && e.allowance_list.size() > 0 ? "complex" : "simple";
                return e; // advance is not taken from here: it moves with advances and payments only
            }
            case "update_employee_kyc": {
                Emp e = emp(p.get("employee_id"));
                e.aadhar = str(p, "aadhar"); e.pan = str(p, "pan");
                if (files.containsKey("aadhar_pic")) e.aadhar_pic = file(files.get("aadhar_pic"), base);
                if (files.containsKey("pan_pic")) e.pan_pic = file(files.get("pan_pic"), base);
                if (files.containsKey("other_pic")) e.other_pic = file(files.get("other_pic"), base);
                return e;
            }
            case "update_employee_status": {
                Emp e = emp(p.get("employee_id"));
                if (str(p, "status") != null) e.status = p.get("status");
                if ("active".equals(e.status) && str(p, "start_date") != null && !p.get("start_date").isEmpty()) e.start_date = p.get("start_date");
                return e;
            }
            case "delete_employee": emps.remove(emp(arg).employee_id); return new JsonObject();
            case "employees": {
                String day = str(p, "absence_date");
                JsonArray out = new JsonArray();
                for (Emp e : emps.values()) {
                    if (!arg.equals(e.business_id)) continue;
                    JsonObject o = empJson(e);
                    if (day != null) {
                        o.addProperty("attendance", e.att.getOrDefault(day, "PRESENT"));
                        double[] ot = e.ot.get(day);
                        if (ot != null) { o.addProperty("overtime_hours", ot[0]); o.addProperty("overtime_hourly_cost", ot[1]); }
                    }
                    out.add(o);
                }
                return out;
            }
            case "employee_app":
                if (arg.equals("get_employee")) return emp(s[2]);
                if (arg.equals("get_absences")) return absences(emp(s[2]));
                if (s.length > 2 && s[2].equals("get_transactions")) { emp(arg); return txList(t -> arg.equals(t.receiver_id)); }
                break;
            case "invite_employee_dynamic_link": {
                Emp e = emp(p.get("employee_id"));
                send("SMS to " + e.phone + ": " + businessName(e.business_id) + " invites you to the payroll app: " + p.get("dynamic_link"));
                return new JsonObject();
            }
            case "set_attendance": mark(emp(p.get("employee_id")), p.get("date"), p.get("attendance")); return new JsonObject();
            case "set_bulk_attendance": {
                String date = p.get("date"), att = p.get("attendance");
                List<Emp> list = new ArrayList<>();
                for (String n : p.get("employee_ids").replaceAll("[\\[\\]\\s]", "").split(",")) if (!n.isEmpty()) list.add(emp(n));
                for (Emp e : list) mark(e, date, att);
                return new JsonObject();
            }
            case "set_overtime": {
                Emp e = emp(p.get("employee_id"));
                String date = date(p.get("date")).toString();
                double h = num0(p, "hours"), c = num0(p, "hourly_cost");
                if (h == 0 && c == 0) e.ot.remove(date); else e.ot.put(date, new double[]{h, c});
                return new JsonObject();
            }
            case "get_absences": return absences(emp(arg));
            case "get_absent_days":
            case "get_work_days": {
                Emp e = emp(arg);
                double[] f = figures(e, date(p.get("start_date")), date(p.get("end_date")));
                JsonObject o = new JsonObject();
                if (a.equals("get_absent_days")) o.addProperty("absent_days", f[2]); else o.addProperty("working_days", f[1] - f[2]);
                o.addProperty("overtime_salary", f[3]);
                return o;
            }
            case "notify_employees_attendance": {
                String date = date(p.get("date")).toString();
                for (Emp e : emps.values()) {
                    if (!p.get("business_id").equals(e.business_id) || !"active".equals(e.status)
                            || date(e.start_date) != null && date(e.start_date).isAfter(date(date))) continue;
                    double[] ot = e.ot.get(date);
                    send("SMS to " + e.phone + ": " + businessName(e.business_id) + ": your attendance on " + date + " is "
                            + e.att.getOrDefault(date, "PRESENT") + (ot == null ? "" : ", overtime " + money(ot[0]) + " h"));
                }
                return new JsonObject();
            }
            case "get_employees_attendance_pdf": {
                String date = date(p.get("date")).toString();
                List<String[]> rows = new ArrayList<>();
                for (Emp e : activeEmps(p.get("business_id"))) {
                    double[] ot = e.ot.get(date);
                    boolean joined = date(e.start_date) == null || !date(e.start_date).isAfter(date(date));
                    rows.add(new String[]{e.firstname + " " + e.lastname, e.employee_type, joined ? e.att.getOrDefault(date, "PRESENT") : "-",
                            ot == null ? "0" : money(ot[0]), ot == null ? "0" : money(ot[0] * ot[1])});
                }
                return pdf(Documents.pdf("Attendance " + date, List.of(businessName(p.get("business_id"))),
                        new String[]{"Employee", "Type", "Attendance", "Overtime hours", "Overtime pay"}, rows));
            }
            case "get_employees_attendance_date_range_pdf": {
                LocalDate from = date(p.get("start_date")), to = date(p.get("end_date"));
                List<String[]> rows = new ArrayList<>();
                for (Emp e : activeEmps(p.get("business_id"))) {
                    double[] f = figures(e, from, to);
                    int[] n = new int[3];
                    double hours = 0;
                    for (Map.Entry<String, String> en : e.att.entrySet()) {
                        LocalDate d = date(en.getKey());
                        if (d.isBefore(from) || d.isAfter(to) || date(e.start_date) != null && d.isBefore(date(e.start_date))) continue;
                        n[en.getValue().equals("ABSENT") ? 0 : en.getValue().equals("HALFDAY") ? 1 : 2]++;
                    }
                    for (Map.Entry<String, double[]> en : e.ot.entrySet())
                        if (!date(en.getKey()).isBefore(from) && !date(en.getKey()).isAfter(to)) hours += en.getValue()[0];
                    rows.add(new String[]{e.firstname + " " + e.lastname, money(f[1] - f[2]), String.valueOf(n[0]), String.valueOf(n[1]),
                            String.valueOf(n[2]), money(hours), money(f[3])});
                }
                return pdf(Documents.pdf("Attendance " + from + " to " + to, List.of(businessName(p.get("business_id"))),
                        new String[]{"Employee", "Days worked", "Absent", "Half days", "PTO", "Overtime hours", "Overtime pay"}, rows));
            }
            case "latest_payperiod_monthly": {
                Period last = null;
                for (Period x : periods.values())
                    if (arg.equals(x.business_id) && "monthly".equals(x.type) && (last == null || x.to_date.compareTo(last.to_date) > 0)) last = x;
                List<Period> out = new ArrayList<>();
                if (last != null) {
                    LocalDate from = date(last.from_date).withDayOfMonth(1).plusMonths(1);
                    Period n = new Period();
                    n.business_id = arg;
                    n.from_date = from.toString();
                    n.to_date = from.plusMonths(1).minusDays(1).toString();
                    n.pay_date = last.pay_date;
                    out.add(n);
                }
                return out;
            }
            case "payroll_transactions": return payrollRows(p.get("business_id"), date(p.get("from_date")), date(p.get("to_date")));
            case "latest_payperiod_daily": return dailyRows(arg, str(p, "to_date") == null ? LocalDate.now() : date(p.get("to_date")));
            case "add_payperiod": {
                Period x = new Period();
                x.payperiod_id = String.valueOf(nextId++);
                x.business_id = p.get("business_id");
                x.from_date = date(p.get("from_date")).toString();
                x.to_date = date(p.get("to_date")).toString();
                x.pay_date = date(p.get("pay_date")).toString();
                x.total_payment = num0(p, "total_net_amount");
                x.type = p.get("type");
                periods.put(x.payperiod_id, x);
                return x;
            }
            case "payperiods": {
                List<Period> out = new ArrayList<>();
                for (Period x : periods.values()) if (arg.equals(x.business_id) && "monthly".equals(x.type)) out.add(periodJson(x));
                out.sort(Comparator.comparing((Period x) -> x.from_date).reversed());
                return out;
            }
            case "delete_payperiod": {
                Period x = need(periods.remove(arg), "payperiod");
                for (Tx t : new ArrayList<>(txs.values())) if (x.payperiod_id.equals(t.payperiodId)) removeTx(t);
                return new JsonObject();
            }
            case "add_transaction": return str(p, "payperiod_id") != null ? addPayrollTx(p) : addAdvanceTx(p);
            case "update_payroll_transaction_payment": {
                Tx t = need(txs.get(p.get("transaction_id")), "transaction");
                Emp e = emps.get(id(t.receiver_id));
                if (e != null) e.advance -= effect(t);
                t.payment = num0(p, "total_net_pay");
                if (e != null) { e.advance += effect(t); notifyPayment(t, e, "true".equals(p.get("notify_employee"))); }
                return txJson(t);
            }
            case "update_transaction_status": {
                Tx t = need(txs.get(p.get("transaction_id")), "transaction");
                Emp e = emps.get(id(t.receiver_id));
                if (e != null) e.advance -= effect(t);
                t.status = p.get("status");
                if (e != null) e.advance += effect(t);
                return txJson(t);
            }
            case "update_advance_transaction": {
                Tx t = need(txs.get(p.get("transaction_id")), "transaction");
                Emp e = emp(t.receiver_id);
                e.advance -= effect(t);
                t.payment = num0(p, "advance");
                t.payment_method = str(p, "transaction_type");
                t.status = str(p, "status");
                if (str(p, "transaction_date") != null && !p.get("transaction_date").isEmpty()) t.transaction_date = date(p.get("transaction_date")).toString();
                t.note = str(p, "note");
                e.advance += effect(t);
                notifyPayment(t, e, "true".equals(p.get("notify_employee")));
                return txJson(t);
            }
            case "delete_advance_transaction": removeTx(need(txs.get(arg), "transaction")); return new JsonObject();
            case "user_transactions": {
                String emp = String.valueOf(emp(p.get("employee_id")).employee_id);
                return txList(t -> emp.equals(t.receiver_id));
            }
            case "transactions_daily":
                return txList(t -> arg.equals(t.business_id) && t.payperiodId != null && periods.containsKey(t.payperiodId)
                        && !"monthly".equals(periods.get(t.payperiodId).type));
            case "payperiod_transactions": {
                String pid = p.get("payperiod_id");
                return txList(t -> pid.equals(t.payperiodId));
            }
            case "get_payperiod_transactions_pdf":
            case "get_payperiod_transactions_excel": {
                Period x = periodJson(need(periods.get(p.get("payperiod_id")), "payperiod"));
                String[] head = {"Employee", "Salary", "Bonus", "Payment", "Method", "Status"};
                List<String[]> rows = new ArrayList<>();
                for (Tx t : txs.values())
                    if (x.payperiod_id.equals(t.payperiodId)) {
                        txJson(t);
                        rows.add(new String[]{t.receiver_firstname + " " + t.receiver_lastname, money(t.due - t.bonus), money(t.bonus),
                                money(t.payment), t.payment_method, t.status});
                    }
                String title = "Payroll " + x.from_date + " to " + x.to_date;
                List<String> info = List.of(businessName(x.business_id), "Pay date " + x.pay_date, "Total paid " + money(x.total_payment));
                if (a.endsWith("pdf")) return pdf(Documents.pdf(title, info, head, rows));
                Reply r = new Reply();
                r.type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
                r.body = Documents.excel(title, info, head, rows);
                return r;
            }
            case "transaction_pdf": return pdf(payslip(need(txs.get(p.get("transaction_id")), "transaction")));
            default:
        }
        throw new HttpError(404, "no endpoint " + String.join("/", s));
    }

    private Object account(String what, Map<String, String> p, String auth) {
        switch (what) {
            case "login": need(ownerByPhone(p.get("username")), "user"); sendOtp(p.get("username")); return new JsonObject();
            case "employee_login": need(employeeByPhone(p.get("username")), "employee"); sendOtp(p.get("username")); return new JsonObject();
            case "signup": sendOtp(p.get("username")); return new JsonObject();
            case "employee_signup": emp(p.get("employee_id")); sendOtp(p.get("username")); return new JsonObject();
            case "submit_signup_otp": {
                checkOtp(p.get("phone"), p.get("input_otp"));
                User u = userFor(p.get("phone"), null);
                u.owner = true;
                u.firstname = str(p, "firstname");
                u.lastname = str(p, "lastname");
                Business b = firstBusiness(u);
                String name = str(p, "business_name");
                if (name != null && !name.isEmpty()) {
                    b = new Business();
                    b.business_id = nextId++;
                    b.ownerId = u.user_id;
                    b.name = name;
                    businesses.put(b.business_id, b);
                }
                return json(session(u, b, null));
            }
            case "submit_employee_signup_otp":
            case "submit_employee_login_otp": {
                String phone = what.equals("submit_employee_signup_otp") ? p.get("phone") : p.get("username");
                Emp e = what.equals("submit_employee_signup_otp") ? emp(p.get("employee_id")) : need(employeeByPhone(phone), "employee");
                checkOtp(phone, p.get("input_otp"));
                User u = userFor(phone, e.employee_id);
                u.firstname = e.firstname;
                u.lastname = e.lastname;
                return json(session(u, businesses.get(id(e.business_id)), e));
            }
            case "submit_login_otp": {
                User u = need(ownerByPhone(p.get("username")), "user");
                checkOtp(p.get("username"), p.get("input_otp"));
                return json(session(u, firstBusiness(u), null));
            }
            case "logout":
                if (auth != null) sessions.remove(auth.replaceFirst("^token ", "").trim());
                return new JsonObject();
            default: throw new HttpError(404, "no endpoint api/" + what);
        }
    }

    private static JsonElement json(String s) { return JsonParser.parseString(s); }

    private static Reply pdf(byte[] b) { Reply r = new Reply(); r.type = "application/pdf"; r.body = b; return r; }

    private List<Emp> activeEmps(String businessId) {
        List<Emp> l = new ArrayList<>();
        for (Emp e : emps.values()) if (e.business_id.equals(businessId) && "active".equals(e.status)) l.add(e);
        return l;
    }

    private void mark(Emp e, String day, String att) {
        String d = date(day).toString();
        if (att == null || att.equals("PRESENT")) e.att.remove(d); else e.att.put(d, att);
    }

    private JsonObject absences(Emp e) {
        JsonObject o = new JsonObject(), abs = new JsonObject(), ots = new JsonObject();
        e.att.forEach(abs::addProperty);
        e.ot.forEach((d, v) -> { JsonObject x = new JsonObject(); x.addProperty("hours", v[0]); x.addProperty("hourly_cost", v[1]); ots.add(d, x); });
        o.add("absences", abs);
        o.add("overtimes", ots);
        return o;
    }

    private Object addEmployee(Map<String, String> p, Map<String, Upload> files, String base) {
        Emp e = new Emp();
        e.employee_id = nextId++;
        e.business_id = String.valueOf(business(p.get("business_id")).business_id);
        e.firstname = str(p, "firstname"); e.lastname = str(p, "lastname"); e.gender = str(p, "gender");
        e.phone = str(p, "phone"); e.email = str(p, "email"); e.address = str(p, "address"); e.title = str(p, "title");
        e.pay_internal = "true".equals(p.get("pay_internal"));
        e.employee_type = str(p, "employee_type"); e.pay_method = str(p, "pay_method");
        e.acc_number = str(p, "acc_number"); e.ifsc_code = str(p, "ifsc_code"); e.upi_id = str(p, "upi_id");
        e.salary_type = str(p, "salary_type");
        e.salary = num(p, "salary");
        e.daily_hours = num(p, "daily_hours") == null ? null : num(p, "daily_hours").intValue();
        e.advance = num0(p, "advance");
        e.basic_salary = num(p, "basic_salary");
        e.allowance_list = array(str(p, "allowance_list"));
        e.deduction_list = array(str(p, "deduction_list"));
        String start = str(p, "start_date");
        e.start_date = start == null || start.isEmpty() ? LocalDate.now().toString() : start;
        e.aadhar = str(p, "aadhar"); e.pan = str(p, "pan");
        e.status = "active";
        if (files.containsKey("profile_pic")) e.profile_pic = file(files.get("profile_pic"), base);
        if (files.containsKey("aadhar_pic")) e.aadhar_pic = file(files.get("aadhar_pic"), base);
        if (files.containsKey("pan_pic")) e.pan_pic = file(files.get("pan_pic"), base);
        if (files.containsKey("other_pic")) e.other_pic = file(files.get("other_pic"), base);
        emps.put(e.employee_id, e);
        if ("true".equals(p.get("is_invited")))
            send("SMS to " + e.phone + ": " + businessName(e.business_id) + " invites you to the payroll app; sign up with employee id " + e.employee_id);
        return e;
    }

    /** One row per active monthly employee employed in from..to, prorated by attendance and joining date. */
    private JsonArray payrollRows(String businessId, LocalDate from, LocalDate to) {
        JsonArray out = new JsonArray();
        for (Emp e : activeEmps(businessId)) {
            if (!"monthly".equals(e.employee_type)) continue;
            double[] f = figures(e, from, to);
            if (f[1] == 0) continue;
            double r = ratio(f[0], f[1], f[2]);
            boolean complex = "complex".equals(e.salary_type);
            double regular = complex ? (e.basic_salary == null ? 0 : e.basic_salary) : (e.salary == null ? 0 : e.salary);
            double earnings = r * (regular + (complex ? sum(e.allowance_list, "allowance_type", "all_allowance") : 0));
            double deductions = complex ? r * sum(e.deduction_list, "deduction_type", "eepf", "eeesi", "eesi") : 0;
            double employer = complex ? r * sum(e.deduction_list, "deduction_type", "erpf", "eresi") : 0;
            JsonObject o = new JsonObject();
            o.addProperty("business_id", businessId);
            o.addProperty("receiver_id", String.valueOf(e.employee_id));
            o.addProperty("receiver_firstname", e.firstname);
            o.addProperty("receiver_lastname", e.lastname);
            o.addProperty("receiver_joining_date", e.start_date);
            o.addProperty("basic_salary", regular);
            o.addProperty("payment_method", e.pay_method);
            o.addProperty("transaction_date", to.toString());
            o.addProperty("status", "pending");
            o.addProperty("deduct_from_advance", 0.0);
            o.addProperty("previous_balance", e.advance);
            o.addProperty("bonus", 0.0);
            o.addProperty("total_days", (int) f[1]);
            o.addProperty("delta_days", (int) f[0]);
            o.addProperty("absent_days", f[2]);
            o.add("allowance_list", e.allowance_list == null ? new JsonArray() : e.allowance_list);
            o.add("deduction_list", e.deduction_list == null ? new JsonArray() : e.deduction_list);
            o.addProperty("salary_type", complex ? "complex" : "simple");
            o.addProperty("total_earnings", earnings);
            o.addProperty("total_deductions", deductions);
            o.addProperty("total_employer_contributions", employer);
            o.addProperty("overtime_salary", f[3]);
            o.addProperty("employee_cost", earnings - deductions + f[3]);
            out.add(o);
        }
        return out;
    }

    /** One row per active daily/weekly employee, from the day after the last paid period (or joining) to 'to'. */
    private JsonArray dailyRows(String businessId, LocalDate to) {
        JsonArray out = new JsonArray();
        for (Emp e : activeEmps(businessId)) {
            if (!"daily".equals(e.employee_type) && !"weekly".equals(e.employee_type)) continue;
            LocalDate from = date(e.start_date);
            for (Tx t : txs.values())
                if (t.receiver_id.equals(String.valueOf(e.employee_id)) && t.payperiodId != null && !"cancel".equals(t.status)) {
                    LocalDate after = date(t.payperiod_to_date).plusDays(1);
                    if (from == null || after.isAfter(from)) from = after;
                }
            if (from == null) from = to;
            LocalDate end = to.isBefore(from) ? from : to;
            double[] f = to.isBefore(from) ? new double[4] : figures(e, from, to);
            JsonObject o = new JsonObject();
            o.addProperty("employee_name", e.firstname + " " + e.lastname);
            o.addProperty("payment_method", e.pay_method);
            o.addProperty("employee_id", String.valueOf(e.employee_id));
            o.addProperty("employee_joining_date", e.start_date);
            o.addProperty("upi_id", e.upi_id);
            o.addProperty("employee_type", e.employee_type);
            o.addProperty("from_date", from.toString());
            o.addProperty("to_date", end.toString());
            o.addProperty("basic_salary", e.salary == null ? 0 : e.salary);
            o.addProperty("present_days", f[1] - f[2]);
            o.addProperty("overtime_salary", f[3]);
            o.addProperty("previous_balance", e.advance);
            out.add(o);
        }
        return out;
    }

    private Object addPayrollTx(Map<String, String> p) {
        Period x = need(periods.get(p.get("payperiod_id")), "payperiod");
        Emp e = emp(p.get("receiver_id"));
        Tx t = newTx(p, e);
        t.payperiodId = x.payperiod_id;
        t.payperiod_from_date = x.from_date;
        t.payperiod_to_date = x.to_date;
        t.payperiod_pay_date = x.pay_date;
        t.transaction_date = x.pay_date;
        t.basic_salary = num0(p, "regular_pay");
        t.bonus = num0(p, "bonus");
        t.payment = num0(p, "total_net_pay");
        t.deductions = num0(p, "deductions");
        t.deduct_from_advance = num0(p, "deduct_from_advance");
        t.salary_type = str(p, "salary_type");
        t.transaction_sub_field_list = array(str(p, "transaction_sub_field_list"));
        double[] f = figures(e, date(x.from_date), date(x.to_date));
        t.delay_days = (float) f[0];
        t.total_days = (float) f[1];
        t.absent_days = (float) f[2];
        t.overtime_salary = f[3];
        if ("monthly".equals(x.type)) {
            double r = ratio(f[0], f[1], f[2]);
            boolean complex = "complex".equals(t.salary_type);
            JsonArray sub = t.transaction_sub_field_list;
            t.total_earnings = r * (t.basic_salary + (complex ? sum(sub, "type", "all_allowance") : 0));
            t.total_deductions = complex ? r * sum(sub, "type", "eepf", "eeesi", "eesi") : 0;
            t.total_employer_contributions = complex ? r * sum(sub, "type", "erpf", "eresi") : 0;
        } else {
            t.total_earnings = t.basic_salary * (f[1] - f[2]);
        }
        t.due = t.total_earnings - t.total_deductions + t.overtime_salary + t.bonus;
        return book(t, e, p);
    }

    private Object addAdvanceTx(Map<String, String> p) {
        Emp e = emp(p.get("receiver_id"));
        Tx t = newTx(p, e);
        t.payment = num0(p, "advance");
        String d = str(p, "transaction_date");
        t.transaction_date = d == null || d.isEmpty() ? LocalDate.now().toString() : date(d).toString();
        t.note = str(p, "note");
        return book(t, e, p);
    }

    private Tx newTx(Map<String, String> p, Emp e) {
        Tx t = new Tx();
        t.transaction_id = String.valueOf(nextId++);
        t.business_id = e.business_id;
        t.sender_id = str(p, "sender_id");
        t.receiver_id = String.valueOf(e.employee_id);
        t.payment_method = str(p, "transaction_type");
        t.status = str(p, "status");
        return t;
    }

    private JsonObject book(Tx t, Emp e, Map<String, String> p) {
        t.previous_balance = e.advance;
        e.advance += effect(t);
        txs.put(t.transaction_id, t);
        notifyPayment(t, e, "true".equals(p.get("notify_employee")));
        return txJson(t);
    }

    private void removeTx(Tx t) {
        Emp e = emps.get(id(t.receiver_id));
        if (e != null) e.advance -= effect(t);
        txs.remove(t.transaction_id);
    }

    private byte[] payslip(Tx t) {
        txJson(t);
        List<String> info = new ArrayList<>(List.of(businessName(t.business_id), "Employee: " + t.receiver_firstname + " " + t.receiver_lastname,
                "Paid on " + t.transaction_date + " by " + t.payment_method + ", status " + t.status));
        List<String[]> rows = new ArrayList<>();
        String title;
        if (t.payperiodId == null) {
            title = "Advance / dues payment";
            if (t.note != null && !t.note.isEmpty()) info.add("Note: " + t.note);
        } else {
            title = "Payslip " + t.payperiod_from_date + " to " + t.payperiod_to_date;
            info.add("Days: " + money(t.total_days) + ", absent " + money(t.absent_days) + ", before joining " + money(t.delay_days));
            double r = ratio(t.delay_days, t.total_days, t.absent_days);
            boolean monthly = periods.containsKey(t.payperiodId) && "monthly".equals(periods.get(t.payperiodId).type);
            if (!monthly) {
                rows.add(new String[]{"Daily rate", money(t.basic_salary)});
                rows.add(new String[]{"Work days", money(t.total_days - t.absent_days)});
            } else if ("complex".equals(t.salary_type)) {
                JsonArray sub = t.transaction_sub_field_list;
                rows.add(new String[]{"Basic salary", money(r * t.basic_salary)});
                rows.add(new String[]{"Allowance", money(r * sum(sub, "type", "all_allowance"))});
                rows.add(new String[]{"Employee PF", "-" + money(r * sum(sub, "type", "eepf"))});
                rows.add(new String[]{"Employee ESI", "-" + money(r * sum(sub, "type", "eeesi", "eesi"))});
                rows.add(new String[]{"Employer contributions", money(t.total_employer_contributions)});
            } else {
                rows.add(new String[]{"Salary", money(t.total_earnings)});
            }
            rows.add(new String[]{"Overtime", money(t.overtime_salary)});
            rows.add(new String[]{"Bonus", money(t.bonus)});
            rows.add(new String[]{"Net salary", money(t.due)});
        }
        rows.add(new String[]{"Payment", money(t.payment)});
        rows.add(new String[]{"Balance before", money(t.previous_balance)});
        rows.add(new String[]{"Balance after", money(t.previous_balance + effect(t))});
        return Documents.pdf(title, info, new String[]{"Item", "Amount"}, rows);
    }
}
