/*
 * Maps one order line from JSON through Gson, with @SerializedName giving each snake_case key. The
 * field types are mixed: quantity, qty and mrp are Integer, dp and price are Double, and finalAmt
 * stays a String. A JSON value that does not fit its field type makes Gson fail the whole parse
 * with JsonSyntaxException. Wrapper types let an absent key come back as null instead of 0.
 */
package medicine.medsonway.BusinessObject;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderDetailsItemSetterGetter {
    @SerializedName("product_id")
    @Expose
    private String productId;
    @SerializedName("display_order_id")
    @Expose
    private String displayOrderId;
    @SerializedName("status")
    @Expose
    private String status;
    /**
     * finalAmt is kept as text, unlike the Double price.
     */
    @SerializedName("final_amt")
    @Expose
    private String finalAmt;
    @SerializedName("display_name")
    @Expose
    private String displayName;
    /**
     * quantity and qty are separate JSON keys that Gson fills independently.
     */
    @SerializedName("quantity")
    @Expose
    private Integer quantity;
    @SerializedName("brand_name")
    @Expose
    private String brandName;
    @SerializedName("conc")
    @Expose
    private String conc;
    /**
     * As an Integer, mrp accepts 120 or 120.0, but a value such as 120.5 makes the parse fail.
     */
    @SerializedName("mrp")
    @Expose
    private Integer mrp;
    @SerializedName("salt")
    @Expose
    private String salt;
    @SerializedName("unit_packaging")
    @Expose
    private String unitPackaging;
    @SerializedName("packaging_form")
    @Expose
    private String packagingForm;
    @SerializedName("company_name")
    @Expose
    private String companyName;
    @SerializedName("c_id")
    @Expose
    private String cId;
    @SerializedName("division")
    @Expose
    private String division;
    @SerializedName("form")
    @Expose
    private String form;
    @SerializedName("supplier_code")
    @Expose
    private String supplierCode;
    @SerializedName("present_supplier")
    @Expose
    private String presentSupplier;
    @SerializedName("mdiscount")
    @Expose
    private String mdiscount;
    /**
     * dp and price accept both whole and fractional JSON numbers.
     */
    @SerializedName("dp")
    @Expose
    private Double dp;
    @SerializedName("qty")
    @Expose
    private Integer qty;
    @SerializedName("type")
    @Expose
    private String type;
    /**
     * price is null when the price key is absent.
     */
    @SerializedName("price")
    @Expose
    private Double price;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * If qty is null, unboxing it into an int throws NullPointerException, and the same holds for
     * getQuantity and getMrp.
     */
    public Integer getQty() {
        return qty;
    }

    public void setQty(Integer qty) {
        this.qty = qty;
    }

    public String getDisplayOrderId() {
        return displayOrderId;
    }

    public void setDisplayOrderId(String displayOrderId) {
        this.displayOrderId = displayOrderId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public String getFinalAmt() {
        return finalAmt;
    }

    public void setFinalAmt(String finalAmt) {
        this.finalAmt = finalAmt;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getConc() {
        return conc;
    }

    public void setConc(String conc) {
        this.conc = conc;
    }

    public Integer getMrp() {
        return mrp;
    }

    public void setMrp(Integer mrp) {
        this.mrp = mrp;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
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

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    /**
     * The c_id key is read through getCId and written through setCId.
     */
    public String getCId() {
        return cId;
    }

    public void setCId(String cId) {
        this.cId = cId;
    }

    public String getDivision() {
        return division;
    }

    public void setDivision(String division) {
        this.division = division;
    }

    public String getForm() {
        return form;
    }

    public void setForm(String form) {
        this.form = form;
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

    public String getMdiscount() {
        return mdiscount;
    }

    public void setMdiscount(String mdiscount) {
        this.mdiscount = mdiscount;
    }

    public Double getDp() {
        return dp;
    }

    public void setDp(Double dp) {
        this.dp = dp;
    }
}
