/*
 * Serializable Gson target for one ordered product: its id, display name, brand, packaging,
 * concentration and two separate integer counts. ReorderDetailsAdapter shows qty in each row. When
 * adding to the cart, it uses the setter to put conc in place of a missing unit_packaging.
 */
package medicine.medsonway.businessobjects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NormalOrderItem implements Serializable {

    /**
     * Primitive int, so a missing quantity key reads as 0; the reorder adapter turns that 0 into 1
     * before a cart write.
     */
    @SerializedName("quantity")
    @Expose
    private int quantity;

    public String getProductId() {
        return productId;
    }

    @SerializedName("brand_name")
    @Expose
    private String brand_name;



    @SerializedName("unit_packaging")
    @Expose
    private String unit_packaging;


    @SerializedName("product_id")
    @Expose
    private String productId;

    @SerializedName("display_name")
    @Expose
    private String displayName;

    /**
     * Also defaults to 0 when absent. This is the count that the reorder row displays.
     */
    @SerializedName("qty")
    @Expose
    private int qty;


    @SerializedName("conc")
    @Expose
    private String conc;

    public String getConc() {
        return conc;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getUnit_packaging() {
        return unit_packaging;
    }

    public void setUnit_packaging(String unit_packaging) {
        this.unit_packaging = unit_packaging;
    }


    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }





}
