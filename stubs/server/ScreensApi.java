// Stand-in for the backend's endpoints of the notice, reward/punish, money-record, withdraw, deposit, ranking,
// nearby-team, file, chat and self-entry screens (part of the stand-in server).
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static server.StandInServer.fail;
import static server.StandInServer.money;
import static server.StandInServer.now;
import static server.StandInServer.num;
import static server.StandInServer.of;
import static server.StandInServer.ok;

final class ScreensApi {

    private static final String C = "/Api/Courier/";

    private ScreensApi() {
    }

    static void register(StandInServer s) {
        // notices: answered as they were, then marked read
        s.on(C + "getNoticeList", true, r -> {
            List<JSONObject> mine = newest(s.filter("notices", n -> r.cid().equals(n.getString("courier_id"))), "create_time");
            JSONArray out = new JSONArray();
            for (JSONObject n : mine) {
                out.add(of("notice_type", n.getIntValue("notice_type"), "status", n.getString("status"), "title", n.getString("title"),
                        "content", n.getString("content"), "create_time", n.getString("create_time"), "trade_no", n.getString("trade_no")));
                n.put("status", "1");
            }
            return ok(out);
        });

        // rewards, punishments and appeals
        s.on(C + "getRewardPunishList", true, r -> ok(logs(s, r, false)));
        s.on(C + "getAppealList", true, r -> ok(logs(s, r, true)));

        // withdraw and money records
        s.on(C + "applyWithdraw", true, r -> {
            double m = num(r.param("money")), balance = num(r.courier.getString("balance"));
            if (!r.param("money").trim().matches("\\d+(\\.\\d{1,2})?") || m <= 0) return fail("请输入正确的提现金额");
            if (m > balance) return fail("提现金额不能大于可提现余额");
            r.courier.put("balance", money(balance - m));
            String to = "2".equals(r.courier.getString("withdraw_type")) ? "微信零钱"
                    : "2".equals(r.courier.getString("courier_withdraw_type")) ? "支付宝收款码" : "微信收款码";
            s.arr("withdraws").add(of("courier_id", r.cid(), "title", "提现到" + to, "money", money(m), "status", "0", "create_time", now()));
            s.arr("funds").add(of("courier_id", r.cid(), "title", "提现", "money", "-" + money(m), "create_time", now()));
            return ok();
        });
        s.on(C + "getWithdrawList", true, r -> ok(records(s.filter("withdraws", w -> r.cid().equals(w.getString("courier_id"))),
                w -> record(w.getString("title"), "-" + w.getString("money"), w.getString("create_time"),
                        "1".equals(w.getString("status")) ? "已到账" : "-1".equals(w.getString("status")) ? "已驳回" : "审核中"))));
        s.on(C + "getFundsDetails", true, r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject o : s.filter("orders", o -> OrderApi.mine(r, o, "6"))) {
                rows.add(record("订单#" + o.getString("order_mark") + "配送费", "+" + money(num(o.getString("pay_fee")) + num(o.getString("courier_tip"))),
                        o.getString("over_time"), "已入账"));
            }
            for (JSONObject f : s.filter("funds", f -> r.cid().equals(f.getString("courier_id")))) {
                rows.add(record(f.getString("title"), f.getString("money"), f.getString("create_time"), "已完成"));
            }
            return ok(records(rows, x -> x));
        });
        s.on(C + "getReceiptPaymentList", true, r -> ok(records(s.filter("orders", o -> OrderApi.mine(r, o, "6") && num(o.getString("need_pay_price")) > 0),
                o -> record("订单#" + o.getString("order_mark") + "代收货款（" + o.getString("get_name") + "）", money(num(o.getString("need_pay_price"))),
                        o.getString("over_time"), o.getBooleanValue("settled") ? "已结算" : "待结算"))));
        s.on(C + "getSalaryList", true, r -> ok(records(s.filter("salaries", x -> r.cid().equals(x.getString("courier_id"))),
                x -> record(x.getString("title"), money(num(x.getString("money"))), x.getString("create_time"), "1".equals(x.getString("status")) ? "已发放" : "待发放"))));
        s.on(C + "getWithdrawAccount", true, r -> {
            JSONObject a = r.courier.getJSONObject("withdraw_account");
            return ok(of("account_name", a == null ? "" : a.getString("account_name"), "qr_code", a == null ? "" : a.getString("qr_code")));
        });
        s.on(C + "updateWithdrawAccount", true, r -> {
            if (r.param("account_name").trim().isEmpty()) return fail("请输入收款人姓名");
            if (r.param("qr_code").isEmpty()) return fail("请上传收款码");
            if (!"1".equals(r.param("type")) && !"2".equals(r.param("type"))) return fail("收款码类型错误");
            r.courier.put("withdraw_account", of("account_name", r.param("account_name").trim(), "qr_code", r.param("qr_code"), "type", r.param("type")));
            r.courier.put("courier_withdraw_type", r.param("type"));
            r.courier.put("bind", 1);
            return ok();
        });
        s.on(C + "getDeposit", true, r -> {
            String m = money(num(AccountApi.team(s, r.courier).getString("deposit_money")));
            boolean paid = r.courier.getIntValue("deposit_paid") == 1;
            return ok(of("money", m, "paid_money", paid ? m : "0.00", "status", paid ? "1" : "0"));
        });

        // rankings of the team's couriers
        s.on(C + "getRankingList", true, r -> ok(ranking(s, r, c -> (double) done(s, c).stream() // today's
                .filter(o -> o.getString("over_time").startsWith(MineApi.day(new Date()))).count(), false)));
        s.on(C + "getLevelLeaderboard", true, r -> {
            switch (r.param("type").isEmpty() ? "1" : r.param("type")) {
                case "1":
                    return ok(ranking(s, r, c -> (double) done(s, c).size(), false));
                case "2":
                    return ok(ranking(s, r, c -> {
                        List<JSONObject> done = done(s, c);
                        long onTime = done.stream().filter(o -> o.getString("over_time").compareTo(o.getString("deadline")) <= 0).count();
                        return done.isEmpty() ? 0 : onTime * 100.0 / done.size();
                    }, false));
                case "3":
                    return ok(ranking(s, r, c -> {
                        JSONArray records = c.getJSONArray("level_records");
                        return records.isEmpty() ? 5.0 : num(records.getJSONObject(records.size() - 1).getString("comment_score"));
                    }, true));
                default:
                    return fail("排行类型错误");
            }
        });

        // teams nearby and joining one
        s.on(C + "getNearbyTeams", true, r -> {
            if (StandInServer.distance(r.param("tag"), r.param("tag")) < 0) return fail("定位失败，请重新定位");
            List<JSONObject> teams = s.filter("teams", t -> true);
            teams.sort(Comparator.comparingDouble(t -> StandInServer.distance(r.param("tag"), t.getString("tag"))));
            JSONArray out = new JSONArray();
            for (JSONObject t : teams) {
                String id = t.getString("team_id");
                JSONObject rel = AccountApi.relation(r.courier, id);
                out.add(of("team_id", id, "photo", t.getString("photo") == null ? "" : t.getString("photo"), "team_name", t.getString("team_name"),
                        "merchant_count", String.valueOf(merchants(s, id).size()),
                        "courier_count", String.valueOf(s.filter("couriers", c -> AccountApi.relation(c, id) != null && AccountApi.relation(c, id).getString("appeal_status").isEmpty()).size()),
                        "address", t.getString("address"), "connected", rel != null && rel.getString("appeal_status").isEmpty() ? 1 : 0));
            }
            return ok(out);
        });
        s.on(C + "applyJoinTeam", true, r -> {
            if (s.byId("teams", "team_id", r.param("team_id")) == null) return fail("团队不存在");
            JSONObject rel = AccountApi.relation(r.courier, r.param("team_id"));
            if (rel != null && rel.getString("appeal_status").isEmpty()) return fail("已与该团队合作");
            if (rel != null && "0".equals(rel.getString("appeal_status"))) return fail("已申请，请等待团队审核");
            if (rel == null) r.courier.getJSONArray("relate_teams").add(of("team_id", r.param("team_id"), "appeal_status", "0"));
            else rel.put("appeal_status", "0");
            return ok();
        });

        // file information
        s.on(C + "updateCourierFile", true, r -> {
            if ("2".equals(r.courier.getString("attestation"))) return fail("档案已认证，不能修改");
            JSONArray fields;
            try {
                fields = JSON.parseArray(r.param("fields"));
            } catch (Exception e) {
                return fail("档案信息格式错误");
            }
            if (fields == null) return fail("档案信息格式错误");
            String team = r.courier.getString("team_id");
            for (Object o : fields) {
                String fieldId = ((JSONObject) o).getString("field_id");
                if (s.find("file_fields", f -> f.getString("field_id").equals(fieldId) && team.equals(f.getString("team_id"))) == null) return fail("档案项不存在");
            }
            for (Object o : fields) {
                JSONObject f = (JSONObject) o;
                if (f.getString("field_value") == null) continue;
                JSONObject v = s.find("file_values", x -> r.cid().equals(x.getString("courier_id")) && f.getString("field_id").equals(x.getString("field_id")));
                if (v == null) {
                    v = of("id", s.nextId("file_values", "id"), "courier_id", r.cid(), "field_id", f.getString("field_id"));
                    s.arr("file_values").add(v);
                }
                v.put("field_value", f.getString("field_value").trim());
            }
            return ok();
        });

        // chat with the team
        s.on(C + "getChatMessages", true, r -> {
            JSONArray out = new JSONArray();
            for (JSONObject m : s.filter("chats", m -> r.cid().equals(m.getString("courier_id")) && r.courier.getString("team_id").equals(m.getString("team_id")))) {
                out.add(of("from", m.getString("from"), "content", m.getString("content"), "create_time", m.getString("create_time")));
            }
            return ok(out);
        });
        s.on(C + "sendChatMessage", true, r -> {
            if ("0".equals(r.courier.getString("team_id"))) return fail("请先加入团队");
            if (r.param("content").trim().isEmpty()) return fail("请输入消息内容");
            s.arr("chats").add(of("courier_id", r.cid(), "team_id", r.courier.getString("team_id"), "from", "1", "content", r.param("content").trim(), "create_time", now()));
            return ok();
        });

        // self entry
        s.on(OrderApi.O + "getSelfEntryTeams", true, r -> {
            JSONObject out = new JSONObject(true);
            for (Object x : r.courier.getJSONArray("relate_teams")) {
                JSONObject rel = (JSONObject) x;
                JSONObject t = s.byId("teams", "team_id", rel.getString("team_id"));
                if (t == null || !rel.getString("appeal_status").isEmpty()) continue;
                JSONArray list = new JSONArray();
                for (JSONObject m : merchants(s, t.getString("team_id"))) list.add(of("merchant_id", m.getString("merchant_id"), "merchant_name", m.getString("merchant_name")));
                out.put(t.getString("team_id"), of("team_name", t.getString("team_name"), "merchant", list));
            }
            return ok(out);
        });
        s.on(OrderApi.O + "addSelfOrder", true, r -> {
            JSONObject rel = AccountApi.relation(r.courier, r.param("team_id"));
            if (rel == null || !rel.getString("appeal_status").isEmpty()) return fail("请选择配送团队");
            JSONObject m = s.find("merchants", x -> x.getString("merchant_id").equals(r.param("merchant_id")) && inTeam(x, r.param("team_id")));
            if (m == null) return fail("请选择商户");
            if (r.param("customer_tel").trim().isEmpty() || r.param("customer_address").trim().isEmpty()) return fail("请填写客户电话和地址");
            if (num(r.param("pay_fee")) < 0) return fail("配送费错误");
            String id = s.nextId("orders", "order_id"), time = now();
            String deadline = deadline(r.param("send_time"));
            JSONObject o = JSON.parseObject(OrderApi.DEFAULTS, Feature.OrderedField);
            o.putAll(of("order_id", id, "order_no", r.param("order_no").trim().isEmpty() ? "NO" + id : r.param("order_no").trim(), "trade_no", "T" + id,
                    "team_id", r.param("team_id"), "group_id", "", "courier_id", r.cid(), "status", "5", "merchant_id", m.getString("merchant_id"),
                    "get_name", m.getString("merchant_name"), "get_tel", m.getString("tel"), "get_address", m.getString("address"), "get_tag", m.getString("tag"),
                    "customer_name", r.param("customer_name").trim(), "customer_sex", r.param("customer_sex"), "customer_tel", r.param("customer_tel").trim(),
                    "customer_address", r.param("customer_address").trim(), "order_mark", r.param("order_mark").trim(), "order_from", r.param("order_from").trim(),
                    "order_content", r.param("order_content").trim(), "order_note", r.param("order_remark").trim(), "pay_fee", money(num(r.param("pay_fee"))),
                    "send_time_desc", r.param("send_time"), "photo", r.param("order_photo"), "order_photo", r.param("order_photo"),
                    "order_time", time, "create_time", time, "accept_time", time, "collect_time", time, "deadline", deadline));
            s.arr("orders").add(o);
            OrderApi.log(o, r.courier, "骑手自主录单");
            return ok();
        });
    }

    /** The deadline a picked send_time names ("今天09:30", "12-19 (周六) 09:30"); an hour from now for "尽快送达". */
    private static String deadline(String sendTime) {
        Matcher m = Pattern.compile("(?:今天|(\\d{2}-\\d{2}) \\(.+\\) )?(\\d{2}:\\d{2})").matcher(sendTime);
        if (!m.matches()) return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 3600000L));
        String today = MineApi.day(new Date());
        int year = Integer.parseInt(today.substring(0, 4));
        String day = m.group(1) == null ? today : (m.group(1).compareTo(today.substring(5)) < 0 ? year + 1 : year) + "-" + m.group(1);
        return day + " " + m.group(2) + ":00";
    }

    /** The fields of the courier's team's file, with the courier's values (for GET_COURIER_FILE). */
    static JSONArray fileFields(StandInServer s, JSONObject courier) {
        JSONArray out = new JSONArray();
        for (JSONObject f : s.filter("file_fields", f -> courier.getString("team_id").equals(f.getString("team_id")))) {
            JSONObject v = s.find("file_values", x -> courier.getString("courier_id").equals(x.getString("courier_id")) && f.getString("field_id").equals(x.getString("field_id")));
            out.add(of("id", v == null ? "" : v.getString("id"), "field_id", f.getString("field_id"), "field_name", f.getString("field_name"),
                    "field_type", f.getString("field_type"), "field_value", v == null ? "" : v.getString("field_value")));
        }
        return out;
    }

    private static JSONArray logs(StandInServer s, StandInServer.Req r, boolean appealed) {
        JSONArray out = new JSONArray();
        for (JSONObject p : newest(s.filter("punishments", p -> r.cid().equals(p.getString("courier_id")) && (!appealed || p.get("appeal") != null)), "create_time")) {
            JSONObject a = p.getJSONObject("appeal");
            JSONObject row = of("log_id", p.getString("log_id"), "type", p.getString("type"), "desc", p.getString("desc"), "comment", p.getString("comment"),
                    "money", p.getString("money"), "create_time", p.getString("create_time"), "appeal_status", a == null ? "" : a.getString("status"));
            if (appealed) row.put("reason", a.getString("reason"));
            out.add(row);
        }
        return out;
    }

    private static List<JSONObject> newest(List<JSONObject> list, String key) {
        list.sort(Comparator.comparing((JSONObject o) -> String.valueOf(o.getString(key))).reversed());
        return list;
    }

    private static JSONObject record(String title, String money, String time, String status) {
        return of("title", title, "money", money, "create_time", time, "status_desc", status);
    }

    private static JSONArray records(List<JSONObject> list, Function<JSONObject, JSONObject> row) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : list) rows.add(row.apply(o));
        return new JSONArray(new ArrayList<>(newest(rows, "create_time")));
    }

    private static List<JSONObject> done(StandInServer s, JSONObject courier) {
        return s.filter("orders", o -> "6".equals(o.getString("status")) && courier.getString("courier_id").equals(o.getString("courier_id")));
    }

    /** The couriers of the caller's team by the value, highest first; one decimal when the value is a score. */
    private static JSONArray ranking(StandInServer s, StandInServer.Req r, Function<JSONObject, Double> value, boolean decimal) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : s.filter("couriers", c -> c.getString("team_id").equals(r.courier.getString("team_id")) && !"0".equals(c.getString("team_id")))) {
            double v = value.apply(c);
            rows.add(of("courier_name", c.getString("user_name"), "photo", c.getString("photo"), "value", decimal ? String.format("%.1f", v) : String.valueOf(Math.round(v)), "v", v));
        }
        rows.sort(Comparator.comparingDouble((JSONObject o) -> o.getDoubleValue("v")).reversed());
        rows.forEach(o -> o.remove("v"));
        return new JSONArray(new ArrayList<>(rows));
    }

    private static List<JSONObject> merchants(StandInServer s, String teamId) {
        return s.filter("merchants", m -> inTeam(m, teamId));
    }

    private static boolean inTeam(JSONObject merchant, String teamId) {
        return merchant.getJSONArray("team_ids") != null && merchant.getJSONArray("team_ids").contains(teamId);
    }
}
