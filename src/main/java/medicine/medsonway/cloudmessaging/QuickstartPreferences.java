/*
 * Holds the preference key for the token-sent flag and the action string of the
 * registration-complete local broadcast.
 */
package medicine.medsonway.cloudmessaging;

public class QuickstartPreferences {

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
