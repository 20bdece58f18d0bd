/*
 * Gson target for the reply to an address update, exposing only its response status and its msg
 * text, each null when missing.
 */
package medicine.medsonway.businessobjects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MasterPojoAddressUpdateSetterGetter {

    @SerializedName("response")
    @Expose
    private String response;

    @SerializedName("msg")
    @Expose
    private String msg;



    public String getResponse() {
        return response;
    }


    public String getMsg() {
        return msg;
    }

}
