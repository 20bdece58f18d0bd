/*
 * Maps one medicine record from JSON parsed by Gson. Each @SerializedName gives the snake_case
 * JSON key, and @Expose marks the field for Gson setups that skip unannotated fields. Every field
 * is a String, so a JSON number is kept as its text, for example 12.5 becomes "12.5", and callers
 * parse it themselves. A key missing from the JSON leaves its field null.
 */
package medicine.medsonway.BusinessObject;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MedicineRefill {

    @SerializedName("num")
    @Expose
    private String num;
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
     * mrp is text here, but OrderDetailsItemSetterGetter reads the same key as an Integer.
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
     * quantity is text here, while the order detail type reads this key as an Integer.
     */
    @SerializedName("quantity")
    @Expose
    private String quantity;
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
     * discount and mdiscount come from separate JSON keys and are set independently.
     */
    @SerializedName("discount")
    @Expose
    private String discount;
    @SerializedName("display_name")
    @Expose
    private String displayName;
    @SerializedName("product_name_len")
    @Expose
    private String productNameLen;
    @SerializedName("mdiscount")
    @Expose
    private String mdiscount;
    /**
     * The c_id key is held in cId and read through getCId and setCId.
     */
    @SerializedName("c_id")
    @Expose
    private String cId;
    /**
     * The raw text of deactive is kept as is; nothing in this class interprets it.
     */
    @SerializedName("deactive")
    @Expose
    private String deactive;
    /**
     * dp is text here, but OrderDetailsItemSetterGetter reads it as a Double.
     */
    @SerializedName("dp")
    @Expose
    private String dp;

    /**
     * Getters return the parsed field as is, and setters store what they are given without
     * validation.
     */
    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getDivision() {
        return division;
    }

    public void setDivision(String division) {
        this.division = division;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getMrp() {
        return mrp;
    }

    public void setMrp(String mrp) {
        this.mrp = mrp;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public String getConc() {
        return conc;
    }

    public void setConc(String conc) {
        this.conc = conc;
    }

    public String getForm() {
        return form;
    }

    public void setForm(String form) {
        this.form = form;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getUnitPackaging() {
        return unitPackaging;
    }

    public void setUnitPackaging(String unitPackaging) {
        this.unitPackaging = unitPackaging;
    }

    public String getPackagingForm() {
        return packagingForm;
    }

    public void setPackagingForm(String packagingForm) {
        this.packagingForm = packagingForm;
    }

    public String getSupplierCode() {
        return supplierCode;
    }

    public void setSupplierCode(String supplierCode) {
        this.supplierCode = supplierCode;
    }

    public String getPresentSupplier() {
        return presentSupplier;
    }

    public void setPresentSupplier(String presentSupplier) {
        this.presentSupplier = presentSupplier;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getProductNameLen() {
        return productNameLen;
    }

    public void setProductNameLen(String productNameLen) {
        this.productNameLen = productNameLen;
    }

    public String getMdiscount() {
        return mdiscount;
    }

    public void setMdiscount(String mdiscount) {
        this.mdiscount = mdiscount;
    }

    public String getCId() {
        return cId;
    }

    public void setCId(String cId) {
        this.cId = cId;
    }

    public String getDeactive() {
        return deactive;
    }

    public void setDeactive(String deactive) {
        this.deactive = deactive;
    }

    public String getDp() {
        return dp;
    }

    public void setDp(String dp) {
        this.dp = dp;
    }

}
