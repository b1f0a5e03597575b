/*
 * Stand-in for the garage's HOAC SOAP server, which is not to be had here: a JAX-WS endpoint
 * (namespace http://hoacpack/) with one method per call that the app makes, each taking the JSON
 * text "obj" and answering JSON text. It keeps users, OTPs, bookings, taken slots and enquiries
 * in memory. OTPs are random; the SMS gateway's stand-in prints each with the mobile number it
 * went to and keeps it in smsSent, and replies carry only their SHA-256. Tests publish it on a
 * free localhost port and point Settings.ip at it.
 */
package hoacpack;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@WebService(serviceName = "HoacServiceOne")
public class HoacServiceOne {

    /** The garage's day timetable; a slot is free on a date until a booking takes it. */
    static final List<String> DAY_SLOTS = Arrays.asList("10:00 AM", "11:00 AM", "12:00 PM", "03:00 PM", "04:00 PM", "05:00 PM");

    /** Settings a test may change. */
    public String version = "1.0.3";
    public int active = 1;
    public int pickupAvailable = 1;

    /** The SMS gateway's outbox: "mobile: text". */
    public final List<String> smsSent = new ArrayList<>();
    public final List<String> enquiries = new ArrayList<>();

    private final List<JSONObject> users = new ArrayList<>();
    private final List<JSONObject> bookings = new ArrayList<>();
    private final Map<String, String> otpByUid = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    @WebMethod
    public String getAppDetails(@WebParam(name = "obj") String obj) {
        return answer(obj, in -> new JSONObject().put("status_code", "ok").put("active", active).put("version", version).toString());
    }

    @WebMethod
    public String loginUser(@WebParam(name = "obj") String obj) {
        return answer(obj, in -> {
            JSONObject user = user("uid", in.getString("uid"));
            if (user == null || !user.getString("pass").equals(in.getString("pass"))) {
                return status("failed", "Invalid username or password.");
            }
            return copy(user, "id", "name", "email", "mob", "address")
                    .put("status_code", "success").put("status_msg", "Login successful").toString();
        });
    }

    @WebMethod
    public String checkUserAvailability(@WebParam(name = "obj") String obj) {
        return answer(obj, in -> user("uid", in.getString("uid")) == null ? "Available" : "Taken");
    }

    @WebMethod
    public String otpForRegister(@WebParam(name = "obj") String obj) {
        return answer(obj, in -> {
            String mob = in.getString("mob");
            if (!mob.matches("[0-9]{10}")) {
                return status("failed", "Invalid mobile number.");
            }
            return new JSONObject(status("success", "OTP sent to " + mob)).put("otpsha", sha256(sendOtpTo(mob))).toString();
        });
    }

    @WebMethod
    public String registerUser(@WebParam(name = "obj") String obj) {
        return answer(obj, in -> {
            if (user("uid", in.getString("uid")) != null) {
                return "Username taken";
            }
            JSONObject user = copy(in, "name", "uid", "pass", "email", "mob", "address").put("id", users.size() + 1);
            users.add(user);
            return "Added";
        });
    }

    @WebMethod
    public String sendOtp(@WebParam(name = "obj") String obj) {
        return answer(obj, in -> {
            String uid = in.getString("uid");
            JSONObject user = user("uid", uid);
            if (user == null) {
                return status("failed", "User not found.");
            }
            otpByUid.put(uid, sendOtpTo(user.getString("mob")));
            return status("success", "OTP sent to your registered mobile no.");
        });
    }

    @WebMethod
    public String verifyOtp(@WebParam(name = "obj") String obj) {
        return answer(obj, in -> otpMatches(in) ? status("success", "OTP verified.") : status("failed", "Invalid OTP."));
    }

    @WebMethod
    public String updateUserPass(@WebParam(name = "obj") String obj) {
        return answer(obj, in -> {
            JSONObject user;
            if ("profile".equals(in.optString("window"))) {
                user = user("id", in.getInt("id"));
                if (user == null || !user.getString("pass").equals(in.getString("oldpass"))) {
                    return status("failed", "Old password does not match.");
                }
            } else {
                if (!otpMatches(in)) {
                    return status("failed", "Invalid OTP.");
                }
                otpByUid.remove(in.getString("uid"));
                user = user("uid", in.getString("uid"));
            }
            user.put("pass", in.getString("newpass"));
            return status("success", "Password updated.");
        });
    }

    @WebMethod
    public String updateUserProfile(@WebParam(name = "obj") String obj) {
        return answer(obj, in -> {
            JSONObject user = user("id", in.getInt("id"));
            if (user == null) {
                return new JSONObject().put("profile", "failed").toString();
            }
            for (String key : new String[]{"name", "email", "mob", "address"}) {
                user.put(key, in.getString(key));
            }
            return copy(user, "id", "name", "email", "mob", "address").put("profile", "success").toString();
        });
    }

    @WebMethod
    public String getMyHistory(@WebParam(name = "obj") String obj) {
        return answer(obj, in -> new JSONObject().put("array", bookingsOf(in.getInt("id"), false)).toString());
    }

    @WebMethod
    public String sendEnquiry(@WebParam(name = "obj") String obj) {
        return answer(obj, in -> {
            enquiries.add(in.getString("qry"));
            return "OK";
        });
    }

    @WebMethod
    public String getDateChart(@WebParam(name = "obj") String obj) {
        return answer(obj, in -> {
            String seldt = in.getString("seldt");
            JSONArray dates = new JSONArray();
            Calendar day = Calendar.getInstance();
            for (int i = 0; i < 7; i++) {
                String fulldt = format("dd-MM-yyyy", day);
                if (i == 0 && seldt.equals("-")) {
                    seldt = fulldt;
                }
                dates.put(new JSONObject().put("fulldt", fulldt).put("semidt", format("EEE dd", day)));
                day.add(Calendar.DATE, 1);
            }
            JSONArray slots = new JSONArray();
            for (String slot : DAY_SLOTS) {
                if (!slotTaken(seldt, slot)) {
                    slots.put(new JSONObject().put("slot", slot));
                }
            }
            return new JSONObject().put("array", dates).put("arrayslot", slots).put("pickupAvailable", pickupAvailable).toString();
        });
    }

    @WebMethod
    public String bookappointment(@WebParam(name = "obj") String obj) {
        return answer(obj, in -> {
            if (!DAY_SLOTS.contains(in.getString("time")) || slotTaken(in.getString("dt"), in.getString("time"))) {
                return new JSONObject().put("appointment", "failed").put("status_msg", "Slot not available.").toString();
            }
            JSONObject booking = copy(in, "id", "name", "mob", "email", "bmodel", "bname", "dt", "time", "km", "bno",
                    "color", "address", "sprb", "service", "pick", "lat", "lon");
            Calendar next = Calendar.getInstance();
            next.setTime(new SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(in.getString("dt")));
            next.add(Calendar.DATE, 60);
            booking.put("bid", bookings.size() + 1).put("nextdt", format("dd-MM-yyyy", next)).put("cost", 0)
                    .put("delivery", "Not decided").put("stat1", 0).put("stat2", 0).put("stat3", 0).put("stat4", 0);
            bookings.add(booking);
            return new JSONObject().put("appointment", "success").put("status_msg", "Appointment booked.")
                    .put("id", in.getInt("id")).toString();
        });
    }

    @WebMethod
    public String getCurrentBookingId(@WebParam(name = "obj") String obj) {
        return answer(obj, in -> {
            JSONArray mine = bookingsOf(in.getInt("id"), false);
            if (mine.length() == 0) {
                return status("failed", "No booking.");
            }
            return copy(mine.getJSONObject(mine.length() - 1), "bid", "bno", "pick", "dt", "time", "name")
                    .put("status_code", "success").toString();
        });
    }

    @WebMethod
    public String getMyStatus(@WebParam(name = "obj") String obj) {
        return answer(obj, in -> {
            JSONArray open = bookingsOf(in.getInt("id"), true);
            JSONArray array = new JSONArray();
            for (int i = 0; i < open.length(); i++) {
                array.put(copy(open.getJSONObject(i), "bid", "bno", "pick", "cost", "delivery", "stat1", "stat2", "stat3", "stat4"));
            }
            return new JSONObject().put("array", array).toString();
        });
    }

    /** A reply computed from the request's JSON; whatever goes wrong becomes a SOAP fault. */
    private interface Reply {
        String of(JSONObject in) throws Exception;
    }

    private synchronized String answer(String obj, Reply reply) {
        try {
            return reply.of(obj.isEmpty() ? new JSONObject() : new JSONObject(obj));
        } catch (Exception e) {
            throw new IllegalArgumentException(String.valueOf(e.getMessage()), e);
        }
    }

    /** A booking stays open until its last stage (stat4, ready for delivery) is reached. */
    private JSONArray bookingsOf(int id, boolean openOnly) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject b : bookings) {
            if (b.getInt("id") == id && !(openOnly && b.getInt("stat4") == 1)) {
                array.put(b);
            }
        }
        return array;
    }

    private boolean slotTaken(String dt, String slot) throws JSONException {
        for (JSONObject b : bookings) {
            if (b.getString("dt").equals(dt) && b.getString("time").equals(slot)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject user(String key, Object value) throws JSONException {
        for (JSONObject u : users) {
            if (u.get(key).equals(value)) {
                return u;
            }
        }
        return null;
    }

    private boolean otpMatches(JSONObject in) throws JSONException {
        String otp = otpByUid.get(in.getString("uid"));
        return otp != null && otp.equals(in.getString("otp"));
    }

    private String sendOtpTo(String mob) {
        String otp = String.format(Locale.US, "%06d", random.nextInt(1000000));
        String sms = mob + ": Your HOAC OTP is " + otp;
        smsSent.add(sms);
        System.out.println("SMS to " + sms);
        return otp;
    }

    private static JSONObject copy(JSONObject from, String... keys) throws JSONException {
        JSONObject to = new JSONObject();
        for (String key : keys) {
            to.put(key, from.get(key));
        }
        return to;
    }

    private static String status(String code, String msg) throws JSONException {
        return new JSONObject().put("status_code", code).put("status_msg", msg).toString();
    }

    private static String format(String pattern, Calendar day) {
        return new SimpleDateFormat(pattern, Locale.US).format(day.getTime());
    }

    static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
