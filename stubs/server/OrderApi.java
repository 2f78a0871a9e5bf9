// Stand-in for the backend's normal-mode order endpoints (part of the stand-in server).
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static server.StandInServer.distance;
import static server.StandInServer.fail;
import static server.StandInServer.money;
import static server.StandInServer.now;
import static server.StandInServer.num;
import static server.StandInServer.of;
import static server.StandInServer.ok;
import static server.StandInServer.page;

final class OrderApi {

    /** Fields every order carries for the app (the seed gives only what differs). */
    static final String DEFAULTS = "{\"abnormal_status\":0,\"customer_address\":\"\",\"customer_name\":\"\",\"customer_tag\":\"\","
            + "\"customer_tel\":\"\",\"custom\":\"[]\",\"get_address\":\"\",\"get_name\":\"\",\"get_tag\":\"\",\"get_tel\":\"\","
            + "\"need_calc_status\":\"0\",\"need_pay_price\":\"0\",\"order_content\":\"\",\"order_from_detail\":\"\",\"order_mark\":\"\","
            + "\"order_no\":\"\",\"order_note\":\"\",\"order_price\":\"0.00\",\"order_time\":\"\",\"order_type\":\"1\",\"pay_fee\":\"0.00\","
            + "\"photo\":\"\",\"photos\":[],\"pre_times\":0,\"send_time_desc\":\"\",\"addition_fee\":\"0\",\"addition_time\":\"\","
            + "\"arrive_times\":0,\"count_down\":0,\"courier_tip\":\"0\",\"cupboard_info\":{\"box_status\":-1,\"box_name\":\"\",\"get_code\":\"\"},"
            + "\"order_from\":\"\",\"order_from_type\":1,\"pay_type\":1,\"abnormal_log\":[],\"abnormal_order_log\":[],\"delay_log\":[],"
            + "\"fee_detail\":[],\"order_content_arr\":[],\"order_photo\":\"\",\"pay_status\":\"0\",\"trade_no\":\"\"}";
    private static final List<String> HIDDEN = Arrays.asList("courier_id", "team_id", "group_id", "receive_code",
            "need_receive_code", "logs", "picture_urls", "merchant_id", "create_time", "deadline", "accept_time", "over_time",
            "collect_time", "settled");
    static final String O = "/Api/Order/";

    private OrderApi() {
    }

    static void register(StandInServer s) {
        // lists
        s.on(O + "getGroupOrders", true, r -> list(s, r, o -> pool(r, o), true));
        s.on(O + "getAssignOrders", true, r -> list(s, r, o -> mine(r, o, "3"), true));
        s.on(O + "getWaitOrdersTrans", true, r -> list(s, r, o -> mine(r, o, "4"), false));
        s.on(O + "getSendOrders", true, r -> list(s, r, o -> mine(r, o, "5"), false));
        s.on(O + "getOverOrders", true, r -> list(s, r, o -> mine(r, o, "6"), false));
        s.on(O + "getRepealOrders", true, r -> list(s, r, o -> mine(r, o, "-1"), false));
        s.on(O + "getHistoryOrders", true, r -> { // delivered, newest first
            List<JSONObject> done = s.filter("orders", o -> mine(r, o, "6"));
            done.sort(Comparator.comparing((JSONObject o) -> o.getString("over_time")).reversed());
            return list(s, r, done, false);
        });
        s.on(O + "getGroupOrderCount", true, r -> {
            JSONArray out = new JSONArray();
            for (JSONObject g : s.filter("groups", g -> g.getString("team_id").equals(r.courier.getString("team_id")))) {
                int n = s.filter("orders", o -> pool(r, o) && g.getString("group_id").equals(o.getString("group_id"))).size();
                out.add(of("group_id", g.getString("group_id"), "group_name", g.getString("group_name"), "order_count", String.valueOf(n)));
            }
            return ok(out);
        });
        s.on(O + "getAppointGroupOrders", true, r -> ok(views(s, page(sorted(s.filter("orders",
                o -> pool(r, o) && r.param("group_id").equals(o.getString("group_id")))), r.page()), r.param("courier_tag"))));
        s.on(O + "listSearchSendingOrders", true, r -> {
            String q = r.param("search").trim();
            if (q.isEmpty()) return fail("请输入搜索内容");
            return ok(views(s, s.filter("orders", o -> r.cid().equals(o.getString("courier_id")) && "345".contains(o.getString("status"))
                    && (o.getString("order_mark") + "|" + o.getString("order_no") + "|" + o.getString("customer_tel") + "|"
                    + o.getString("customer_name") + "|" + o.getString("customer_address") + "|" + o.getString("get_name")).contains(q)), ""));
        });
        s.on(O + "getOrder", true, r -> {
            JSONObject o = visible(s, r);
            return o == null ? fail("订单不存在") : ok(view(s, o, r.courier.getString("tag")));
        });
        s.on(O + "getOrderLog", true, r -> { // newest first: the route's first row is the order's current step
            JSONObject o = visible(s, r);
            if (o == null) return fail("订单不存在");
            JSONArray logs = o.getJSONArray("logs") == null ? new JSONArray() : (JSONArray) o.getJSONArray("logs").clone();
            Collections.reverse(logs);
            return ok(logs);
        });

        // taking and delivering
        s.on(O + "grabOrder", true, r -> {
            JSONObject o = s.order(r.param("order_id"));
            if (o == null || !pool(r, o)) return fail("订单已被抢走");
            if (!"0".equals(r.courier.getString("state"))) return fail("您当前处于休息状态，请先开工");
            if (o.getIntValue("count_down") > 0) return fail("抢单倒计时未结束");
            take(o, r.courier, "4", "骑手抢单");
            return ok();
        });
        s.on(O + "acceptOrder", true, r -> {
            JSONObject o = own(s, r, "3");
            if (o == null) return fail("订单状态已改变");
            take(o, r.courier, "4", "骑手接单");
            return ok();
        });
        s.on(O + "denyOrder", true, r -> {
            JSONObject o = own(s, r, "3");
            if (o == null) return fail("订单状态已改变");
            o.put("status", "2");
            o.put("courier_id", "");
            log(o, r.courier, "骑手拒单");
            return ok();
        });
        s.on(O + "arriveOrder", true, r -> {
            JSONObject o = own(s, r, "4");
            if (o == null) return fail("订单状态已改变");
            if (o.getIntValue("arrive_times") > 0) return fail("已到店");
            if (far(s, r, r.param("courier_tag"), o.getString("get_tag"), "is_force_arrive", o)) return fail(214, "未在到店取货范围内");
            o.put("arrive_times", Math.max(1, (System.currentTimeMillis() - StandInServer.time(o.getString("accept_time"))) / 1000));
            log(o, r.courier, "骑手到店");
            return ok();
        });
        s.on(O + "leaveSendOrder", true, r -> {
            JSONObject o = own(s, r, "4");
            if (o == null) return fail("订单状态已改变");
            if (far(s, r, r.param("courier_tag"), o.getString("get_tag"), "is_force_leave", o)) return fail(214, "未在离店配送范围内");
            o.put("status", "5");
            log(o, r.courier, "骑手取货，开始配送");
            return ok();
        });
        s.on(O + "overOrder", true, r -> {
            JSONObject o = own(s, r, "5");
            if (o == null) return fail("订单状态已改变");
            JSONObject bad = receiveCode(r, o);
            if (bad != null) return bad;
            if (far(s, r, r.param("courier_tag"), o.getString("customer_tag"), "is_force_over", o)) return fail(214, "未在确认送达范围内");
            deliver(r.courier, o);
            return ok();
        });
        s.on(O + "sendReceiveCodeVoice", true, r -> {
            JSONObject o = own(s, r, "5");
            if (o == null) return fail("订单状态已改变");
            if (!"1".equals(o.getString("need_receive_code"))) return fail("该订单不需要收货码");
            voice(s, r, o, o.getString("customer_tel"), "您的收货码是" + o.getString("receive_code"));
            return ok();
        });
        s.on(O + "calcImgOrder", true, r -> {
            JSONObject o = own(s, r, "5");
            if (o == null) return fail("订单状态已改变");
            if (num(r.param("order_price")) <= 0) return fail("请输入正确的订单金额");
            double d = distance(o.getString("get_tag"), r.param("customer_tag"));
            JSONObject data = of("pay_fee", money(fee(s, o, d)), "distance", StandInServer.km(o.getString("get_tag"), r.param("customer_tag")));
            JSONObject reply = ok(data);
            if (d < 0 || d > 20000) {
                reply.put("code", 202);
                reply.put("message", "定位异常，请重新定位！");
            }
            return reply;
        });
        s.on(O + "overImgOrder", true, r -> {
            JSONObject o = own(s, r, "5");
            if (o == null) return fail("订单状态已改变");
            if (num(r.param("order_price")) <= 0) return fail("请输入正确的订单金额");
            JSONObject bad = receiveCode(r, o);
            if (bad != null) return bad;
            o.put("customer_address", r.param("customer_address"));
            o.put("customer_tag", r.param("customer_tag"));
            o.put("order_price", money(num(r.param("order_price"))));
            o.put("pay_fee", money(fee(s, o, distance(o.getString("get_tag"), r.param("customer_tag")))));
            o.put("need_calc_status", "0");
            deliver(r.courier, o);
            return ok();
        });
        s.on(O + "uploadPictureProof", true, r -> {
            JSONObject o = own(s, r, "5");
            if (o == null) return fail("订单状态已改变");
            if (r.param("picture_urls").isEmpty()) return fail("请上传图片");
            o.put("picture_urls", new JSONArray(new ArrayList<>(Arrays.asList(r.param("picture_urls").split(",")))));
            log(o, r.courier, "上传送达凭证");
            return ok();
        });
        s.on(O + "getPayCodeImg", true, r -> {
            JSONObject o = own(s, r, "5");
            if (o == null) return fail("订单状态已改变");
            if (num(o.getString("need_pay_price")) <= 0) return fail("该订单无需收款");
            return ok(of("url", s.base + "/paycode/" + o.getString("order_id") + ".png"));
        });
        s.on(O + "getCustomerNotifyList", true, r -> ok(s.arr("notify_templates")));
        s.on(O + "sendVoiceNotice", true, r -> {
            JSONObject o = own(s, r, "345");
            if (o == null) return fail("订单状态已改变");
            JSONObject t = null;
            for (Object g : s.arr("notify_templates")) {
                for (Object d : ((JSONObject) g).getJSONArray("template_data")) {
                    if (((JSONObject) d).getString("id").equals(r.param("template_id"))) t = (JSONObject) d;
                }
            }
            if (t == null) return fail("模板不存在");
            if (r.param("tel").isEmpty()) return fail("顾客电话为空");
            voice(s, r, o, r.param("tel"), t.getString("content"));
            return ok();
        });

        // meal cupboards
        s.on(O + "listCupboardBox", true, r -> {
            List<JSONObject> boxes = s.filter("cupboards", b -> true);
            boxes.sort(Comparator.comparingDouble(b -> distance(r.param("tag"), b.getString("tag"))));
            JSONArray out = new JSONArray();
            for (JSONObject b : boxes) out.add(of("box_id", b.getString("box_id"), "box_name", b.getString("box_name")));
            return ok(out);
        });
        s.on(O + "putCupboardMeal", true, r -> {
            JSONObject o = own(s, r, "5");
            if (o == null) return fail("订单状态已改变");
            JSONObject box = s.byId("cupboards", "box_id", r.param("box_id"));
            if (box == null) return fail("餐柜不存在");
            JSONObject cells = box.getJSONObject("cells");
            if (cells.getIntValue(r.param("box_size")) <= 0) return fail("该餐柜没有空闲的格口，请联系团队");
            cells.put(r.param("box_size"), cells.getIntValue(r.param("box_size")) - 1);
            return ok(of("cupboard_order_id", cupboardOp(s, o, box, r.param("box_size"), "put")));
        });
        s.on(O + "cancelPutMeal", true, r -> {
            JSONObject o = own(s, r, "6");
            if (o == null || o.getJSONObject("cupboard_info") == null || o.getJSONObject("cupboard_info").getIntValue("box_status") != 0) {
                return fail("该订单没有存餐");
            }
            JSONObject box = s.byId("cupboards", "box_id", o.getJSONObject("cupboard_info").getString("box_id"));
            return ok(of("cupboard_order_id", cupboardOp(s, o, box, o.getJSONObject("cupboard_info").getString("box_size"), "cancel")));
        });
        s.on(O + "getOpenBoxResult", true, r -> {
            JSONObject op = s.byId("cupboard_ops", "cupboard_order_id", r.param("cupboard_order_id"));
            if (op == null) return fail("存餐记录不存在");
            op.put("polls", op.getIntValue("polls") + 1);
            if (op.getIntValue("polls") == 1) return ok(of("operate_result", "pending"));
            JSONObject o = s.order(op.getString("order_id"));
            if (!op.getBooleanValue("done")) {
                op.put("done", true);
                JSONObject box = s.byId("cupboards", "box_id", op.getString("box_id"));
                if ("put".equals(op.getString("kind"))) {
                    o.put("cupboard_info", of("box_status", 0, "box_name", box.getString("box_name"), "get_code", op.getString("get_code"),
                            "box_id", op.getString("box_id"), "box_size", op.getString("box_size"), "cell_no", op.getString("cell_no")));
                    deliver(r.courier, o);
                } else {
                    JSONObject cells = box.getJSONObject("cells");
                    cells.put(op.getString("box_size"), cells.getIntValue(op.getString("box_size")) + 1);
                    o.put("cupboard_info", of("box_status", -1, "box_name", "", "get_code", ""));
                    o.put("status", "5");
                    o.remove("over_time");
                    log(o, r.courier, "撤销存餐");
                }
            }
            return ok(of("operate_result", "1", "get_code", op.getString("get_code"), "cell_no", op.getString("cell_no")));
        });

        // delay, exceptions, addresses
        s.on(O + "orderDelayApply", true, r -> {
            JSONObject o = own(s, r, "45");
            if (o == null) return fail("订单状态已改变");
            int minutes = (int) num(r.param("delay_time"));
            if (r.param("reason").trim().isEmpty()) return fail("请填写延时原因");
            if (minutes < 1 || minutes > 30 || !"12".contains(r.param("scene")) || r.param("scene").isEmpty()) return fail("延时申请参数错误");
            for (Object d : o.getJSONArray("delay_log")) {
                if ("0".equals(((JSONObject) d).getString("status"))) return fail("已有待审核的延时申请");
            }
            o.getJSONArray("delay_log").add(of("status", "0", "update_time", now(), "reason", r.param("reason"), "scene", r.param("scene"),
                    "delay_time", String.valueOf(minutes), "reject_reason", "",
                    "apply_photo", r.param("apply_photo").isEmpty() ? new JSONArray() : new JSONArray(new ArrayList<>(Arrays.asList(r.param("apply_photo").split(","))))));
            log(o, r.courier, "申请延时" + minutes + "分钟");
            return ok();
        });
        s.on(O + "updateAbnormalReason", true, r -> {
            JSONObject o = own(s, r, "345");
            if (o == null) return fail("订单状态已改变");
            if (r.param("desc").trim().isEmpty()) return fail("请选择异常原因");
            o.put("abnormal_status", 1);
            o.getJSONArray("abnormal_order_log").add(abnormalLog(r, r.param("desc")));
            log(o, r.courier, "标记异常：" + r.param("desc"));
            return ok();
        });
        s.on(O + "updateCustomerAddress", true, r -> changeAddress(s, r, "customer"));
        s.on(O + "updateGetAddress", true, r -> changeAddress(s, r, "get"));

        // transfer
        s.on(O + "getTransferObjects", true, r -> {
            JSONObject o = own(s, r, "345");
            if (o == null) return fail("订单状态已改变，不能转单");
            JSONArray couriers = new JSONArray(), groups = new JSONArray();
            for (JSONObject c : s.filter("couriers", c -> c.getString("team_id").equals(r.courier.getString("team_id"))
                    && !c.getString("courier_id").equals(r.cid()) && "0".equals(c.getString("state")))) {
                couriers.add(of("courier_id", c.getString("courier_id"), "courier_name", c.getString("user_name")));
            }
            for (JSONObject g : s.filter("groups", g -> g.getString("team_id").equals(r.courier.getString("team_id")))) {
                groups.add(of("group_id", g.getString("group_id"), "group_name", g.getString("group_name"), "order_count", "0"));
            }
            return couriers.isEmpty() && groups.isEmpty() ? ok("") : ok(of("couriers", couriers, "groups", groups));
        });
        s.on(O + "transfer", true, r -> transfer(s, r, r.courier));
        s.on(O + "transferOrder", false, r -> {
            JSONObject o = s.order(r.param("order_id"));
            JSONObject c = r.courier != null ? r.courier : o == null ? null : s.byId("couriers", "courier_id", o.getString("courier_id"));
            if (c == null) return fail("订单不存在");
            r.courier = c;
            return transfer(s, r, c);
        });

        // collecting at the merchant by phone code or scan
        s.on(O + "getOrderByTelCode", true, r -> {
            if (!r.param("tel_code").matches("\\d{4}")) return fail("请输入手机号后四位");
            return ok(views(s, s.filter("orders", o -> collectable(r, o) && o.getString("customer_tel").replaceAll("[_,].*", "").endsWith(r.param("tel_code"))), ""));
        });
        s.on(O + "acceptOrderByTelCode", true, r -> {
            JSONObject o = s.order(r.param("order_id"));
            if (o == null || !collectable(r, o)) return fail("订单状态已改变");
            collect(o, r.courier);
            return ok();
        });
        s.on(O + "batchCollectOrdersByTelCode", true, r -> {
            int success = 0, failed = 0;
            for (String id : r.param("order_id").split(",")) {
                JSONObject o = s.order(id.trim());
                if (o != null && collectable(r, o)) {
                    collect(o, r.courier);
                    success++;
                } else {
                    failed++;
                }
            }
            return ok(of("success_count", success, "fail_count", failed));
        });
        s.on(O + "scanCollectOrder", true, r -> {
            String q = r.param("qrcode").trim();
            JSONObject o = s.find("orders", x -> !q.isEmpty() && (q.equals(x.getString("order_no")) || q.equals(x.getString("trade_no"))
                    || q.equals(x.getString("order_id"))));
            if (o == null) return fail("未找到该订单");
            if (!collectable(r, o)) return fail("该订单不能收单");
            collect(o, r.courier);
            return ok();
        });
        s.on(O + "listCollectOrders", true, r -> ok(views(s, sorted(s.filter("orders", o -> mine(r, o, "5"))), "")));
        s.on(O + "batchOverOrders", true, r -> {
            List<JSONObject> list = new ArrayList<>();
            for (String id : r.param("order_ids").split(",")) {
                JSONObject o = s.order(id.trim());
                if (o == null || !mine(r, o, "5")) return fail("订单状态已改变");
                if ("1".equals(o.getString("need_receive_code"))) return fail("订单#" + o.getString("order_mark") + "需要收货码，请单独送达");
                list.add(o);
            }
            list.forEach(o -> deliver(r.courier, o));
            return ok();
        });
        s.on("/Api/Courier/getAgency", true, r -> {
            JSONObject out = new JSONObject(true);
            for (JSONObject o : s.filter("orders", o -> mine(r, o, "6") && num(o.getString("need_pay_price")) > 0 && !o.getBooleanValue("settled"))) {
                String key = o.getString("merchant_id");
                JSONObject m = out.getJSONObject(key);
                if (m == null) {
                    m = of("team_name", AccountApi.team(s, r.courier).getString("team_name"), "merchant_name", o.getString("get_name"), "order_total", "0.00");
                    out.put(key, m);
                }
                m.put("order_total", money(num(m.getString("order_total")) + num(o.getString("need_pay_price"))));
            }
            return ok(out);
        });
    }

    // ---- order helpers ----

    static boolean pool(StandInServer.Req r, JSONObject o) {
        return "2".equals(o.getString("status")) && r.courier.getString("team_id").equals(o.getString("team_id"));
    }

    static boolean mine(StandInServer.Req r, JSONObject o, String status) {
        return status.equals(o.getString("status")) && r.cid().equals(o.getString("courier_id"));
    }

    private static boolean collectable(StandInServer.Req r, JSONObject o) {
        return pool(r, o) || mine(r, o, "3") || mine(r, o, "4");
    }

    /** The caller's order of the request's order_id in one of the statuses (each status one character). */
    private static JSONObject own(StandInServer s, StandInServer.Req r, String statuses) {
        JSONObject o = s.order(r.param("order_id"));
        if (o == null || !r.cid().equals(o.getString("courier_id"))) return null;
        String st = o.getString("status");
        return st.length() == 1 && statuses.contains(st) ? o : null;
    }

    /** An order the caller may see, by order_id or trade_no; a campus order by order_id. */
    private static JSONObject visible(StandInServer s, StandInServer.Req r) {
        String id = r.param("order_id"), trade = r.param("trade_no");
        JSONObject o = s.find("orders", x -> !id.isEmpty() ? id.equals(x.getString("order_id")) : !trade.isEmpty() && trade.equals(x.getString("trade_no")));
        if (o == null) return s.find("campus_orders", x -> id.equals(x.getString("order_id"))); // campus and transit orders
        return o != null && (r.cid().equals(o.getString("courier_id")) || pool(r, o)) ? o : null;
    }

    private static List<JSONObject> sorted(List<JSONObject> list) {
        list.sort(Comparator.comparing(o -> String.valueOf(o.getString("create_time"))));
        return list;
    }

    private static JSONObject list(StandInServer s, StandInServer.Req r, Predicate<JSONObject> p, boolean grabCounts) {
        return list(s, r, sorted(s.filter("orders", p)), grabCounts);
    }

    private static JSONObject list(StandInServer s, StandInServer.Req r, List<JSONObject> all, boolean grabCounts) {
        JSONArray stat = new JSONArray();
        if (grabCounts) {
            stat.add(String.valueOf(s.filter("orders", o -> pool(r, o)).size()));
            stat.add(String.valueOf(s.filter("orders", o -> mine(r, o, "3")).size()));
        } else {
            stat.add(String.valueOf(s.filter("orders", o -> mine(r, o, "4")).size()));
            stat.add(String.valueOf(s.filter("orders", o -> mine(r, o, "5")).size()));
        }
        String tag = r.param("courier_tag").isEmpty() ? r.courier.getString("tag") : r.param("courier_tag");
        return ok(of("order_stat", stat, "orders", views(s, page(all, r.page()), tag)));
    }

    static JSONArray views(StandInServer s, List<JSONObject> orders, String courierTag) {
        JSONArray a = new JSONArray();
        for (JSONObject o : orders) a.add(view(s, o, courierTag));
        return a;
    }

    /** The app's Order object. */
    static JSONObject view(StandInServer s, JSONObject o, String courierTag) {
        JSONObject v = JSON.parseObject(DEFAULTS);
        v.putAll(o);
        HIDDEN.forEach(v::remove);
        v.put("distance", StandInServer.km(courierTag, o.getString("customer_tag")));
        v.put("merchant_distance", StandInServer.km(courierTag, o.getString("get_tag")));
        long now = System.currentTimeMillis();
        String st = o.getString("status");
        if ("6".equals(st)) {
            v.put("out_time_type", 0);
            v.put("out_times", (StandInServer.time(o.getString("over_time")) - StandInServer.time(o.getString("create_time"))) / 1000);
        } else if ("2345".contains(st) && !st.isEmpty()) {
            v.put("out_time_type", -1);
            v.put("out_times", (StandInServer.time(o.getString("deadline")) - now) / 1000);
        } else {
            v.put("out_time_type", 1);
            v.put("out_times", 0);
        }
        return v;
    }

    static void log(JSONObject o, JSONObject courier, String title) {
        JSONArray logs = o.getJSONArray("logs");
        if (logs == null) {
            logs = new JSONArray();
            o.put("logs", logs);
        }
        logs.add(of("time", now(), "name", courier.getString("user_name"), "tel", courier.getString("tel"), "title", title));
    }

    private static void take(JSONObject o, JSONObject courier, String status, String title) {
        o.put("status", status);
        o.put("courier_id", courier.getString("courier_id"));
        o.put("accept_time", now());
        log(o, courier, title);
    }

    private static void collect(JSONObject o, JSONObject courier) {
        if (!"4".equals(o.getString("status"))) take(o, courier, "4", "骑手接单");
        o.put("status", "5");
        o.put("collect_time", now());
        log(o, courier, "骑手取货，开始配送");
    }

    private static void deliver(JSONObject courier, JSONObject o) {
        o.put("status", "6");
        o.put("over_time", now());
        courier.put("balance", money(num(courier.getString("balance")) + num(o.getString("pay_fee")) + num(o.getString("courier_tip"))));
        log(o, courier, "订单已送达");
    }

    /** 202 when the order needs the customer's receipt code and none was sent; 400 when it's wrong. */
    private static JSONObject receiveCode(StandInServer.Req r, JSONObject o) {
        if (!"1".equals(o.getString("need_receive_code"))) return null;
        if (!r.params.containsKey("receive_code")) return fail(202, "请输入顾客的收货码");
        if (!o.getString("receive_code").equals(r.param("receive_code"))) return fail("收货码错误");
        return null;
    }

    /** True when the courier is out of the team's operating range and didn't force; a forced far action marks the order. */
    private static boolean far(StandInServer s, StandInServer.Req r, String tag, String place, String force, JSONObject o) {
        double d = distance(tag, place);
        boolean out = d < 0 || d > AccountApi.team(s, r.courier).getDoubleValue("operate_range");
        if (!out) return false;
        if ("1".equals(r.param(force))) {
            if (o.getIntValue("abnormal_status") == 0) o.put("abnormal_status", 2);
            return false;
        }
        return true;
    }

    private static double fee(StandInServer s, JSONObject o, double metres) {
        JSONObject t = s.byId("teams", "team_id", o.getString("team_id"));
        if (t == null || metres < 0) return 0;
        return t.getDoubleValue("base_fee") + Math.max(0, Math.ceil(metres / 1000) - 3) * t.getDoubleValue("km_fee");
    }

    private static void voice(StandInServer s, StandInServer.Req r, JSONObject o, String tel, String content) {
        s.arr("voice_notices").add(of("order_id", o.getString("order_id"), "tel", tel.replaceAll("[_,].*", ""), "content", content,
                "courier_id", r.cid(), "time", now()));
        log(o, r.courier, "语音通知顾客");
    }

    private static String cupboardOp(StandInServer s, JSONObject o, JSONObject box, String size, String kind) {
        String id = s.nextId("cupboard_ops", "cupboard_order_id");
        JSONObject info = o.getJSONObject("cupboard_info");
        s.arr("cupboard_ops").add(of("cupboard_order_id", id, "order_id", o.getString("order_id"), "box_id", box.getString("box_id"),
                "box_size", size, "kind", kind, "polls", 0, "done", false,
                "cell_no", "put".equals(kind) ? String.valueOf(100 * ((int) num(size) + 1) + Integer.parseInt(id)) : info.getString("cell_no"),
                "get_code", "put".equals(kind) ? Pictures.digits(6) : info.getString("get_code")));
        return id;
    }

    private static JSONObject abnormalLog(StandInServer.Req r, String desc) {
        return of("create_time", now(), "contact_name", r.courier.getString("user_name"), "contact_tel", r.courier.getString("tel"),
                "desc", desc, "new_distance", "", "old_distance", "", "old_customer_tag", "", "new_customer_tag", "",
                "old_get_tag", "", "new_get_tag", "", "old_merchant_pay_fee", "", "new_merchant_pay_fee", "");
    }

    /** UPDATE_CUSTOMER_ADDRESS / UPDATE_GET_ADDRESS: the new address and/or map point, logged with old and new distance and fee. */
    private static JSONObject changeAddress(StandInServer s, StandInServer.Req r, String side) {
        JSONObject o = own(s, r, "345");
        if (o == null) return fail("订单状态已改变");
        String address = r.param("new_" + side + "_address"), tag = r.param("new_" + side + "_tag");
        if (address.isEmpty() && tag.isEmpty()) return fail("请输入新地址或在地图上选点");
        if (!tag.isEmpty() && distance(tag, tag) < 0) return fail("位置信息错误");
        JSONObject entry = abnormalLog(r, "customer".equals(side) ? "修改顾客地址" : "修改取货地址");
        entry.put("old_distance", StandInServer.km(o.getString("get_tag"), o.getString("customer_tag")));
        entry.put("old_" + side + "_tag", o.getString(side + "_tag"));
        entry.put("old_merchant_pay_fee", o.getString("pay_fee"));
        if (!address.isEmpty()) o.put(side + "_address", address);
        if (!tag.isEmpty()) {
            o.put(side + "_tag", tag);
            o.put("pay_fee", money(fee(s, o, distance(o.getString("get_tag"), o.getString("customer_tag")))));
        }
        entry.put("new_" + side + "_tag", o.getString(side + "_tag"));
        entry.put("new_distance", StandInServer.km(o.getString("get_tag"), o.getString("customer_tag")));
        entry.put("new_merchant_pay_fee", o.getString("pay_fee"));
        o.getJSONArray("abnormal_order_log").add(entry);
        log(o, r.courier, entry.getString("desc"));
        return ok();
    }

    private static JSONObject transfer(StandInServer s, StandInServer.Req r, JSONObject courier) {
        JSONObject o = own(s, r, "345");
        if (o == null) return fail("订单状态已改变，不能转单");
        String to = r.param("transfer_id"), group = r.param("group_id");
        if (!to.isEmpty()) {
            JSONObject c = s.byId("couriers", "courier_id", to);
            if (c == null || to.equals(courier.getString("courier_id")) || !c.getString("team_id").equals(courier.getString("team_id"))) {
                return fail("该骑手不能接收转单");
            }
            o.put("status", "3");
            o.put("courier_id", to);
            log(o, courier, "转单给" + c.getString("user_name"));
        } else if (!group.isEmpty()) {
            JSONObject g = s.byId("groups", "group_id", group);
            if (g == null || !g.getString("team_id").equals(courier.getString("team_id"))) return fail("该分组不存在");
            o.put("status", "2");
            o.put("courier_id", "");
            o.put("group_id", group);
            log(o, courier, "转单到" + g.getString("group_name"));
        } else {
            return fail("请选择转单对象");
        }
        o.put("arrive_times", 0);
        return ok();
    }
}
