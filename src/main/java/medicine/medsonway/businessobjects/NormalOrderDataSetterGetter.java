package medicine.medsonway.businessobjects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One recurring order as sent in the "data" of the order replies and kept in the local recur
 * table. Serializable so a whole list can travel in an Intent.
 */
public class NormalOrderDataSetterGetter implements Serializable {

    /**
     * Every field, ids and dates included, is a String, so values are kept as the text they arrive
     * in and any parsing is left to callers. Putting this object in an Intent serializes items and
     * history too, so NormalOrderItem and NormalOrderHistory have to stay Serializable.
     */
    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("msg")
    @Expose
    private String msg;

    /**
     * Unlike the other fields, this one keeps the snake_case name of its key, so its accessors are
     * getNext_date and setNext_date.
     */
    @SerializedName("next_date")
    @Expose
    private String next_date;

    @SerializedName("order_date")
    @Expose
    private String orderDate;

    @SerializedName("doctor_name")
    @Expose
    private String doctorName;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("ph_no")
    @Expose
    private String phNo;

    @SerializedName("display_order_id")
    @Expose
    private String displayOrderId;

    @SerializedName("period")
    @Expose
    private String period;

    /**
     * The day of the month chosen for the recurring delivery.
     */
    @SerializedName("date")
    @Expose
    private String date;

    /**
     * The same NormalOrderItem lines as RecurOrderData; the local table keeps only their display
     * names and quantities.
     */
    @SerializedName("items")
    @Expose
    private List<NormalOrderItem> items;

    /**
     * Status history entries; sent with an order's details and not kept in the local table.
     */
    @SerializedName("history")
    @Expose
    private List<NormalOrderHistory> history;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getNext_date() {
        return next_date;
    }

    public void setNext_date(String next_date) {
        this.next_date = next_date;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhNo() {
        return phNo;
    }

    public void setPhNo(String phNo) {
        this.phNo = phNo;
    }

    public String getDisplayOrderId() {
        return displayOrderId;
    }

    public void setDisplayOrderId(String displayOrderId) {
        this.displayOrderId = displayOrderId;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    /**
     * There is no setter, so date only gets a value when Gson fills the field directly from a
     * reply.
     */
    public String getDate() {
        return date;
    }

    /**
     * Gson leaves the list null when the reply has no "items" key, so callers cannot assume a
     * list.
     */
    public List<NormalOrderItem> getItems() {
        return items;
    }

    public void setItems(List<NormalOrderItem> items) {
        this.items = items;
    }

    /**
     * Null when the reply has no "history" key, as with items.
     */
    public List<NormalOrderHistory> getHistory() {
        return history;
    }
}
