/*
 * Shows one prescription image passed in by the caller and lets the user keep it, replace it with
 * a camera photo or a gallery pick, or delete it. init loads the image from the "path" extra and
 * wires the controls, and onActivityResult swaps in a new picture and records its file path in
 * picturePath. "Use this" returns result code 4 and delete returns result code 12, each carrying
 * the list position from the "position" extra. Delete also posts the image name to the server, and
 * setResponse reports that reply only when it is not a success.
 */
package medicine.medsonway.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import medicine.medsonway.businessobjects.CommonResponse;
import medicine.medsonway.BusinessObject.Utilities;
import com.app.framework.AppActivity;
import medicine.medsonway.Network.ConnectionDetector;
import medicine.medsonway.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySelectPrescription extends AppActivity
{
    /**
     * Request code for the gallery pick. The camera uses CAMERA_PIC_REQUEST (2), and
     * onActivityResult tells the two results apart by these values.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    private ImageView mBackArrowIv,mPrescriptionIv;
    private ImageView mImageView;
    private Button mUseThisBtn;
    private RelativeLayout  mTakePhotoRl,mOpenGalleryRl;
    private ImageView mDeletePrescription;
    /**
     * imgUrl and imgName come from the caller. picturePath is set only after a new picture is
     * taken or picked, and imageName is the timestamp used to name camera files.
     */
    private String imgUrl,picturePath,imgName,imageName;
    /**
     * File the camera app is told to write to. It is reused until a capture succeeds and is then
     * replaced with a new one.
     */
    private File destination;
    /**
     * List position given by the caller, echoed back unchanged in both results so that the caller
     * can find the item.
     */
    private int position;
    private Bitmap bitmap;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_prescription);
        init();
    }

    public void init() {
        preferences = getSharedPreferences(Utilities.PREF, Context.MODE_PRIVATE);
        editor = preferences.edit();

        mImageView = (ImageView) findViewById(R.id.iv_cardview);
        Bundle bundle = getIntent().getExtras();
        imgUrl = bundle.getString("path");
        imgName = bundle.getString("image_name");
        position = bundle.getInt("position");
        // If the URL cannot be loaded, the error_view_prescription drawable is shown instead.
        Picasso.with(ActivitySelectPrescription.this).load(imgUrl).error(R.drawable.error_view_prescription).into(mImageView);

        mBackArrowIv = (ImageView) findViewById(R.id.iv_backarrow);
        // Uses the same view id as mImageView, so both fields refer to one view.
        mPrescriptionIv = (ImageView) findViewById(R.id.iv_cardview);
        mDeletePrescription = (ImageView) findViewById(R.id.iv_delete_prec);
        mUseThisBtn = (Button) findViewById(R.id.btn_use_this);
        mTakePhotoRl = (RelativeLayout) findViewById(R.id.rl_take_photo);
        mOpenGalleryRl = (RelativeLayout) findViewById(R.id.rl_open_gallery);

        mBackArrowIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mUseThisBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Extras are written onto this activity's own launch intent, which is then
                // returned as the result. The caller's original extras therefore come back too,
                // with path and image_name overwritten when a new picture exists.
                getIntent().putExtra("position",position);
                // A picture taken or picked here replaces the one the caller gave.
                if (picturePath != null) {
                    getIntent().putExtra("path", picturePath).putExtra("image_name", new File(picturePath).getName());
                }
                // Result code 4 means "use this" to the caller, with the list position echoed back
                // so it can find the item, and the path and name of the picture shown.
                setResult(4, getIntent());
                finish();
            }
        });

        mTakePhotoRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // No capture target exists yet before the first photo
                if (destination == null) {
                    // Named from the current time down to the second, in the pattern
                    // yyyy-MM-dd-hh-mm-ss, and placed as a .jpg in the external storage root.
                    imageName = dateToString(new Date(), "yyyy-MM-dd-hh-mm-ss");
                    destination = new File(Environment.getExternalStorageDirectory()
                            + File.separator + imageName + ".jpg");
                }
                // The camera writes the full photo to this file rather than returning it in the
                // result intent, which is why onActivityResult reads destination and never uses
                // the camera's result data.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(destination));

                startActivityForResult(cameraIntent,
                        CAMERA_PIC_REQUEST);
            }
        });

        mOpenGalleryRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks from the MediaStore external images. The chosen item's content Uri comes
                // back as the result data.
                Intent i = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, RESULT_LOAD_IMAGE);
            }
        });

        mDeletePrescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeletePrescDialog();
            }
        });
    }

    /**
     * Asks for confirmation before deleting. No only closes the dialog, while Yes sets result code
     * 12 with the position and then sends the delete request.
     */
    private void DeletePrescDialog()
    {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setMessage("Do you want delete these prescription?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getIntent().putExtra("position",position);
                        setResult(12, getIntent());
                        finish();
                        // finish() only marks the activity to close after this callback returns,
                        // so the request below is still sent.
                        RequestDeletePrescription();
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        android.support.v7.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Identifies the prescription by the caller's imgName, not by any picture picked on this
     * screen. It authenticates with auth_id and email from the app's shared preferences, sending
     * empty strings when they are absent.
     */
    private void RequestDeletePrescription()
    {
        if (!ConnectionDetector.networkStatus(this)) {
            ConnectionDetector.displayNoNetworkDialog(ActivitySelectPrescription.this);
        }
        else {
            try {
                jsonObjectParam = new JSONObject();
                jsonObjectParam.put("media","json");
                jsonObjectParam.put("auth_id", preferences.getString(Utilities.AUTH_ID,""));
                jsonObjectParam.put("email", preferences.getString(Utilities.KEY_EMAIL,""));
                jsonObjectParam.put("name", imgName);

                makejsonObjRequest(ActivityNormalOrderDetails.class, Utilities.URL + "delete-prescription.php");
                Log.e("request ", ""+jsonObjectParam.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Formats with the device's default locale.
     */
    public String dateToString(Date date, String format) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        return df.format(date);
    }

    /**
     * Request code for the camera capture, distinct from RESULT_LOAD_IMAGE (1).
     */
    int CAMERA_PIC_REQUEST=2;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult", "i m in onActivity");
        // Any exception in either branch below ends the handling silently, with nothing shown to
        // the user.
        try {
            // Gallery result: the content Uri is resolved to a file path through the MediaStore
            // DATA column, and that file is decoded into a bitmap for display. A cancelled pick or
            // null data skips this branch.
            if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
                Uri selectedImage = data.getData();
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                cursor.moveToFirst();
                picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                String file_name = new File(picturePath).getName();
                bitmap = BitmapFactory.decodeFile(picturePath);
                mImageView.setImageBitmap(bitmap);
            }
            // Camera result: the photo is already in destination, so its path becomes picturePath
            // and the image is decoded from it.
            if (requestCode == CAMERA_PIC_REQUEST && resultCode == RESULT_OK) {
                picturePath=destination.getAbsolutePath();
                String file_name = new File(picturePath).getName();
                bitmap = BitmapFactory.decodeFile(picturePath);
                mImageView.setImageBitmap(bitmap);
                // A fresh file is prepared so that the next capture does not write over the photo
                // now shown.
                imageName=dateToString(new Date(),"yyyy-MM-dd-hh-mm-ss");
                destination = new File(Environment
                        .getExternalStorageDirectory()
                        + File.separator
                        + imageName
                        + ".jpg");

            }

        } catch (Exception e) {
        }
    }


    @Override
    public void setResponse(JSONObject jobj) {
        // Parses the delete reply. Success needs no action, and any other response shows the
        // server message.
        CommonResponse mCommonResponse = new Gson().fromJson(jobj.toString(), CommonResponse.class);
        if(mCommonResponse.getResponse().equalsIgnoreCase("success")){
        }else{
            Toast.makeText(this, " "+mCommonResponse.getMsg().toString(),Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void setErrorResponse(VolleyError error) {

    }
}
