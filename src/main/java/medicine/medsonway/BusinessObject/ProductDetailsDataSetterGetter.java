/*
 * Gson model for a product details payload holding two lists, substitutes and salts, each read
 * from the JSON key of the same name into its own element type.
 */
package medicine.medsonway.BusinessObject;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductDetailsDataSetterGetter {

    /**
     * Each list stays null when its key is missing from the JSON, so callers should check it
     * before iterating.
     */
    @SerializedName("substitutes")
    @Expose
    private List<ProductDetailsDataSubstitutesSetterGetter> substitutes = null;
    @SerializedName("salts")
    @Expose
    private List<ProductDetailsDataSaltsSetterGetter> salts = null;

    public List<ProductDetailsDataSubstitutesSetterGetter> getSubstitutes() {
        return substitutes;
    }

    public void setSubstitutes(List<ProductDetailsDataSubstitutesSetterGetter> substitutes) {
        this.substitutes = substitutes;
    }

    public List<ProductDetailsDataSaltsSetterGetter> getSalts() {
        return salts;
    }

    public void setSalts(List<ProductDetailsDataSaltsSetterGetter> salts) {
        this.salts = salts;
    }

}
