/*
 * Lets the user pick prescription images from the gallery or the camera, shows them in a grid
 * where each can be selected, uploads the selected ones, and then opens the delivery details
 * screen. On a fresh start the server's stored prescriptions are fetched and written to SQLite
 * through MedsSqlite, and the grid is built from that table; later gallery or camera images are
 * stored there too and put at the front of the list. mPrescriptionCount tracks selections and
 * gates the no-prescription path, which only proceeds while it is zero. Tapping next starts one
 * UploadImagesAsync per selected image on a thread pool. Each successful task calls
 * checkToAllsyncup, which opens the next screen once every item in the list is marked synced.
 */
package medicine.medsonway.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import medicine.medsonway.BusinessObject.MedsSqlite;
import medicine.medsonway.BusinessObject.UploadPrecriptionGetter;
import medicine.medsonway.BusinessObject.Utilities;
import com.app.framework.AppActivity;
import medicine.medsonway.Network.ConnectionDetector;
import medicine.medsonway.Network.NetworkManager;
import medicine.medsonway.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * webservice_Status is set beside each makejsonObjRequest call, and setResponse checks it to pick
 * the branch that handles the answer.
 */
public class ActivityPrescriptions extends AppActivity {

	private ImageView mBackArrow;
	private RelativeLayout mNextToDelAdd, mNoPresc, mLoader;
	private RelativeLayout mOpenCamera, mOpenGallery;
	private TextView mNoPresAvailable;
	private CheckBox mCheckPresc;
	private GridViewImageAdapter mGridViewImageAdapter;
	private GridView mGridView;
	private ProgressDialog dialog;
	private MedsSqlite sqlite;
	/**
	 * Items the grid and the upload step work on. setAdapterView loads it from SQLite, gallery and
	 * camera results add to it, and tapping next replaces it with the selected subset.
	 */
	private ArrayList<UploadPrecriptionGetter> arrayListUploadPrescriptions;
	private String userEmail, auth_id, version = "1.32";
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * newinstance is true only when onCreate had no saved state. It decides whether the server
	 * list is fetched and whether setAdapterView preselects every stored item.
	 */
	private boolean isedtuplod, editrecurFlag, newinstance, CartToShipping, PresToShiping;
	private String recur_order_id;

	private static final int REQUEST_CAMERA = 0;
	private static final int SELECT_FILE = 1;
	/**
	 * Raised for each image added or selected, and lowered for each deselect in the grid; the
	 * no-prescription controls act only while it is zero.
	 */
	int mPrescriptionCount = 0;
	private String imageName;
	/**
	 * File the camera writes its picture into. It is saved in onSaveInstanceState so that a
	 * recreated activity reads the same file in onActivityResult.
	 */
	private File destination;

	private static int RESULT_LOAD_IMAGE = 1;
	private static int CAMERA_PIC_REQUEST = 2;

	/**
	 * Titles of the images in the current upload, passed on to ActivityDeliveryDetails as
	 * imagesArray.
	 */
	private ArrayList<String> arrayListImagesDetails;
	/**
	 * Either "getprescription" or "order-add-prescription"; set right after the matching request
	 * is made.
	 */
	private String webservice_Status = "";

	private Bitmap bitmap;
	private String picturePath;
	Snackbar snackbar;
	String permission_granted;
	boolean permission_flag;
	private static int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 100;

	/**
	 * Cleared the first time checkToAllsyncup finds everything synced, so tasks that finish later
	 * do not open the next screen again.
	 */
	private boolean iscompleteonce = true;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prescription);
		if (savedInstanceState == null) {
			Log.e("savedinstance", "i m null");
			newinstance = true;
			// hh is the 12-hour clock, so 3 AM and 3 PM both give 03 in the name.
			imageName = dateToString(new Date(), "yyyy-MM-dd hh-mm-ss");
			// From Android N the file goes under DCIM/Camera through createTempFile, which puts a
			// random number between the name and .jpg and creates the file empty on disk.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
				try {
					destination = File.createTempFile(imageName, ".jpg", storageDir);
				} catch (IOException e) {
					e.printStackTrace();
				}

			} else {
				// Before N the picture is written as the plain timestamp name in the root of
				// external storage.
				destination = new File(Environment.getExternalStorageDirectory() + File.separator + imageName + ".jpg");
			}

		} else {
			// A recreated activity skips the server fetch; its camera target comes back through
			// onRestoreInstanceState.
			Log.e("savedinstance", "i m not null");
			newinstance = false;
		}

		init();
	}

	@SuppressLint("NewApi")
	private void init() {
		// The same preferences hold the login values read below and the permission flag written in
		// onRequestPermissionsResult.
		preferences = getSharedPreferences(Utilities.PREF, MODE_PRIVATE);
		editor = preferences.edit();

		checkPermissions();
		arrayListImagesDetails = new ArrayList<String>();
		tempList = new ArrayList<UploadPrecriptionGetter>();
		sqlite = new MedsSqlite(ActivityPrescriptions.this,
				MedsSqlite.DATABASE_NAME, null, MedsSqlite.DB_VERSION);

		mGridView = (GridView) findViewById(R.id.gridview);
		mNoPresAvailable = (TextView) findViewById(R.id.tv_no_subscription);
		mCheckPresc = (CheckBox) findViewById(R.id.check_presc);

		mNextToDelAdd = (RelativeLayout) findViewById(R.id.next_rel_del);
		mNoPresc = (RelativeLayout) findViewById(R.id.rl_no_presc);
		mLoader = (RelativeLayout) findViewById(R.id.rel_loader);

		// Email and auth_id are read once here and reused in every JSON body and in every
		// multipart upload.
		userEmail = preferences.getString(Utilities.KEY_EMAIL, "");
		auth_id = preferences.getString(Utilities.AUTH_ID, "");
		arrayListUploadPrescriptions = new ArrayList<UploadPrecriptionGetter>();

		mBackArrow = (ImageView) findViewById(R.id.search_meds_back_icon);
		mOpenCamera = (RelativeLayout) findViewById(R.id.rl_open_camera);
		mOpenGallery = (RelativeLayout) findViewById(R.id.rl_from_gallery);
		editrecurFlag = getIntent().getBooleanExtra("edit_recur_order", false);
		recur_order_id = getIntent().getExtras().getString("recur_order_id", "");

		// NoPresc shows the no-prescription row. PresToShiping reads the same extra but defaults
		// to true, so a missing extra hides the row yet still passes true onward.
		if (getIntent().getExtras().getBoolean("NoPresc", false)) {
			mNoPresc.setVisibility(View.VISIBLE);
		} else {
			mNoPresc.setVisibility(View.GONE);
		}
		PresToShiping = getIntent().getExtras().getBoolean("NoPresc", true);
		mNextToDelAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				// This local list, not the field of the same name, collects the items selected in
				// the grid.
				ArrayList<UploadPrecriptionGetter> tempList = new ArrayList<>();
				// A tap after a failed upload lists the titles afresh, not after the earlier ones.
				arrayListImagesDetails.clear();

				for (int i = 0; i < arrayListUploadPrescriptions.size(); i++) {
					UploadPrecriptionGetter uploadPrecriptionGetter =
							arrayListUploadPrescriptions.get(i);
					if (uploadPrecriptionGetter.isSelected()) {
						tempList.add(uploadPrecriptionGetter);
					}
				}

				// The cart count matters only for search_order flows; other order types just need
				// one selected image.
				int count = sqlite.getCartCount(userEmail);
				String orderType = preferences.getString(Utilities.ORDER_TYPE, "");

				if (orderType.equalsIgnoreCase("search_order")) {

					if (count <= 0) {
						Toast.makeText(ActivityPrescriptions.this,
								"Please add items in cart", Toast.LENGTH_LONG).show();
					} else if (tempList.size() <= 0) {
						Toast.makeText(ActivityPrescriptions.this,
								"Please select prescription", Toast.LENGTH_LONG).show();
					} else {
						dialog = ProgressDialog.show(ActivityPrescriptions.this, "", "Please Wait...");
						// From here the field holds only the selected items, so checkToAllsyncup
						// waits for just these; the adapter keeps the list it was built with.
						arrayListUploadPrescriptions = tempList;
						jsonObjectParam = new JSONObject();

						try {
							jsonObjectParam.put("id", "");
							jsonObjectParam.put("email", userEmail);
							jsonObjectParam.put("auth_id", auth_id);
							JSONArray jsonArray = new JSONArray();
							int j = 0;
							for (UploadPrecriptionGetter upgetter : arrayListUploadPrescriptions) {
								arrayListImagesDetails.add(upgetter.getPerscriptionTitle());
								// Every item is marked unsynced before any task starts, so the
								// all-synced check counts only results from this tap.
								upgetter.setSyncup(false);
								JSONObject obj = new JSONObject();
								// The images array names each file by its path or URL, in the same
								// order the uploads are started.
								obj.put("name", upgetter.getActualFileName());
								jsonArray.put(j, obj);

								UploadImagesAsync uploadImagesAsync = new UploadImagesAsync(upgetter);
								StartAsyncTaskInParallel(uploadImagesAsync);
								j++;
							}

							jsonObjectParam.put("images", jsonArray);
							jsonObjectParam.put("media", "json");

							// The add-prescription request is sent only while isedtuplod is set,
							// and its answer is only shown as a toast in setResponse.
							if (isedtuplod) {
								makejsonObjRequest(UploadPrecriptionGetter.class, Utilities.URL + "order-add-prescription.php");
								webservice_Status = "order-add-prescription";
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {

					if (tempList.size() <= 0) {
						Toast.makeText(ActivityPrescriptions.this,
								"Please select prescription", Toast.LENGTH_LONG).show();
					} else {
						dialog = ProgressDialog.show(ActivityPrescriptions.this, "", "Please Wait...");
						arrayListUploadPrescriptions = tempList;
						jsonObjectParam = new JSONObject();

						try {
							jsonObjectParam.put("id", "");
							jsonObjectParam.put("email", userEmail);
							jsonObjectParam.put("auth_id", auth_id);
							JSONArray jsonArray = new JSONArray();
							int j = 0;
							for (UploadPrecriptionGetter upgetter : arrayListUploadPrescriptions) {
								arrayListImagesDetails.add(upgetter.getPerscriptionTitle());
								upgetter.setSyncup(false);
								JSONObject obj = new JSONObject();
								obj.put("name", upgetter.getActualFileName());
								jsonArray.put(j, obj);

								UploadImagesAsync uploadImagesAsync = new UploadImagesAsync(upgetter);
								StartAsyncTaskInParallel(uploadImagesAsync);
								j++;
							}

							jsonObjectParam.put("images", jsonArray);
							jsonObjectParam.put("media", "json");

							if (isedtuplod) {
								makejsonObjRequest(UploadPrecriptionGetter.class, Utilities.URL + "order-add-prescription.php");
								webservice_Status = "order-add-prescription";
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});

		// Each launch sets a fresh camera target. After recreation, onRestoreInstanceState runs
		// later than this and puts the saved file back.
		imageName = dateToString(new Date(), "yyyy-MM-dd hh-mm-ss");
		destination = new File(Environment.getExternalStorageDirectory() + File.separator + imageName + ".jpg");
		mOpenCamera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The content URI is built before the permission check, so destination must
				// already be set when the camera row is tapped.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(ActivityPrescriptions.this, "medicine.medsonway.provider", destination));
				// The camera starts only from onGranted; if the user refuses, the tap does nothing
				// more.
				Permissions.check(ActivityPrescriptions.this, new String[]{
						Manifest.permission.CAMERA,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE
				}, "Camera and storage permissions are required.", new Permissions.Options()
						.setSettingsDialogTitle("Warning!").setRationaleDialogTitle("Info"), new PermissionHandler() {
					@Override
					public void onGranted() {
						startActivityForResult(intent, REQUEST_CAMERA);
					}
				});
			}

		});

		mOpenGallery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picked image returns as a content URI that onActivityResult resolves to a
				// file path.
				Intent i = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, RESULT_LOAD_IMAGE);
			}

		});

		mBackArrow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				 onBackPressed();

			}
		});

		// The list was created empty a few lines above, so in practice the fetch depends only on
		// this being a fresh start.
		if (arrayListUploadPrescriptions.isEmpty() && newinstance) {
			getprescription();
		}

		mNoPresc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Log.e("Click ---> ", mPrescriptionCount + "");

				// Going on without a prescription is allowed only while no image is selected.
				if (mPrescriptionCount == 0) {
					mCheckPresc.setChecked(true);
					Intent intent = new Intent(ActivityPrescriptions.this, ActivityDeliveryDetails.class);
					if (editrecurFlag) {
						intent.putExtra("recur_order_id", recur_order_id);
						intent.putExtra("edit_recur_order", true);
					}

					// !(x) == false is just x, so the incoming fromRefill value is passed on
					// unchanged, or false when it is missing.
					if (!(getIntent().getExtras().getBoolean("fromRefill", false)) == false) {
						intent.putExtra("fromRefill", true);
					} else {
						intent.putExtra("fromRefill", false);
					}

					intent.putExtra("PresToShiping", PresToShiping);
					// finish comes before startActivity, so back from the delivery screen does not
					// return here.
					finish();
					startActivity(intent);

				} else {

					Toast.makeText(ActivityPrescriptions.this, "You have already selected prescription", Toast.LENGTH_SHORT).show();
				}

			}
		});

		mCheckPresc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPrescriptionCount ==0) {
					mCheckPresc.setChecked(true);
					Intent intent = new Intent(ActivityPrescriptions.this, ActivityDeliveryDetails.class);
					intent.putExtra("PresToShiping", PresToShiping);

					if (editrecurFlag) {
						intent.putExtra("recur_order_id", recur_order_id);
						intent.putExtra("edit_recur_order", true);
					}

					if (!(getIntent().getExtras().getBoolean("fromRefill", false)) == false) {
						intent.putExtra("fromRefill", true);
					} else {
						intent.putExtra("fromRefill", false);
					}

					finish();
					startActivity(intent);
				} else {

					// The box is unticked again so that it does not show a no-prescription choice
					// while images are selected.
					mCheckPresc.setChecked(false);
					Toast.makeText(ActivityPrescriptions.this, "You have already selected prescription", Toast.LENGTH_SHORT).show();

				}
			}
		});
	}

	/**
	 * On Marshmallow and later, only the storage-read and camera permissions not yet granted are
	 * requested together, under request code 100.
	 */
	private void checkPermissions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int storagePermission =
					checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

			int cameraPermission =
					checkSelfPermission(Manifest.permission.CAMERA);

			List<String> listPermissionsNeeded = new ArrayList<>();

			if (storagePermission != PackageManager.PERMISSION_GRANTED) {
				listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			}
			if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
				listPermissionsNeeded.add(Manifest.permission.CAMERA);
			}

			if (!listPermissionsNeeded.isEmpty()) {
				requestPermissions(listPermissionsNeeded.toArray(
						new String[listPermissionsNeeded.size()]),
						REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
			}

		}
	}

	/**
	 * From Honeycomb on, plain execute runs tasks one after another, so the thread pool executor
	 * is used to upload the selected images at the same time.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void
	StartAsyncTaskInParallel(UploadImagesAsync uploadImagesAsync) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			uploadImagesAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			uploadImagesAsync.execute();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
	                                       @NonNull int[] grantResults) {
		// Only the first entry in grantResults decides the stored flag, whatever the other
		// permissions returned.
		if (grantResults.length > 0
				&& grantResults[0]
				== PackageManager.PERMISSION_GRANTED) {

			editor.putBoolean(Utilities.PERMISSION_FLAG, true);
			editor.commit();
		} else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.READ_CALL_LOG)) {
			editor.putBoolean(Utilities.PERMISSION_FLAG, false);
			editor.commit();
		} else {
			editor.putBoolean(Utilities.PERMISSION_FLAG, false);
			editor.commit();

			// Shown when the rationale check is false. The Settings action opens this app's system
			// details page and closes the activity.
			Snackbar snackbar = Snackbar.make(
					findViewById(android.R.id.content), "You have previously declined this permission.\n" +
							"You must approve this permission in \"Permissions\" in the app settings on your device.",
					Snackbar.LENGTH_LONG)
					.setAction("Settings", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + "medicine.medsonway"));
							startActivity(intent);
							finish();
						}
					});

			TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
			textView.setMaxLines(5);  // show multiple line
			snackbar.show();
		}
	}

	/**
	 * Without a network connection, the no-network dialog is shown and the grid stays empty until
	 * an image is added.
	 */
	private void getprescription() {

		if (ConnectionDetector.networkStatus(ActivityPrescriptions.this)) {
			mLoader.setVisibility(View.VISIBLE);
			try {
				jsonObjectParam = new JSONObject();
				jsonObjectParam.put("email", preferences.getString(Utilities.KEY_EMAIL, ""));
				jsonObjectParam.put("auth_id", preferences.getString(Utilities.AUTH_ID, ""));
				jsonObjectParam.put("media", "json");

				// The body built just above carries only email, auth_id and the json media flag.
				makejsonObjRequest(ActivityPrescriptions.class, Utilities.URL + "get-prescription.php");
				webservice_Status = "getprescription";

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ConnectionDetector.displayNoNetworkDialog(ActivityPrescriptions.this);
		}
	}

	/**
	 * A new SimpleDateFormat in the default locale is made on each call.
	 */
	public String dateToString(Date date, String format) {
		SimpleDateFormat df = new SimpleDateFormat(format);

		return df.format(date);
	}

	/**
	 * Only logs; the instance state this activity needs is kept by the single-Bundle overload
	 * below.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState, PersistableBundle outPersistentState) {
		super.onSaveInstanceState(savedInstanceState, outPersistentState);
		Log.e("savedinstance", "i m in savedinstance");

	}

	// keeps the pending camera output file across recreation
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// File implements Serializable, so it can be stored directly in the Bundle.
		outState.putSerializable("imgfile", destination);
	}

	@Override
	protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This runs after onCreate and onStart, so the saved file replaces the one init set, and a
		// camera result that arrives after recreation reads the file the camera actually wrote.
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.e("onActivityResult", "i m in onActivity");
		try {
			if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
				Uri selectedImage = data.getData();
				String[] filePathColumn = {MediaStore.Images.Media.DATA};

				// The DATA column gives the image's file path, which is stored and later decoded
				// for the grid and the upload.
				Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				picturePath = cursor.getString(columnIndex);
				String name = new File(picturePath).getName();
				// The first added image builds the adapter from the stored list before the image is
				// stored, so the preselected item added below is the one the grid shows. After
				// that, the shared list only needs a redraw.
				if (mGridViewImageAdapter == null) {
					setAdapterView();
				}
				// The SQLite row id is kept on the item so that a later successful upload can
				// update the same row.
				long id = sqlite.insertPrescription(name, picturePath);
				UploadPrecriptionGetter upg = new UploadPrecriptionGetter();
				upg.setFileId(id);
				upg.setPerscriptionTitle(name);
				upg.setActualFileName(picturePath);
				upg.setSelected(true);
				mPrescriptionCount++;
				// New images go to position 0, so the latest image appears first, already
				// selected.
				arrayListUploadPrescriptions.add(0, upg);
				mGridViewImageAdapter.notifyDataSetChanged();

			}
			if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
				// The camera wrote into destination, so its path is the picture's path.
				picturePath = destination.getAbsolutePath();
				String name = new File(picturePath).getName();
				if (mGridViewImageAdapter == null) {
					setAdapterView();
				}
				long id = sqlite.insertPrescription(name, picturePath);
				UploadPrecriptionGetter upg = new UploadPrecriptionGetter();
				upg.setFileId(id);
				upg.setPerscriptionTitle(name);
				upg.setActualFileName(picturePath);
				upg.setSelected(true);
				mPrescriptionCount++;
				arrayListUploadPrescriptions.add(0, upg);
				mGridViewImageAdapter.notifyDataSetChanged();
				// A new name, now with a dash instead of the space, gives the next capture its own
				// file instead of overwriting this one.
				imageName = dateToString(new Date(), "yyyy-MM-dd-hh-mm-ss");
				destination = new File(Environment.getExternalStorageDirectory() + File.separator + imageName + ".jpg");

			}
			// Result code 4 returns a grid position to mark as selected, with the picture the preview
			// ended on (its own, or one taken or picked there), and the count is kept in step with it.
			if (resultCode == 4) {
				int position = data.getExtras().getInt("position");
				mPrescriptionCount++;
				arrayListUploadPrescriptions.get(position).setSelected(true);
				arrayListUploadPrescriptions.get(position).setActualFileName(data.getExtras().getString("path"));
				arrayListUploadPrescriptions.get(position).setPerscriptionTitle(data.getExtras().getString("image_name"));
				mGridViewImageAdapter.notifyDataSetChanged();
			}

			// Result code 12 drops the item at the returned position from the list.
			if (resultCode == 12) {
				int position = data.getExtras().getInt("position");
				arrayListUploadPrescriptions.remove(position);
				mGridViewImageAdapter.notifyDataSetChanged();
			}

		} catch (Exception e) {
			Log.e(ActivityPrescriptions.class.getName(), e.getMessage(), e);
		}

	}

	ArrayList<UploadPrecriptionGetter> tempList;

	@Override
	public void setResponse(JSONObject response) {
		mLoader.setVisibility(View.GONE);
		if (webservice_Status.equalsIgnoreCase("getprescription")) {
			try {
				ArrayList<UploadPrecriptionGetter> prescriptions = NetworkManager.getPrescribtion(response.toString());
				if (prescriptions != null) {
					// The table is cleared before the server's list is written, so the stored rows
					// mirror the server rather than growing on each fetch.
					sqlite.deleteAllUploads();
					for (int i = 0; i < prescriptions.size(); i++) {
						// Server items are stored with their URL as the file name and flagged as
						// online, so the grid loads them with Picasso and uploading skips them.
						sqlite.insertPrescriptionOnline(
								prescriptions.get(i).getPerscriptionTitle(), prescriptions.get(i).getActualFileName(), true);
					}
					if (mGridViewImageAdapter != null) {
						mGridViewImageAdapter.notifyDataSetChanged();
					} else {
						setAdapterView();
					}

				} else {
					// A null parse result means the server has no prescriptions, so the table is
					// also cleared to match.
					mNoPresAvailable.setVisibility(View.VISIBLE);
					mNoPresAvailable.setText("No Prescription Available...");
					sqlite.deleteAllUploads();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// The answer to the add-prescription request is only shown as the server's msg text.
		if (webservice_Status.equalsIgnoreCase("order-add-prescription")) {
			try {
				Toast.makeText(ActivityPrescriptions.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Rebuilds the list from the stored rows queried with "true", replacing whatever the field
	 * held before, and attaches a new adapter.
	 */
	private void setAdapterView() {

		arrayListUploadPrescriptions = sqlite.getUploadedPrescription("true");
		// After recreation, every stored item is shown as selected.
		if (!newinstance) {
			for (UploadPrecriptionGetter imageGetter : arrayListUploadPrescriptions) {
				imageGetter.setSelected(true);
			}
		}

		Log.e("arrayListsize", arrayListUploadPrescriptions.size() + "");
		mGridViewImageAdapter = new GridViewImageAdapter(ActivityPrescriptions.this, arrayListUploadPrescriptions);
		mGridView.setAdapter(mGridViewImageAdapter);
		mNoPresAvailable.setVisibility(View.GONE);
	}

	/** AppActivity shows the dialog for network and server errors; the loader goes as on an answer. */
	@Override
	public void setErrorResponse(VolleyError error) {
		mLoader.setVisibility(View.GONE);
	}

	/**
	 * Draws each image with a checkmark for its selected state; taps and long taps change the
	 * items through the same list the adapter holds.
	 */
	private class GridViewImageAdapter extends BaseAdapter {
		private ArrayList<UploadPrecriptionGetter> arrayListUploadPrescriptions;
		private ActivityPrescriptions context;
		private LayoutInflater inflater;

		private GridViewImageAdapter(ActivityPrescriptions context,
		                             ArrayList<UploadPrecriptionGetter> arrayListUploadPrescriptions) {
			this.arrayListUploadPrescriptions = arrayListUploadPrescriptions;
			this.context = context;
			this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return arrayListUploadPrescriptions.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayListUploadPrescriptions.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are just positions, so they shift when an item is added at the front or
			// removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final ViewHolder vh;

			// Inflated views are reused with their ViewHolder, so every call resets the image, the
			// checkmark and the listeners for the new position.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_gridview_adapter, parent, false);
				vh = new ViewHolder();
				vh.imgPrescription = (ImageView) convertView.findViewById(R.id.img_prescription);
				vh.imageviewRel = (RelativeLayout) convertView.findViewById(R.id.rel_imageview);
				vh.checked_img = (ImageView) convertView.findViewById(R.id.checked_img);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			if (arrayListUploadPrescriptions != null) {
				if (arrayListUploadPrescriptions.size() > 0) {

					// Paths containing "http" are server images; any other path is decoded from
					// local storage.
					if (!arrayListUploadPrescriptions.get(position).getActualFileName().contains("http")) {
						Bitmap b = Utilities.decodeFile(arrayListUploadPrescriptions.
								get(position).getActualFileName(), ActivityPrescriptions.this);
						vh.imgPrescription.setImageBitmap(b);

					} else {
						String image_url = arrayListUploadPrescriptions.get(position).getActualFileName();
						// Spaces are encoded for the URL, so "my scan.jpg" becomes
						// "my%20scan.jpg".
						String imageurl = image_url.replaceAll(" ", "%20");
						URL url = null;
						try {
							url = new URL(imageurl);
							Picasso.with(ActivityPrescriptions.this).load(String.valueOf(url)).noFade().into(vh.imgPrescription);
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
					}

				}
			}

			if (arrayListUploadPrescriptions != null && arrayListUploadPrescriptions.get(position).isSelected()) {
				vh.checked_img.setVisibility(View.VISIBLE);
			} else if (arrayListUploadPrescriptions.size() == 0) {
				vh.checked_img.setVisibility(View.VISIBLE);
				mPrescriptionCount++;
				arrayListUploadPrescriptions.get(position).setSelected(true);
			} else {
				vh.checked_img.setVisibility(View.GONE);
			}

			// A long press opens ActivitySelectPrescription with the item's path, name and
			// position.
			vh.imgPrescription.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {

					String path = arrayListUploadPrescriptions.get(position).actualFileName;
					String image_name = arrayListUploadPrescriptions.get(position).getPerscriptionTitle();
					Intent intent = new Intent(ActivityPrescriptions.this, ActivitySelectPrescription.class);
					intent.putExtra("path", path);
					intent.putExtra("image_name", image_name);
					intent.putExtra("position", position);

					// The result comes back through onActivityResult, which reacts to result codes
					// 4 and 12 whatever the request code is.
					startActivityForResult(intent, 10);

					return true;
				}

			});

			vh.imgPrescription.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {

					// isShown is true only when the checkmark and all its parents are visible, so
					// the visible checkmark stands for the current selection state.
					if (vh.checked_img.isShown()) {
						arrayListUploadPrescriptions.get(position).setSelected(false);
						vh.checked_img.setVisibility(View.GONE);
						mPrescriptionCount--;
					} else {
						mPrescriptionCount++;
						arrayListUploadPrescriptions.get(position).setSelected(true);
						vh.checked_img.setVisibility(View.VISIBLE);
					}

				}
			});

			return convertView;

		}

		private class ViewHolder {
			private ImageView imgPrescription, checked_img;
			private RelativeLayout imageviewRel;

		}
	}

	@SuppressLint("NewApi")
	private class UploadImagesAsync extends AsyncTask<UploadPrecriptionGetter, Integer, String> {
		private String uploadStatus;
		private UploadPrecriptionGetter upg;
		private Bitmap bitmap;

		public UploadImagesAsync(UploadPrecriptionGetter upg) {
			this.upg = upg;
		}

		@Override
		protected void onPreExecute() {
			try {
				super.onPreExecute();
			} catch (Exception e) {
				Log.e(e.getClass().getName(), e.getMessage(), e);
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		protected String doInBackground(UploadPrecriptionGetter... getters) {
			try {
				Log.e("uploading start : ", upg.actualFileName);
				// Server images are already uploaded, so they are marked synced at once with no
				// request.
				if (upg.getActualFileName().contains("http")) {
					upg.setSyncup(true);
					uploadStatus = "success";
				} else {
					upg.setSyncup(false);
					bitmap = Utilities.decodeFile(upg.getActualFileName(), ActivityPrescriptions.this);
					// The progress callback posts an empty runnable, so progress changes nothing
					// on screen.
					MyMultipartEntity entity = new MyMultipartEntity(new MyMultipartEntity.ProgressListener() {

						@Override
						public void transferred(long num) {
							ActivityPrescriptions.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
								}
							});

						}
					});

					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// The decoded bitmap is re-encoded as JPEG at quality 100, so the bytes sent
					// are not the original file's bytes.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					byte[] data = bos.toByteArray();
					// Email is sent only when it is non-empty; the other text parts are always
					// sent.
					if (null != userEmail && userEmail.length() > 0) {
						entity.addPart("email", new StringBody(userEmail));
					}
					entity.addPart("version", new StringBody(version));
					entity.addPart("title", new StringBody(upg.getPerscriptionTitle()));
					entity.addPart("auth_id", new StringBody(auth_id));
					entity.addPart("media", new StringBody("json"));

					// The image goes in the club_image part, with the local path given as its file
					// name.
					final ByteArrayBody bab = new ByteArrayBody(data, "image/jpeg", upg.getActualFileName());
					entity.addPart("club_image", bab);
					HttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(Utilities.URL + "uploads.php");
					httpPost.setEntity(entity);
					HttpResponse httpResponse = httpClient.execute(httpPost);
					HttpEntity httpEntity = httpResponse.getEntity();
					final String res_str = EntityUtils.toString(httpEntity);
					Log.e("UPLOAD -->", res_str);
					// The server's reply text is turned into the status that onPostExecute
					// compares with "success".
					uploadStatus = NetworkManager.getUploadStatus(res_str);
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {} catch (IOException e) {
				ActivityPrescriptions.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ActivityPrescriptions.this, "Check Your Internet Connection...Retry...", Toast.LENGTH_LONG).show();

					}
				});

			}
			return uploadStatus;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String unused) {
			super.onPostExecute(unused);
			Log.e("UPLOAD RESPONSE", "" + uploadStatus);
			// A failed or refused upload closes the wait dialog, so that next can be tapped again.
			if (!"success".equalsIgnoreCase(uploadStatus)) {
				dialog.dismiss();
			}
			try {

				// If an exception left uploadStatus null, the dialog was already dismissed above,
				// this call throws, and the catch shows the same Retry toast.
				if (uploadStatus.equalsIgnoreCase("success")) {
					Log.e("uploading end : ", upg.actualFileName);
					upg.setSyncup(true);
					// The item's SQLite row is updated through the file id stored on it.
					sqlite.updatePrescription(upg);
					this.upg.setProcess(false);
					// Every successful task makes this check, so whichever task finishes last
					// moves the flow on.
					checkToAllsyncup(this);
				} else {
					Toast.makeText(ActivityPrescriptions.this, "Retry", Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				Toast.makeText(ActivityPrescriptions.this, "Retry", Toast.LENGTH_SHORT).show();
				Log.e(e.getClass().getName(), e.getMessage(), e);
			}
		}

		/**
		 * Counts synced items in the current list. With three selected images, successes bring the
		 * count to 1, 2 and then 3, and only the third equals the size of 3.
		 */
		private synchronized void checkToAllsyncup(UploadImagesAsync upm) throws Exception {
			int count = 0;
			for (UploadPrecriptionGetter upg : arrayListUploadPrescriptions) {
				if (upg.isSyncup()) {
					count++;
				}
			}

			if (count == arrayListUploadPrescriptions.size()) {

				if (iscompleteonce) {
					Log.e("called me", "called me again");
					iscompleteonce = false;
					Intent i = new Intent(ActivityPrescriptions.this, ActivityDeliveryDetails.class);
					// The titles collected when next was tapped go to the delivery screen with
					// upload id 0.
					i.putExtra("imagesArray", arrayListImagesDetails);
					i.putExtra("uploadId", 0);
					i.putExtra("PresToShiping", PresToShiping);
					if (editrecurFlag) {
						i.putExtra("recur_order_id", recur_order_id);
						i.putExtra("edit_recur_order", true);

					}

					if (!(getIntent().getExtras().getBoolean("fromRefill", false)) == false) {
						i.putExtra("fromRefill", true);
					} else {
						i.putExtra("fromRefill", false);
					}

					// The wait dialog is closed before finishing, and the slide animation runs as
					// the delivery screen opens.
					dialog.dismiss();
					finish();
					startActivity(i);
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}
			}

		}

	}

}
