/*
 * Confirmation screen shown after a non-OTP reset request succeeds. The OK button just closes the
 * screen. The back icon reopens the email entry screen and closes this one, so the user can submit
 * a new request.
 */
package medicine.medsonway.main;

import medicine.medsonway.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class ForgotOk extends Activity {
    private ImageView backBTN;
    private Button Ok;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppMedsonway);
        setContentView(R.layout.forgot_ok);
        Ok = (Button) findViewById(R.id.ok);
        backBTN = (ImageView) findViewById(R.id.backBTN);
        Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ForgotOk.this.finish();
            }
        });
        backBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ForgotActivity finished itself before opening this screen, so it is started
                // fresh here instead of being returned to.
                Intent intent = new Intent(ForgotOk.this, ForgotActivity.class);
                startActivity(intent);
                ForgotOk.this.finish();
            }
        });
    }
}
