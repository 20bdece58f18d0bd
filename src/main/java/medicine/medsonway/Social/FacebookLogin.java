/*
 * Connects a clickable layout in a LoginActivity to Facebook login with only the email read
 * permission, then fetches the user's profile through a Graph "me" request and passes the JSON
 * back to the activity. The constructor registers this object as the LoginManager callback on the
 * given CallbackManager. onSuccess starts the Graph request, and onCompleted tags the JSON and
 * calls LoginRequest on the activity. The Context passed in must be a LoginActivity, since it is
 * cast to one.
 */
package medicine.medsonway.Social;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import medicine.medsonway.main.LoginActivity;

import org.json.JSONObject;

public class FacebookLogin implements FacebookCallback<LoginResult>, GraphRequest.GraphJSONObjectCallback {
    private LoginActivity loginActivity;
    private LinearLayout fbButton;

    public FacebookLogin(View v, CallbackManager call, Context c) {
        loginActivity = (LoginActivity) c;
        fbButton = (LinearLayout) v;
        loginActivity.loginId = 2;
        fbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set again on each click so the activity holds 2 at the moment the login starts.
                loginActivity.loginId = 2;
                LoginManager.getInstance().logInWithReadPermissions(loginActivity, Arrays.asList("email"));
            }
        });
        LoginManager.getInstance().registerCallback(call, this);
    }


    @Override
    public void onSuccess(LoginResult loginResult) {
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), this);

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,gender, birthday");
        request.setParameters(parameters);
        // Returns at once; the profile arrives later in onCompleted on this object.
        request.executeAsync();

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(FacebookException error) {
        Log.e("login cancel", "error a login to facebook", error);
        Toast.makeText(loginActivity, "" + error.toString(), Toast.LENGTH_LONG).show();

    }

    @Override
    public void onCompleted(JSONObject fbparam, GraphResponse response) {
        try {
            // The tags are added before the JSON is handed over, because LoginRequest runs right
            // after the assignment. If the Graph request failed the object can be null; the
            // exception is then only printed and LoginRequest is not called.
            fbparam.put("app", 2);
            fbparam.put("version", "2");
            loginActivity.fbparam = fbparam;
            loginActivity.LoginRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
