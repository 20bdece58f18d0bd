/*
 * Gson model for one recurring order row. Each field is filled from the JSON key in its
 * SerializedName, all as strings. Only getters are exposed, so callers read values as parsed.
 */
package medicine.medsonway.BusinessObject;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One row of the recurring order list.
 */
public class GetRecurOrderDataSetterGetter {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("display_order_id")
    @Expose
    private String displayOrderId;

    @SerializedName("order_date")
    @Expose
    private String orderDate;

    /**
     * Repeat period in days, as text; "0" means the order is inactive.
     */
    @SerializedName("period")
    @Expose
    private String period;

    /**
     * Next delivery date as text; the list row shows it only when the period is not "0".
     */
    @SerializedName("next_date")
    @Expose
    private String next_date;

    public String getId() {
        return id;
    }

    public String getDisplayOrderId() {
        return displayOrderId;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public String getPeriod() {
        return period;
    }

    public String getNext_date() {
        return next_date;
    }
}
