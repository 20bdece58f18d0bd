/*
 * Gson target that unwraps the data object of a profile reply into a ProfileSync instance, which
 * is null when missing.
 */
package medicine.medsonway.businessobjects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import medicine.medsonway.BusinessObject.ProfileSync;

public class MasterPojoProfileSetterGetter {

    @SerializedName("data")
    @Expose
    private ProfileSync data;

    public ProfileSync getData() {
        return data;
    }
}
