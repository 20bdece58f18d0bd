/*
 * Gson target for an address reply, pairing a response status with a list of AddressSetterGetter
 * entries.
 */
package medicine.medsonway.businessobjects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MasterPojoAddressSetterGetter {

    @SerializedName("data")
    @Expose
    private List<AddressSetterGetter> data = new ArrayList<AddressSetterGetter>();
    @SerializedName("response")
    @Expose
    private String response;

    /**
     *
     * @return
     * The data
     */
    public List<AddressSetterGetter> getData() {
        return data;
    }

    /**
     *
     * @return
     * The response
     */
    public String getResponse() {
        return response;
    }

}
