package medicine.medsonway.BusinessObject;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the logout reply. Unlike most replies, the outcome is a JSON boolean "status".
 */
public class LogoutResponseMasterGetterSetter {

    @SerializedName("status")
    @Expose
    private boolean status;

    @SerializedName("msg")
    @Expose
    private String msg;

    /**
     * A reply without the status key leaves this false, the same as a failed logout.
     */
    public boolean getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
