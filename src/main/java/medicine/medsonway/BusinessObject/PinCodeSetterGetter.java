package medicine.medsonway.BusinessObject;

/**
 * One deliverable pin code. NetworkManager fills it from the "pincode" array, using the array
 * position as the id, and the local pincode table stores and returns it.
 */
public class PinCodeSetterGetter {

    private String id;
    private String code;

    /**
     * Not a server key: it shifts when the pincode array's order changes.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
