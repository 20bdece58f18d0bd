package medicine.medsonway.BusinessObject;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the product details reply: status, message and the substitute and salt lists.
 */
public class ProductDetailsMasterGetterSetter {

    @SerializedName("response")
    @Expose
    private String response;

    @SerializedName("msg")
    @Expose
    private String msg;

    @SerializedName("data")
    @Expose
    private ProductDetailsDataSetterGetter data;

    public String getResponse() {
        return response;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Null when the reply has no data object; check it before reading the substitute or salt
     * lists.
     */
    public ProductDetailsDataSetterGetter getData() {
        return data;
    }
}
