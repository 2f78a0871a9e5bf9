// Stand-in for the backend's center (校园配送), campus (中转) and transit endpoints (part of the stand-in server).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static server.StandInServer.fail;
import static server.StandInServer.now;
import static server.StandInServer.of;
import static server.StandInServer.ok;

/**
 * Center orders: status "0" waiting at the merchant, "1" collected by a courier, "2" customer notified,
 * "3" delivered. Campus orders: "0" at the merchant, "1" collected for the station, "2" at the station,
 * "3" taken from the station to the customer.
 */
final class ModesApi {

    private static final String CT = "/Api/Center/";
    private static final String CA = "/Api/Campus/";

    private ModesApi() {
    }

    static void register(StandInServer s) {
        // center mode
        s.on(CT + "getCenterOrderList", true, r -> {
            String type = r.param("type");
            List<JSONObject> list = s.filter("center_orders", o -> r.cid().equals(o.getString("courier_id"))
                    && ("1".equals(type) ? "12".contains(o.getString("status")) : !"2".equals(type) || "3".equals(o.getString("status"))));
            list.sort((a, b) -> b.getString("update_time").compareTo(a.getString("update_time")));
            return ok(of("list", views(s, r, list), "tags", s.arr("center_tags")));
        });
        s.on(CT + "changeTag", true, r -> {
            JSONObject o = own(s, r, r.param("order_id"));
            if (o == null) return fail("订单不存在");
            JSONArray ids = new JSONArray();
            for (String id : r.param("tag_ids").split(",")) {
                if (id.isEmpty()) continue;
                if (s.byId("center_tags", "tag_id", id) == null) return fail("标签不存在");
                ids.add(id);
            }
            o.put("tag_ids", ids);
            return ok();
        });
        s.on(CT + "checkCenterQrOrder", true, r -> {
            JSONObject o = s.find("center_orders", x -> "1".equals(x.getString("type")) && r.param("code").equals(x.getString("qr_id")));
            if (o == null) return fail("无效的二维码");
            if (!"0".equals(o.getString("status"))) return fail("该订单已收单");
            return ok(view(s, r, o));
        });
        s.on(CT + "createCenterOrder", true, r -> {
            if (!r.param("master_order_id").isEmpty()) {
                List<JSONObject> list = s.filter("center_orders", o -> r.param("master_order_id").equals(o.getString("master_order_id")) && "0".equals(o.getString("status")));
                if (list.isEmpty()) return fail("订单不存在或已收单");
                list.forEach(o -> collect(r, o));
                return ok();
            }
            JSONObject o = byCode(s, r.param("codes"));
            if (o == null) return fail("订单不存在");
            if ("0".equals(o.getString("status"))) {
                if ("2".equals(o.getString("type"))) {
                    JSONObject reply = ok(view(s, r, o));
                    reply.put("code", 202);
                    reply.put("message", "请确认订单信息");
                    return reply;
                }
                collect(r, o);
                return ok();
            }
            if (!r.cid().equals(o.getString("courier_id"))) return fail("该订单已被其他骑手收单");
            if ("3".equals(o.getString("status"))) return fail("该订单已送达");
            JSONObject reply = ok(view(s, r, o));
            reply.put("code", 202);
            reply.put("message", "该订单已收单，请确认送达");
            return reply;
        });
        s.on(CT + "finishCenterOrder", true, r -> {
            JSONObject o = own(s, r, r.param("order_id"));
            if (o == null || !"12".contains(o.getString("status")) || o.getString("status").isEmpty()) return fail("订单状态已改变");
            finish(r, o, "已送达");
            return ok();
        });
        s.on(CT + "continuityScanCode", true, r -> {
            if (r.param("codes").isEmpty()) return fail("请扫描二维码");
            JSONObject o = byCode(s, r.param("codes"));
            String msg = o == null ? "订单不存在" : !"0".equals(o.getString("status")) ? "该订单已收单" : "";
            if (msg.isEmpty()) collect(r, o);
            int num = s.filter("center_orders", x -> r.cid().equals(x.getString("courier_id")) && "12".contains(x.getString("status"))).size();
            return ok(of("result", msg.isEmpty() ? "1" : "0", "num", String.valueOf(num), "order_no", o == null ? "" : o.getString("order_no"), "msg", msg));
        });
        s.on(CT + "selfTakeQrOrder", true, r -> {
            JSONObject o = byCode(s, r.param("codes"));
            if (o == null) return fail("订单不存在");
            if (!r.cid().equals(o.getString("courier_id")) || !"12".contains(o.getString("status"))) return fail("该订单不在您手中");
            finish(r, o, "顾客自提");
            return ok(view(s, r, o));
        });
        s.on(CT + "getCenterOrderByDescernCode", true, r -> {
            String code = r.param("code").trim();
            if (code.isEmpty()) return fail("请输入识别码");
            List<JSONObject> list = s.filter("center_orders", o -> !"3".equals(o.getString("status"))
                    && (code.equals(o.getString("descern_code")) || code.equals(o.getString("order_no"))));
            if (list.isEmpty()) return fail("未找到该识别码的订单");
            JSONObject first = list.get(0);
            if (list.size() == 1 && "1".equals(first.getString("type")) && "0".equals(first.getString("status"))) {
                JSONObject data = view(s, r, first);
                data.put("order_type", 1);
                return ok(data);
            }
            return ok(of("order_type", 2, "data", views(s, r, list), "count", String.valueOf(list.size())));
        });
        s.on(CT + "getCenterOrderInfo", true, r -> {
            JSONObject o = s.find("center_orders", x -> r.param("qr_id").equals(x.getString("qr_id")));
            if (o == null) return fail("订单不存在");
            JSONObject v = view(s, r, o);
            v.put("merchant_id", o.getString("merchant_id"));
            v.put("record", o.getJSONArray("record"));
            return ok(v);
        });
        s.on(CT + "collectionMerchant", true, r -> {
            if (s.byId("merchants", "merchant_id", r.param("merchant_id")) == null) return fail("商家不存在");
            JSONArray list = r.courier.getJSONArray("collect_merchants");
            if (!list.contains(r.param("merchant_id"))) list.add(r.param("merchant_id"));
            return ok();
        });
        s.on(CT + "removeCollectionMerchant", true, r -> {
            if (!r.courier.getJSONArray("collect_merchants").remove(r.param("merchant_id"))) return fail("未收藏该商家");
            return ok();
        });
        s.on(CT + "getCenterWaitMerchants", true, r -> {
            JSONArray out = new JSONArray();
            for (Object x : s.arr("merchants")) {
                JSONObject m = (JSONObject) x;
                int n = s.filter("center_orders", o -> "0".equals(o.getString("status")) && m.getString("merchant_id").equals(o.getString("merchant_id"))).size();
                if (n > 0) {
                    out.add(of("merchant_id", m.getString("merchant_id"), "merchant_name", m.getString("merchant_name"), "count", String.valueOf(n),
                            "tel", m.getString("tel"), "address", m.getString("address"), "tag", m.getString("tag")));
                }
            }
            return ok(out);
        });
        s.on(CT + "getCenterMerchantsWaitOrders", true, r -> ok(views(s, r, s.filter("center_orders",
                o -> "0".equals(o.getString("status")) && r.param("merchant_id").equals(o.getString("merchant_id"))))));
        s.on(CT + "focusCustomerGetNotify", true, r -> {
            List<JSONObject> list = new ArrayList<>();
            for (String id : r.param("order_ids").split(",")) {
                JSONObject o = own(s, r, id.trim());
                if (o == null || !"12".contains(o.getString("status")) || o.getString("status").isEmpty()) return fail("订单状态已改变");
                list.add(o);
            }
            for (JSONObject o : list) {
                o.put("status", "2");
                record(r, o, "已通知顾客取餐");
                s.arr("voice_notices").add(of("order_id", o.getString("id"), "tel", o.getString("customer_tel"),
                        "content", "您的订单已到达，请前来取餐", "courier_id", r.cid(), "time", now()));
            }
            return ok();
        });

        // campus mode
        s.on(CA + "getMerchantOrders", true, r -> {
            JSONArray orders = new JSONArray();
            for (JSONObject o : s.filter("campus_orders", o -> "0".equals(o.getString("status")) && r.param("merchant_id").equals(o.getString("merchant_id")))) {
                orders.add(campus(s, o));
            }
            JSONArray stations = new JSONArray();
            for (Object st : s.arr("stations")) stations.add(of("station_id", ((JSONObject) st).getString("station_id"), "station_name", ((JSONObject) st).getString("station_name")));
            return ok(of("stations", stations, "orders", orders));
        });
        s.on(CA + "collectMerchantOrders", true, r -> {
            List<JSONObject> list = campusOrders(s, r.param("order_ids"), "0");
            if (list == null) return fail("订单状态已改变");
            for (JSONObject o : list) {
                o.put("status", "1");
                o.put("courier_id", r.cid());
                o.put("collect_time", now());
            }
            return ok();
        });
        s.on(CA + "getGetOrders", true, r -> {
            String station = r.param("station_id");
            JSONArray keps = new JSONArray(), orders = new JSONArray();
            for (JSONObject k : s.filter("keps", k -> k.getString("station_id").equals(station))) keps.add(of("kep_id", k.getString("kep_id"), "kep_name", k.getString("kep_name")));
            for (JSONObject o : s.filter("campus_orders", o -> "2".equals(o.getString("status")) && (station.isEmpty() || "-1".equals(station) || station.equals(o.getString("station_id"))))) {
                orders.add(campus(s, o));
            }
            return ok(of("keps", keps, "orders", orders));
        });
        s.on(CA + "sendStationCustomer", true, r -> {
            List<JSONObject> list = campusOrders(s, r.param("order_ids"), "2");
            if (list == null) return fail("订单状态已改变");
            for (JSONObject o : list) {
                if (!r.param("station_id").isEmpty() && !"-1".equals(r.param("station_id")) && !r.param("station_id").equals(o.getString("station_id"))) return fail("订单不在该站点");
            }
            for (JSONObject o : list) {
                o.put("status", "3");
                o.put("courier_id", r.cid());
                o.put("take_time", now());
            }
            return ok();
        });

        s.on(CT + "sendOrdersToStation", true, r -> {
            JSONObject st = s.byId("stations", "station_id", r.param("station_id"));
            if (st == null) return fail("站点不存在");
            List<JSONObject> list = inHand(s, r);
            if (list == null) return fail("订单状态已改变");
            for (JSONObject o : list) {
                o.put("station_id", st.getString("station_id"));
                finish(r, o, "送至" + st.getString("station_name"));
            }
            return ok();
        });
        s.on(CT + "transferCenterOrders", true, r -> {
            List<String> names = new ArrayList<>();
            for (String id : r.param("tag_ids").split(",")) {
                if (id.isEmpty()) continue;
                JSONObject t = s.byId("center_tags", "tag_id", id);
                if (t == null) return fail("标签不存在");
                names.add(t.getString("tag_name"));
            }
            List<JSONObject> list = inHand(s, r);
            if (list == null) return fail("订单状态已改变");
            for (JSONObject o : list) finish(r, o, names.isEmpty() ? "已中转" : "已中转（" + String.join("、", names) + "）");
            return ok();
        });

        // campus stations and their orders
        s.on(CA + "getStations", true, r -> {
            JSONArray out = new JSONArray();
            for (Object x : s.arr("stations")) {
                String id = ((JSONObject) x).getString("station_id");
                JSONArray keps = new JSONArray();
                for (JSONObject k : s.filter("keps", k -> id.equals(k.getString("station_id")))) keps.add(of("kep_id", k.getString("kep_id"), "kep_name", k.getString("kep_name")));
                out.add(of("station_id", id, "station_name", ((JSONObject) x).getString("station_name"), "keps", keps));
            }
            return ok(out);
        });
        s.on(CA + "getReceivingMerchants", true, r -> {
            JSONArray out = new JSONArray();
            for (Object x : s.arr("merchants")) {
                JSONObject m = (JSONObject) x;
                int n = s.filter("campus_orders", o -> "0".equals(o.getString("status")) && m.getString("merchant_id").equals(o.getString("merchant_id"))).size();
                if (n > 0) out.add(of("merchant_id", m.getString("merchant_id"), "merchant_name", m.getString("merchant_name"), "count", String.valueOf(n)));
            }
            return ok(out);
        });
        s.on(CA + "getReceivedOrders", true, r -> {
            JSONArray orders = new JSONArray();
            for (JSONObject o : s.filter("campus_orders", o -> "1".equals(o.getString("status")) && r.cid().equals(o.getString("courier_id")))) orders.add(campus(s, o));
            return ok(orders);
        });
        s.on(CA + "getStationOrders", true, r -> {
            JSONArray orders = new JSONArray();
            for (JSONObject o : s.filter("campus_orders", o -> r.param("status").equals(o.getString("status")) && r.param("station_id").equals(o.getString("station_id")))) orders.add(campus(s, o));
            return ok(orders);
        });
        s.on(CA + "markOrderStation", true, r -> {
            JSONObject o = s.byId("campus_orders", "order_id", r.param("order_id"));
            if (o == null || !"0".equals(o.getString("status"))) return fail("订单状态已改变");
            if ("1".equals(o.getString("abnormal_status"))) return fail("请先解除异常");
            JSONObject k = s.byId("keps", "kep_id", r.param("kep_id"));
            if (k == null || !k.getString("station_id").equals(r.param("station_id"))) return fail("筐不在该站点");
            o.put("station_id", r.param("station_id"));
            o.put("kep_id", r.param("kep_id"));
            return ok();
        });
        s.on(CA + "takeStationOrders", true, r -> {
            List<JSONObject> list = campusOrders(s, r.param("order_ids"), "1");
            if (list == null) return fail("订单状态已改变");
            for (JSONObject o : list) {
                if (!r.param("station_id").equals(o.getString("station_id"))) return fail("订单不在该站点");
                if ("1".equals(o.getString("abnormal_status"))) return fail("请先解除异常");
            }
            for (JSONObject o : list) o.put("status", "2");
            return ok();
        });

        // transit mode
        s.on("/Api/Transit/getTransferMerchants", true, r -> {
            JSONArray out = new JSONArray();
            for (JSONObject m : s.filter("merchants", m -> m.getIntValue("transit") == 1)) {
                out.add(of("merchant_id", m.getString("merchant_id"), "merchant_name", m.getString("merchant_name"),
                        "mark", r.courier.getJSONArray("marked_merchants").contains(m.getString("merchant_id")) ? 1 : 0));
            }
            return ok(out);
        });
        s.on("/Api/Transit/markMerchant", true, r -> {
            JSONArray marked = new JSONArray();
            for (String id : r.param("merchant_ids").split(",")) {
                if (id.isEmpty()) continue;
                JSONObject m = s.byId("merchants", "merchant_id", id);
                if (m == null || m.getIntValue("transit") != 1) return of("code", 400, "msg", "商家不存在", "message", "商家不存在");
                marked.add(id);
            }
            r.courier.put("marked_merchants", marked);
            return of("code", 200, "msg", "标记成功", "message", "标记成功", "data", new JSONObject());
        });
    }

    // ---- helpers ----

    /** The center order of a scanned text: its qr_id, or the last "_" field of a sticker text. */
    private static JSONObject byCode(StandInServer s, String scanned) {
        String code = scanned.trim();
        String last = code.substring(code.lastIndexOf('_') + 1);
        return s.find("center_orders", o -> code.equals(o.getString("qr_id")) || last.equals(o.getString("qr_id")));
    }

    /** The courier's own center orders of comma-joined order_ids, all collected and not delivered; null otherwise. */
    private static List<JSONObject> inHand(StandInServer s, StandInServer.Req r) {
        List<JSONObject> list = new ArrayList<>();
        for (String id : r.param("order_ids").split(",")) {
            JSONObject o = own(s, r, id.trim());
            if (o == null || !"12".contains(o.getString("status")) || o.getString("status").isEmpty()) return null;
            list.add(o);
        }
        return list;
    }

    private static JSONObject own(StandInServer s, StandInServer.Req r, String id) {
        return s.find("center_orders", o -> id.equals(o.getString("id")) && r.cid().equals(o.getString("courier_id")));
    }

    private static void record(StandInServer.Req r, JSONObject o, String title) {
        o.put("update_time", now());
        o.getJSONArray("record").add(of("title", title, "info", r.courier.getString("user_name"), "create_time", o.getString("update_time")));
    }

    private static void collect(StandInServer.Req r, JSONObject o) {
        o.put("status", "1");
        o.put("courier_id", r.cid());
        record(r, o, "骑手收单");
    }

    private static void finish(StandInServer.Req r, JSONObject o, String title) {
        o.put("status", "3");
        record(r, o, title);
    }

    static JSONArray views(StandInServer s, StandInServer.Req r, List<JSONObject> list) {
        JSONArray a = new JSONArray();
        for (JSONObject o : list) a.add(view(s, r, o));
        return a;
    }

    /** The app's CenterOrder object. */
    static JSONObject view(StandInServer s, StandInServer.Req r, JSONObject o) {
        JSONObject v = new JSONObject(true);
        for (String k : Arrays.asList("id", "master_order_id", "qr_id", "type", "suquence", "status", "order_mark", "order_from", "order_no",
                "order_content", "customer_name", "customer_tel", "customer_address", "update_time")) {
            v.put(k, o.getString(k) == null ? "" : o.getString(k));
        }
        v.put("order_status", "0".equals(o.getString("status")) ? "1" : "2");
        JSONObject m = s.byId("merchants", "merchant_id", o.getString("merchant_id"));
        v.put("merchant_name", m == null ? "" : m.getString("merchant_name"));
        v.put("tel", m == null ? "" : m.getString("tel"));
        v.put("is_collect", r.courier.getJSONArray("collect_merchants").contains(o.getString("merchant_id")) ? 1 : 0);
        JSONArray tags = new JSONArray();
        for (Object id : o.getJSONArray("tag_ids")) {
            JSONObject t = s.byId("center_tags", "tag_id", id.toString());
            if (t != null) tags.add(t);
        }
        v.put("tags", tags);
        return v;
    }

    /** The app's CampusOrder object, with its kep and station. */
    private static JSONObject campus(StandInServer s, JSONObject o) {
        JSONObject v = new JSONObject(true);
        v.putAll(o);
        JSONObject kep = s.byId("keps", "kep_id", o.getString("kep_id"));
        JSONObject st = s.byId("stations", "station_id", o.getString("station_id"));
        v.put("kep", of("kep_id", o.getString("kep_id"), "kep_name", kep == null ? "" : kep.getString("kep_name")));
        v.put("station", of("station_id", o.getString("station_id"), "station_name", st == null ? "" : st.getString("station_name")));
        return v;
    }

    /** The campus orders of comma-joined ids, all in the status; null if any is missing or elsewhere. */
    private static List<JSONObject> campusOrders(StandInServer s, String ids, String status) {
        List<JSONObject> list = new ArrayList<>();
        for (String id : ids.split(",")) {
            JSONObject o = s.byId("campus_orders", "order_id", id.trim());
            if (o == null || !status.equals(o.getString("status"))) return null;
            list.add(o);
        }
        return list;
    }
}
