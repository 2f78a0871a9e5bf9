// Stand-in for the backend's mine-centre endpoints: profile, verification, statistics, levels, insurance,
// money and appeals (part of the stand-in server).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static server.StandInServer.fail;
import static server.StandInServer.money;
import static server.StandInServer.now;
import static server.StandInServer.num;
import static server.StandInServer.of;
import static server.StandInServer.ok;
import static server.StandInServer.page;

final class MineApi {

    private static final String C = "/Api/Courier/";

    private MineApi() {
    }

    static void register(StandInServer s) {
        s.on(C + "getTodayMoneyStat", true, r -> {
            String today = day(new Date());
            double money = 0;
            List<JSONObject> done = delivered(s, r, today, today);
            for (JSONObject o : done) money += num(o.getString("pay_fee")) + num(o.getString("courier_tip"));
            return ok(of("count", done.size(), "money", Double.parseDouble(money(money)), "balance", num(r.courier.getString("balance"))));
        });
        s.on(C + "openOtherMode", true, r -> {
            String mode = r.param("mode");
            if (!Arrays.asList("0", "1", "5").contains(mode)) return fail("模式不存在");
            if (!"0".equals(mode) && "0".equals(r.courier.getString("team_id"))) return fail("请先加入团队");
            r.courier.put("mode", mode);
            return ok();
        });
        s.on(C + "getCourierFile", true, r -> ok(of("attestation", r.courier.getString("attestation"),
                "team_set_field", AccountApi.team(s, r.courier).getString("set_field") == null ? "-1" : AccountApi.team(s, r.courier).getString("set_field"),
                "fields", ScreensApi.fileFields(s, r.courier))));
        s.on("/Api/Common/getAreaInfo", true, r -> ok(s.obj("areas")));
        s.on(C + "updateCourier", true, r -> {
            JSONObject c = r.courier;
            if (r.param("user_name").trim().isEmpty()) return fail("请输入姓名");
            if (!r.param("tel").matches("1\\d{10}")) return fail("请输入正确的手机号");
            JSONObject other = s.courierByTel(r.param("tel"));
            if (other != null && other != c) return fail("该手机号已被使用");
            JSONObject areas = s.obj("areas");
            String province = r.param("province"), city = r.param("city"), area = r.param("area");
            if (!province.isEmpty() && areas.getJSONObject("province").getString(province) == null) return fail("省份不存在");
            if (!city.isEmpty() && AccountApi.areaName(areas, province, city).isEmpty()) return fail("城市不存在");
            if (!area.isEmpty() && !"0".equals(area) && AccountApi.areaName(areas, city, area).isEmpty()) return fail("区县不存在");
            c.put("user_name", r.param("user_name").trim());
            if (r.params.containsKey("sex")) c.put("sex", r.param("sex"));
            c.put("tel", r.param("tel"));
            c.put("province", province);
            c.put("city", city);
            c.put("area", area);
            if (r.params.containsKey("photo")) c.put("photo", r.param("photo"));
            if (r.params.containsKey("address")) c.put("address", r.param("address"));
            if (r.params.containsKey("tag")) c.put("tag", r.param("tag"));
            if (c.getIntValue("is_set_addition_info") == 2) c.put("is_set_addition_info", 1);
            return ok();
        });
        s.on(C + "getAuthInfo", true, r -> ok(r.courier.getJSONObject("auth_info")));
        s.on(C + "realNameAuth", true, r -> {
            if (r.courier.getJSONObject("auth_info").getIntValue("status") == 1 && r.courier.getJSONObject("real_name_auth").getIntValue("auth_status") <= 1) {
                return fail("已提交实名认证");
            }
            if (r.param("real_name").trim().isEmpty()) return fail("请输入真实姓名");
            if (!r.param("id_card").matches("\\d{17}[\\dXx]")) return fail("请输入正确的身份证号");
            if (r.param("start_time").isEmpty() || r.param("expire_time").isEmpty()) return fail("请选择证件有效期");
            for (String k : new String[]{"id_card_fornt", "id_card_back", "id_card_hand"}) {
                if (r.param(k).isEmpty()) return fail("请上传身份证照片");
            }
            JSONObject info = new JSONObject(true);
            for (String k : new String[]{"real_name", "id_card", "start_time", "expire_time", "id_card_fornt", "id_card_back", "id_card_hand"}) {
                info.put(k, r.param(k).trim());
            }
            info.put("status", 1);
            r.courier.put("auth_info", info);
            r.courier.put("real_name_auth", of("auth_status", 0, "desc", "", "is_force", r.courier.getJSONObject("real_name_auth").getIntValue("is_force"),
                    "real_name", info.getString("real_name"), "id_card", info.getString("id_card")));
            return ok();
        });
        s.on(C + "setRefreshGroupOrder", true, r -> {
            if (!"0".equals(r.param("hand_refresh_group_order")) && !"1".equals(r.param("hand_refresh_group_order"))) return fail("参数错误");
            r.courier.put("hand_refresh_group_order", Integer.parseInt(r.param("hand_refresh_group_order")));
            return ok();
        });
        s.on(C + "getOrderStat", true, r -> orderStat(s, r));

        // levels
        s.on(C + "getCycleCheckData", true, r -> {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.DAY_OF_MONTH, 1);
            List<JSONObject> done = delivered(s, r, day(cal.getTime()), day(new Date()));
            int onTime = 0;
            for (JSONObject o : done) if (onTime(o)) onTime++;
            JSONArray levels = s.arr("levels");
            int level = Math.max(1, Math.min(levels.size(), r.courier.getJSONObject("open_level_func").getJSONObject("level_info").getIntValue("level")));
            // The highest level has nothing above it: all-zero targets.
            JSONObject cur = levels.getJSONObject(level - 1), next = level < levels.size() ? levels.getJSONObject(level) : new JSONObject();
            int left = cal.getActualMaximum(Calendar.DAY_OF_MONTH) - Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            return ok(of("now", of("order_count", (float) done.size(), "ontime_scale", done.isEmpty() ? 0f : Math.round(onTime * 10000f / done.size()) / 100f,
                    "comment_score", (float) num(r.courier.getString("comment_score"))),
                    "grading", target(cur), "level_up", target(next), "extra_time", "距本周期结束还有" + left + "天"));
        });
        s.on(C + "getLevelDesc", true, r -> ok(s.arr("levels")));
        s.on(C + "getCycleStatData", true, r -> {
            List<Object> records = new ArrayList<>(r.courier.getJSONArray("level_records"));
            Collections.reverse(records);
            return ok(of("list", page(records, r.page())));
        });

        // insurance
        s.on(C + "getInsureLog", true, r -> {
            JSONArray logs = r.courier.getJSONArray("insure_logs");
            String date = r.param("date").isEmpty() ? null : normalDay(r.param("date"));
            if (!r.param("date").isEmpty() && date == null) return fail("日期格式错误");
            for (Object o : logs) {
                JSONObject l = (JSONObject) o;
                if (date == null || l.getString("create_time").startsWith(date)) return ok(l);
            }
            return ok(of("create_time", "", "expire_time", "", "money", "", "type_desc", "", "insure_no", "", "type", ""));
        });
        s.on(C + "declareInsure", true, r -> {
            if (r.param("accident_address").trim().isEmpty() || r.param("detail_address").trim().isEmpty()) return fail("请填写事故地点");
            if (!r.param("apply_time").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")) return fail("请选择事故时间");
            List<String> photos = r.all("scene_photos");
            if (photos.isEmpty()) return fail("请上传现场照片");
            s.arr("declares").add(of("declare_id", s.nextId("declares", "declare_id"), "courier_id", r.cid(),
                    "accident_address", r.param("accident_address"), "detail_address", r.param("detail_address"), "apply_time", r.param("apply_time"),
                    "create_time", now(), "scene_photos", new JSONArray(new ArrayList<>(photos))));
            return ok();
        });
        s.on(C + "getDeclareList", true, r -> {
            List<JSONObject> mine = s.filter("declares", d -> r.cid().equals(d.getString("courier_id")));
            Collections.reverse(mine);
            JSONArray out = new JSONArray();
            for (JSONObject d : page(mine, r.page())) {
                JSONObject v = new JSONObject(true);
                v.putAll(d);
                JSONArray urls = new JSONArray();
                for (Object p : d.getJSONArray("scene_photos")) urls.add(p.toString().contains("http") ? p : s.base + "/" + p);
                v.put("scene_photos", urls);
                out.add(v);
            }
            return ok(out);
        });

        // money and appeals
        s.on(C + "getBalance", true, r -> ok(of("balance", r.courier.getString("balance"))));
        s.on(C + "getWithdrawType", true, r -> ok(of("withdraw_type", r.courier.getString("withdraw_type"), "bind", r.courier.getIntValue("bind"))));
        s.on(C + "getCourierConf", true, r -> ok(of("courier_withdraw_type", r.courier.getString("courier_withdraw_type"))));
        s.on(C + "appealPunish", true, r -> {
            JSONObject p = s.find("punishments", x -> r.param("log_id").equals(x.getString("log_id")) && r.cid().equals(x.getString("courier_id")));
            if (p == null) return fail("记录不存在");
            if (p.get("appeal") != null && !"-1".equals(p.getJSONObject("appeal").getString("status"))) return fail("该记录已申诉，请等待审核");
            if (r.param("reason").trim().isEmpty()) return fail("请填写申诉理由");
            p.put("appeal", of("reason", r.param("reason").trim(), "appeal_img", r.param("appeal_img"), "status", "0", "create_time", now()));
            return ok();
        });
    }

    private static JSONObject target(JSONObject level) {
        return of("order_count", (float) num(level.getString("target_order_count")), "ontime_scale", (float) num(level.getString("target_ontime_scale")),
                "comment_score", (float) num(level.getString("target_user_grade")));
    }

    static String day(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd").format(d);
    }

    /** "yyyy-M-d" or "yyyy-MM-dd" as "yyyy-MM-dd"; null if it is neither. */
    static String normalDay(String s) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d");
            f.setLenient(false);
            return day(f.parse(s.trim()));
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean inRange(String time, String from, String to) {
        return time != null && time.length() >= 10 && time.substring(0, 10).compareTo(from) >= 0 && time.substring(0, 10).compareTo(to) <= 0;
    }

    /** The caller's orders delivered between the two days (inclusive). */
    private static List<JSONObject> delivered(StandInServer s, StandInServer.Req r, String from, String to) {
        return s.filter("orders", o -> OrderApi.mine(r, o, "6") && inRange(o.getString("over_time"), from, to));
    }

    private static boolean onTime(JSONObject o) {
        return o.getString("over_time").compareTo(o.getString("deadline")) <= 0;
    }

    private static JSONObject orderStat(StandInServer s, StandInServer.Req r) {
        String from = normalDay(r.param("start_date")), to = normalDay(r.param("end_date"));
        if (from == null || to == null) return fail("请选择日期");
        if (from.compareTo(to) > 0) return fail("开始日期不能晚于结束日期");
        List<JSONObject> done = delivered(s, r, from, to);
        double fees = 0, agency = 0, customerFee = 0;
        long minutes = 0;
        int onTime = 0;
        for (JSONObject o : done) {
            fees += num(o.getString("pay_fee"));
            agency += num(o.getString("need_pay_price"));
            if (num(o.getString("need_pay_price")) > 0) customerFee += num(o.getString("pay_fee"));
            minutes += (StandInServer.time(o.getString("over_time")) - StandInServer.time(o.getString("create_time"))) / 60000;
            if (onTime(o)) onTime++;
        }
        JSONObject normal = of("order_count", done.size(), "pay_fees", money(fees), "agency_money", money(agency),
                "agency_customer_fee", money(customerFee), "ontime_order_count", onTime, "overtime_order_count", done.size() - onTime,
                "total_times", minutes + "分钟", "average_times", (done.isEmpty() ? 0 : minutes / done.size()) + "分钟",
                "ontime_scale", done.isEmpty() ? "0" : String.valueOf(onTime * 100 / done.size()));
        int[] transfer = new int[4];
        for (JSONObject o : s.filter("campus_orders", o -> r.cid().equals(o.getString("courier_id")))) {
            if ("1".equals(o.getString("status")) && inRange(o.getString("collect_time"), from, to)) transfer[0]++;
            if ("3".equals(o.getString("status")) && inRange(o.getString("take_time"), from, to)) transfer[3]++;
        }
        int scan = 0, repeal = 0, moved = 0, over = 0, accept = 0, finish = 0;
        for (JSONObject o : s.filter("center_orders", o -> r.cid().equals(o.getString("courier_id")) && inRange(o.getString("update_time"), from, to))) {
            scan++;
            accept++;
            JSONArray record = o.getJSONArray("record");
            String last = record.getJSONObject(record.size() - 1).getString("title");
            if ("3".equals(o.getString("status"))) {
                over++;
                finish++;
                // sent to a station, or straight to the customer (delivered or picked up from the courier)
                if (o.getString("station_id") != null) transfer[0]++;
                else if ("已送达".equals(last) || "顾客自提".equals(last)) transfer[1]++;
            }
            if ("-1".equals(o.getString("status"))) repeal++;
            if (last.startsWith("已中转")) moved++;
        }
        // transfer[2], station to station, stays 0: no screen of the app moves an order from one station to another
        return ok(of("transfer_mode", of("merchant_to_station", transfer[0], "merchant_to_customer", transfer[1],
                        "station_to_station", transfer[2], "station_to_customer", transfer[3]),
                "normal_mode", normal,
                "scan_mode", of("scan_order_total", scan, "repeal_order_total", repeal, "transfer_order_total", moved, "over_order_total", over),
                "focus_mode", of("accept_count", accept, "finish_count", finish)));
    }
}
