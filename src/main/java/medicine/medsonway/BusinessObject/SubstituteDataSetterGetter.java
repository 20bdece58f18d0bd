package medicine.medsonway.BusinessObject;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a substitute product with the same keys as
 * ProductDetailsDataSubstitutesSetterGetter, except quantity is typed as int.
 */
public class SubstituteDataSetterGetter {
    /**
     * A key absent from the JSON leaves its field null, or 0 for quantity.
     */
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("company_name")
    @Expose
    private String companyName;
    @SerializedName("division")
    @Expose
    private String division;

    @SerializedName("brand_name")
    @Expose
    private String brandName;
    /**
     * Price kept as text; parse before any arithmetic, and expect null when the key is missing.
     */
    @SerializedName("mrp")
    @Expose
    private String mrp;
    @SerializedName("salt")
    @Expose
    private String salt;
    @SerializedName("conc")
    @Expose
    private String conc;
    @SerializedName("form")
    @Expose
    private String form;
    /**
     * Parsed as an int, so a missing key gives 0 and a non-integer JSON value makes the Gson parse
     * fail.
     */
    @SerializedName("quantity")
    @Expose
    private int quantity;
    @SerializedName("unit_packaging")
    @Expose
    private String unitPackaging;
    @SerializedName("packaging_form")
    @Expose
    private String packagingForm;
    @SerializedName("supplier_code")
    @Expose
    private String supplierCode;
    @SerializedName("present_supplier")
    @Expose
    private String presentSupplier;
    /**
     * discount and mdiscount are separate keys; this class neither compares nor merges them.
     */
    @SerializedName("discount")
    @Expose
    private String discount;
    @SerializedName("display_name")
    @Expose
    private String displayName;
    /**
     * Text despite the name; parse before using it as a length.
     */
    @SerializedName("product_name_len")
    @Expose

    private String productNameLen;
    @SerializedName("mdiscount")
    @Expose
    private String mdiscount;
    /**
     * Field cId reads the JSON key c_id only through this annotation.
     */
    @SerializedName("c_id")
    @Expose
    private String cId;
    /**
     * Raw text from the server; compare against its exact value.
     */
    @SerializedName("deactive")
    @Expose
    private String deactive;
    @SerializedName("dp")
    @Expose
    private String dp;

    /**
     *
     * @return
     * Id
     */
    public String getId() {
        return id;
    }

    /**
     *
     * @param id
     * Id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     *
     * @return
     * company Name
     */
    public String getCompanyName() {
        return companyName;
    }

    /**
     * @param companyName
     * company Name
     */
    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }


    public String getDivision() {
        return division;
    }

    public void setDivision(String division) {
        this.division = division;
    }



    /**
     *
     * @return
     * brand name
     */
    public String getBrandName() {
        return brandName;
    }

    /**
     * brandName
     * @param brandName
     * brand name
     */
    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    /**
     *
     * @return
     * MRP
     */
    public String getMrp() {
        return mrp;
    }

    /**
     * mrp
     * @param mrp
     * mrp
     */
    public void setMrp(String mrp) {
        this.mrp = mrp;
    }

    /**
     * SALT
     * @return
     * SALT
     */
    public String getSalt() {
        return salt;
    }

    /**
     * salt
     * @param salt
     * salt
     */
    public void setSalt(String salt) {
        this.salt = salt;
    }


    /**conc
     * @return
     * conc
     */
    public String getConc() {
        return conc;
    }

    /**
     * conc
     * @param conc
     * conc
     */
    public void setConc(String conc) {
        this.conc = conc;
    }


    /**
     * form
     * @return
     * form
     */
    public String getForm() {
        return form;
    }

    /**
     * form
     * @param form
     * form
     */
    public void setForm(String form) {
        this.form = form;
    }


    /**
     * quantity
     * @return
     * quantity
     */
    public int getQuantity() {
        return quantity;
    }

    /**
     * quantity
     * @param quantity
     * quantity
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }


    /**
     * unit Packaging
     * @return
     * unit Packaging
     */
    public String getUnitPackaging() {
        return unitPackaging;
    }

    /**
     * unit packaging
     * @param unitPackaging
     * unitpackaging
     */
    public void setUnitPackaging(String unitPackaging) {
        this.unitPackaging = unitPackaging;
    }


    /**
     * packaging form
     * @return
     * packaging_form
     */
    public String getPackagingForm() {
        return packagingForm;
    }

    /**packaging form
     * @param packagingForm
     * packaging form
     */
    public void setPackagingForm(String packagingForm) {
        this.packagingForm = packagingForm;
    }


    /**
     * supplier code
     * @return
     * supplier code
     */
    public String getSupplierCode() {
        return supplierCode;
    }

    /**
     * Supplier code
     * @param supplierCode
     * supplier Code
     */
    public void setSupplierCode(String supplierCode) {
        this.supplierCode = supplierCode;
    }


    /**
     * present Supplier
     * @return
     * present supplier
     */
    public String getPresentSupplier() {
        return presentSupplier;
    }

    /**
     * present Supplier
     * @param presentSupplier
     * presentsupplier
     */
    public void setPresentSupplier(String presentSupplier) {
        this.presentSupplier = presentSupplier;
    }


    /**
     * discount
     * @return
     * discount
     */
    public String getDiscount() {
        return discount;
    }

    /**
     * discount
     * @param discount
     * discount
     */
    public void setDiscount(String discount) {
        this.discount = discount;
    }


    /**
     * display name
     * @return
     * displayname
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * display name
     * @param displayName
     * displayname
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }


    /**
     * product name length
     * @return
     * productNameLen
     */
    public String getProductNameLen() {
        return productNameLen;
    }

    /**
     * product name length
     * @param productNameLen
     * product Name Len
     */
    public void setProductNameLen(String productNameLen) {
        this.productNameLen = productNameLen;
    }


    /**
     * mdiscount
     * @return
     * mdiscount
     */
    public String getMdiscount() {
        return mdiscount;
    }

    /**
     * mdiscount
     * @param mdiscount
     * mdiscount
     */
    public void setMdiscount(String mdiscount) {
        this.mdiscount = mdiscount;
    }


    /**
     * c id
     * @return
     * cId
     */
    public String getCId() {
        return cId;
    }

    /**
     * C id
     * @param cId
     * cid
     */
    public void setCId(String cId) {
        this.cId = cId;
    }

    /**
     * de active
     * @return
     * deactive
     */
    public String getDeactive() {
        return deactive;
    }

    /**
     * De active
     * @param deactive
     * deactive
     */
    public void setDeactive(String deactive) {
        this.deactive = deactive;
    }
    /**
     * Returns null when the response carried no dp key.
     */
    public String getDp() {
        return dp;
    }

    /**
     * DP
     * @param dp
     * dp
     */
    public void setDp(String dp) {
        this.dp = dp;
    }



}
