package medicine.medsonway.BusinessObject;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for one page of the normal order list reply.
 */
public class GetOrderHistoryMasterGetterSetter {

    @SerializedName("response")
    @Expose
    private String response;

    /**
     * Null when the data key is missing; a page of fewer than 10 rows is the last one.
     */
    @SerializedName("data")
    @Expose
    private List<GetOrderHistoryDataSetterGetter> data;

    public String getResponse() {
        return response;
    }

    /**
     * Check for null before iterating; an empty list also ends paging, since 0 rows is under 10.
     */
    public List<GetOrderHistoryDataSetterGetter> getData() {
        return data;
    }
}
