package medicine.medsonway.businessobjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Wraps the "data" object of the all-products reply.
 */
public class MasterPojoAllProductSetterGetter implements Parcelable {

    private MasterPojoAllProductSetterGetter allProduct;

    @SerializedName("data")
    @Expose
    private Data data;

    /**
     * Nothing is read from the Parcel, so data and allProduct come back null after unparcelling.
     */
    public MasterPojoAllProductSetterGetter(Parcel in) {
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public MasterPojoAllProductSetterGetter createFromParcel(Parcel in) {
            return new MasterPojoAllProductSetterGetter(in);
        }

        @Override
        public MasterPojoAllProductSetterGetter[] newArray(int size) {
            return new MasterPojoAllProductSetterGetter[size];
        }
    };

    public Data getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only allProduct is written and data is left out, so writing and reading do not match.
        dest.writeParcelable(allProduct, flags);
    }
}
