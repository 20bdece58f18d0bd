/*
 * Gson target for a reply that carries only a response status string and a msg text; each is null
 * when its JSON key is missing.
 */
package medicine.medsonway.businessobjects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommonResponse {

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
