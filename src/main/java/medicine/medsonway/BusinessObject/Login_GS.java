package medicine.medsonway.BusinessObject;

/**
 * Result of a login or registration reply as parsed by NetworkManager. On success it carries the
 * user's details; otherwise only failure is set, holding the server's message.
 */
public class Login_GS {

    /**
     * "success" when the reply succeeded, or the server's error message when it did not.
     */
    private String failure;
    private String msg;
    private String userId;
    private String userName;
    private String userEmail;
    private String auth_id;
    private String verifyNumber;
    private String mobileNo;
    private String refcode;
    private String balance;

    /**
     * Compare with "success" to test the outcome; any other value is the message to show.
     */
    public String getFailure() {
        return failure;
    }

    public void setFailure(String failure) {
        this.failure = failure;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * After a failed reply this and the other user fields stay null.
     */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getAuth_id() {
        return auth_id;
    }

    public void setAuth_id(String auth_id) {
        this.auth_id = auth_id;
    }

    public String getVerifyNumber() {
        return verifyNumber;
    }

    public void setVerifyNumber(String verifyNumber) {
        this.verifyNumber = verifyNumber;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    /**
     * Held as text, so leading zeros and a plus sign survive.
     */
    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getRefcode() {
        return refcode;
    }

    public void setRefcode(String refcode) {
        this.refcode = refcode;
    }

    public String getBalance() {
        // Held as text, so parse it before any arithmetic.
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
