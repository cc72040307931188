/*
 * Stand-in of the app's backend: organiser accounts (install report, registration, login,
 * forgotten password) and the Me tab (profile, balance, packages, bills, roles, version check).
 */
package com.ellatro.esign.stub;

import com.ellatro.esign.stub.EsignData.Account;
import com.ellatro.esign.stub.EsignData.Bill;
import com.ellatro.esign.stub.EsignData.Pkg;
import com.ellatro.esign.stub.EsignData.Point;
import com.ellatro.esign.stub.EsignData.Role;
import com.ellatro.esign.stub.EsignData.SmsCode;
import com.ellatro.esign.stub.EsignServer.Endpoint;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.ellatro.esign.stub.EsignServer.result;

final class AccountEndpoints {

    private AccountEndpoints() {
    }

    static void register(Map<String, Endpoint> routes, final EsignData d) {

        routes.put("installStats", r -> {
            d.installs.add(new LinkedHashMap<String, String>(r.params));
            return result(1);
        });

        // 1 sent; -3 no number; -2 not a mobile number; -1 already registered; -4 a code went to
        // this number less than 60 s ago.
        routes.put("checkAndSendCode", r -> {
            String phone = r.s("keywords").trim();
            if (phone.isEmpty()) {
                return result(-3);
            }
            if (!phone.matches("1\\d{10}")) {
                return result(-2);
            }
            Account a = d.byLogin(phone);
            if (a != null && a.md5 != null) {
                return result(-1);
            }
            return result(sendCode(d, phone) ? 1 : -4);
        });

        // 1 registered (euserid); 0 no code was sent to this number; -1 wrong code; -2 code
        // older than 10 minutes; -3 number already registered.
        routes.put("checkCodeAndRegister", r -> {
            String phone = r.s("keywords").trim();
            Account a = d.byLogin(phone);
            if (a != null && a.md5 != null) {
                return result(-3);
            }
            int check = checkCode(d, phone, r.s("validateCode"));
            if (check != 1) {
                return result(check);
            }
            d.codes.remove(phone);
            if (a == null) {
                a = d.newAccount(phone);
            }
            return result(1).put("euserid", a.id);
        });

        // 1 saved; 0 unknown account, a missing name, e-mail or password, or an e-mail that
        // another account logs in with.
        routes.put("completeInformation", r -> {
            Account a = d.accounts.get(r.s("euserid"));
            String email = r.s("email").trim();
            if (a == null || r.s("realname").trim().isEmpty() || email.isEmpty()
                    || r.s("md5password").trim().isEmpty()) {
                return result(0);
            }
            Account other = d.byLogin(email);
            if (other != null && other != a) {
                return result(0);
            }
            a.realname = r.s("realname").trim();
            a.email = email;
            a.companyname = r.s("companyname").trim();
            a.position = r.s("position").trim();
            a.md5 = r.s("md5password").trim();
            return result(1);
        });

        // 1 logged in (type 1 organiser, type 0 a point's worker account); 0 no such account;
        // -1 wrong password; -2 registration not completed (no password set yet).
        routes.put("login", r -> {
            String name = r.s("loginname").trim();
            String password = r.s("password");
            Point p = d.pointByAccount(name);
            if (p != null) {
                if (!p.password.equals(password)) {
                    return result(-1);
                }
                EsignData.Event e = d.event(p.eventId);
                Account owner = d.accounts.get(e.ownerId);
                JSONObject event = new JSONObject().put("title", e.title).put("city", e.city)
                        .put("beginTime", e.begintime).put("signAddress", e.address)
                        .put("groupName", p.title);
                JSONObject user = new JSONObject().put("id", p.id).put("username", p.account)
                        .put("mobile", owner == null ? "" : owner.mobilenum)
                        .put("groupId", p.id).put("eventId", e.id);
                return result(1).put("type", 0).put("event", event).put("user", user);
            }
            Account a = d.byLogin(name);
            if (a == null) {
                return result(0);
            }
            if (a.md5 == null) {
                return result(-2);
            }
            if (!EsignData.md5Matches(password, a.md5)) {
                return result(-1);
            }
            return result(1).put("type", 1)
                    .put("userPassport", new JSONObject().put("id", a.id).put("mobilenum", a.mobilenum))
                    .put("userInfo", new JSONObject().put("realname", a.realname)
                            .put("companyname", a.companyname));
        });

        // 1 sent; -1 number not registered; 0 a code went to this number less than 60 s ago.
        routes.put("forgetPassword", r -> {
            String phone = r.s("mobilenum").trim();
            Account a = d.byLogin(phone);
            if (a == null || a.md5 == null || !phone.equals(a.mobilenum)) {
                return result(-1);
            }
            return result(sendCode(d, phone) ? 1 : 0);
        });

        // 1 code accepted (euserid; modifyPassword is allowed for 10 minutes); -3 number not
        // registered; 0 no code was sent; -1 wrong code; -2 code older than 10 minutes.
        routes.put("cerificationCode", r -> {
            String phone = r.s("mobilenum").trim();
            Account a = d.byLogin(phone);
            if (a == null || a.md5 == null || !phone.equals(a.mobilenum)) {
                return result(-3);
            }
            int check = checkCode(d, phone, r.s("validateCode"));
            if (check != 1) {
                return result(check);
            }
            d.codes.remove(phone);
            a.resetVerifiedAt = System.currentTimeMillis();
            return result(1).put("euserid", a.id);
        });

        // 1 saved; -3 unknown account; 0 no password sent; -1 no code was verified for this
        // account (cerificationCode); -2 the verification is older than 10 minutes.
        routes.put("modifyPassword", r -> {
            Account a = d.accounts.get(r.s("euserid"));
            if (a == null) {
                return result(-3);
            }
            if (r.s("md5password").trim().isEmpty()) {
                return result(0);
            }
            if (a.resetVerifiedAt == 0) {
                return result(-1);
            }
            if (System.currentTimeMillis() - a.resetVerifiedAt > EsignData.CODE_VALID_MS) {
                return result(-2);
            }
            a.md5 = r.s("md5password").trim();
            a.resetVerifiedAt = 0;
            return result(1);
        });

        routes.put("userStatus", r -> {
            Account a = d.accounts.get(r.has("euserId") ? r.s("euserId") : r.s("euserid"));
            if (a == null) {
                return result(0);
            }
            Role role = role(d, a.roleId);
            return result(1).put("headimage", EsignData.imageUrl(r.base, a.image))
                    .put("realname", a.realname).put("moneys", a.balance == null ? JSONObject.NULL : money(a.balance))
                    .put("smsCount", String.valueOf(a.smsCount))
                    .put("emailCount", String.valueOf(a.emailCount))
                    .put("expirationTime", a.expirationTime)
                    .put("role", new JSONObject().put("rolename", role.title).put("id", role.id));
        });

        routes.put("queryPersonalInformation", r -> {
            Account a = d.accounts.get(r.s("euserid"));
            if (a == null) {
                return result(0);
            }
            return result(1).put("euserMessage", new JSONObject().put("realname", a.realname)
                    .put("email", a.email).put("mobilenum", a.mobilenum)
                    .put("companyname", a.companyname).put("position", a.position)
                    .put("gender", a.gender).put("headimage", EsignData.imageUrl(r.base, a.image)));
        });

        // 1 saved; 0 unknown account.
        routes.put("modifyPersonalInformation", r -> {
            Account a = d.accounts.get(r.s("euserid"));
            if (a == null) {
                return result(0);
            }
            a.gender = r.i("gender", a.gender);
            a.realname = r.has("realname") ? r.s("realname") : a.realname;
            a.companyname = r.has("companyname") ? r.s("companyname") : a.companyname;
            a.position = r.has("position") ? r.s("position") : a.position;
            if (!r.s("headimage").isEmpty()) {
                String name = d.saveImage("user-" + a.id, r.s("headimage"));
                a.image = name.isEmpty() ? a.image : name;
            }
            return result(1);
        });

        routes.put("getPackageList", r -> {
            JSONArray list = new JSONArray();
            for (Pkg p : d.packages) {
                list.put(new JSONObject().put("id", p.id).put("title", p.title)
                        .put("smsCount", String.valueOf(p.sms)).put("emailCount", String.valueOf(p.email))
                        .put("price", p.price));
            }
            return result(1).put("list", list);
        });

        // 1 bought (balance down, counts up, a bill); 0 balance too small; -1 unknown account or package.
        routes.put("paySMSByBalance", r -> {
            Account a = d.accounts.get(r.has("euserId") ? r.s("euserId") : r.s("euserid"));
            Pkg pkg = null;
            for (Pkg p : d.packages) {
                if (p.id.equals(r.s("packageId"))) {
                    pkg = p;
                }
            }
            if (a == null || pkg == null) {
                return result(-1).put("resultDec", a == null ? "账号不存在" : "套餐不存在");
            }
            BigDecimal price = new BigDecimal(pkg.price);
            if (a.balance.compareTo(price) < 0) {
                return result(0).put("resultDec", "余额不足，请先充值");
            }
            a.balance = a.balance.subtract(price);
            a.smsCount += pkg.sms;
            a.emailCount += pkg.email;
            Bill b = new Bill();
            b.accountId = a.id;
            b.orderNumber = r.s("orderNumber").isEmpty() ? "PE" + a.id + System.currentTimeMillis() : r.s("orderNumber");
            b.totalPrice = pkg.price;
            b.createTime = EsignData.now();
            b.title = pkg.title;
            b.payType = "3";
            b.isPay = "1";
            d.bills.add(b);
            return result(1).put("resultDec", "购买成功");
        });

        routes.put("billList", r -> {
            List<Bill> mine = new ArrayList<Bill>();
            for (int i = d.bills.size() - 1; i >= 0; i--) {
                if (d.bills.get(i).accountId.equals(r.s("euserid"))) {
                    mine.add(d.bills.get(i));
                }
            }
            JSONArray list = new JSONArray();
            for (Bill b : EsignServer.page(mine, r, 10)) {
                list.put(new JSONObject().put("orderNumber", b.orderNumber).put("totalPrice", b.totalPrice)
                        .put("createTime", b.createTime).put("title", b.title)
                        .put("payType", b.payType).put("isPay", b.isPay));
            }
            return result(1).put("orderlist", list);
        });

        routes.put("roleList", r -> {
            JSONArray list = new JSONArray();
            for (Role role : d.roles) {
                list.put(new JSONObject().put("id", role.id).put("title", role.title).put("money", role.money));
            }
            return result(1).put("rolelist", list);
        });

        routes.put("checkVersion", r -> result(1).put("versionCode", d.newestVersionCode)
                .put("versionName", d.newestVersionName).put("url", d.newestVersionUrl));
    }

    /** Makes and "sends" (prints) a code; false when one went out less than 60 s ago. */
    private static boolean sendCode(EsignData d, String phone) {
        SmsCode old = d.codes.get(phone);
        long now = System.currentTimeMillis();
        if (old != null && now - old.sentAt < EsignData.CODE_RESEND_MS) {
            return false;
        }
        SmsCode c = new SmsCode();
        c.code = d.sixDigits();
        c.sentAt = now;
        d.codes.put(phone, c);
        System.out.println("[esign stand-in] SMS code for " + phone + ": " + c.code);
        return true;
    }

    /** 1 right; 0 none sent; -1 wrong; -2 expired. */
    private static int checkCode(EsignData d, String phone, String code) {
        SmsCode c = d.codes.get(phone);
        if (c == null) {
            return 0;
        }
        if (!c.code.equals(code.trim())) {
            return -1;
        }
        return System.currentTimeMillis() - c.sentAt > EsignData.CODE_VALID_MS ? -2 : 1;
    }

    private static Role role(EsignData d, String id) {
        for (Role role : d.roles) {
            if (role.id.equals(id)) {
                return role;
            }
        }
        return d.roles.get(0);
    }

    static String money(BigDecimal b) {
        return b.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }
}
