/*
 * Stand-in of the app's backend: attendees (add, edit, approve, lists, export), sign-in points
 * and devices, sign-ins uploaded by the app, and the sign-in statistics.
 *
 * Attendees belong to an event; every point of the event sees all of them. Only approved ones
 * (isIn "1") are on the sign-in lists; findUserlist (the approval tab) shows all. A groupId of
 * "0" means the whole event, any other the one point (signed = signed at that point).
 */
package com.ellatro.esign.stub;

import com.ellatro.esign.stub.EsignData.Account;
import com.ellatro.esign.stub.EsignData.Attendee;
import com.ellatro.esign.stub.EsignData.Device;
import com.ellatro.esign.stub.EsignData.Event;
import com.ellatro.esign.stub.EsignData.SignIn;
import com.ellatro.esign.stub.EsignServer.Endpoint;
import com.ellatro.esign.stub.EsignServer.Req;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static com.ellatro.esign.stub.EsignServer.result;

final class SignEndpoints {

    private static final int ALL = 0, SIGNED = 1, NOT_SIGNED = 2;

    private SignEndpoints() {
    }

    static void register(Map<String, Endpoint> routes, final EsignData d) {

        // New attendee, or an update when userid is given. 1 saved; 0 unknown event or
        // attendee, or no name.
        routes.put("createUser", r -> {
            boolean update = !r.s("userid").trim().isEmpty();
            Attendee a = update ? d.attendee(r.s("userid")) : new Attendee();
            String name = r.has("realname") || !update ? r.s("realname").trim() : a == null ? "" : a.realname;
            if (a == null || !update && d.event(r.s("eventId")) == null || name.isEmpty()) {
                return result(0).put("resultDes", update ? "参会人不存在" : "添加失败");
            }
            if (!update) {
                a.id = d.newAttendeeId();
                a.eventId = r.s("eventId");
                d.attendees.put(a.id, a);
            }
            a.realname = name;
            a.email = r.has("email") ? r.s("email").trim() : a.email;
            a.mobilenum = r.has("mobilenum") ? r.s("mobilenum").trim() : a.mobilenum;
            a.companyname = r.has("companyname") ? r.s("companyname").trim() : a.companyname;
            a.position = r.has("position") ? r.s("position").trim() : a.position;
            a.isIn = r.s("isIn").trim().isEmpty() ? a.isIn : r.s("isIn").trim();
            return result(1).put("resultDes", update ? "修改成功" : "添加成功").put("userid", String.valueOf(a.id));
        });

        routes.put("findCheckPointList", r -> {
            Event e = d.event(r.s("eventId"));
            if (e == null) {
                return result(0).put("event", new JSONObject()).put("list", new JSONArray());
            }
            JSONObject event = new JSONObject().put("headimage", EsignData.imageUrl(r.base, e.image))
                    .put("title", e.title).put("beginTime", e.begintime).put("address", e.address)
                    .put("num", String.valueOf(d.attendeesOf(e.id, true).size()));
            JSONArray list = new JSONArray().put(new JSONObject().put("eventId", e.id)
                    .put("groupId", e.point.id).put("title", e.point.title)
                    .put("id", e.point.id).put("address", e.address));
            return result(1).put("event", event).put("list", list);
        });

        // The approved attendees with id above userMaxid, ascending, at most 3000 a page.
        routes.put("findEventUserlistAgain", r -> {
            Event e = d.event(r.s("eventId"));
            if (e == null) {
                return result(0);
            }
            int max = r.i("userMaxid", 0);
            JSONArray rows = new JSONArray();
            for (Attendee a : d.attendeesOf(e.id, true)) {
                if (a.id > max && rows.length() < 3000) {
                    rows.put(row(d, r, a));
                    max = a.id;
                }
            }
            return result(1).put("maxid", String.valueOf(max)).put("size", rows.length()).put("userlist", rows);
        });

        // Records the device for the point (once).
        routes.put("submitCode", r -> {
            if (d.event(r.s("eventId")) == null || r.s("code").isEmpty()) {
                return result(0);
            }
            for (Device v : d.devices) {
                if (v.eventId.equals(r.s("eventId")) && v.pointId.equals(r.s("groupId")) && v.code.equals(r.s("code"))) {
                    return result(1);
                }
            }
            Device v = new Device();
            v.eventId = r.s("eventId");
            v.pointId = r.s("groupId");
            v.code = r.s("code");
            v.createtime = EsignData.now();
            d.devices.add(v);
            return result(1);
        });

        routes.put("codelist", r -> {
            JSONArray rows = new JSONArray();
            for (Device v : d.devices) {
                if (v.eventId.equals(r.s("eventId")) && (EsignData.anyPoint(r.s("groupId")) || v.pointId.equals(r.s("groupId")))) {
                    rows.put(new JSONObject().put("code", v.code).put("createtime", v.createtime));
                }
            }
            return result(1).put("codelist", rows);
        });

        // data = {"checkinfo":[{useridentity (twocode), groupId, clientTime}]}. Each known
        // attendee's sign-in is recorded with its time, point and worker; type 2 records only a
        // first sign-in at the point, type 1 every one (the multiple scene uploads each). Each
        // entry of one upload is a sign-in of its own (repeat sign-ins that wait for one pass share
        // its time); an entry the same as one an earlier upload recorded (attendee, point, time),
        // rows sent again, is not recorded twice.
        // 1 taken; 0 unknown event or unreadable data.
        routes.put("synchroUserInfo", r -> {
            Event e = d.event(r.s("eventId"));
            JSONArray info;
            try {
                info = new JSONObject(r.s("data")).getJSONArray("checkinfo");
            } catch (JSONException x) {
                info = null;
            }
            if (e == null || info == null) {
                return result(0);
            }
            int earlier = d.signIns.size();
            for (int i = 0; i < info.length(); i++) {
                JSONObject c = info.getJSONObject(i);
                Attendee a = null;
                for (Attendee t : d.attendeesOf(e.id, false)) {
                    if (t.twocode().equals(c.optString("useridentity"))) {
                        a = t;
                    }
                }
                String point = c.optString("groupId", "0");
                String time = c.optString("clientTime");
                if (!time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}.*")) {
                    time = EsignData.now();
                }
                if (a == null || r.i("type", 1) == 2 && d.signed(a, point)) {
                    continue;
                }
                boolean seen = false;
                for (SignIn s : d.signInsOf(a.id, point)) {
                    seen |= s.time.equals(time) && s.pointId.equals(point) && d.signIns.indexOf(s) < earlier;
                }
                if (!seen) {
                    SignIn s = new SignIn();
                    s.attendeeId = a.id;
                    s.eventId = e.id;
                    s.pointId = point;
                    s.workerId = r.s("workerId");
                    s.admin = "1".equals(r.s("isadmin"));
                    s.time = time;
                    d.signIns.add(s);
                }
            }
            return result(1);
        });

        routes.put("findSignedUpLists", r -> list(d, r, SIGNED, "resultList"));
        routes.put("findNotSignedUpLists", r -> list(d, r, NOT_SIGNED, "resultList"));
        routes.put("findEventUserlist", r -> list(d, r, ALL, "userlist"));

        // The approval tab: every attendee with its approval (isCheckin = isIn). The app appends
        // the id to twocode here, so twocode is the bare prefix.
        routes.put("findUserlist", r -> {
            List<Attendee> all = new ArrayList<Attendee>();
            for (Attendee a : d.attendeesOf(r.s("eventId"), false)) {
                if (EsignServer.matches(r.s("keywords"), a.realname, a.mobilenum)) {
                    all.add(a);
                }
            }
            JSONArray rows = new JSONArray();
            for (Attendee a : EsignServer.page(all, r, 10)) {
                rows.put(row(d, r, a).put("isCheckin", a.isIn).put("twocode", "ECloud"));
            }
            return result(1).put("size", all.size()).put("userlist", rows);
        });

        routes.put("getUserSign", r -> {
            // flag "1": signed in the app; "0": through WeChat, which this stand-in never sees.
            List<Attendee> signed = new ArrayList<Attendee>();
            if ("1".equals(r.s("flag"))) {
                for (Attendee a : d.attendeesOf(r.s("eventId"), false)) {
                    if (d.signed(a, r.s("groupId"))) {
                        signed.add(a);
                    }
                }
            }
            JSONArray rows = new JSONArray();
            for (Attendee a : EsignServer.page(signed, r, 10)) {
                rows.put(row(d, r, a));
            }
            return result(1).put("size", String.valueOf(signed.size())).put("resultList", rows);
        });

        // An attendee's sign-in times at the point.
        routes.put("findSignUserInfo", r -> {
            Attendee a = d.attendee(r.s("userid"));
            JSONArray times = new JSONArray();
            if (a != null) {
                for (SignIn s : d.signInsOf(a.id, r.s("groupId"))) {
                    times.put(s.time);
                }
            }
            return result(1).put("signinfo", times);
        });

        routes.put("findSignInfo", r -> {
            Event e = d.event(r.s("eventId"));
            if (e == null) {
                return result(0).put("yList", "0").put("wList", "0").put("qList", "0").put("title", "");
            }
            List<Attendee> all = d.attendeesOf(e.id, true);
            int signed = 0;
            for (Attendee a : all) {
                signed += d.signed(a, r.s("groupId")) ? 1 : 0;
            }
            return result(1).put("yList", String.valueOf(signed)).put("wList", String.valueOf(all.size() - signed))
                    .put("qList", String.valueOf(all.size())).put("title", e.title);
        });

        // Sign-ins counted by hour, and within each hour by point.
        routes.put("findSignInfoByTime", r -> {
            Event e = d.event(r.s("eventId"));
            Map<String, Map<String, Integer>> byHour = new TreeMap<String, Map<String, Integer>>();
            for (SignIn s : d.signIns) {
                if (e != null && s.eventId.equals(e.id) && (EsignData.anyPoint(r.s("groupId")) || s.pointId.equals(r.s("groupId")))) {
                    String hour = s.time.substring(0, 13) + ":00";
                    Map<String, Integer> points = byHour.get(hour);
                    if (points == null) {
                        points = new LinkedHashMap<String, Integer>();
                        byHour.put(hour, points);
                    }
                    String where = e.address.isEmpty() ? e.point.title : e.address;
                    points.put(where, points.containsKey(where) ? points.get(where) + 1 : 1);
                }
            }
            JSONArray list = new JSONArray();
            for (Map.Entry<String, Map<String, Integer>> h : byHour.entrySet()) {
                JSONArray signList = new JSONArray();
                for (Map.Entry<String, Integer> p : h.getValue().entrySet()) {
                    signList.put(new JSONObject().put("address", p.getKey()).put("count", String.valueOf(p.getValue())));
                }
                list.put(new JSONObject().put("signtime", h.getKey()).put("signList", signList));
            }
            return result(e == null ? 0 : 1).put("list", list);
        });

        // The people signed at each point.
        routes.put("findSignInfoByPoint", r -> {
            Event e = d.event(r.s("eventId"));
            JSONArray list = new JSONArray();
            if (e != null && (EsignData.anyPoint(r.s("groupId")) || e.point.id.equals(r.s("groupId")))) {
                int num = 0;
                for (Attendee a : d.attendeesOf(e.id, false)) {
                    num += d.signed(a, e.point.id) ? 1 : 0;
                }
                list.put(new JSONObject().put("num", String.valueOf(num))
                        .put("address", e.address).put("groupName", e.point.title));
            }
            return result(e == null ? 0 : 1).put("pointList", list);
        });

        // 1 all approved; 0 unknown event.
        routes.put("allCheck", r -> {
            if (d.event(r.s("eventId")) == null) {
                return result(0).put("resultDec", "活动不存在");
            }
            for (Attendee a : d.attendeesOf(r.s("eventId"), false)) {
                a.isIn = "1";
            }
            return result(1).put("resultDec", "已全部审核通过");
        });

        // 1 set; 0 unknown attendee.
        routes.put("isIn", r -> {
            Attendee a = d.attendee(r.s("userid"));
            if (a == null) {
                return result(0).put("resultDec", "参会人不存在");
            }
            a.isIn = "1".equals(r.s("isIn")) ? "1" : "0";
            return result(1).put("resultDec", "1".equals(a.isIn) ? "审核通过" : "已取消审核");
        });

        // Records the e-mail that would carry the list. 1 recorded; 0 not the account's event or
        // no e-mail address.
        routes.put("exportUser", r -> {
            Event e = d.event(r.s("eventId"));
            Account a = d.accounts.get(r.s("euserid"));
            if (e == null || a == null || !e.ownerId.equals(a.id) || !r.s("email").contains("@")) {
                return result(0);
            }
            d.exports.add(EsignData.row("euserid", a.id, "eventId", e.id, "email", r.s("email").trim()));
            System.out.println("[esign stand-in] attendee list of event " + e.id + " e-mailed to " + r.s("email").trim());
            return result(1);
        });
    }

    /** The approved attendees that are signed, not signed or all, with keywords, size and one page. */
    private static JSONObject list(EsignData d, Req r, int which, String key) throws JSONException {
        List<Attendee> all = new ArrayList<Attendee>();
        for (Attendee a : d.attendeesOf(r.s("eventId"), true)) {
            boolean signed = d.signed(a, r.s("groupId"));
            if ((which == ALL || signed == (which == SIGNED))
                    && EsignServer.matches(r.s("keywords"), a.realname, a.mobilenum)) {
                all.add(a);
            }
        }
        JSONArray rows = new JSONArray();
        for (Attendee a : EsignServer.page(all, r, 10)) {
            rows.put(row(d, r, a));
        }
        return result(d.event(r.s("eventId")) == null ? 0 : 1).put("size", all.size()).put(key, rows);
    }

    /** An attendee as the app's lists read it; groupId echoes the request's (the local DB keys on it). */
    private static JSONObject row(EsignData d, Req r, Attendee a) throws JSONException {
        Event e = d.event(a.eventId);
        String group = r.has("groupId") ? r.s("groupId") : e.point.id;
        return new JSONObject().put("id", String.valueOf(a.id)).put("realname", a.realname)
                .put("companyname", a.companyname).put("position", a.position).put("depart", "")
                .put("headimage", a.headimage).put("email", a.email).put("mobilenum", a.mobilenum)
                .put("twocode", a.twocode()).put("eventId", a.eventId).put("groupId", group)
                .put("userType", a.userType).put("remarks", a.remarks).put("groupname", a.groupname)
                .put("sid", "0").put("checkinStatus", d.signed(a, r.s("groupId")) ? 1 : 0);
    }
}
