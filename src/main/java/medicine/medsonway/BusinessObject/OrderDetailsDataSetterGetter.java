/*
 * Gson model for the data object inside OrderDetailsMasterGetterSetter. Each scalar field maps to
 * one JSON key. items and history are nested lists of item lines and status changes. There are
 * only getters, so callers get values as parsed, including null for any key the reply leaves out.
 */
package medicine.medsonway.BusinessObject;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Details of one normal order: who it is for, its status and amounts, its item lines and its
 * status history.
 */
public class OrderDetailsDataSetterGetter {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("display_order_id")
    @Expose
    private String displayOrderId;

    @SerializedName("order_date")
    @Expose
    private String orderDate;

    @SerializedName("doctor_name")
    @Expose
    private String doctorName;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("status")
    @Expose
    private String status;

    /**
     * The bill amount; mrp arrives as text while price and saved are boxed Integers, as in
     * NormalOrderTypeDataSetterGetter.
     */
    @SerializedName("mrp")
    @Expose
    private String mrp;

    @SerializedName("price")
    @Expose
    private Integer price;

    @SerializedName("saved")
    @Expose
    private Integer saved;

    /**
     * Null when the reply has no items key, so check for null before iterating.
     */
    @SerializedName("items")
    @Expose
    private List<OrderDetailsItemSetterGetter> items;

    /**
     * Same null rule as items; each entry is one status change with its date and description.
     */
    @SerializedName("history")
    @Expose
    private List<OrderDetailsHistorySetterGetter> history;

    public String getId() {
        return id;
    }

    public String getDisplayOrderId() {
        return displayOrderId;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getMrp() {
        return mrp;
    }

    /**
     * The getter returns the boxed value, so unboxing it into an int throws when the price is
     * missing.
     */
    public Integer getPrice() {
        return price;
    }

    public Integer getSaved() {
        return saved;
    }

    public List<OrderDetailsItemSetterGetter> getItems() {
        return items;
    }

    public List<OrderDetailsHistorySetterGetter> getHistory() {
        return history;
    }
}
