/*
 * Top-level Gson model for a response carrying a status string, a message and two lists: medicines
 * as MedicineRefill records and data as NormalOrderDataSetterGetter records.
 */
package medicine.medsonway.BusinessObject;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import medicine.medsonway.businessobjects.NormalOrderDataSetterGetter;

public class NormalOrderMasterSetterGetter {

    @SerializedName("response")
    @Expose
    private String response;

    @SerializedName("msg")
    @Expose
    private String msg;

    /**
     * Both lists stay null when their key is absent from the JSON, so callers must check before
     * iterating; the explicit null initializer is the same as the default.
     */
    @SerializedName("medicines")
    @Expose
    private List<MedicineRefill> medicines = null;

    @SerializedName("data")
    @Expose
    private List<NormalOrderDataSetterGetter> data;

    public List<MedicineRefill> getMedicines() {
        return medicines;
    }

    public void setMedicines(List<MedicineRefill> medicines) {
        this.medicines = medicines;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<NormalOrderDataSetterGetter> getData() {
        return data;
    }

    public void setData(List<NormalOrderDataSetterGetter> data) {
        this.data = data;
    }

}
