/*
 * Gson target for one recurring order: patient name, doctor name, phone number, order id, order
 * date, period, a next-date message and the ordered items. The items use the same NormalOrderItem
 * type that ReorderDetailsAdapter lists and adds to the cart.
 */
package medicine.medsonway.businessobjects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecurOrderData {

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("doctor_name")
    @Expose
    private String doctorName;

    @SerializedName("ph_no")
    @Expose
    private String phNo;

    @SerializedName("items")
    @Expose
    private List<NormalOrderItem> items;

    @SerializedName("display_order_id")
    @Expose
    private String displayOrderId;

    @SerializedName("order_date")
    @Expose
    private String orderDate;

    @SerializedName("next_date_msg")
    @Expose
    private String nextDateMsg;

    @SerializedName("period")
    @Expose
    private String period;

    public String getDisplayOrderId() {
        return displayOrderId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getPeriod() {
        return period;
    }

    public List<NormalOrderItem> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public String getPhNo() {
        return phNo;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public String getNextDateMsg() {
        return nextDateMsg;
    }
}
