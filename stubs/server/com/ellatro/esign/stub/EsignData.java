/*
 * Stand-in of the app's backend: the data it keeps in memory. Not the real service; it holds
 * just what the app's calls read and write.
 */
package com.ellatro.esign.stub;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class EsignData {

    static final long CODE_VALID_MS = 10 * 60 * 1000L;  // an SMS code, and a verified reset, last 10 minutes
    static final long CODE_RESEND_MS = 60 * 1000L;      // the screens count down 60 s before "send again"

    static final class Account {
        String id, mobilenum, email = "", realname = "", companyname = "", position = "";
        int gender = 1;
        String image = "";          // name of the head image in images, "" when none
        String md5;                 // null until completeInformation sets the password
        BigDecimal balance = BigDecimal.ZERO;
        int smsCount, emailCount;
        String roleId = "1", expirationTime = "";
        long resetVerifiedAt;       // when cerificationCode last accepted a code for this account
    }

    static final class Field {
        String id, itemType, itemTitle;
        int required;
    }

    static final class Event {
        String id, ownerId, title = "", begintime = "", endtime = "", summary = "", address = "",
                city = "", county = "", eventCode = "", eventType = "", image = "";
        final List<Field> fields = new ArrayList<Field>();
        Point point;
    }

    /** A sign-in point; each has one worker account (its id is the point's id). */
    static final class Point {
        String id, eventId, title, account, password;
    }

    static final class Attendee {
        int id;
        String eventId, realname = "", email = "", mobilenum = "", companyname = "", position = "",
                isIn = "1", userType = "2", remarks = "", groupname = "", headimage = "";
        boolean smsSent, emailSent;

        String twocode() {
            return "ECloud" + id;
        }
    }

    static final class SignIn {
        int attendeeId;
        String eventId, pointId, workerId, time;
        boolean admin;
    }

    static final class Device {
        String eventId, pointId, code, createtime;
    }

    static final class Survey {
        String id, eventId, title, submit, success, close;
        int isShow;
    }

    static final class Speaker {
        String id, eventId, name, company, position, headimage;
    }

    static final class Pkg {
        final String id, title, price;
        final int sms, email;

        Pkg(String id, String title, int sms, int email, String price) {
            this.id = id; this.title = title; this.sms = sms; this.email = email; this.price = price;
        }
    }

    static final class Role {
        final String id, title;
        final int money;

        Role(String id, String title, int money) {
            this.id = id; this.title = title; this.money = money;
        }
    }

    static final class Bill {
        String accountId, orderNumber, totalPrice, createTime, title, payType, isPay;
    }

    static final class SmsCode {
        String code;
        long sentAt;
    }

    final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    final Map<String, Event> events = new LinkedHashMap<String, Event>();
    final Map<Integer, Attendee> attendees = new LinkedHashMap<Integer, Attendee>();
    final List<SignIn> signIns = new ArrayList<SignIn>();
    final List<Device> devices = new ArrayList<Device>();
    final Map<String, Survey> surveys = new LinkedHashMap<String, Survey>();
    final List<Speaker> speakers = new ArrayList<Speaker>();
    final List<Bill> bills = new ArrayList<Bill>();
    final Map<String, SmsCode> codes = new HashMap<String, SmsCode>();
    final Map<String, byte[]> images = new HashMap<String, byte[]>();
    final List<Map<String, String>> installs = new ArrayList<Map<String, String>>();
    final List<Map<String, String>> messages = new ArrayList<Map<String, String>>();
    final List<Map<String, String>> exports = new ArrayList<Map<String, String>>();

    /** What the stand-in sells for the balance (getPackageList, paySMSByBalance). */
    final List<Pkg> packages = new ArrayList<Pkg>();
    /** Roles with their prices; a new account has the first. */
    final List<Role> roles = new ArrayList<Role>();

    int newestVersionCode;
    String newestVersionName = "", newestVersionUrl = "";

    private int nextAccountId = 10001, nextId = 1, nextAttendeeId = 1, nextImage = 1;
    private final SecureRandom random = new SecureRandom();

    EsignData() {
        packages.add(new Pkg("1", "短信套餐100条", 100, 0, "10.00"));
        packages.add(new Pkg("2", "邮件套餐500封", 0, 500, "20.00"));
        packages.add(new Pkg("3", "短信邮件套餐", 500, 500, "60.00"));
        roles.add(new Role("1", "免费会员", 0));
        roles.add(new Role("2", "高级会员", 199));
        roles.add(new Role("3", "企业会员", 599));
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    int newAttendeeId() {
        return nextAttendeeId++;
    }

    Account newAccount(String mobilenum) {
        Account a = new Account();
        a.id = String.valueOf(nextAccountId++);
        a.mobilenum = mobilenum;
        accounts.put(a.id, a);
        return a;
    }

    String sixDigits() {
        return String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
    }

    /** By euserid, phone or e-mail. */
    Account account(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        Account a = accounts.get(key);
        return a != null ? a : byLogin(key);
    }

    /** By the login name: phone or e-mail. */
    Account byLogin(String name) {
        for (Account x : accounts.values()) {
            if (name.equals(x.mobilenum) || !x.email.isEmpty() && name.equalsIgnoreCase(x.email)) {
                return x;
            }
        }
        return null;
    }

    Event event(String id) {
        return id == null ? null : events.get(id);
    }

    Attendee attendee(String id) {
        try {
            return attendees.get(Integer.valueOf(id.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    Point pointByAccount(String account) {
        for (Event e : events.values()) {
            if (e.point.account.equals(account)) {
                return e.point;
            }
        }
        return null;
    }

    /** The event's attendees; approvedOnly keeps those whose registration is approved (isIn "1"). */
    List<Attendee> attendeesOf(String eventId, boolean approvedOnly) {
        List<Attendee> list = new ArrayList<Attendee>();
        for (Attendee a : attendees.values()) {
            if (a.eventId.equals(eventId) && (!approvedOnly || "1".equals(a.isIn))) {
                list.add(a);
            }
        }
        return list;
    }

    /** A point id of "0" or "" means every point of the event. */
    static boolean anyPoint(String pointId) {
        return pointId == null || pointId.isEmpty() || "0".equals(pointId);
    }

    List<SignIn> signInsOf(int attendeeId, String pointId) {
        List<SignIn> list = new ArrayList<SignIn>();
        for (SignIn s : signIns) {
            if (s.attendeeId == attendeeId && (anyPoint(pointId) || pointId.equals(s.pointId))) {
                list.add(s);
            }
        }
        return list;
    }

    boolean signed(Attendee a, String pointId) {
        return !signInsOf(a.id, pointId).isEmpty();
    }

    void deleteEvent(Event e) {
        events.remove(e.id);
        attendees.values().removeIf(a -> a.eventId.equals(e.id));
        signIns.removeIf(s -> s.eventId.equals(e.id));
        devices.removeIf(d -> d.eventId.equals(e.id));
        surveys.values().removeIf(s -> s.eventId.equals(e.id));
        speakers.removeIf(s -> s.eventId.equals(e.id));
    }

    /** Keeps a picture sent as base64 and returns its name ("" when it does not decode). */
    String saveImage(String prefix, String base64) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return "";
        }
        if (bytes.length == 0) {
            return "";
        }
        boolean png = bytes.length > 3 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P';
        String name = prefix + "-" + (nextImage++) + (png ? ".png" : ".jpg");
        images.put(name, bytes);
        return name;
    }

    static String imageUrl(String base, String name) {
        return name == null || name.isEmpty() ? "" : base + "/images/" + name;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    /** The app's times ("yyyy-MM-dd HH:mm", maybe with seconds); null when unreadable. */
    static Date parseTime(String s) {
        if (s == null) {
            return null;
        }
        for (String f : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                SimpleDateFormat fmt = new SimpleDateFormat(f, Locale.ROOT);
                fmt.setLenient(false);
                return fmt.parse(s.trim());
            } catch (ParseException e) {
                // next pattern
            }
        }
        return null;
    }

    /** MD5 as hex, compared without case and leading zeros, since clients spell it either way. */
    static boolean md5Matches(String plain, String md5) {
        if (md5 == null) {
            return false;
        }
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(plain.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            }
            return strip(sb.toString()).equals(strip(md5));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String strip(String hex) {
        return hex.trim().toLowerCase(Locale.ROOT).replaceFirst("^0+", "");
    }

    static Map<String, String> row(String... kv) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }
}
