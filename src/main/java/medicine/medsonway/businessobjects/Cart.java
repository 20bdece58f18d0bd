/*
 * Serializable value object for one cart line: ids, name, packaging, quantities and price strings,
 * plus a type, a counter and a whole-number mobile discount. All fields are public, so callers can
 * read them directly. mobileDiscount, currentDP, discountedPrice, actualQTY, price_display and
 * counter have only setters and are read through the fields. Quantities and prices are kept as
 * text, so any arithmetic on them needs parsing first.
 */
package medicine.medsonway.businessobjects;

import java.io.Serializable;

public class Cart implements Serializable
{
    public String type;
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }

    public int mobileDiscount;

    public void setMobileDiscount(int mobileDiscount) {
        this.mobileDiscount = mobileDiscount;
    }

    public String tabletId;
    public String cartmedId;
    public String tabletName;
    /**
     * Stored as text here, whereas SearchResult keeps its qauntity as an int.
     */
    public String qauntity;
    public String unitPackaging;
    public String incr_quantity;
    /**
     * Defaults to 0 until setCounter is called.
     */
    public int counter;

    public String currentDP;
    public String discountedPrice;
    public String actualQTY;
    public String price_display;

    public String brandName;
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

    public void setDiscountedPrice(String discountedPrice) {
        this.discountedPrice = discountedPrice;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public void setPrice_display(String price_display) {
        this.price_display = price_display;
    }

    public String getTabletId() {
        return tabletId;
    }

    public String getIncr_quantity() {
        return incr_quantity;
    }

    public void setIncr_quantity(String incr_quantity) {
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

    public String getQauntity() {
        return qauntity;
    }

    public void setQauntity(String qauntity) {
        this.qauntity = qauntity;
    }
}
