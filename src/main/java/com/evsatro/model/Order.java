/*
 * Order as sent by the server, with fields named after its JSON keys, plus the local delayTime and
 * isSelected. Order and its nested CupboardInfo, DelayLog and OrderContent implement Serializable,
 * so a whole order can be passed between screens in an Intent extra. Java serialization writes
 * every non-transient field, including the local ones. equals and hashCode use only order_id, so
 * lists and sets treat two copies of the same order as one.
 */
package com.evsatro.model;

import com.evsatro.normalMode.model.Abnormal_order_log;
import com.evsatro.normalMode.model.FeeDetailBean;
import com.evsatro.transit.model.Abnormal_log;

import java.io.Serializable;
import java.util.List;

/**
 * 订单；delayTime、isSelected 只在本地使用
 */
public class Order implements Serializable {

    /**
     * The only field that identity depends on; see equals and hashCode.
     */
    private String order_id;
    private String order_no;
    private String trade_no;
    private String order_type;
    private String status;
    private String order_mark;
    private String order_from;
    private int order_from_type;
    private String order_from_detail;
    private String order_time;
    /**
     * order_content is a single text form, and order_content_arr holds the same kind of data as
     * structured rows.
     */
    private String order_content;
    private List<OrderContent> order_content_arr;
    private String order_note;
    private String order_price;
    /**
     * order_photo, photo and photos are three separate photo fields; photos is the only list.
     */
    private String order_photo;
    private String photo;
    private List<String> photos;
    private String custom;
    /**
     * The get_ fields and the customer_ fields form two parallel groups of name, tel, address and
     * tag.
     */
    private String get_name;
    private String get_tel;
    private String get_address;
    private String get_tag;
    private String customer_name;
    private String customer_tel;
    private String customer_address;
    private String customer_tag;
    /**
     * Both distances are strings as received, so sorting by distance needs parsing first.
     */
    private String distance;
    private String merchant_distance;
    private String pay_fee;
    /**
     * pay_type is an int while pay_status is a string, following the payload, so each must be
     * compared using its own type.
     */
    private int pay_type;
    private String pay_status;
    private String need_pay_price;
    private String need_calc_status;
    /**
     * addition_fee and addition_time are strings; treat null as absent before parsing them.
     */
    private String addition_fee;
    private String addition_time;
    private String courier_tip;
    private String send_time_desc;
    /**
     * pre_times, arrive_times and count_down are ints and default to 0 when missing from the data.
     */
    private int pre_times;
    private int arrive_times;
    private int count_down;
    private int out_time_type;
    /**
     * The only long field, so it can hold values beyond the int range.
     */
    private long out_times;
    private int abnormal_status;
    /**
     * Null when the order carries no cupboard information; check it before reading box fields.
     */
    private CupboardInfo cupboard_info;
    private List<FeeDetailBean> fee_detail;
    /**
     * One DelayLog per entry in the order's delay history; null when no history is sent.
     */
    private List<DelayLog> delay_log;
    private List<Abnormal_log> abnormal_log;
    private List<Abnormal_order_log> abnormal_order_log;
    /**
     * delayTime and isSelected are local fields and are not part of equals, so selecting an order
     * does not change its identity.
     */
    private int delayTime;
    /**
     * An int flag rather than a boolean, so 0 is the default for every new or deserialized order.
     */
    private int isSelected;

    public String getOrder_id() {
        return order_id;
    }

    /**
     * Changing order_id changes hashCode, so an order must not be re-keyed while it sits in a
     * HashSet or HashMap.
     */
    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getTrade_no() {
        return trade_no;
    }

    public void setTrade_no(String trade_no) {
        this.trade_no = trade_no;
    }

    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOrder_mark() {
        return order_mark;
    }

    public void setOrder_mark(String order_mark) {
        this.order_mark = order_mark;
    }

    public String getOrder_from() {
        return order_from;
    }

    public void setOrder_from(String order_from) {
        this.order_from = order_from;
    }

    public int getOrder_from_type() {
        return order_from_type;
    }

    public void setOrder_from_type(int order_from_type) {
        this.order_from_type = order_from_type;
    }

    public String getOrder_from_detail() {
        return order_from_detail;
    }

    public void setOrder_from_detail(String order_from_detail) {
        this.order_from_detail = order_from_detail;
    }

    public String getOrder_time() {
        return order_time;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }

    public String getOrder_content() {
        return order_content;
    }

    public void setOrder_content(String order_content) {
        this.order_content = order_content;
    }

    public List<OrderContent> getOrder_content_arr() {
        return order_content_arr;
    }

    public void setOrder_content_arr(List<OrderContent> order_content_arr) {
        this.order_content_arr = order_content_arr;
    }

    public String getOrder_note() {
        return order_note;
    }

    public void setOrder_note(String order_note) {
        this.order_note = order_note;
    }

    public String getOrder_price() {
        return order_price;
    }

    public void setOrder_price(String order_price) {
        this.order_price = order_price;
    }

    public String getOrder_photo() {
        return order_photo;
    }

    public void setOrder_photo(String order_photo) {
        this.order_photo = order_photo;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }

    public String getCustom() {
        return custom;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public String getGet_name() {
        return get_name;
    }

    public void setGet_name(String get_name) {
        this.get_name = get_name;
    }

    public String getGet_tel() {
        return get_tel;
    }

    public void setGet_tel(String get_tel) {
        this.get_tel = get_tel;
    }

    public String getGet_address() {
        return get_address;
    }

    public void setGet_address(String get_address) {
        this.get_address = get_address;
    }

    public String getGet_tag() {
        return get_tag;
    }

    public void setGet_tag(String get_tag) {
        this.get_tag = get_tag;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getCustomer_tel() {
        return customer_tel;
    }

    public void setCustomer_tel(String customer_tel) {
        this.customer_tel = customer_tel;
    }

    public String getCustomer_address() {
        return customer_address;
    }

    public void setCustomer_address(String customer_address) {
        this.customer_address = customer_address;
    }

    public String getCustomer_tag() {
        return customer_tag;
    }

    public void setCustomer_tag(String customer_tag) {
        this.customer_tag = customer_tag;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getMerchant_distance() {
        return merchant_distance;
    }

    public void setMerchant_distance(String merchant_distance) {
        this.merchant_distance = merchant_distance;
    }

    public String getPay_fee() {
        return pay_fee;
    }

    public void setPay_fee(String pay_fee) {
        this.pay_fee = pay_fee;
    }

    public int getPay_type() {
        return pay_type;
    }

    public void setPay_type(int pay_type) {
        this.pay_type = pay_type;
    }

    public String getPay_status() {
        return pay_status;
    }

    public void setPay_status(String pay_status) {
        this.pay_status = pay_status;
    }

    public String getNeed_pay_price() {
        return need_pay_price;
    }

    public void setNeed_pay_price(String need_pay_price) {
        this.need_pay_price = need_pay_price;
    }

    public String getNeed_calc_status() {
        return need_calc_status;
    }

    public void setNeed_calc_status(String need_calc_status) {
        this.need_calc_status = need_calc_status;
    }

    public String getAddition_fee() {
        return addition_fee;
    }

    public void setAddition_fee(String addition_fee) {
        this.addition_fee = addition_fee;
    }

    public String getAddition_time() {
        return addition_time;
    }

    public void setAddition_time(String addition_time) {
        this.addition_time = addition_time;
    }

    public String getCourier_tip() {
        return courier_tip;
    }

    public void setCourier_tip(String courier_tip) {
        this.courier_tip = courier_tip;
    }

    public String getSend_time_desc() {
        return send_time_desc;
    }

    public void setSend_time_desc(String send_time_desc) {
        this.send_time_desc = send_time_desc;
    }

    public int getPre_times() {
        return pre_times;
    }

    public void setPre_times(int pre_times) {
        this.pre_times = pre_times;
    }

    public int getArrive_times() {
        return arrive_times;
    }

    public void setArrive_times(int arrive_times) {
        this.arrive_times = arrive_times;
    }

    public int getCount_down() {
        return count_down;
    }

    public void setCount_down(int count_down) {
        this.count_down = count_down;
    }

    public int getOut_time_type() {
        return out_time_type;
    }

    public void setOut_time_type(int out_time_type) {
        this.out_time_type = out_time_type;
    }

    public long getOut_times() {
        return out_times;
    }

    /**
     * Takes a long so that values beyond the int range are kept.
     */
    public void setOut_times(long out_times) {
        this.out_times = out_times;
    }

    public int getAbnormal_status() {
        return abnormal_status;
    }

    public void setAbnormal_status(int abnormal_status) {
        this.abnormal_status = abnormal_status;
    }

    public CupboardInfo getCupboard_info() {
        return cupboard_info;
    }

    public void setCupboard_info(CupboardInfo cupboard_info) {
        this.cupboard_info = cupboard_info;
    }

    public List<FeeDetailBean> getFee_detail() {
        return fee_detail;
    }

    public void setFee_detail(List<FeeDetailBean> fee_detail) {
        this.fee_detail = fee_detail;
    }

    public List<DelayLog> getDelay_log() {
        return delay_log;
    }

    public void setDelay_log(List<DelayLog> delay_log) {
        this.delay_log = delay_log;
    }

    public List<Abnormal_log> getAbnormal_log() {
        return abnormal_log;
    }

    public void setAbnormal_log(List<Abnormal_log> abnormal_log) {
        this.abnormal_log = abnormal_log;
    }

    public List<Abnormal_order_log> getAbnormal_order_log() {
        return abnormal_order_log;
    }

    public void setAbnormal_order_log(List<Abnormal_order_log> abnormal_order_log) {
        this.abnormal_order_log = abnormal_order_log;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public int getIsSelected() {
        return isSelected;
    }

    /**
     * Written by local selection code only; the value travels with the order when it is
     * serialized.
     */
    public void setIsSelected(int isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * Must be Serializable because serializing an Order also writes this field, and a
     * non-serializable value would throw NotSerializableException.
     */
    public static class CupboardInfo implements Serializable {
        /**
         * box_status is the only int here; box_name and get_code are strings.
         */
        private int box_status;
        private String box_name;
        private String get_code;

        public int getBox_status() {
            return box_status;
        }

        public void setBox_status(int box_status) {
            this.box_status = box_status;
        }

        public String getBox_name() {
            return box_name;
        }

        public void setBox_name(String box_name) {
            this.box_name = box_name;
        }

        public String getGet_code() {
            return get_code;
        }

        public void setGet_code(String get_code) {
            this.get_code = get_code;
        }
    }

    /**
     * One entry of an order's delay history, holding status, update time, reason, scene, requested
     * delay, reject reason and photos, all strings except the photo list.
     */
    public static class DelayLog implements Serializable {
        private String status;
        private String update_time;
        private String reason;
        private String scene;
        private String delay_time;
        private String reject_reason;
        /**
         * Null or empty when the request carried no photos.
         */
        private List<String> apply_photo;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public void setUpdate_time(String update_time) {
            this.update_time = update_time;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public String getScene() {
            return scene;
        }

        public void setScene(String scene) {
            this.scene = scene;
        }

        public String getDelay_time() {
            return delay_time;
        }

        public void setDelay_time(String delay_time) {
            this.delay_time = delay_time;
        }

        public String getReject_reason() {
            return reject_reason;
        }

        public void setReject_reason(String reject_reason) {
            this.reject_reason = reject_reason;
        }

        public List<String> getApply_photo() {
            return apply_photo;
        }

        public void setApply_photo(List<String> apply_photo) {
            this.apply_photo = apply_photo;
        }
    }

    /**
     * One line of the order's contents. name, num and price are all strings, so totals need
     * parsing.
     */
    public static class OrderContent implements Serializable {
        private String name;
        private String num;
        private String price;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }

    /**
     * 同一订单（order_id 相同）视为相等，刷新列表时用 removeAll 去掉已有的订单
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof lets a subclass instance with the same order_id count as equal too.
        if (!(o instanceof Order)) return false;
        // Example: two Orders fetched separately, both with order_id "A", are equal even if their
        // status differs. Two orders with null ids are equal only when they are the same instance.
        return order_id != null && order_id.equals(((Order) o).order_id);
    }

    @Override
    public int hashCode() {
        // Matches equals: the same order_id gives the same hash, and every order with a null id
        // hashes to 0.
        return order_id == null ? 0 : order_id.hashCode();
    }
}
