/*
 * Wraps a product reply whose data object holds salt details, and lets it pass between Android
 * components as a Parcelable.
 */
package medicine.medsonway.businessobjects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MasterPojoAllProductSetterGetter implements Parcelable {

    /**
     * Has no SerializedName, so Gson never fills it. It is only read from a parcel and written
     * back as a nested parcelable, and it is null for an instance that Gson built.
     */
    private MasterPojoAllProductSetterGetter allProduct;

    @SerializedName("data")
    @Expose
    private Data data;

    /**
     * Reads back what writeToParcel wrote, in the same order; data travels as its JSON text.
     */
    public MasterPojoAllProductSetterGetter(Parcel in) {
        allProduct = in.readParcelable(MasterPojoAllProductSetterGetter.class.getClassLoader());
        data = new Gson().fromJson(in.readString(), Data.class);
    }

    /**
     * Raw Creator type; Android calls it to rebuild single instances and arrays when unparcelling.
     */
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
        dest.writeParcelable(allProduct, flags);
        // Data is not Parcelable, so it is written as JSON text. This write must stay after
        // allProduct, because the constructor reads in the same order.
        dest.writeString(new Gson().toJson(data));
    }
}
