package medicine.medsonway.BusinessObject;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the reply with one recurring order's details: status, message and the order.
 */
public class RecurrOrderMasterGetterSetter {

    @SerializedName("response")
    @Expose
    private String response;

    @SerializedName("msg")
    @Expose
    private String msg;

    @SerializedName("data")
    @Expose
    private RecurrOrderDataSetterGetter data;

    public String getResponse() {
        return response;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Null when the reply has no data object; check response and this before reading the order.
     */
    public RecurrOrderDataSetterGetter getData() {
        return data;
    }
}
