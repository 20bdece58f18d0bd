/*
 * Gson target that unwraps the salts array of a reply into Salt objects; the list is null if the
 * key is absent.
 */
package medicine.medsonway.businessobjects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Data {

    @SerializedName("salts")
    @Expose
    private List<Salt> salts;

    public List<Salt> getSalts() {
        return salts;
    }
}
