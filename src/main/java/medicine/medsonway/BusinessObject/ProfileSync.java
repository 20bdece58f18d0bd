/*
 * Holds one user profile record that Gson fills from JSON or writes back to it. Each
 * @SerializedName pairs a camelCase field with its snake_case JSON key, and @Expose keeps the
 * field in play when Gson is built to skip unannotated fields. Every field is a String, numbers
 * and timestamps included, and no accessor parses, checks or converts anything, so callers do any
 * conversion themselves. The public no-args constructor lets Gson create the object before setting
 * fields by reflection.
 */
package medicine.medsonway.BusinessObject;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProfileSync {
    @SerializedName("id")
    @Expose
    private String id;
    /**
     * Kept as the raw text from the "create_on" key; nothing here parses it as a date or time.
     */
    @SerializedName("create_on")
    @Expose
    private String createOn;
    @SerializedName("source")
    @Expose
    private String source;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("phone")
    @Expose
    private String phone;
    /**
     * "referer_code" and "referer_id" are separate keys, so a code and an id can arrive together
     * and are stored apart.
     */
    @SerializedName("referer_code")
    @Expose
    private String refererCode;
    @SerializedName("referer_id")
    @Expose
    private String refererId;
    /**
     * "referral_amount" here and "referer_amount" below differ by one word, and each maps to its
     * own field; a rename must keep both key strings exactly as written.
     */
    @SerializedName("referral_amount")
    @Expose
    private String referralAmount;
    @SerializedName("referer_amount")
    @Expose
    private String refererAmount;
    @SerializedName("ref_status")
    @Expose
    private String refStatus;
    /**
     * Balance and amount values stay strings, so arithmetic needs parsing first, and a null or
     * non-numeric value surfaces in the caller.
     */
    @SerializedName("ref_balance")
    @Expose
    private String refBalance;
    @SerializedName("lead_id")
    @Expose
    private String leadId;
    @SerializedName("return_balance")
    @Expose
    private String returnBalance;
    /**
     * This key has no underscore, unlike most other keys here, so the field name and the JSON key
     * happen to match.
     */
    @SerializedName("tablename")
    @Expose
    private String tablename;

    /**
     * No args constructor for use in serialization
     * 
     */
    public ProfileSync() {
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getReturnBalance() {
        return returnBalance;
    }

    public void setReturnBalance(String returnBalance) {
        this.returnBalance = returnBalance;
    }

    public String getRefererAmount() {
        return refererAmount;
    }

    public void setRefererAmount(String refererAmount) {
        this.refererAmount = refererAmount;
    }

    public String getCreateOn() {
        return createOn;
    }

    public void setCreateOn(String createOn) {
        this.createOn = createOn;
    }

    /**
     * 
     * @return
     *     The refererId
     */
    public String getRefererId() {
        return refererId;
    }

    /**
     * 
     * @param refererId
     *     The referer_id
     */
    public void setRefererId(String refererId) {
        this.refererId = refererId;
    }

    /**
     * 
     * @return
     *     The leadId
     */
    public String getLeadId() {
        return leadId;
    }

    /**
     * 
     * @param leadId
     *     The lead_id
     */
    public void setLeadId(String leadId) {
        this.leadId = leadId;
    }

    /**
     * 
     * @return
     *     The refererCode
     */
    public String getRefererCode() {
        return refererCode;
    }

    /**
     * 
     * @param refererCode
     *     The referer_code
     */
    public void setRefererCode(String refererCode) {
        this.refererCode = refererCode;
    }

    /**
     * 
     * @return
     *     The id
     */
    public String getId() {
        return id;
    }

    /**
     * 
     * @param id
     *     The id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 
     * @return
     *     The refStatus
     */
    public String getRefStatus() {
        return refStatus;
    }

    /**
     * 
     * @param refStatus
     *     The ref_status
     */
    public void setRefStatus(String refStatus) {
        this.refStatus = refStatus;
    }

    /**
     * 
     * @return
     *     The source
     */
    public String getSource() {
        return source;
    }

    /**
     * 
     * @param source
     *     The source
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * 
     * @return
     *     The email
     */
    public String getEmail() {
        return email;
    }

    /**
     * 
     * @param email
     *     The email
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * 
     * @return
     *     The refBalance
     */
    public String getRefBalance() {
        return refBalance;
    }

    /**
     * 
     * @param refBalance
     *     The ref_balance
     */
    public void setRefBalance(String refBalance) {
        this.refBalance = refBalance;
    }

    /**
     * 
     * @return
     *     The tablename
     */
    public String getTablename() {
        return tablename;
    }

    /**
     * 
     * @param tablename
     *     The tablename
     */
    public void setTablename(String tablename) {
        this.tablename = tablename;
    }

    /**
     * 
     * @return
     *     The name
     */
    public String getName() {
        return name;
    }

    /**
     * 
     * @param name
     *     The name
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getReferralAmount() {
        return referralAmount;
    }

    /**
     *
     * @param referralAmount
     *     The referral_amount
     */
    public void setReferralAmount(String referralAmount) {
        this.referralAmount = referralAmount;
    }

}
