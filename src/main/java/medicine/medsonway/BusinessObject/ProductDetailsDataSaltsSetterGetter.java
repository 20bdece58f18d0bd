package medicine.medsonway.BusinessObject;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One salt's medical details in the product details reply, every field kept as a string.
 */
public class ProductDetailsDataSaltsSetterGetter {

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("dosage")
    @Expose
    private String dosage;

    @SerializedName("indication")
    @Expose
    private String indication;

    @SerializedName("food")
    @Expose
    private String food;

    @SerializedName("precaution")
    @Expose
    private String precaution;

    @SerializedName("side_effects")
    @Expose
    private String sideEffects;

    public String getName() {
        return name;
    }

    public String getDosage() {
        return dosage;
    }

    public String getIndication() {
        return indication;
    }

    public String getFood() {
        return food;
    }

    public String getPrecaution() {
        return precaution;
    }

    public String getSideEffects() {
        return sideEffects;
    }
}
