package medicine.medsonway.BusinessObject;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One row of the normal order list: ids, patient, date, status code and the price paid.
 */
public class GetOrderHistoryDataSetterGetter {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("display_order_id")
    @Expose
    private String displayOrderId;

    @SerializedName("patient")
    @Expose
    private String patient;

    @SerializedName("order_date")
    @Expose
    private String orderDate;

    /**
     * Status code such as NEW, SCH, ASG-PH, COM-PH, ACPT-DEL, COM-DEL or CAN-AD.
     */
    @SerializedName("status")
    @Expose
    private String status;

    /**
     * Boxed, as in NormalOrderTypeDataSetterGetter, so a missing value stays null.
     */
    @SerializedName("price")
    @Expose
    private Integer price;

    /**
     * No setters: instances are filled by Gson only.
     */
    public String getId() {
        return id;
    }

    public String getDisplayOrderId() {
        return displayOrderId;
    }

    public String getPatient() {
        return patient;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Check for null before unboxing; unboxing a null Integer throws NullPointerException.
     */
    public Integer getPrice() {
        return price;
    }
}
