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
            String mode = r.p("mode");
            if (!Arrays.asList("0", "1", "5").contains(mode)) return fail("模式不存在");
            if (!"0".equals(mode) && "0".equals(r.courier.getString("team_id"))) return fail("请先加入团队");
            r.courier.put("mode", mode);
            return ok();
        });
        s.on(C + "getCourierFile", true, r -> ok(of("attestation", r.courier.getString("attestation"),
                "team_set_field", AccountApi.team(s, r.courier).getString("set_field") == null ? "-1" : AccountApi.team(s, r.courier).getString("set_field"))));
        s.on("/Api/Common/getAreaInfo", true, r -> ok(s.obj("areas")));
        s.on(C + "updateCourier", true, r -> {
            JSONObject c = r.courier;
            if (r.p("user_name").trim().isEmpty()) return fail("请输入姓名");
            if (!r.p("tel").matches("1\\d{10}")) return fail("请输入正确的手机号");
            JSONObject other = s.courierByTel(r.p("tel"));
            if (other != null && other != c) return fail("该手机号已被使用");
            JSONObject areas = s.obj("areas");
            String province = r.p("province"), city = r.p("city"), area = r.p("area");
            if (!province.isEmpty() && areas.getJSONObject("province").getString(province) == null) return fail("省份不存在");
            if (!city.isEmpty() && AccountApi.areaName(areas, province, city).isEmpty()) return fail("城市不存在");
            if (!area.isEmpty() && !"0".equals(area) && AccountApi.areaName(areas, city, area).isEmpty()) return fail("区县不存在");
            c.put("user_name", r.p("user_name").trim());
            if (r.params.containsKey("sex")) c.put("sex", r.p("sex"));
            c.put("tel", r.p("tel"));
            c.put("province", province);
            c.put("city", city);
            c.put("area", area);
            if (r.params.containsKey("photo")) c.put("photo", r.p("photo"));
            if (r.params.containsKey("address")) c.put("address", r.p("address"));
            if (r.params.containsKey("tag")) c.put("tag", r.p("tag"));
            if (c.getIntValue("is_set_addition_info") == 2) c.put("is_set_addition_info", 1);
            return ok();
        });
        s.on(C + "getAuthInfo", true, r -> ok(r.courier.getJSONObject("auth_info")));
        s.on(C + "realNameAuth", true, r -> {
            if (r.courier.getJSONObject("auth_info").getIntValue("status") == 1 && r.courier.getJSONObject("real_name_auth").getIntValue("auth_status") <= 1) {
                return fail("已提交实名认证");
            }
            if (r.p("real_name").trim().isEmpty()) return fail("请输入真实姓名");
            if (!r.p("id_card").matches("\\d{17}[\\dXx]")) return fail("请输入正确的身份证号");
            if (r.p("start_time").isEmpty() || r.p("expire_time").isEmpty()) return fail("请选择证件有效期");
            for (String k : new String[]{"id_card_fornt", "id_card_back", "id_card_hand"}) {
                if (r.p(k).isEmpty()) return fail("请上传身份证照片");
            }
            JSONObject info = new JSONObject(true);
            for (String k : new String[]{"real_name", "id_card", "start_time", "expire_time", "id_card_fornt", "id_card_back", "id_card_hand"}) {
                info.put(k, r.p(k).trim());
            }
            info.put("status", 1);
            r.courier.put("auth_info", info);
            r.courier.put("real_name_auth", of("auth_status", 0, "desc", "", "is_force", r.courier.getJSONObject("real_name_auth").getIntValue("is_force"),
                    "real_name", info.getString("real_name"), "id_card", info.getString("id_card")));
            return ok();
        });
        s.on(C + "setRefreshGroupOrder", true, r -> {
            if (!"0".equals(r.p("hand_refresh_group_order")) && !"1".equals(r.p("hand_refresh_group_order"))) return fail("参数错误");
            r.courier.put("hand_refresh_group_order", Integer.parseInt(r.p("hand_refresh_group_order")));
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
            return ok(of("now", of("order_count", (float) done.size(), "ontime_scale", done.isEmpty() ? 0f : onTime * 100f / done.size(), "comment_score", 5f),
                    "grading", target(cur), "level_up", target(next), "extra_time", "距本周期结束还有" + left + "天"));
        });
        s.on(C + "getLevelLeaderboard", true, r -> {
            if (!Arrays.asList("1", "2", "3").contains(r.p("type"))) return fail("排行类型错误");
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.DAY_OF_MONTH, 1);
            return ok(board(s, r, day(cal.getTime()), r.p("type")));
        });
        s.on(C + "getRankingList", true, r -> {
            if (r.courier.getIntValue("open_rank_func") != 1) return fail("团队未开启排行榜");
            return ok(board(s, r, day(new Date()), "1"));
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
            String date = r.p("date").isEmpty() ? null : normalDay(r.p("date"));
            if (!r.p("date").isEmpty() && date == null) return fail("日期格式错误");
            for (Object o : logs) {
                JSONObject l = (JSONObject) o;
                if (date == null || l.getString("create_time").startsWith(date)) return ok(l);
            }
            return ok(of("create_time", "", "expire_time", "", "money", "", "type_desc", "", "insure_no", "", "type", ""));
        });
        s.on(C + "declareInsure", true, r -> {
            if (r.p("accident_address").trim().isEmpty() || r.p("detail_address").trim().isEmpty()) return fail("请填写事故地点");
            if (!r.p("apply_time").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")) return fail("请选择事故时间");
            List<String> photos = r.all("scene_photos");
            if (photos.isEmpty()) return fail("请上传现场照片");
            s.arr("declares").add(of("declare_id", s.nextId("declares", "declare_id"), "courier_id", r.cid(),
                    "accident_address", r.p("accident_address"), "detail_address", r.p("detail_address"), "apply_time", r.p("apply_time"),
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
        s.on(C + "getDeposit", true, r -> {
            JSONObject t = AccountApi.team(s, r.courier);
            String due = money(t.getIntValue("need_deposit") == 1 ? num(t.getString("deposit")) : 0);
            boolean paid = r.courier.getIntValue("deposit_paid") == 1;
            return ok(of("money", due, "paid_money", paid ? due : "0.00", "status", paid ? "1" : "0"));
        });
        s.on(C + "getWithdrawAccount", true, r -> ok(of("account_name", r.courier.getString("account_name"), "qr_code", r.courier.getString("qr_code"))));
        s.on(C + "updateWithdrawAccount", true, r -> {
            if (r.p("account_name").trim().isEmpty() || r.p("qr_code").isEmpty()) return fail("请填写收款人姓名并上传收款码");
            if (!Arrays.asList("1", "2").contains(r.p("type"))) return fail("收款码类型错误");
            r.courier.put("account_name", r.p("account_name").trim());
            r.courier.put("qr_code", r.p("qr_code"));
            r.courier.put("courier_withdraw_type", r.p("type"));
            r.courier.put("bind", 1);
            return ok();
        });
        s.on(C + "applyWithdraw", true, r -> {
            double amount = num(r.p("money")), balance = num(r.courier.getString("balance"));
            if (!r.p("money").matches("\\d+(\\.\\d{1,2})?") || amount <= 0) return fail("请输入正确的提现金额");
            if (amount > balance) return fail("可提现余额不足");
            r.courier.put("balance", money(balance - amount));
            String to = "2".equals(r.courier.getString("withdraw_type")) ? "微信零钱" : "2".equals(r.courier.getString("courier_withdraw_type")) ? "支付宝收款码" : "微信收款码";
            r.courier.getJSONArray("withdraws").add(of("title", "提现到" + to, "create_time", now(), "money", money(amount), "status_desc", "审核中"));
            r.courier.getJSONArray("funds").add(of("title", "提现", "create_time", now(), "money", "-" + money(amount), "status_desc", "余额 " + money(balance - amount)));
            return ok();
        });
        s.on(C + "getWithdrawList", true, r -> ok(reversed(r.courier.getJSONArray("withdraws"))));
        s.on(C + "getFundsDetails", true, r -> ok(reversed(r.courier.getJSONArray("funds"))));
        s.on(C + "getSalaryList", true, r -> ok(reversed(r.courier.getJSONArray("salaries"))));
        s.on(C + "getReceiptPaymentList", true, r -> {
            List<JSONObject> paid = s.filter("orders", o -> OrderApi.mine(r, o, "6") && num(o.getString("pay_fee")) > 0);
            paid.sort((a, b) -> b.getString("over_time").compareTo(a.getString("over_time")));
            JSONArray out = new JSONArray();
            for (JSONObject o : paid) out.add(of("title", "订单收款 #" + o.getString("order_id"), "create_time", o.getString("over_time"), "money", money(num(o.getString("pay_fee"))), "status_desc", "已收款"));
            return ok(out);
        });
        s.on(C + "getRewardPunishList", true, r -> ok(punishments(s, r, false)));
        s.on(C + "getAppealList", true, r -> ok(punishments(s, r, true)));
        // self entry and no-team spread
        s.on("/Api/Order/getSelfEntryTeams", true, r -> {
            JSONObject out = new JSONObject(true);
            JSONObject t = AccountApi.team(s, r.courier);
            if (!"0".equals(r.courier.getString("team_id"))) {
                JSONArray merchants = new JSONArray();
                for (Object m : s.arr("merchants")) {
                    merchants.add(of("merchant_id", ((JSONObject) m).getString("merchant_id"), "merchant_name", ((JSONObject) m).getString("merchant_name")));
                }
                out.put(t.getString("team_id"), of("team_name", t.getString("team_name"), "merchant", merchants));
            }
            return ok(out);
        });
        s.on("/Api/Order/addSelfOrder", true, r -> {
            if ("0".equals(r.courier.getString("team_id")) || !r.courier.getString("team_id").equals(r.p("team_id"))) return fail("请选择配送团队");
            JSONObject m = s.byId("merchants", "merchant_id", r.p("merchant_id"));
            if (m == null) return fail("商户不存在");
            if (!r.p("customer_tel").matches("1\\d{10}")) return fail("请填写正确的客户电话");
            if (r.p("customer_address").isEmpty()) return fail("请填写客户地址");
            String id = s.nextId("orders", "order_id");
            JSONObject o = com.alibaba.fastjson.JSON.parseObject(OrderApi.DEFAULTS);
            o.putAll(of("order_id", id, "order_no", "SE" + id, "team_id", r.p("team_id"), "courier_id", r.cid(), "status", "5",
                    "merchant_id", m.getString("merchant_id"), "get_name", m.getString("merchant_name"), "get_tel", m.getString("tel"),
                    "get_address", m.getString("address"), "get_tag", m.getString("tag"), "customer_name", r.p("customer_name"),
                    "customer_sex", r.p("customer_sex"), "customer_tel", r.p("customer_tel"), "customer_address", r.p("customer_address"),
                    "order_content", r.p("order_content"), "order_from", r.p("order_from"), "order_mark", r.p("order_mark"),
                    "order_note", r.p("order_remark"), "trade_no", r.p("order_no"), "pay_fee", money(num(r.p("pay_fee"))),
                    "send_time", r.p("send_time"), "order_photo", r.p("order_photo"), "order_time", now(), "create_time", now(), "accept_time", now()));
            s.arr("orders").add(o);
            return ok();
        });
        s.on(C + "getNearbyTeams", true, r -> {
            List<JSONObject> out = new ArrayList<>();
            JSONArray applied = r.courier.getJSONArray("join_applies");
            for (Object x : s.arr("teams")) {
                JSONObject t = (JSONObject) x;
                String id = t.getString("team_id");
                out.add(of("team_id", id, "team_name", t.getString("team_name"), "photo", t.getString("photo"), "address", t.getString("address"),
                        "merchant_count", String.valueOf(s.filter("orders", o -> id.equals(o.getString("team_id"))).stream().map(o -> o.getString("merchant_id")).distinct().count()),
                        "courier_count", String.valueOf(s.filter("couriers", c -> id.equals(c.getString("team_id"))).size()),
                        "connected", applied != null && applied.contains(id) ? 1 : 0, "distance", StandInServer.distance(r.p("tag"), t.getString("tag"))));
            }
            out.sort((a, b) -> Double.compare(a.getDoubleValue("distance"), b.getDoubleValue("distance")));
            return ok(out);
        });
        s.on(C + "applyJoinTeam", true, r -> {
            if (s.byId("teams", "team_id", r.p("team_id")) == null) return fail("团队不存在");
            JSONArray applied = r.courier.getJSONArray("join_applies");
            if (applied == null) r.courier.put("join_applies", applied = new JSONArray());
            if (applied.contains(r.p("team_id"))) return fail("已发送过合作申请");
            applied.add(r.p("team_id"));
            return ok();
        });
        s.on(C + "appealPunish", true, r -> {
            JSONObject p = s.find("punishments", x -> r.p("log_id").equals(x.getString("log_id")) && r.cid().equals(x.getString("courier_id")));
            if (p == null) return fail("记录不存在");
            // A rejected appeal ("-1") may be made again.
            if (p.get("appeal") != null && !"-1".equals(p.getJSONObject("appeal").getString("status"))) return fail("该记录已申诉，请等待审核");
            if (r.p("reason").trim().isEmpty()) return fail("请填写申诉理由");
            p.put("appeal", of("reason", r.p("reason").trim(), "appeal_img", r.p("appeal_img"), "status", "0", "create_time", now()));
            return ok();
        });
    }

    /** The team's couriers ranked by orders delivered since the day: "1" count, "2" on-time %, "3" score. */
    private static List<JSONObject> board(StandInServer s, StandInServer.Req r, String from, String type) {
        String to = day(new Date());
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : s.filter("couriers", c -> r.courier.getString("team_id").equals(c.getString("team_id")))) {
            List<JSONObject> done = s.filter("orders", o -> "6".equals(o.getString("status"))
                    && c.getString("courier_id").equals(o.getString("courier_id")) && inRange(o.getString("over_time"), from, to));
            int onTime = 0;
            for (JSONObject o : done) if (onTime(o)) onTime++;
            double value = "1".equals(type) ? done.size() : "2".equals(type) ? (done.isEmpty() ? 0 : onTime * 100.0 / done.size()) : 5;
            rows.add(of("courier_name", c.getString("user_name"), "photo", c.getString("photo"),
                    "value", "1".equals(type) ? String.valueOf(done.size()) : money(value), "sort", value));
        }
        rows.sort((a, b) -> Double.compare(b.getDoubleValue("sort"), a.getDoubleValue("sort")));
        return rows;
    }

    /** The caller's reward/punishment logs, newest first, with their appeal's status (and reason); only appealed ones if asked. */
    private static List<JSONObject> punishments(StandInServer s, StandInServer.Req r, boolean appealed) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : s.filter("punishments", x -> r.cid().equals(x.getString("courier_id")) && (!appealed || x.get("appeal") != null))) {
            JSONObject v = of("log_id", p.getString("log_id"), "type", p.getString("type"), "desc", p.getString("desc"),
                    "comment", p.getString("comment"), "money", p.getString("money"), "create_time", p.getString("create_time"));
            JSONObject appeal = p.getJSONObject("appeal");
            v.put("appeal_status", appeal == null ? "" : appeal.getString("status"));
            if (appeal != null) v.put("reason", appeal.getString("reason"));
            out.add(v);
        }
        out.sort((a, b) -> b.getString("create_time").compareTo(a.getString("create_time")));
        return out;
    }

    private static List<Object> reversed(JSONArray list) {
        List<Object> out = new ArrayList<>(list);
        Collections.reverse(out);
        return out;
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
        String from = normalDay(r.p("start_date")), to = normalDay(r.p("end_date"));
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
            if ("3".equals(o.getString("status"))) {
                over++;
                finish++;
            }
            if ("-1".equals(o.getString("status"))) repeal++;
            if (o.getString("transfer_id") != null) moved++;
        }
        return ok(of("transfer_mode", of("merchant_to_station", transfer[0], "merchant_to_customer", transfer[1],
                        "station_to_station", transfer[2], "station_to_customer", transfer[3]),
                "normal_mode", normal,
                "scan_mode", of("scan_order_total", scan, "repeal_order_total", repeal, "transfer_order_total", moved, "over_order_total", over),
                "focus_mode", of("accept_count", accept, "finish_count", finish)));
    }
}
