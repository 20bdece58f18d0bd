package medicine.medsonway.BusinessObject;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One item line of a recurring order: its display name and quantity.
 */
public class RecurrOrderItemSetterGetter {

    @SerializedName("display_name")
    @Expose
    private String displayName;

    /**
     * Boxed, so a missing value is null.
     */
    @SerializedName("qty")
    @Expose
    private Integer qty;

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Check for null before unboxing; unboxing a null Integer throws NullPointerException.
     */
    public Integer getQty() {
        return qty;
    }
}
