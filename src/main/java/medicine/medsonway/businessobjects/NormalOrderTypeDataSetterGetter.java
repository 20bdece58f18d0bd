/*
 * Serializable Gson target for one order summary: ids, status, order and next dates, period,
 * product names, mrp, price and saved amount. Every field is read-only once Gson fills it. Strings
 * and boxed numbers alike are null when their keys are absent.
 */
package medicine.medsonway.businessobjects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NormalOrderTypeDataSetterGetter  implements Serializable {
    @SerializedName("next_date")
    @Expose
    private String next_date;

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("mrp")
    @Expose
    private String mrp;

    @SerializedName("display_order_id")
    @Expose
    private String displayOrderId;

    @SerializedName("period")
    @Expose
    private String period;

    @SerializedName("product_names")
    @Expose
    private String productNames;

    @SerializedName("order_date")
    @Expose
    private String orderDate;

    /**
     * saved and price are boxed Integer values, so they are null when their keys are missing.
     * Unboxing a null into an int throws NullPointerException, so callers must check first. mrp,
     * by contrast, is kept as text.
     */
    @SerializedName("saved")
    @Expose
    private Integer saved;

    @SerializedName("price")
    @Expose
    private Integer price;

    public String getNext_date() {
        return next_date;
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getMrp() {
        return mrp;
    }

    public String getDisplayOrderId() {
        return displayOrderId;
    }

    public String getPeriod() {
        return period;
    }

    public String getProductNames() {
        return productNames;
    }

    public Integer getPrice() {
        return price;
    }

    public Integer getSaved() {
        return saved;
    }

    public String getOrderDate() {
        return orderDate;
    }
}
