/*
 * Gson target for the forgot-password reply, mapping the type, uid, response and msg keys to
 * read-only strings.
 */
package medicine.medsonway.businessobjects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ForgotPasswordMasterSetterGetter {
    @SerializedName("type")
    @Expose
    private String type;



    /**
     * Returned alongside the status; it stays null when the reply has no uid key.
     */
    @SerializedName("uid")
    @Expose
    private String uid;


    @SerializedName("response")
    @Expose
    private String response;

    @SerializedName("msg")
    @Expose
    private String msg;

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getResponse() {
        return response;
    }

    public String getMsg() {
        return msg;
    }
}
