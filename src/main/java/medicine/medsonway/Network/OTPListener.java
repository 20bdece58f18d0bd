package medicine.medsonway.Network;

/**
 * Interface to receive otp callback.
 */

public interface OTPListener {

    /**
     * Called after receiving OTP sms
     *
     * @param otp body of the received message
     */
    void otpReceived(String otp);

}
