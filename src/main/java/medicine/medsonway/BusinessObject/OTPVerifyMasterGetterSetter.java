package medicine.medsonway.BusinessObject;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the OTP verification reply; only its message is shown.
 */
public class OTPVerifyMasterGetterSetter {

    @SerializedName("msg")
    @Expose
    private String msg;

    /**
     * Null when the reply has no msg key.
     */
    public String getMsg() {
        return msg;
    }
}
