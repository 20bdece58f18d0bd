/*
 * Runs the prescription step of ordering: the user adds images from the camera or gallery, sees
 * them in a grid next to prescriptions fetched from the server, ticks some, and uploads them
 * before moving on to shipping details. On a fresh start init asks the server for the user's
 * prescriptions, setResponse writes them into the local upload table, and setAdapterView reads
 * that table back into arrayListUploadPrescriptions, the list the grid draws from. Each JSON
 * request stores a tag in webservice_Status, and setResponse picks its handling by that tag. The
 * next button narrows the list to the ticked items and starts one UploadImagesAsync per item in
 * parallel. Each task marks its item as synced, and the one that finds every item synced closes
 * the wait dialog and leaves the screen. isPrescriptionChecked counts ticked items, and only a
 * count of zero allows the no-prescription path.
 */
package medicine.medsonway.main;

import medicine.medsonway.R;
import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import circleprogress.DonutProgress;

import com.android.volley.VolleyError;
import com.app.framework.AppActivity;
import com.app.framework.JsonVolleyResponser;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import medicine.medsonway.businessobjects.MedsSqlite;
import medicine.medsonway.businessobjects.UploadPrecriptionGetter;
import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.Network.ConnectionDetector;
import medicine.medsonway.Network.NetworkManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadPrescription extends AppActivity implements OnClickListener, JsonVolleyResponser {
    /**
     * Request code for the gallery picker. onActivityResult tells it apart from
     * CAMERA_PIC_REQUEST, which is 2.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    public BitmapAdapter adapter;
    AnalyticsApp application;
    /**
     * Titles of the items sent on the latest next tap. They are passed to the shipping screen as
     * "imagesArray".
     */
    private ArrayList<String> arrayListImagesDetails;
    /**
     * The list the grid draws from. setAdapterView replaces it with the rows read from the table,
     * and the next tap replaces it with only the ticked items, so the adapter always reads
     * whatever list this field holds at that moment.
     */
    public ArrayList<UploadPrecriptionGetter> arrayListUploadPrescriptions;
    private String auth_id;
    private RelativeLayout cameraRelative;
    private TextView chk_text;
    /**
     * The file the camera app writes the photo to. onCreate sets it on a fresh start,
     * onRestoreInstanceState brings it back after recreation, and each camera result replaces it
     * with a new time-named file.
     */
    private File destination;
    private SharedPreferences.Editor editor;
    private Boolean editrecurFlag;
    private String[] fnames;
    private RelativeLayout galleryRelative;
    private String imageName;
    /**
     * Running count of ticked items. Each new image and each tick adds one, and each untick
     * subtracts one. At zero the no-prescription path is open.
     */
    private int isPrescriptionChecked;
    /**
     * True when the screen was opened from order history. The upload then attaches the images to
     * that order and this screen finishes, instead of going on to shipping.
     */
    private boolean isedtuplod;
    private RelativeLayout linecamera;
    private RelativeLayout linegallery;
    /**
     * Set each time an upload starts, and read only to log the elapsed time once all uploads are
     * done.
     */
    private long mRequestStartTime;
    private Tracker mTracker;
    private CheckBox myMedicineCheckbox;
    private View my_prescription;
    private RelativeLayout nextRL;
    private TextView no_data;
    private String orderid;
    private String picturePath;
    private SharedPreferences preferences;
    private RelativeLayout prevRL;
    private GridView previousPrescription;
    private View product_cart;
    private String recur_order_id;
    private ArrayList<medicine.medsonway.BusinessObject.UploadPrecriptionGetter> result;
    private MedsSqlite sqlite;
    /** The cart that the search screens fill. */
    private medicine.medsonway.BusinessObject.MedsSqlite cart;
    private TextView textCountTV;
    private String uploadBackID;
    private ImageView uploadBackIMV;
    /**
     * The item whose delete request is pending. setResponse removes this item once the server
     * reports success.
     */
    private UploadPrecriptionGetter uploadPrecriptionGetter;
    private View uploadprescription;
    private String userEmail;
    private String userID;
    private View waited;
    private View waitedprogressbar;
    private Animation zoomin;
    /**
     * Names the request sent last. setResponse handles every response under whatever tag was set
     * most recently.
     */
    private String webservice_Status = "";
    private int count = 0;
    private int CAMERA_PIC_REQUEST = 2;
    private String version = "1.8";
    private String PREF = "Meds";
    /**
     * True only when the activity was created without saved state. It decides whether the server
     * list is fetched and whether setAdapterView ticks every item.
     */
    private boolean newinstance = false;
    private int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 100;
    /**
     * Grows by an equal share for each finished upload. For example, with 3 items each success
     * adds 100 / 3 = 33.
     */
    int progress = 0;

    /**
     * On a fresh start this picks a time-named camera target under external storage. A recreated
     * activity leaves destination unset here, and onRestoreInstanceState then fills it from the
     * saved bundle.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            Log.e("savedinstance", "i m null");
            newinstance = true;
            imageName = dateToString(new Date(), "yyyy-MM-dd hh-mm-ss");
            destination = new File(
                    Environment.getExternalStorageDirectory() + File.separator
                            + imageName + ".jpg");
        } else {
            Log.e("savedinstance", "i m not null");
            newinstance = false;
        }

        // Passes this activity, as the JsonVolleyResponser, to the framework before any request is
        // made in init.
        AddResponseMaker(this);
        setContentView(R.layout.upload_prescription);
        // init looks up views, so it has to run after setContentView.
        init();
    }

    /**
     * Only on API 23 and above, this asks for read access to storage when it is not yet granted.
     * The request is asynchronous and its answer arrives in onRequestPermissionsResult with code
     * 100, so callers go on to start the picker at once without waiting.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int storagePermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

            List<String> permissionsNeeded = new ArrayList<String>();

            if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.clear();
                permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);

            }

            if (!permissionsNeeded.isEmpty()) {
                String[] permissions = permissionsNeeded.toArray(new String[permissionsNeeded.size()]);
                requestPermissions(permissions, REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only code 100, the storage request, is handled here. Each denied permission shows a
        // toast pointing the user to settings, and other codes go to the superclass.
        switch (requestCode) {
            case 100: {
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Log.d("Permissions", "Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Log.d("Permissions", "Permission Denied: " + permissions[i]);
                        Toast.makeText(this, "Permission for storage has been denied, please go to settings to give app permission", Toast.LENGTH_LONG).show();
                    }
                }
            }
            break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Wires up views and listeners, reads the intent extras and the user's preferences, and, on a
     * fresh start with a network, asks the server for the saved prescriptions. Any exception here
     * is logged, and the steps after the failing one are left undone.
     */
    private void init() {
        try {
            application = (AnalyticsApp) getApplication();
            mTracker = application.getDefaultTracker();
            Log.e("init", "i m init");
            // Two databases are used: sqlite holds the prescription upload rows, and cart holds
            // the cart whose item count gates moving on.
            sqlite = new MedsSqlite(UploadPrescription.this, "Meds", null, 2);
            cart = new medicine.medsonway.BusinessObject.MedsSqlite(this, medicine.medsonway.BusinessObject.MedsSqlite.DATABASE_NAME, null, medicine.medsonway.BusinessObject.MedsSqlite.DB_VERSION);

            editrecurFlag = getIntent().getBooleanExtra("edit_recur_order",
                    false);
            product_cart = findViewById(R.id.emp_product_cart);
            no_data = (TextView) findViewById(R.id.no_data);
            waitedprogressbar = findViewById(R.id.waited_progressbar);
            waited = findViewById(R.id.waited);
            zoomin = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
            textCountTV = (TextView) findViewById(R.id.text_count);
            arrayListUploadPrescriptions = new ArrayList<UploadPrecriptionGetter>();
            myMedicineCheckbox = (CheckBox) findViewById(R.id.my_med_request_check_box);
            chk_text = (TextView) findViewById(R.id.chk_text);

            // uploadBackID falls back to "0" when the extras exist but lack "uploadId". It stays
            // null when the intent has no extras at all.
            if (getIntent().getExtras() != null) {
                uploadBackID = getIntent().getExtras().getString("uploadId",
                        "0");
            }

            isedtuplod = getIntent().getBooleanExtra("fromorderHistory", false);
            boolean isuploaded = getIntent().getBooleanExtra("isuploaded", false);
            // The no-prescription checkbox is hidden when the screen came from order history or
            // with images already marked as uploaded.
            if (isedtuplod || isuploaded) {
                myMedicineCheckbox.setVisibility(View.GONE);
                chk_text.setVisibility(View.GONE);
            }

            // When a recurring order is being edited, its id also serves as the order id sent with
            // the uploads.
            if (editrecurFlag) {
                orderid = getIntent().getStringExtra("recur_order_id");
                recur_order_id = getIntent().getStringExtra("recur_order_id");
            } else {
                orderid = getIntent().getStringExtra("orderid");
            }

            product_cart.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UploadPrescription.this,
                            CartActivity.class);
                    if (editrecurFlag) {
                        intent.putExtra("recur_order_id", recur_order_id);
                        intent.putExtra("edit_recur_order", true);
                    }
                    startActivity(intent);
                }
            });

            arrayListImagesDetails = new ArrayList<String>();
            // This replaces the name chosen in onCreate with a dashed format. Camera titles use
            // this value, while destination keeps the file name built in onCreate until the first
            // camera result renews both.
            imageName = dateToString(new Date(), "yyyy-MM-dd-hh-mm-ss");
            preferences = getSharedPreferences(PREF, Context.MODE_PRIVATE);
            editor = preferences.edit();
            userID = preferences.getString(Utilities.KEY_USERID, null);
            // userEmail may be null. The list request and the upload then leave out the email
            // field.
            userEmail = preferences.getString(Utilities.KEY_EMAIL, null);

            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Upload Prescription")
                    .setAction(
                            preferences.getString(Utilities.KEY_EMAIL, "")
                                    + " open").build());

            auth_id = preferences.getString("auth_id", "");
            uploadprescription = findViewById(R.id.upload_prescription);
            uploadprescription.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkPermissions();
                    takePictureDialog();
                }
            });
            linecamera = (RelativeLayout) findViewById(R.id.linecamera);
            linegallery = (RelativeLayout) findViewById(R.id.linegallery);
            // The underline under the camera or gallery choice stays hidden until one of them is
            // tapped.
            linecamera.setVisibility(View.INVISIBLE);
            linegallery.setVisibility(View.INVISIBLE);
            cameraRelative = (RelativeLayout) findViewById(R.id.camera);
            cameraRelative.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    linecamera.setVisibility(View.VISIBLE);
                    linegallery.setVisibility(View.INVISIBLE);
                    checkPermissions();
                    Intent cameraIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // With EXTRA_OUTPUT the camera writes the full image to destination, and the
                    // result intent may carry no data. For this reason the camera branch of
                    // onActivityResult does not test data.
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(destination));
                    startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
                }
            });

            galleryRelative = (RelativeLayout) findViewById(R.id.gallery);
            galleryRelative.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    linegallery.setVisibility(View.VISIBLE);
                    linecamera.setVisibility(View.INVISIBLE);
                    checkPermissions();
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pickPhoto, RESULT_LOAD_IMAGE);
                }
            });
            prevRL = (RelativeLayout) findViewById(R.id.prev_relative);
            nextRL = (RelativeLayout) findViewById(R.id.next_relative);
            uploadBackIMV = (ImageView) findViewById(R.id.btn_cart_back);
            uploadBackIMV.setOnClickListener(this);
            previousPrescription = (GridView) findViewById(R.id.previousPrescription);
            prevRL.setOnClickListener(this);
            nextRL.setOnClickListener(this);
            nextRL.setEnabled(true);
            my_prescription = findViewById(R.id.my_prescription);
            my_prescription.setOnClickListener(this);
            myMedicineCheckbox.setOnClickListener(this);

            // The server list is fetched only on a fresh start. A recreated activity shows nothing
            // until an image is added, which then builds the grid from the local table.
            if (arrayListUploadPrescriptions.isEmpty()) {
                if (!ConnectionDetector.networkStatus(UploadPrescription.this)) {
                    ConnectionDetector
                            .displayNoNetworkDialog(UploadPrescription.this);
                } else {
                    if (newinstance) {
                        getprescription();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(UploadPrescription.class.getName(), e.getMessage(), e);
        }
    }

    public void takePictureDialog() {
        // Offers the same two sources as the inline camera and gallery buttons, in a dialog
        // without a title. Each choice launches its picker and then dismisses the dialog.
        final Dialog dialog = new Dialog(UploadPrescription.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.take_image);

        Button btnCamera = (Button) dialog.findViewById(R.id.btnCamera);
        Button btnGallery = (Button) dialog.findViewById(R.id.btnGallery);

        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnCamera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cameraIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(destination));
                startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
                dialog.dismiss();
            }
        });

        btnGallery.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickPhoto, RESULT_LOAD_IMAGE);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void setResponse(JSONObject response) throws JSONException {
        if (webservice_Status.equalsIgnoreCase("getprescription")) {
            // A null result means the server returned no list. Otherwise the local upload table is
            // cleared and refilled with the server entries, each inserted with the online flag
            // true.
            result = NetworkManager.getPrescribtion(response.toString());
            if (result != null) {
                Log.e("new one", "i m new");
                sqlite.deleteAllUploads();
                no_data.setVisibility(View.GONE);
                waitedprogressbar.setVisibility(View.GONE);
                waited.setVisibility(View.GONE);
                previousPrescription.setVisibility(View.VISIBLE);
                for (int i = 0; i < result.size(); i++) {
                    sqlite.insertPrescriptionOnline(result.get(i)
                                    .getPerscriptionTitle(),
                            result.get(i).getActualFileName(), true);
                }

                // The first response builds the adapter through setAdapterView, which reads the
                // refilled table. Later responses only ask the grid to redraw the list it already
                // holds, and notifyDataSetChanged does not read the table again.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                } else {
                    setAdapterView();
                }
            } else {
                no_data.setText("No Prescription Available...");
                sqlite.deleteAllUploads();
                waitedprogressbar.setVisibility(View.GONE);
            }
        }

        // This reply comes after images were attached to an existing order. It closes the wait
        // dialog and shows the server's "msg" text.
        if (webservice_Status.equalsIgnoreCase("order-add-prescription")) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            Toast.makeText(UploadPrescription.this,
                    response.getString("msg"), Toast.LENGTH_SHORT).show();
        }

        // Success is detected by the text "success" appearing anywhere in the response JSON. The
        // pending item is then removed from the table, the list and the grid. Exceptions in this
        // block are swallowed.
        if (webservice_Status.equalsIgnoreCase("deleteprescription")) {
            String status_delete_prescription = response.toString();
            try {
                if (status_delete_prescription == null) {
                    Toast.makeText(UploadPrescription.this,
                            "Something Went Wrong", Toast.LENGTH_SHORT).show();
                } else if (status_delete_prescription.contains("success")) {
                    sqlite.deleteSelectedUploadedItem(uploadPrecriptionGetter
                            .getFileId());
                    arrayListUploadPrescriptions
                            .remove(uploadPrecriptionGetter);
                    adapter.notifyDataSetChanged();
                    Toast.makeText(UploadPrescription.this,
                            response.getString("msg"), Toast.LENGTH_SHORT) .show();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void setErrorResponse(VolleyError error) {

    }

    /**
     * makejsonObjRequest takes no body argument, so the request is built from the inherited param
     * filled just above. The tag is set right after the call, and setResponse later reads it to
     * route the reply to the list handling.
     */
    private void getprescription() {
        try {
            param = new JSONObject();
            if (userEmail != null && userEmail.length() > 0) {
                param.put("email", userEmail);
            }
            param.put("auth_id", auth_id);
            param.put("media", "json");

            makejsonObjRequest(UploadPrescription.class, Utilities.URL + "get-prescription.php");
            webservice_Status = "getprescription";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cart_back:
                onBackPressed();
                overridePendingTransition(R.anim.next_in, R.anim.next_out);
                break;

            case R.id.next_relative:
                try {
                    ArrayList<UploadPrecriptionGetter> selectedPrescription = new ArrayList<UploadPrecriptionGetter>();
                    // A tap after a failed upload lists the titles afresh, not after the earlier ones.
                    arrayListImagesDetails.clear();
                    for (int i = 0; i < arrayListUploadPrescriptions.size(); i++) {
                        if (arrayListUploadPrescriptions.get(i).isSelected()) {
                            selectedPrescription
                                    .add(arrayListUploadPrescriptions.get(i));
                        }
                    }

                    // With isuploaded the cart is not checked. Otherwise the cart must hold at
                    // least one item before any prescription is checked.
                    boolean isuploaded = getIntent().getBooleanExtra(
                            "isuploaded", false);
                    if (isuploaded) {
                        if (selectedPrescription.size() <= 0) {
                            Toast.makeText(UploadPrescription.this,
                                    "Please add prescription",
                                    Toast.LENGTH_LONG).show();
                        } else if (!ConnectionDetector
                                .networkStatus(UploadPrescription.this)) {
                            ConnectionDetector
                                    .displayNoNetworkDialog(UploadPrescription.this);
                        } else {
                            // The wait dialog stays open until every upload succeeds
                            // (checkToAllsyncup), one upload fails (onPostExecute), or the
                            // order-add reply arrives.
                            dialog = ProgressDialog.show(
                                    UploadPrescription.this, "", "Please Wait...");
                            // From here the grid list holds only the selected items.
                            // checkToAllsyncup counts against this narrowed list, and the grid
                            // shows only these items at its next redraw.
                            arrayListUploadPrescriptions = selectedPrescription;
                            param = new JSONObject();
                            param.put("id", orderid);
                            param.put("email", userEmail);
                            JSONArray images = new JSONArray();
                            int i = 0;
                            for (UploadPrecriptionGetter upg : arrayListUploadPrescriptions) {
                                arrayListImagesDetails.add(upg.getPerscriptionTitle());
                                // Each item starts unsynced, so the completion check waits for all
                                // of them. Items whose path holds "http" are set back to synced
                                // inside the task without being uploaded.
                                upg.setSyncup(false);
                                JSONObject object = new JSONObject();
                                object.put("name", upg.getActualFileName());
                                // The JSON images array follows the selection order. Each "name"
                                // is the item's full stored path or URL.
                                images.put(i, object);
                                // One task per image, all started together. The JSON request below
                                // is sent while these uploads are still running.
                                StartAsyncTaskInParallel(new UploadImagesAsync(upg));
                                i++;
                            }
                            param.put("images", images);
                            param.put("auth_id", auth_id);
                            param.put("media", "json");

                            // The order-add request is sent only in the order-history case.
                            // Otherwise the titles travel on to the shipping screen when all
                            // uploads finish.
                            if (isedtuplod) {
                                makejsonObjRequest(UploadPrecriptionGetter.class, Utilities.URL + "order-add-prescription.php");

                                webservice_Status = "order-add-prescription";
                            }

                        }
                    } else {
                        // Same flow as the isuploaded branch above, except that an empty cart
                        // stops it first with its own message.
                        if (cart.getCartCount(preferences.getString(Utilities.KEY_EMAIL, "")) <= 0) {
                            Toast.makeText(UploadPrescription.this,
                                    "Please add items in cart",
                                    Toast.LENGTH_LONG).show();
                        } else if (selectedPrescription.size() <= 0) {
                            Toast.makeText(UploadPrescription.this,
                                    "Please add prescription",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            dialog = ProgressDialog.show(
                                    UploadPrescription.this, "", "Please Wait...");
                            arrayListUploadPrescriptions = selectedPrescription;
                            param = new JSONObject();
                            param.put("id", orderid);
                            param.put("email", userEmail);
                            JSONArray images = new JSONArray();
                            int i = 0;
                            for (UploadPrecriptionGetter upg : arrayListUploadPrescriptions) {
                                arrayListImagesDetails.add(upg.getPerscriptionTitle());
                                upg.setSyncup(false);
                                JSONObject object = new JSONObject();
                                object.put("name", upg.getActualFileName());
                                images.put(i, object);
                                StartAsyncTaskInParallel(new UploadImagesAsync(upg));
                                i++;
                            }
                            param.put("images", images);
                            param.put("auth_id", auth_id);
                            param.put("media", "json");
                            if (isedtuplod) {
                                makejsonObjRequest(UploadPrecriptionGetter.class, Utilities.URL + "order-add-prescription.php");

                                webservice_Status = "order-add-prescription";
                            }

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.my_prescription:
                Log.e("Click ---> ", "" + isPrescriptionChecked);
                // Tapping the row also ticks the checkbox, then takes the no-prescription path.
                // This works only while no image is ticked.
                if (isPrescriptionChecked == 0) {
                    myMedicineCheckbox.setChecked(true);
                    NoPrescriptionRequired();
                } else {
                    Toast.makeText(UploadPrescription.this,
                            "You have already selected prescription.",
                            Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.my_med_request_check_box:
                Log.e("Click ---> ", "" + isPrescriptionChecked);
                if (isPrescriptionChecked == 0) {
                    NoPrescriptionRequired();
                } else {
                    // Undoes the tick that this click has just made, because a prescription is
                    // already chosen.
                    myMedicineCheckbox.setChecked(false);
                    Toast.makeText(UploadPrescription.this,
                            "You have already selected prescription.",
                            Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.prev_relative:
                onBackPressed();
                overridePendingTransition(R.anim.next_in, R.anim.next_out);
                break;

            default:
                break;
        }
    }

    /**
     * Needs a non-empty cart. It reuses the incoming intent, so all of its extras carry over to
     * ShippingInformation, adds the recurring-order extras and uploadId, logs an analytics event,
     * and finishes this screen so that back does not return here.
     */
    private void NoPrescriptionRequired() {

        if (cart.getCartCount(preferences.getString(Utilities.KEY_EMAIL, "")) <= 0) {
            Toast.makeText(UploadPrescription.this,
                    "Please add items in cart", Toast.LENGTH_LONG).show();
        } else {

            Intent intent = getIntent();
            intent.setClass(UploadPrescription.this,
                    ShippingInformation.class);
            if (editrecurFlag) {
                intent.putExtra("recur_order_id", recur_order_id);
                intent.putExtra("edit_recur_order", true);
                intent.putExtra("recur", "on");
            }
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Upload Prescription")
                    .setAction(
                            preferences.getString(Utilities.KEY_EMAIL, "")
                                    + " no prescription required").build());
            intent.putExtra("uploadId", uploadBackID);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void StartAsyncTaskInParallel(UploadImagesAsync uploadImagesAsync) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            uploadImagesAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            uploadImagesAsync.execute();
        }
    }

    /**
     * Formats with the device's default locale. In both patterns used here, hh is the 12-hour
     * clock.
     */
    public String dateToString(Date date, String format) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        return df.format(date);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("stop method", "i m stop");
    }

    /**
     * The platform calls this two-argument form only for activities set to persist across reboots.
     * It only logs, and destination is saved in the one-argument form further down.
     */
    @SuppressLint("NewApi")
    public void onSaveInstanceState(android.os.Bundle outState,
                                    android.os.PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        Log.e("savedinstance", "i m in savedinstance");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Brings back the camera target saved under "imgfile". A photo taken while this activity
        // was destroyed is then read from the same file it was written to.
        destination = (File) savedInstanceState.getSerializable("imgfile");
        Log.e("restoreinstance", "i m in restoreinstace");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("destroy method", "i m destroy");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e("start method", "i m start");
    }

    /**
     * Runs each time the screen comes back, for example from CartActivity, so the cart badge shows
     * the current count. The badge is hidden at zero.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("resume", "i m resume");

        int cartCount = cart.getCartCount(preferences.getString(Utilities.KEY_EMAIL, ""));
        if (cartCount >= 1) {
            textCountTV.setVisibility(View.VISIBLE);
            textCountTV.setText("" + cartCount);
            textCountTV.startAnimation(zoomin);
        } else {
            textCountTV.setVisibility(View.GONE);
        }
    }

    /**
     * For a gallery pick, the file path is looked up in the MediaStore DATA column of the returned
     * Uri. For a camera shot, the path is destination. Either way the image becomes a new table
     * row and a ticked item at the top of the grid. Any failure is logged and the image is not
     * added.
     */
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        Log.e("onActivityResult", "i m in onActivity");
        try {
            if (reqCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
                    && null != data) {

                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                picturePath = cursor.getString(columnIndex);
                String fileName = new File(picturePath).getName();

                // The first image builds the grid from the stored list before the image is
                // stored, so the ticked item added below is the one the grid shows.
                if (adapter == null) {
                    setAdapterView();
                }
                // The row id returned here is kept on the item so that later updates and deletes
                // target this row.
                long id = sqlite.insertPrescription(fileName, picturePath);
                UploadPrecriptionGetter upGetter = new UploadPrecriptionGetter();
                upGetter.setFileId(id);
                upGetter.setPerscriptionTitle(fileName);
                upGetter.setActualFileName(picturePath);
                upGetter.setSelected(true);
                isPrescriptionChecked += 1;
                // Inserting at index 0 puts the newest image first in the grid.
                arrayListUploadPrescriptions.add(0, upGetter);
                adapter.notifyDataSetChanged();

            }

            if (reqCode == CAMERA_PIC_REQUEST) {
                if (resultCode == Activity.RESULT_OK) {
                    picturePath = destination.getAbsolutePath();
                    String fileName = new File(picturePath).getName();
                    if (adapter == null) {
                        setAdapterView();
                    }
                    long id = sqlite.insertPrescription(fileName, picturePath);
                    UploadPrecriptionGetter upGetter = new UploadPrecriptionGetter();
                    upGetter.setFileId(id);
                    // The camera item's title is imageName, not the file name that was stored in
                    // the table.
                    upGetter.setPerscriptionTitle(imageName);
                    upGetter.setActualFileName(picturePath);
                    upGetter.setSelected(true);
                    isPrescriptionChecked += 1;
                    arrayListUploadPrescriptions.add(0, upGetter);
                    adapter.notifyDataSetChanged();
                    // Each shot gets a fresh time-named file, so the next photo does not overwrite
                    // this one.
                    imageName = dateToString(new Date(), "yyyy-MM-dd-hh-mm-ss");
                    destination = new File(Environment.getExternalStorageDirectory() + File.separator + imageName + ".jpg");
                }
            }

        } catch (Exception e) {
            Log.e(UploadPrescription.class.getName(), e.getMessage(), e);
        }
    }

    /**
     * Reads the rows flagged "true" from the upload table into the grid list. After a recreation
     * every item is ticked. A new adapter is bound each time.
     */
    public void setAdapterView() {
        arrayListUploadPrescriptions = sqlite
                .getUploadedPrescription("true");
        if (!newinstance) {
            for (UploadPrecriptionGetter upGetter : arrayListUploadPrescriptions) {
                upGetter.setSelected(true);
            }
        }
        Log.e("arrayListsize", "" + arrayListUploadPrescriptions.size());
        no_data.setVisibility(View.GONE);
        waitedprogressbar.setVisibility(View.GONE);
        waited.setVisibility(View.GONE);
        previousPrescription.setVisibility(View.VISIBLE);
        adapter = new BitmapAdapter();
        previousPrescription.setAdapter(adapter);
    }

    /**
     * Decodes an image to fit within 612 by 816 while keeping its aspect ratio, applies its EXIF
     * rotation, writes a JPEG copy at quality 80 to a new file, and returns the bitmap. The first
     * decode reads only the bounds, to choose the target size and the sample size before any
     * pixels are loaded.
     */
    public Bitmap decodeFile(String path) {
        String picPath = getRealPathFromURI(path);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        Bitmap bm = BitmapFactory.decodeFile(picPath, o);
        int width_tmp = o.outWidth, height_tmp = o.outHeight;

        float width = width_tmp;
        float height = height_tmp;
        float reqWidth = 612;
        float reqHeight = 816;
        float aspectRatio = width / height;
        // An image already within 612 by 816 keeps its own size. Otherwise the side that exceeds
        // the 0.75 box ratio by more is fitted to the box.
        if (height > reqHeight || width > reqWidth) {
            if (aspectRatio < (reqWidth / reqHeight)) {
                height = reqHeight;
                // For example, 1200 by 2000 has ratio 0.6, which is below 0.75. The height becomes
                // 816 and the width 816 / 2000 * 1200 = 489.6, used as 489.
                width = (reqHeight / o.outHeight) * o.outWidth;
            } else if (aspectRatio > (reqWidth / reqHeight)) {
                width = reqWidth;
                // For example, 4000 by 3000 has ratio 1.33, which is above 0.75. The width becomes
                // 612 and the height 612 / 4000 * 3000 = 459.
                height = (reqWidth / o.outWidth) * o.outHeight;
            } else {
                height = reqHeight;
                width = reqWidth;
            }
        }

        // For 4000 by 3000 into 612 by 459 this gives 7.
        o.inSampleSize = calculateInSampleSize(o, (int) width, (int) height);
        o.inJustDecodeBounds = false;
        o.inPurgeable = true;
        o.inInputShareable = true;
        o.inTempStorage = new byte[16 * 1024];
        try {
            bm = BitmapFactory.decodeFile(picPath, o);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();

        }
        Bitmap resizedBitmap = null;
        try {
            resizedBitmap = Bitmap.createBitmap((int) width, (int) height,
                    Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }
        // After the full decode, outWidth and outHeight describe the sampled bitmap, so these
        // ratios scale the sampled image to exactly the target size.
        float ratioX = (float) ((int) width) / o.outWidth;
        float ratioY = (float) ((int) height) / o.outHeight;
        float middleX = ((int) width) / 2.0f;
        float middleY = ((int) height) / 2.0f;

        Matrix scaleMatrix = new Matrix();
        // Scaling about the canvas centre, with the bitmap drawn centred, makes the image fill the
        // target bitmap.
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(resizedBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bm, middleX - bm.getWidth() / 2,
                middleY - bm.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        try {
            ExifInterface exif = new ExifInterface(picPath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Log.d("EXIF", "Exif: " + orientation);
            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
                Log.d("EXIF", "Exif: " + orientation);
            }
            // The matrix holds the rotation from EXIF, if any, and createBitmap returns a rotated
            // copy. For a 90 or 270 degree turn the width and height swap.
            resizedBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Every call writes a new file, including each call made while drawing the grid. The
        // returned bitmap is the in-memory one, and the file's path is not returned.
        String theFilename = getFilename();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(theFilename);
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return resizedBitmap;
    }

    /**
     * Creates the MyFolder/Images directory under external storage when it is missing, and names
     * the file by the current time in milliseconds.
     */
    public String getFilename() {
        String file_path = Environment
                .getExternalStorageDirectory().getPath()
                + "/MyFolder/Images";
        File dir = new File(file_path);
        if (!dir.exists())
            dir.mkdirs();
        String filename = dir.getAbsolutePath() + "/"
                + System.currentTimeMillis() + ".jpg";
        return filename;
    }

    /**
     * When the resolver returns no cursor, the Uri's own path is used. Otherwise the DATA column
     * of the first row is used.
     */
    private String getRealPathFromURI(String contentURI) {
        Uri contentUri = Uri.parse(contentURI);
        Cursor cursor = getContentResolver().query(contentUri, null, null,
                null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            return cursor.getString(index);
        }
    }

    /**
     * Starts from the smaller rounded ratio of source size to requested size, then raises the
     * sample size until the decoded pixel count is at most twice the requested one.
     */
    public int calculateInSampleSize(BitmapFactory.Options options,
                                     int reqWidth, int reqHeight) {

        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // For 4000 by 3000 into 612 by 459, both ratios round to 7. The check 12,000,000 / 49
            // = 244,898 is below the cap 612 * 459 * 2 = 561,816, so 7 stands.
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        final float totalPixels = width * height;
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }

    /**
     * Remembers the item so setResponse can remove it. Only the last path segment is sent as the
     * name, so "/a/b/p.jpg" sends "p.jpg". The request goes out even when building the parameters
     * threw.
     */
    public void callDeletePrescription(UploadPrecriptionGetter upPrecriptionGetter) {
        try {
            uploadPrecriptionGetter = upPrecriptionGetter;
            param = new JSONObject();
            param.put("email", userEmail);
            param.put("auth_id", auth_id);
            param.put("media", "json");
            fnames = upPrecriptionGetter.getActualFileName().split("/");
            param.put("name", fnames[fnames.length - 1]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        makejsonObjRequest(UploadPrecriptionGetter.class, Utilities.URL + "delete-prescription.php");

        webservice_Status = "deleteprescription";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
                "WORKAROUND_FOR_BUG_19917_VALUE");

        imageName = dateToString(new Date(), "yyyy-MM-dd-hh-mm-ss");
        outState.putSerializable("imgfile", destination);
        Log.e("savedinstance", "i m in savedinstance 1 param " + destination
                + "" + imageName);
        super.onSaveInstanceState(outState);
    }

    /**
     * The transition is set before super, which finishes the activity.
     */
    public void onBackPressed() {
        overridePendingTransition(R.anim.next_in, R.anim.next_out);
        super.onBackPressed();
    }

    /**
     * Uploads one prescription item. The item comes from the constructor, and the varargs of
     * doInBackground are not used because the task is started without arguments.
     */
    private class UploadImagesAsync extends AsyncTask<UploadPrecriptionGetter, Integer, String> {
        long totalSize;
        UploadPrecriptionGetter upg;
        String uploadStatus;
        Bitmap bitmap;
        RelativeLayout progressContainer;
        /**
         * Belongs to each task instance, so it only stops a single task from acting on completion
         * twice.
         */
        private volatile boolean iscompleteonce = true;

        public UploadImagesAsync(UploadPrecriptionGetter upg) {
            this.upg = upg;
        }

        @Override
        protected void onPreExecute() {
            try {
                super.onPreExecute();
                // This needs the row view that getView stored on upg. An item the grid never bound
                // (scrolled out of view) has none, and its donut goes into a detached container.
                progressContainer = upg.getConvertview() == null ? new RelativeLayout(UploadPrescription.this)
                        : (RelativeLayout) upg.getConvertview().findViewById(R.id.progessbar);

                // A 150 by 150 pixel donut, centred in its container. It is attached to the view
                // only once the upload actually begins.
                RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                        150, 150);
                progressParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                DonutProgress donutProgress = new DonutProgress(UploadPrescription.this);
                donutProgress.setLayoutParams(progressParams);
                upg.setProgresss(donutProgress);
            } catch (Exception e) {
                Log.e(e.getClass().getName(), e.getMessage(), e);
            }
        }

        @Override
        protected String doInBackground(UploadPrecriptionGetter... params) {
            try {
                Log.e("uploading start : ", upg.actualFileName);
                // A path containing "http" is already on the server, so the item counts as synced
                // and nothing is uploaded.
                if (upg.getActualFileName().contains("http")) {
                    upg.setSyncup(true);
                    uploadStatus = "success";
                } else {
                    upg.setSyncup(false);
                    // The image is decoded and resized on this background thread. Adding the donut
                    // to a view has to be posted to the UI thread.
                    bitmap = decodeFile(upg.getActualFileName());

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressContainer.addView(upg.getProgresss());
                        }
                    });

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(Utilities.URL + "uploads.php");
                    mRequestStartTime = System.currentTimeMillis();
                    // The listener reports bytes written so far. Each report is turned into a
                    // percentage of totalSize and published from the UI thread.
                    MultipartEntity entity = new MyMultipartEntity(new MyMultipartEntity.ProgressListener() {
                        @Override
                        public void transferred(final long num) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    publishProgress((int) ((num / (float) totalSize) * 100));
                                }
                            });
                        }
                    });

                    totalSize = entity.getContentLength();

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    byte[] data = bos.toByteArray();
                    if (userEmail != null && userEmail.length() > 0) {
                        entity.addPart("email", new StringBody(userEmail));
                    }
                    entity.addPart("version", new StringBody(version));
                    entity.addPart("title", new StringBody(upg.getPerscriptionTitle()));
                    entity.addPart("version", new StringBody(version));

                    entity.addPart("auth_id", new StringBody(auth_id));
                    entity.addPart("media", new StringBody("json"));
                    // The image part is named club_image. It carries the resized bitmap as a JPEG
                    // at quality 100, with the title as its file name.
                    entity.addPart("club_image", new ByteArrayBody(data, "image/jpeg", upg.getPerscriptionTitle()));
                    httppost.setEntity(entity);
                    HttpResponse response = httpclient.execute(httppost);
                    String uploading_prescription = EntityUtils
                            .toString(response.getEntity());
                    Log.d("UPLOAD", uploading_prescription);
                    // Only a status of "success" counts as a finished upload.
                    uploadStatus = NetworkManager
                            .getUploadStatus(uploading_prescription);

                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Upload Prescription")
                        .setAction(
                                preferences.getString(Utilities.KEY_EMAIL, "")
                                        + " error").build());
            } catch (ClientProtocolException e) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Upload Prescription")
                        .setAction(
                                preferences.getString(Utilities.KEY_EMAIL, "")
                                        + " error").build());
            } catch (IOException e) {
                // The toast and the analytics event are posted to the UI thread because this catch
                // runs on the background thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(
                                UploadPrescription.this,
                                "Check Your Internet Connection...Retry...",
                                Toast.LENGTH_LONG).show();

                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Upload Prescription")
                                .setAction(
                                        preferences.getString(
                                                Utilities.KEY_EMAIL, "")
                                                + " error").build());
                    }
                });
            }
            return uploadStatus;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Each published value is added to the donut's current progress, not set as the new
            // value.
            upg.getProgresss().setProgress(
                    upg.getProgresss().getProgress() + values[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A failed or refused upload closes the wait dialog, so that next can be tapped again.
            if (!"success".equalsIgnoreCase(uploadStatus)) {
                dialog.dismiss();
            }
            try {
                if (uploadStatus.equalsIgnoreCase("success")) {
                    // Brings the donut to exactly 100, whatever it showed before.
                    upg.getProgresss().setProgress(upg.getProgresss().getProgress() + (100 - upg.getProgresss().getProgress()));
                    adapter.notifyDataSetChanged();
                    Log.e("uploading end : ", upg.actualFileName);
                    upg.setSyncup(true);
                    sqlite.updatePrescription(upg);
                    upg.setProcess(false);
                    // For example, with 4 items each success adds 25. With 3 items each adds 33.
                    progress += (100 / arrayListUploadPrescriptions.size());
                    checkToAllsyncup(this);
                } else {
                    Toast.makeText(UploadPrescription.this, "Retry", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(UploadPrescription.this, "Retry", Toast.LENGTH_SHORT).show();
                Log.e(e.getClass().getName(), e.getMessage(), e);
            }
        }

        /**
         * Counts synced items in the current grid list. When all are synced, and this task has not
         * done so before, it removes its donut, dismisses the dialog, and either finishes (order
         * history) or opens ShippingInformation with the titles and uploadId, first saving
         * "method" as "up". It is called from onPostExecute on the main thread.
         */
        private synchronized void checkToAllsyncup(UploadImagesAsync task) {
            int i = 0;
            for (UploadPrecriptionGetter iug : arrayListUploadPrescriptions) {
                i = iug.isSyncup() ? i += 1 : i;
            }

            if (i == arrayListUploadPrescriptions.size() && iscompleteonce) {
                Log.e("called me", "called me again");
                iscompleteonce = false;
                progressContainer.removeView(task.upg.getProgresss());
                Toast.makeText(UploadPrescription.this, "Prescription uploaded successfully", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                if (isedtuplod) {
                    UploadPrescription.this.finish();
                } else {
                    Log.e("Request Time ----> ", "" + (System.currentTimeMillis() - mRequestStartTime));
                    // The incoming intent is reused, so its extras carry over to the shipping
                    // screen together with the ones added here.
                    Intent in = getIntent();
                    in.setClass(UploadPrescription.this, ShippingInformation.class);
                    if (editrecurFlag) {
                        in.putExtra("recur_order_id", recur_order_id);
                        in.putExtra("edit_recur_order", true);
                        in.putExtra("recur", "on");
                    }
                    mTracker.send(new HitBuilders.EventBuilder().setCategory("Upload Prescription").setAction(preferences.getString(Utilities.KEY_EMAIL, "") + " next").build());
                    in.putExtra("imagesArray", arrayListImagesDetails);
                    in.putExtra("uploadId", uploadBackID);
                    editor.putString("method", "up");
                    // commit writes the preference synchronously, before the next screen starts.
                    editor.commit();
                    startActivity(in);
                    finish();
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                }
            }
        }

    }

    /**
     * Grid adapter over arrayListUploadPrescriptions. getItem and getItemId both return the
     * position itself, not the stored item.
     */
    public class BitmapAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return arrayListUploadPrescriptions.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            final ViewHolder viewHolder;
            // Inflates a row only when there is no recycled view, and caches its child views in a
            // ViewHolder kept in the row's tag.
            if (convertView == null) {
                Log.e("if", "i m in if");
                viewHolder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.manageprecription_item,
                        parent, false);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.imageView1);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox_inner);
                viewHolder.imageNameTV = (TextView) convertView.findViewById(R.id.imagetxt);
                viewHolder.deleteitem = (ImageView) convertView.findViewById(R.id.imagecross);
                viewHolder.view = (ImageView) convertView.findViewById(R.id.imageview);
                convertView.setTag(viewHolder);
            } else {
                Log.e("else", "i m in else");
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.deleteitem.setVisibility(View.VISIBLE);
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.imageNameTV.setVisibility(View.VISIBLE);

            // The row view is stored on the item so that UploadImagesAsync can find the row's
            // progress container. A recycled row ends up stored on whichever item was bound to it
            // last.
            arrayListUploadPrescriptions.get(position).setPosition(position);
            arrayListUploadPrescriptions.get(position).setProcess(true);
            arrayListUploadPrescriptions.get(position).setConvertview(
                    convertView);
            if (arrayListUploadPrescriptions != null
                    && arrayListUploadPrescriptions.size() > 0) {
                viewHolder.imageNameTV.setText(arrayListUploadPrescriptions.get(position)
                        .getPerscriptionTitle());
                // Local files are decoded through decodeFile on the UI thread at each bind. URLs
                // are loaded by Picasso, with the prescription drawable as placeholder and error
                // image.
                if (!arrayListUploadPrescriptions.get(position)
                        .getActualFileName().contains("http")) {

                    Bitmap resizedBitmap = decodeFile(arrayListUploadPrescriptions
                            .get(position)
                            .getActualFileName());

                    viewHolder.image.setImageBitmap(resizedBitmap);
                } else {
                    viewHolder.imageNameTV.setText(arrayListUploadPrescriptions.get(position)
                            .getPerscriptionTitle());
                    Picasso.with(getApplicationContext())
                            .load(arrayListUploadPrescriptions.get(position)
                                    .getActualFileName())
                            .placeholder(R.drawable.prescription)
                            .error(R.drawable.prescription)
                            .into(viewHolder.image);
                }
            }

            if (arrayListUploadPrescriptions != null
                    && arrayListUploadPrescriptions
                    .get(position)
                    .isSelected()) {
                viewHolder.checkBox.setChecked(true);
                Log.e("count size +++> ", "" + isPrescriptionChecked);
            } else {
                viewHolder.checkBox.setChecked(false);
                Log.e("count size == 1 ---> ", "" + isPrescriptionChecked);
            }

            // The listener is set again at each bind, capturing this position. Ticking and
            // unticking change both the item's selection and the count.
            viewHolder.checkBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (viewHolder.checkBox.isChecked()) {
                            arrayListUploadPrescriptions.get(position).setSelected(true);
                            isPrescriptionChecked += 1;
                            Log.e("count +++> ", "" + isPrescriptionChecked);
                        } else {
                            arrayListUploadPrescriptions.get(position).setSelected(false);
                            isPrescriptionChecked -= 1;
                            Log.e("count ---> ", "" + isPrescriptionChecked);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            viewHolder.deleteitem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only an unticked item can be deleted. With a network, the item is passed to
                    // imageIsAvailiableOnServer and then the delete request is sent.
                    if (!arrayListUploadPrescriptions.get(position)
                            .isSelected()) {
                        if (!ConnectionDetector
                                .networkStatus(UploadPrescription.this)) {
                            ConnectionDetector
                                    .displayNoNetworkDialog(UploadPrescription.this);
                        } else {
                            sqlite.imageIsAvailiableOnServer(arrayListUploadPrescriptions
                                    .get(position));
                            callDeletePrescription(arrayListUploadPrescriptions
                                    .get(position));
                        }
                    } else {
                        Toast.makeText(application,
                                "You can't delete selected prescription",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });

            viewHolder.view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ConnectionDetector
                            .networkStatus(UploadPrescription.this)) {
                        ConnectionDetector
                                .displayNoNetworkDialog(UploadPrescription.this);
                    } else {
                        // Opens ViewPrescription with the item's stored path or URL.
                        String path = arrayListUploadPrescriptions.get(
                                position).actualFileName;
                        Intent intent = new Intent(UploadPrescription.this,
                                ViewPrescription.class);
                        intent.putExtra("path", path);
                        startActivity(intent);
                    }
                }
            });
            return convertView;
        }

        /**
         * Child views of one grid row, looked up once when the row is inflated.
         */
        private class ViewHolder {
            CheckBox checkBox;
            ImageView image;
            TextView imageNameTV;
            ImageView deleteitem;
            ImageView view;
        }
    }

    /**
     * The platform calls this only for configuration changes the manifest declares as handled. It
     * only passes the change on to the superclass.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
