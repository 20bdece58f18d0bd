/*
 * Gson model for the data object inside RecurrOrderMasterGetterSetter. Each field is filled from
 * the JSON key named in its SerializedName, and only getters exist. Unlike the list row model, it
 * has no id field; the list adapter passes the id to the details screen through intent extras.
 */
package medicine.medsonway.BusinessObject;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Details of one recurring order: customer, doctor, contact number, dates, period and item lines.
 */
public class RecurrOrderDataSetterGetter {

    @SerializedName("order_date")
    @Expose
    private String orderDate;

    @SerializedName("next_date")
    @Expose
    private String nextDate;

    /**
     * Repeat period in days, as text; "0" means the order is inactive.
     */
    @SerializedName("period")
    @Expose
    private String period;

    @SerializedName("display_order_id")
    @Expose
    private String displayOrderId;

    @SerializedName("doctor_name")
    @Expose
    private String doctorName;

    /**
     * The contact phone number is kept as text, so leading zeros or a plus sign survive.
     */
    @SerializedName("ph_no")
    @Expose
    private String phNo;

    @SerializedName("name")
    @Expose
    private String name;

    /**
     * Null when the reply has no items key; each entry holds a display name and a boxed quantity.
     */
    @SerializedName("items")
    @Expose
    private List<RecurrOrderItemSetterGetter> items;

    public String getOrderDate() {
        return orderDate;
    }

    public String getNextDate() {
        return nextDate;
    }

    public String getPeriod() {
        return period;
    }

    public String getDisplayOrderId() {
        return displayOrderId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getPhNo() {
        return phNo;
    }

    public String getName() {
        return name;
    }

    public List<RecurrOrderItemSetterGetter> getItems() {
        return items;
    }
}
