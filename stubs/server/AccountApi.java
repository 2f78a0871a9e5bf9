// Stand-in for the backend's start, account, team and push endpoints (part of the stand-in server).
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import static server.StandInServer.fail;
import static server.StandInServer.now;
import static server.StandInServer.of;
import static server.StandInServer.ok;

final class AccountApi {

    /** Courier keys the server keeps for itself; the rest is the app's User. */
    static final List<String> HIDDEN = Arrays.asList("password", "team_id", "spread_id", "relate_teams", "auth_info",
            "collect_merchants", "marked_merchants", "level_records", "insure_logs", "balance", "withdraw_type", "bind",
            "courier_withdraw_type", "deposit_paid", "mode", "province", "area", "attestation");

    private static final String API = "/Api/";

    private AccountApi() {
    }

    static void register(StandInServer s) {
        s.on(API + "Common/getVersion", false, r -> {
            JSONObject v = s.obj("version");
            JSONObject data = of("versionCode", v.getIntValue("versionCode"), "description", v.getString("description"),
                    "downUrl", s.base + "/" + v.getString("file"));
            JSONObject reply = ok(data);
            reply.putAll(data);
            return reply;
        });
        s.on(API + "Common/checkOpenAd", false, r -> ok(of("state", s.state().getString("ad_state"))));
        s.on(API + "Common/uploadAdvertisementCount", false, r -> {
            s.arr("ad_counts").add(of("app_name", r.param("app_name"), "code", r.param("code"), "error_info", r.param("error_info"), "time", now()));
            return ok();
        });
        s.on(API + "Courier/getAgreements", false, r -> ok(s.arr("agreements")));
        s.on(API + "Common/getImageVerify", false, r -> {
            String vid = Pictures.randomCode(16);
            String code = Pictures.randomCode(4);
            s.obj("captchas").put(vid, code);
            return ok(of("image", "data:image/png;base64," + Base64.getEncoder().encodeToString(Pictures.captcha(code)), "vid", vid));
        });
        s.on(API + "Common/sendMessage", false, r -> {
            String tel = r.param("tel");
            String code = s.obj("captchas").getString(r.param("vid"));
            if (!tel.matches("1\\d{10}")) return fail("请输入正确的手机号");
            if (code == null || !code.equalsIgnoreCase(r.param("image_code"))) return fail("图形验证码错误");
            s.obj("captchas").remove(r.param("vid"));
            boolean exists = s.courierByTel(tel) != null;
            if ("1".equals(r.param("mess_type")) && exists) return fail("该手机号已注册");
            if ("2".equals(r.param("mess_type")) && !exists) return fail("该手机号未注册");
            s.obj("sms").put(tel, Pictures.digits(6));
            return ok();
        });
        s.on(API + "Courier/register", false, r -> {
            JSONObject bad = checkSms(s, r);
            if (bad != null) return bad;
            if (s.courierByTel(r.param("tel")) != null) return fail("该手机号已注册");
            JSONObject c = JSON.parseObject(s.obj("courier_defaults").toJSONString());
            c.put("courier_id", s.nextId("couriers", "courier_id"));
            c.put("tel", r.param("tel"));
            c.put("password", r.param("password"));
            c.put("user_name", "骑手" + r.param("tel").substring(7));
            c.put("create_time", now());
            s.arr("couriers").add(c);
            return ok();
        });
        s.on(API + "Courier/forgetPassword", false, r -> {
            JSONObject bad = checkSms(s, r);
            if (bad != null) return bad;
            JSONObject c = s.courierByTel(r.param("tel"));
            if (c == null) return fail("该手机号未注册");
            c.put("password", r.param("password"));
            return ok();
        });
        s.on(API + "Courier/login", false, r -> {
            JSONObject c = s.courierByTel(r.param("tel"));
            if (c == null || !c.getString("password").equals(r.param("password"))) return fail("账号或密码错误");
            boolean choose = "0".equals(c.getString("team_id")) && !teams(s, c, false).isEmpty();
            return ok(of("token", s.newToken(c.getString("courier_id")), "courier", user(s, c),
                    "topics", topics(c), "need_select_team", choose ? "1" : "0"));
        });
        s.on(API + "Courier/getInfo", true, r -> ok(user(s, r.courier)));
        s.on(API + "Courier/getNoReadNoticeCount", true, r -> ok(of("count",
                String.valueOf(s.filter("notices", n -> r.cid().equals(n.getString("courier_id")) && "0".equals(n.getString("status"))).size()))));
        s.on(API + "Courier/getStateCheck", true, r -> {
            JSONObject team = team(s, r.courier);
            return ok(of("need_deposit", team.getIntValue("need_deposit") == 1 && r.courier.getIntValue("deposit_paid") == 0 ? 1 : 0,
                    "allow_courier_state", team.getIntValue("allow_courier_state"),
                    "need_attendance", team.getIntValue("need_attendance")));
        });
        s.on(API + "Courier/updateState", true, r -> {
            String state = r.param("state");
            if (!state.equals("0") && !state.equals("-1")) return fail("状态错误");
            JSONObject team = team(s, r.courier);
            String tag = r.param("tag");
            if (!tag.isEmpty() && !"1".equals(r.param("force_check"))) {
                double d = StandInServer.distance(tag, team.getString("tag"));
                if (d < 0 || d > team.getDoubleValue("attendance_range")) return fail(214, "您未在规定地点进行操作");
            }
            if (team.getIntValue("allow_courier_state") == 0) {
                s.arr("state_applies").add(of("courier_id", r.cid(), "state", state, "reason", r.param("reason"), "tag", tag,
                        "status", "0", "create_time", now()));
                return ok();
            }
            r.courier.put("state", state);
            if (!tag.isEmpty()) r.courier.put("tag", tag);
            return ok();
        });
        s.on(API + "Courier/getPartnerModule", true, r -> {
            JSONObject team = s.byId("teams", "team_id", r.param("team_id"));
            if (team == null) return fail("团队不存在");
            return ok(of("master", team.getIntValue("partner_master")));
        });
        s.on(API + "Courier/getRelateTeams", true, r -> ok(teams(s, r.courier, false)));
        s.on(API + "Courier/getTeamJoinAppeal", true, r -> ok(teams(s, r.courier, true)));
        s.on(API + "Courier/selectTeam", true, r -> {
            JSONObject rel = relation(r.courier, r.param("team_id"));
            if (rel == null || !rel.getString("appeal_status").isEmpty()) return fail("未加入该团队");
            r.courier.put("team_id", r.param("team_id"));
            return ok();
        });
        s.on(API + "Courier/cancelCourierRelateTeam", true, r -> {
            JSONObject rel = relation(r.courier, r.param("team_id"));
            if (rel == null) return fail("未关联该团队");
            if (!s.filter("orders", o -> r.cid().equals(o.getString("courier_id")) && r.param("team_id").equals(o.getString("team_id"))
                    && "345".contains(o.getString("status"))).isEmpty()) return fail("您在该团队还有未完成的订单，不能解除关联");
            r.courier.getJSONArray("relate_teams").remove(rel);
            if (r.param("team_id").equals(r.courier.getString("team_id"))) {
                r.courier.put("team_id", "0");
                s.obj("tokens").values().removeIf(r.cid()::equals);
            }
            return ok();
        });
        s.on(API + "Courier/getCourierTopic", true, r -> ok(topics(r.courier)));
        s.on(API + "Courier/getCourierAliTopic", true, r -> ok(of("alias", JSONArray.parseArray("[\"courier_" + r.cid() + "\"]"),
                "tag", topics(r.courier))));
        s.on(API + "Common/uploadImg", true, r -> {
            String path = s.storeImage(r.param("stream"));
            if (path == null) return fail("图片上传失败");
            JSONObject reply = ok(path);
            reply.put("message", "上传成功");
            return reply;
        });
    }

    private static JSONObject checkSms(StandInServer s, StandInServer.Req r) {
        String code = s.obj("sms").getString(r.param("tel"));
        if (code == null || !code.equals(r.param("code"))) return fail("短信验证码错误");
        if (r.param("password").length() < 6) return fail("密码至少6位");
        s.obj("sms").remove(r.param("tel"));
        return null;
    }

    static JSONObject team(StandInServer s, JSONObject courier) {
        JSONObject t = s.byId("teams", "team_id", courier.getString("team_id"));
        return t != null ? t : of("team_id", "0", "team_name", "", "contact_tel", "", "tag", "", "attendance_range", 0);
    }

    static JSONArray topics(JSONObject c) {
        JSONArray a = new JSONArray();
        a.add("courier_" + c.getString("courier_id"));
        if (!"0".equals(c.getString("team_id"))) a.add("team_" + c.getString("team_id"));
        return a;
    }

    static JSONObject relation(JSONObject courier, String teamId) {
        for (Object o : courier.getJSONArray("relate_teams")) {
            if (teamId.equals(((JSONObject) o).getString("team_id"))) return (JSONObject) o;
        }
        return null;
    }

    /** The courier's teams: confirmed ones, or (appeals) the join requests pending ("0") or refused ("-1"). */
    static JSONArray teams(StandInServer s, JSONObject c, boolean appeals) {
        JSONArray out = new JSONArray();
        for (Object o : c.getJSONArray("relate_teams")) {
            JSONObject rel = (JSONObject) o;
            if (rel.getString("appeal_status").isEmpty() == appeals) continue;
            JSONObject t = s.byId("teams", "team_id", rel.getString("team_id"));
            if (t == null) continue;
            out.add(of("team_id", t.getString("team_id"), "team_name", t.getString("team_name"), "tel", t.getString("contact_tel"),
                    "address", t.getString("address"), "selected", t.getString("team_id").equals(c.getString("team_id")) ? "1" : "0",
                    "appeal_status", rel.getString("appeal_status")));
        }
        return out;
    }

    /** The app's User object of a courier. */
    static JSONObject user(StandInServer s, JSONObject c) {
        JSONObject u = new JSONObject(true);
        u.putAll(c);
        HIDDEN.forEach(u::remove);
        JSONObject t = team(s, c);
        // A courier with teams but none chosen yet has an empty team id; "0" means no team at all.
        String teamId = "0".equals(t.getString("team_id")) && !teams(s, c, false).isEmpty() ? "" : t.getString("team_id");
        u.put("team", of("team_id", teamId, "team_name", t.getString("team_name"), "contact_tel", t.getString("contact_tel")));
        u.put("spread", of("spread_id", c.getString("spread_id")));
        JSONObject areas = s.obj("areas");
        u.put("province_name", areas.getJSONObject("province").getString(c.getString("province")) == null ? ""
                : areas.getJSONObject("province").getString(c.getString("province")));
        u.put("city_name", areaName(areas, c.getString("province"), c.getString("city")));
        u.put("area_name", areaName(areas, c.getString("city"), c.getString("area")));
        return u;
    }

    static String areaName(JSONObject areas, String parent, String id) {
        JSONArray list = areas.getJSONObject("city").getJSONArray(parent);
        if (list != null) {
            for (Object o : list) {
                if (((JSONObject) o).getString("area_id").equals(id)) return ((JSONObject) o).getString("area_name");
            }
        }
        return "";
    }
}
