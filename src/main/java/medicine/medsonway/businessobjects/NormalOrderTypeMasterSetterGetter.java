/*
 * Gson target for a list of order summaries, together with a response status.
 */
package medicine.medsonway.businessobjects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NormalOrderTypeMasterSetterGetter {

    @SerializedName("response")
    @Expose
    private String response;

    @SerializedName("data")
    @Expose
    private List<NormalOrderTypeDataSetterGetter> data = null;

    public String getResponse() {
        return response;
    }

    public List<NormalOrderTypeDataSetterGetter> getData() {
        return data;
    }
}
