/*
 * Stand-in of the app's backend: events (publish, edit, head image, registration fields), the
 * organiser's meeting list and hub, messages to attendees, surveys, speakers, worker accounts,
 * and the event and survey pages it serves.
 */
package com.ellatro.esign.stub;

import com.ellatro.esign.stub.EsignData.Account;
import com.ellatro.esign.stub.EsignData.Attendee;
import com.ellatro.esign.stub.EsignData.Event;
import com.ellatro.esign.stub.EsignData.Field;
import com.ellatro.esign.stub.EsignData.Point;
import com.ellatro.esign.stub.EsignData.Speaker;
import com.ellatro.esign.stub.EsignData.Survey;
import com.ellatro.esign.stub.EsignServer.Endpoint;
import com.ellatro.esign.stub.EsignServer.Req;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static com.ellatro.esign.stub.EsignServer.result;

final class EventEndpoints {

    private EventEndpoints() {
    }

    static void register(Map<String, Endpoint> routes, final EsignData d) {

        // 1 saved; -1 unknown account, or the event to update is not the account's; -2 the event
        // number is another event's; 0 no title or times.
        routes.put("saveEvent", r -> {
            Account a = d.accounts.get(r.s("euserid"));
            if (a == null) {
                return result(-1).put("resultDes", "账号不存在");
            }
            boolean update = !r.s("eventId").isEmpty();
            Event e = update ? d.event(r.s("eventId")) : new Event();
            if (e == null || update && !a.id.equals(e.ownerId)) {
                return result(-1).put("resultDes", "活动不存在");
            }
            String title = r.has("title") ? r.s("title").trim() : e.title;
            String begin = r.has("begintime") ? r.s("begintime").trim() : e.begintime;
            String end = r.has("endtime") ? r.s("endtime").trim() : e.endtime;
            if (title.isEmpty() || begin.isEmpty() || end.isEmpty()) {
                return result(0).put("resultDes", "请填写活动标题和时间");
            }
            String code = r.has("eventCode") ? r.s("eventCode").trim() : e.eventCode;
            for (Event other : d.events.values()) {
                if (!code.isEmpty() && other != e && code.equals(other.eventCode)) {
                    return result(-2).put("resultDes", "活动编号已被使用");
                }
            }
            if (!update) {
                e.id = d.newId();
                e.ownerId = a.id;
                Point p = new Point();
                p.id = d.newId();
                p.eventId = e.id;
                p.title = "签到点1";
                p.account = "qd" + String.format("%04d", Integer.parseInt(p.id));
                p.password = d.sixDigits();
                e.point = p;
                d.events.put(e.id, e);
            }
            e.title = title;
            e.begintime = begin;
            e.endtime = end;
            e.eventCode = code;
            e.summary = r.has("summary") ? r.s("summary") : e.summary;
            e.address = r.has("address") ? r.s("address") : e.address;
            e.city = r.has("city") ? r.s("city") : e.city;
            e.county = r.has("county") ? r.s("county") : e.county;
            e.eventType = r.has("eventType") ? r.s("eventType") : e.eventType;
            saveFields(d, e, r.s("options"));
            if (!r.s("headimage").isEmpty()) {
                String name = d.saveImage("event-" + e.id, r.s("headimage"));
                e.image = name.isEmpty() ? e.image : name;
            }
            return result(1).put("resultDes", update ? "修改成功" : "发布成功").put("eventId", e.id)
                    .put("title", e.title).put("headimage", EsignData.imageUrl(r.base, e.image))
                    .put("summary", e.summary).put("eventCode", e.eventCode).put("url", url(r, e));
        });

        routes.put("showEvent", r -> {
            Event e = d.event(r.s("eventId"));
            if (e == null) {
                return result(0);
            }
            JSONArray fields = new JSONArray();
            for (Field f : e.fields) {
                fields.put(new JSONObject().put("id", f.id).put("itemTitle", f.itemTitle)
                        .put("itemType", f.itemType).put("required", f.required));
            }
            return result(1).put("eventInfo", new JSONObject()
                    .put("headimage", EsignData.imageUrl(r.base, e.image)).put("title", e.title)
                    .put("beginTime", e.begintime).put("endTime", e.endtime).put("summary", e.summary)
                    .put("address", e.address).put("eventCode", e.eventCode)).put("eventFields", fields);
        });

        // 1 kept; 0 unknown event or no picture.
        routes.put("uploadImage", r -> {
            Event e = d.event(r.s("eventId"));
            String name = e == null ? "" : d.saveImage("event-" + e.id, r.s("headimage"));
            if (name.isEmpty()) {
                return result(0);
            }
            e.image = name;
            return result(1).put("headimage", EsignData.imageUrl(r.base, name));
        });

        // 1 removed; 0 no such field on the event.
        routes.put("delField", r -> {
            Event e = d.event(r.s("eventId"));
            boolean removed = e != null && e.fields.removeIf(f -> f.itemTitle.equals(r.s("fieldname")));
            return result(removed ? 1 : 0);
        });

        // The owner's events, newest first: type "1" started, "0" not yet, "" all; keywords on the title.
        routes.put("findEventList", r -> {
            List<Event> list = new ArrayList<Event>();
            Date now = new Date();
            for (Event e : d.events.values()) {
                Date begin = EsignData.parseTime(e.begintime);
                boolean held = begin != null && begin.before(now);
                String type = r.s("type");
                if (e.ownerId.equals(r.s("euserid")) && EsignServer.matches(r.s("keywords"), e.title)
                        && (type.isEmpty() || "1".equals(type) == held)) {
                    list.add(e);
                }
            }
            Collections.reverse(list);
            JSONArray rows = new JSONArray();
            for (Event e : EsignServer.page(list, r, 10)) {
                rows.put(new JSONObject().put("id", e.id)
                        .put("headimage", EsignData.imageUrl(r.base, e.image))
                        .put("num", String.valueOf(d.attendeesOf(e.id, true).size()))
                        .put("title", e.title).put("address", e.address).put("beginTime", e.begintime)
                        .put("summary", e.summary).put("eventCode", e.eventCode).put("url", url(r, e))
                        .put("identity", e.point.account).put("mark", e.point.password));
            }
            return result(1).put("meetlist", rows);
        });

        // 1 deleted with its attendees and sign-ins; 0 the owner has no event with that number.
        routes.put("delEvent", r -> {
            for (Event e : d.events.values()) {
                if (!e.eventCode.isEmpty() && e.eventCode.equals(r.s("eventCode"))
                        && e.ownerId.equals(r.s("userId"))) {
                    d.deleteEvent(e);
                    return result(1).put("resultDec", "删除成功");
                }
            }
            return result(0).put("resultDec", "活动不存在");
        });

        routes.put("findEventMessage", r -> {
            Event e = d.event(r.s("eventId"));
            if (e == null) {
                return result(0).put("identity", "").put("mark", "");
            }
            return result(1).put("identity", e.point.account).put("mark", e.point.password)
                    .put("event", new JSONObject().put("title", e.title)
                            .put("headimage", EsignData.imageUrl(r.base, e.image)).put("address", e.address)
                            .put("beginTime", e.begintime).put("summary", e.summary));
        });

        routes.put("sendSmsByApp", r -> send(d, r, true));
        routes.put("sendEmailByApp", r -> send(d, r, false));

        routes.put("surveyList", r -> {
            JSONArray rows = new JSONArray();
            for (Survey s : d.surveys.values()) {
                if (s.eventId.equals(r.s("eventId"))) {
                    rows.put(new JSONObject().put("id", s.id).put("title", s.title)
                            .put("url", r.base + "/survey/" + s.id));
                }
            }
            return result(1).put("surveyList", rows);
        });

        // 1 found; -1 no such survey.
        routes.put("findSurvey", r -> {
            Survey s = d.surveys.get(r.s("surveyId"));
            if (s == null) {
                return result(-1);
            }
            return result(1).put("survey", new JSONObject().put("title", s.title)
                    .put("surveySubmit", s.submit).put("surveySuccess", s.success)
                    .put("surveyClose", s.close).put("isShow", s.isShow));
        });

        // 1 created; 2 updated; -1 the survey to update does not exist; 0 unknown event or no title.
        routes.put("editSurvey", r -> {
            boolean update = !r.s("surveyId").isEmpty();
            Survey s = update ? d.surveys.get(r.s("surveyId")) : new Survey();
            if (s == null) {
                return result(-1);
            }
            if (r.s("title").trim().isEmpty() || !update && d.event(r.s("eventId")) == null) {
                return result(0);
            }
            if (!update) {
                s.id = d.newId();
                s.eventId = r.s("eventId");
                d.surveys.put(s.id, s);
            }
            s.title = r.s("title").trim();
            s.submit = r.s("surveySubmit");
            s.success = r.s("surveySuccess");
            s.close = r.s("surveyClose");
            s.isShow = r.i("isShow", 1);
            return result(update ? 2 : 1);
        });

        // 1 deleted; -1 no such survey.
        routes.put("delSurvey", r -> result(d.surveys.remove(r.s("surveyId")) == null ? -1 : 1));

        routes.put("getSpeakerList", r -> {
            List<Speaker> list = new ArrayList<Speaker>();
            for (Speaker s : d.speakers) {
                if (s.eventId.equals(r.s("eventId")) && EsignServer.matches(r.s("search"), s.name)) {
                    list.add(s);
                }
            }
            JSONArray rows = new JSONArray();
            for (Speaker s : EsignServer.page(list, r, 10)) {
                rows.put(new JSONObject().put("id", s.id).put("headimage", s.headimage)
                        .put("position", s.position).put("username", s.name).put("companyname", s.company));
            }
            return result(1).put("speakerList", rows);
        });

        routes.put("findSigninWorkerlist", r -> {
            Event e = d.event(r.s("eventId"));
            if (e == null) {
                return result(0);
            }
            JSONArray rows = new JSONArray().put(new JSONObject()
                    .put("address", e.address.isEmpty() ? e.point.title : e.address)
                    .put("account", e.point.account).put("password", e.point.password));
            return result(1).put("signinWorker", rows);
        });
    }

    /** options: [{itemType, itemTitle, id?, required?}]; new titles are added, known ids or titles updated. */
    private static void saveFields(EsignData d, Event e, String options) throws JSONException {
        if (options.trim().isEmpty()) {
            return;
        }
        JSONArray arr = new JSONArray(options);
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            String title = o.optString("itemTitle").trim();
            if (title.isEmpty()) {
                continue;
            }
            Field f = null;
            for (Field x : e.fields) {
                if (x.id.equals(o.optString("id")) || x.itemTitle.equals(title)) {
                    f = x;
                }
            }
            if (f == null) {
                f = new Field();
                f.id = d.newId();
                e.fields.add(f);
            }
            f.itemTitle = title;
            f.itemType = o.optString("itemType", "10");
            f.required = o.optInt("required", 0);
        }
    }

    /**
     * mark picks the recipients (1 all, 2 signed, 3 not signed, 4 not yet sent one this way),
     * approved attendees with a phone (SMS) or e-mail. Each uses one of the organiser's counts.
     * 1 sent; 2 count too small; -1 unknown event or account, or nobody to send to; 0 no text.
     */
    private static JSONObject send(EsignData d, Req r, boolean sms) throws JSONException {
        Account a = d.accounts.get(r.s("euserid"));
        Event e = d.event(r.s("eventId"));
        if (a == null || e == null || !e.ownerId.equals(a.id)) {
            return result(-1).put("resultDes", "活动不存在");
        }
        if (r.s("content").trim().isEmpty()) {
            return result(0).put("resultDes", "内容为空");
        }
        int mark = r.i("mark", 1);
        List<Attendee> to = new ArrayList<Attendee>();
        for (Attendee t : d.attendeesOf(e.id, true)) {
            String address = sms ? t.mobilenum : t.email;
            boolean signed = d.signed(t, "0");
            boolean pick = mark == 2 ? signed : mark == 3 ? !signed : mark != 4 || !(sms ? t.smsSent : t.emailSent);
            if (pick && !address.trim().isEmpty()) {
                to.add(t);
            }
        }
        String what = sms ? "短信" : "邮件";
        if (to.isEmpty()) {
            return result(-1).put("resultDes", "没有需要发送" + what + "的参会人");
        }
        int left = sms ? a.smsCount : a.emailCount;
        if (left < to.size()) {
            return result(2).put("resultDes", what + "余量不足（剩余" + left + "，需要" + to.size() + "），请购买套餐");
        }
        for (Attendee t : to) {
            String address = sms ? t.mobilenum : t.email;
            d.messages.add(EsignData.row("channel", sms ? "sms" : "email", "eventId", e.id, "to", address,
                    "title", r.s("title"), "content", r.s("content")));
            System.out.println("[esign stand-in] " + (sms ? "SMS" : "e-mail") + " to " + address + ": " + r.s("content"));
            if (sms) {
                t.smsSent = true;
            } else {
                t.emailSent = true;
            }
        }
        if (sms) {
            a.smsCount -= to.size();
        } else {
            a.emailCount -= to.size();
        }
        return result(1).put("resultDes", "已发送" + to.size() + "条" + what);
    }

    static String url(Req r, Event e) {
        return r.base + "/event/" + e.id;
    }

    static byte[] eventPage(EsignData d, String id, String base) {
        Event e = d.event(id);
        if (e == null) {
            return null;
        }
        String img = e.image.isEmpty() ? "" : "<img src=\"" + EsignData.imageUrl(base, e.image) + "\" style=\"max-width:100%\">";
        return html(e.title, img + "<h1>" + esc(e.title) + "</h1><p>" + esc(e.begintime) + " - " + esc(e.endtime)
                + "</p><p>" + esc(e.address) + "</p><div>" + e.summary + "</div>");
    }

    static byte[] surveyPage(EsignData d, String id) {
        Survey s = d.surveys.get(id);
        if (s == null) {
            return null;
        }
        String body = s.isShow == 1
                ? "<form><button type=\"button\" onclick=\"this.outerHTML='" + esc(s.success) + "'\">" + esc(s.submit) + "</button></form>"
                : "<p>" + esc(s.close) + "</p>";
        return html(s.title, "<h1>" + esc(s.title) + "</h1>" + body);
    }

    static byte[] html(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }
}
