/*
 * Gson target for an order reply, pairing a response status string with one
 * NormalOrderDataSetterGetter data object, which is null when its key is missing.
 */
package medicine.medsonway.businessobjects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NormalOrderMasterSetterGetter {
    @SerializedName("response")
    @Expose
    private String response;

    public String getResponse() {
        return response;
    }

    public NormalOrderDataSetterGetter getData() {
        return data;
    }

    @SerializedName("data")
    @Expose
    private NormalOrderDataSetterGetter data;
}
