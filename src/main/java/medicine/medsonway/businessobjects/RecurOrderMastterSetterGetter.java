/*
 * Gson target for the recurring-order reply: a response status, a msg text and one RecurOrderData
 * object, which is null when the data key is missing.
 */
package medicine.medsonway.businessobjects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RecurOrderMastterSetterGetter {

    @SerializedName("response")
    @Expose
    private String response;

    @SerializedName("msg")
    @Expose
    private String msg;

    @SerializedName("data")
    @Expose
    private RecurOrderData data;

    public String getResponse() {
        return response;
    }

    public String getMsg() {
        return msg;
    }

    public RecurOrderData getData() {
        return data;
    }
}
