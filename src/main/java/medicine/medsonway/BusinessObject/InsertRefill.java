/*
 * Holds one refill line with the same kinds of fields as Cart except discountedPrice and counter.
 * Unlike Cart, it is not Serializable. All state sits in public fields mirrored by getters and
 * setters, none of which check or convert values.
 */
package medicine.medsonway.BusinessObject;

public class InsertRefill {

    /**
     * These strings stay null until set; quantities and prices here are kept as text.
     */
    public String tabletName,cartmedId,tabletId,actualQTY,unitPackaging,brandName,currentDP,ordertype,type;
    /**
     * These ints start at 0, so an unset quantity or discount reads as 0.
     */
    public int qauntity,incr_quantity,mobileDiscount;
    /**
     * price_display is the only floating-point value.
     */
    public float price_display;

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

    public int getQauntity() {
        return qauntity;
    }

    public void setQauntity(int qauntity) {
        this.qauntity = qauntity;
    }

    public String getTabletId() {
        return tabletId;
    }

    public void setTabletId(String tabletId) {
        this.tabletId = tabletId;
    }

    public int getIncr_quantity() {
        return incr_quantity;
    }

    public void setIncr_quantity(int incr_quantity) {
        this.incr_quantity = incr_quantity;
    }

    public float getPrice_display() {
        return price_display;
    }

    public void setPrice_display(float price_display) {
        this.price_display = price_display;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getActualQTY() {
        return actualQTY;
    }

    public void setActualQTY(String actualQTY) {
        this.actualQTY = actualQTY;
    }

    public String getCurrentDP() {
        return currentDP;
    }

    public void setCurrentDP(String currentDP) {
        this.currentDP = currentDP;
    }

    public String getOrdertype() {
        return ordertype;
    }

    public void setOrdertype(String ordertype) {
        this.ordertype = ordertype;
    }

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

}
