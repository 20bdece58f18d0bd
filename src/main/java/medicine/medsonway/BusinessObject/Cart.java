/*
 * Holds one cart line as mutable fields with plain getters and setters. It implements
 * Serializable, so a whole Cart can be written and read by Java serialization.
 */
package medicine.medsonway.BusinessObject;

import java.io.Serializable;

public class Cart implements Serializable {
    /**
     * A fixed serialVersionUID keeps earlier serialized carts readable after compatible field
     * changes; changing it makes older streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 7086029670713875508L;

    /**
     * Fields are public as well as having accessors, so callers can set them directly without the
     * setters. Quantities and prices here are held as text.
     */
    public String tabletName,cartmedId,tabletId,actualQTY,unitPackaging,brandName,discountedPrice,currentDP,ordertype,type;
    /**
     * These ints start at 0 in a new Cart, so a value that was never set reads as 0, not null.
     */
    public int qauntity,incr_quantity,counter,mobileDiscount;
    /**
     * A float cannot hold most decimal prices exactly; for example, 0.1f is stored as a nearby
     * binary value.
     */
    public float price_display;


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOrdertype() {
        return ordertype;
    }

    public void setOrdertype(String ordertype) {
        this.ordertype = ordertype;
    }

    public int getMobileDiscount() {
        return mobileDiscount;
    }

    public void setMobileDiscount(int mobileDiscount) {
        this.mobileDiscount = mobileDiscount;
    }

    public String getActualQTY() {
        return actualQTY;
    }

    public String getCurrentDP() {
        return currentDP;
    }

    public void setCurrentDP(String currentDP) {
        this.currentDP = currentDP;
    }

    public void setActualQTY(String actualQTY) {
        this.actualQTY = actualQTY;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getDiscountedPrice() {
        return discountedPrice;
    }

    public void setDiscountedPrice(String discountedPrice) {
        this.discountedPrice = discountedPrice;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public float getPrice_display() {
        return price_display;
    }

    public void setPrice_display(float price_display) {
        this.price_display = price_display;
    }

    public String getTabletId() {
        return tabletId;
    }

    public int getIncr_quantity() {
        return incr_quantity;
    }

    public void setIncr_quantity(int incr_quantity) {
        this.incr_quantity = incr_quantity;
    }

    public void setTabletId(String tabletId) {
        this.tabletId = tabletId;
    }

    public String getCartmedId() {
        return cartmedId;
    }

    public void setCartmedId(String cartmedId) {
        this.cartmedId = cartmedId;
    }

    public String getTabletName() {
        return tabletName;
    }

    public void setTabletName(String tabletName) {
        this.tabletName = tabletName;
    }

    public String getUnitPackaging() {
        return unitPackaging;
    }

    public void setUnitPackaging(String unitPackaging) {
        this.unitPackaging = unitPackaging;
    }

    /**
     * The accessor names match the field spelling qauntity, and callers use exactly these names.
     */
    public int getQauntity() {
        return qauntity;
    }


    public void setQauntity(int qauntity) {
        this.qauntity = qauntity;
    }
}
