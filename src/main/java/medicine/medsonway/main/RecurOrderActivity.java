/*
 * Collects a repeat interval and a first delivery date for a recurring order, then opens
 * UploadPrescription with them. The monthly, fifteen-day and weekly options write a fixed day
 * count into period_string, which starts at "30". The custom option instead sets otherPressedFlag,
 * so the submit handler reads the typed value at that moment. The date picker fills order_date,
 * and submit stops until it is set. An edit flag and order id read from the launching Intent are
 * passed on unchanged to both the cart and upload screens.
 */
package medicine.medsonway.main;

import medicine.medsonway.R;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import medicine.medsonway.BusinessObject.MedsSqlite;
import medicine.medsonway.BusinessObject.Utilities;

public class RecurOrderActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout monthly, fifdays, others, weekly;
    private TextView periodLabel;
    private Animation zoomin;
    private Button chooseorder;
    private EditText period;
    /**
     * Day count sent as the "period" extra; "30" matches the monthly option that checkStatus
     * highlights when the screen opens.
     */
    private String period_string = "30";
    private View up_relative_next;
    private TextView recur_order_date;
    private SimpleDateFormat dateFormatter;
    /**
     * Stays null until a date is picked; the submit handler tests it with TextUtils.isEmpty, which
     * treats null as empty.
     */
    private String order_date;
    /**
     * Gives the timestamp form of the picked date that is sent as the "date" extra, while
     * dateFormatter gives the human-readable label.
     */
    public SimpleDateFormat orderDateFormatter;
    private MedsSqlite sqlite;
    private TextView textCountTV;
    private View cart;
    private Boolean editrecurFlag;
    private String recur_order_id;
    private View cart_back;
    /**
     * True only while the custom option is the last one chosen; the three preset options reset it
     * to false.
     */
    private boolean otherPressedFlag=false;
    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recur_order_layout);
        init();
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    private void init() {
        dateFormatter = new SimpleDateFormat("EEE, MMM dd, yyyy");
        orderDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        chooseorder = (Button) findViewById(R.id.order_date_bt_id);
        periodLabel = (TextView) findViewById(R.id.tv_orderdate_id);
        recur_order_date = (TextView) findViewById(R.id.recur_order_date);
        recur_order_date.setOnClickListener(this);
        chooseorder.setOnClickListener(this);
        monthly = (RelativeLayout) findViewById(R.id.monthlyrlid);
        weekly = (RelativeLayout) findViewById(R.id.weeklyrlid);
        fifdays = (RelativeLayout) findViewById(R.id.fifdaysrlid);
        others = (RelativeLayout) findViewById(R.id.otherrlid);
        zoomin=AnimationUtils.loadAnimation(RecurOrderActivity.this,R.anim.zoomin);
        cart=findViewById(R.id.cart_background_layout);
        cart.setOnClickListener(this);
        sqlite=new MedsSqlite(RecurOrderActivity.this,MedsSqlite.DATABASE_NAME, null, MedsSqlite.DB_VERSION);
        textCountTV=(TextView)findViewById(R.id.tv_cartcount_recurid);
        // Defaults to false when the extra is absent, and recur_order_id is read only in edit
        // mode, so otherwise it stays null and is never forwarded.
        editrecurFlag=getIntent().getBooleanExtra("edit_recur_order",false);
        if(editrecurFlag){
            recur_order_id=getIntent().getStringExtra("recur_order_id");
        }
        // Counts cart rows for the email saved in shared preferences; when no email is stored, the
        // lookup key is an empty string.
        int count=sqlite.getCartCount(getSharedPreferences(Utilities.PREF, MODE_PRIVATE).getString(Utilities.KEY_EMAIL, ""));
        cart.setVisibility(View.VISIBLE);
        // The badge appears and plays the zoom animation only when at least one item is present; a
        // count of 3 shows "3", and 0 hides the badge.
        if (count >= 1) {
            textCountTV.setVisibility(View.VISIBLE);
            textCountTV.setText(count + "");
            textCountTV.startAnimation(zoomin);
        } else
            textCountTV.setVisibility(View.GONE);
        monthly.setOnClickListener(this);
        weekly.setOnClickListener(this);
        fifdays.setOnClickListener(this);
        others.setOnClickListener(this);
        period = (EditText) findViewById(R.id.others_edt_id);
        // Mirrors the custom field into the period label on every edit, so typing "45" shows "45
        // days".
        period.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                periodLabel.setText(s.toString() + " days");
            }
        });
        up_relative_next = findViewById(R.id.uploadbt_id);
        up_relative_next.setOnClickListener(this);
        cart_back=findViewById(R.id.cart_back_layout);
        // The back button closes this screen like the system back key, then plays the slide-left
        // and slide-right transition.
        cart_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecurOrderActivity.this.onBackPressed();
                overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
            }
        });
        // No option is pressed during setup, so this call ends in the monthly branch.
        checkStatus();
    }

    // Highlights the pressed period option; monthly is the default.
    private void checkStatus() {
        // The pressed states are tested in the order weekly, fifteen days, custom, and the first
        // one true wins; when none is pressed, monthly is highlighted.
        if(weekly.isPressed()){
            weekly.setBackgroundColor(getColorid(R.color.bluecolor));
            // Every option that is not chosen gets the same fixed parsed colour, so exactly one
            // option shows the highlight colour.
            fifdays.setBackgroundColor(Color.parseColor("#733a3a3a"));
            others.setBackgroundColor(Color.parseColor("#733a3a3a"));
            monthly.setBackgroundColor(Color.parseColor("#733a3a3a"));
        }else{
            if(fifdays.isPressed()){
                fifdays.setBackgroundColor(getColorid(R.color.bluecolor));
                monthly.setBackgroundColor(Color.parseColor("#733a3a3a"));
                others.setBackgroundColor(Color.parseColor("#733a3a3a"));
                weekly.setBackgroundColor(Color.parseColor("#733a3a3a"));
            }else{
                if(others.isPressed()){
                    others.setBackgroundColor(getColorid(R.color.bluecolor));
                    fifdays.setBackgroundColor(Color.parseColor("#733a3a3a"));
                    monthly.setBackgroundColor(Color.parseColor("#733a3a3a"));
                    weekly.setBackgroundColor(Color.parseColor("#733a3a3a"));
                }else{
                    monthly.setBackgroundColor(getColorid(R.color.bluecolor));
                    fifdays.setBackgroundColor(Color.parseColor("#733a3a3a"));
                    others.setBackgroundColor(Color.parseColor("#733a3a3a"));
                    weekly.setBackgroundColor(Color.parseColor("#733a3a3a"));
                }
            }
        }
    }

    /**
     * Turns a colour resource id into its ARGB int through Resources.getColor.
     */
    public int getColorid(int id) {
        return getResources().getColor(id);
    }

    @Override
    public void onClick(View v) {
        // Fetched once per click; the submit and period cases use it to show or hide the keyboard
        // for the custom field.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            case R.id.cart_background_layout:{
                    Intent mIntent = new Intent(RecurOrderActivity.this, CartActivity.class);
                    // Edit-mode extras are added only when editing; the "reorder" flag is set on
                    // every cart launch from this screen.
                    if(editrecurFlag) {
                        mIntent.putExtra("recur_order_id", recur_order_id);
                        mIntent.putExtra("edit_recur_order", true);
                    }
                mIntent.putExtra("reorder",true);
                startActivity(mIntent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            }
            case R.id.uploadbt_id:{
                // Presets have already stored their value, so only the custom option reads the
                // field here; an empty field gets focus and the keyboard, and the click stops
                // without navigating.
                if(otherPressedFlag) {
                    period_string = period.getText().toString();
                    if (TextUtils.isEmpty(period_string)) {
                        period.requestFocus();
                        imm.showSoftInput(period, InputMethodManager.SHOW_IMPLICIT);
                        break;
                    }
                }
                // Without a picked date, the user gets a toast and navigation stops.
                if (TextUtils.isEmpty(order_date)) {
                    Toast.makeText(RecurOrderActivity.this, "Select Date First", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The upload screen receives the date timestamp, the period as a day-count string,
                // the recur marker "on" and any edit-mode extras.
                Intent ui_Intent = new Intent(RecurOrderActivity.this, UploadPrescription.class);
                if(editrecurFlag) {
                    ui_Intent.putExtra("recur_order_id",recur_order_id);
                    ui_Intent.putExtra("edit_recur_order", true);
                }
                ui_Intent.putExtra("date", order_date);
                ui_Intent.putExtra("period", period_string);
                ui_Intent.putExtra("recur", "on");
                startActivity(ui_Intent);
                break;
            }
            case R.id.order_date_bt_id:
            // Both the initial button and the date label that replaces it open the picker, so a
            // date can be picked again after the first choice.
            case R.id.recur_order_date: {
                Calendar newCalendar = Calendar.getInstance();
                // The dialog's initial year, month and day are read from newCalendar before the
                // add below changes it, so the add moves only the minimum date.
                DatePickerDialog datedialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        // set changes only the date fields and keeps the current time of day, so a
                        // date picked at 14:05:09 gives an order_date ending in "14:05:09".
                        newDate.set(year, monthOfYear, dayOfMonth);
                        recur_order_date.setText(dateFormatter.format(newDate.getTime()));
                        recur_order_date.setVisibility(View.VISIBLE);
                        // After the first pick, the button is hidden and the formatted date label
                        // takes its place.
                        chooseorder.setVisibility(View.GONE);
                        order_date = orderDateFormatter.format(newDate.getTime());
                    }

                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                // earliest selectable date is tomorrow
                newCalendar.add(Calendar.DATE,1);
                // The minimum is one day after the current moment, at the same time of day.
                datedialog.getDatePicker().setMinDate(newCalendar.getTimeInMillis());
                datedialog.show();
                break;
            }
            // Each preset updates the label, stores its day count, clears the custom flag, hides
            // the custom field and dismisses its keyboard.
            case R.id.fifdaysrlid:
                checkStatus();
                periodLabel.setText("15 Days");
                period_string = "15";
                otherPressedFlag=false;
                period.setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(period.getWindowToken(), 0);
                break;
            case R.id.weeklyrlid:
                checkStatus();
                periodLabel.setText("Weekly");
                // The weekly option sends a period of "7" days.
                period_string = "7";
                otherPressedFlag=false;
                period.setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(period.getWindowToken(), 0);
                break;
            case R.id.monthlyrlid:
                checkStatus();
                periodLabel.setText("Monthly");
                period_string = "30";
                otherPressedFlag=false;
                period.setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(period.getWindowToken(), 0);
                break;
            // The custom option clears the field, which through the watcher sets the label to "
            // days" until a number is typed.
            case R.id.otherrlid:
                checkStatus();
                period.setVisibility(View.VISIBLE);
                period.setEnabled(true);
                otherPressedFlag=true;
                period.requestFocus();
                // Clearing the field means an old custom value is never submitted after the user
                // switches back to this option.
                period.setText("");
                imm.showSoftInput(period, InputMethodManager.SHOW_IMPLICIT);
                 break;
        }
    }
}
