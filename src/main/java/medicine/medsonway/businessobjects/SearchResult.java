/*
 * Serializable value object for one search hit: salt, table name, tablet id, form and packaging,
 * brand and company, price strings, a text discount, a whole-number mobile discount and several
 * counters. Most fields are public and also reachable through getter and setter pairs, so both
 * routes read and write the same values. It has no Gson annotations, unlike the reply classes in
 * this package.
 */
package medicine.medsonway.businessobjects;

import java.io.Serializable;

public class SearchResult implements Serializable {
    public String salt;
    public String tableName;
    public String tabletID;
    public String formType;
    public String unit_packing;
    public String mrp;
    public String brandName;
    /**
     * counter and currentQuantity are package-private, so code outside this package must use their
     * getters and setters; both start at 0.
     */
    int counter;
    int currentQuantity;
    public String discountedPrice;
    /**
     * Starts as an empty string, not null, so reading it before setConcentration gives an empty
     * string.
     */
    public String concentration = "";
    public String companyName;
    /**
     * An int here, unlike the text qauntity in Cart; it starts at 0.
     */
    public  int qauntity;
    public String packaging_form;

    /**
     * Whole-number discount that starts at 0; the discount field below is a separate text value.
     */
    public int mobileDiscount;

    public int getMobileDiscount() {
        return mobileDiscount;
    }

    public void setMobileDiscount(int mobileDiscount) {
        this.mobileDiscount = mobileDiscount;
    }

    public String getFormType() {
        return formType;
    }

    public void setFormType(String formType) {
        this.formType = formType;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public int getCurrentQuantity() {
        return currentQuantity;
    }

    public void setCurrentQuantity(int currentQuantity) {
        this.currentQuantity = currentQuantity;
    }

    public String getDiscountedPrice() {
        return discountedPrice;
    }

    public void setDiscountedPrice(String discountedPrice) {
        this.discountedPrice = discountedPrice;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getTabletID() {
        return tabletID;
    }

    public void setTabletID(String tabletID) {
        this.tabletID = tabletID;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public String getConcentration() {
        return concentration;
    }

    public void setConcentration(String concentration) {
        this.concentration = concentration;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    /**
     * Declared after its accessors; this placement does not change how they work.
     */
    public String discount;

    public String getPackaging_form() {
        return packaging_form;
    }

    public void setPackaging_form(String packaging_form) {
        this.packaging_form = packaging_form;
    }

    public int getQauntity() {
        return qauntity;
    }

    public void setQauntity(int qauntity) {
        this.qauntity = qauntity;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getUnit_packing() {
        return unit_packing;
    }

    public void setUnit_packing(String unit_packing) {
        this.unit_packing = unit_packing;
    }

    public String getMrp() {
        return mrp;
    }

    public void setMrp(String mrp) {
        this.mrp = mrp;
    }
}
