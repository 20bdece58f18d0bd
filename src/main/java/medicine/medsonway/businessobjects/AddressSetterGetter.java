package medicine.medsonway.businessobjects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One saved delivery address, as listed by the address reply and kept in the local shipping
 * table. Serializable so it can be handed between screens.
 */
public class AddressSetterGetter implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;

    /**
     * Held as text, so a pin code's leading zeros survive.
     */
    @SerializedName("pincode")
    @Expose
    private String pincode;

    @SerializedName("addr_line1")
    @Expose
    private String addrLine1;

    @SerializedName("locality")
    @Expose
    private String locality;

    @SerializedName("ph_no")
    @Expose
    private String phNo;

    @SerializedName("city")
    @Expose
    private String city;

    @SerializedName("state")
    @Expose
    private String state;

    /**
     * Selection state of the row in the address lists; it is not part of the server reply and
     * starts false.
     */
    private boolean checked;

    public String getId() {
        return id;
    }

    /**
     * Setters let the local shipping table rebuild an address without Gson.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getAddrLine1() {
        return addrLine1;
    }

    public void setAddrLine1(String addrLine1) {
        this.addrLine1 = addrLine1;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getPhNo() {
        return phNo;
    }

    public void setPhNo(String phNo) {
        this.phNo = phNo;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Not transient, so the selection travels with the object when it is handed between screens.
     */
    public boolean isChecked() {
        return checked;
    }

    /**
     * Nothing here keeps a single selection; callers that allow one must clear the others.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
