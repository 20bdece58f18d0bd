/*
 * Holds one product row for search and reorder screens, mixing public fields with getters and
 * setters that only read or write them. It implements Serializable, and every field is a primitive
 * or a String, so Java serialization can write the whole object.
 */
package medicine.medsonway.BusinessObject;

import java.io.Serializable;

public class SearchResult implements Serializable{

    /**
     * Package-private, unlike most fields, so outside the package it is reached only through
     * getCurrentQuantity and setCurrentQuantity.
     */
    int currentQuantity ;
    public String discountedPrice ;
    public String companyName ;
    public String formType ;
    /**
     * Three String fields are declared together on one line; each stays null until set.
     */
    public String totalPriceReorder ,displayOrderId,type;


    public String brandName;
    public String tableName;
    int counter;

    /**
     * A separate count from currentQuantity; its misspelled name is repeated in getQauntity and
     * setQauntity, so renaming it means changing all three.
     */
    public int qauntity;
    /**
     * Held as a float, unlike the String price and discount fields, so moving values between them
     * needs parsing or formatting.
     */
    public float mrp;
    public String tabletID;
    /**
     * The only field given a non-null default, so getConcentration returns an empty string rather
     * than null when it was never set.
     */
    public String concentration  = "";
    public String packaging_form;
    public String discount;
    public String salt,unit_packing;
    /**
     * An int, while discount above is a String.
     */
    public int mobileDiscount;


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getMobileDiscount() {
        return mobileDiscount;
    }

    public void setMobileDiscount(int mobileDiscount) {
        this.mobileDiscount = mobileDiscount;
    }

    public String getTotalPriceReorder() {
        return totalPriceReorder;
    }

    public void setTotalPriceReorder(String totalPriceReorder) {
        this.totalPriceReorder = totalPriceReorder;
    }

    public String getDisplayOrderId() {
        return displayOrderId;
    }

    public void setDisplayOrderId(String displayOrderId) {
        this.displayOrderId = displayOrderId;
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

    public float getMrp() {
        return mrp;
    }

    public void setMrp(float mrp) {
        this.mrp = mrp;
    }
}
