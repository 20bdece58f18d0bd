package medicine.medsonway.BusinessObject;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One status change in an order's history, shown as "description at date".
 */
public class OrderDetailsHistorySetterGetter {

    @SerializedName("date")
    @Expose
    private String date;

    @SerializedName("description")
    @Expose
    private String description;

    /**
     * Held as the server's text; nothing here parses it, so it is shown as sent.
     */
    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }
}
