/*
 * Serializable Gson target for one history entry, made of a date string and a description string;
 * both are read-only and null when missing.
 */
package medicine.medsonway.businessobjects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NormalOrderHistory implements Serializable {

    @SerializedName("date")
    @Expose
    private String date;

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    @SerializedName("description")
    @Expose
    private String description;
}
