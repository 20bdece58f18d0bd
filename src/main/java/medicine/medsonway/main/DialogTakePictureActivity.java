/*
 * Dialog activity that lets the user take a photo or pick one from the gallery, starts the chosen
 * app and relays its outcome to its own caller before finishing. The request code also becomes the
 * result code (1 for gallery, 2 for camera), so the caller can tell the source from the code. When
 * the camera returns no data intent, the file the photo was written to is returned instead under
 * "destfile".
 */
package medicine.medsonway.main;

import medicine.medsonway.R;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DialogTakePictureActivity extends Activity implements View.OnClickListener{
	private File destination;
	/**
	 * These codes also serve as the result codes sent back to the caller.
	 */
	private final int RESULT_LOAD_IMAGE = 1,CAMERA_PIC_REQUEST = 2;
	@Override
	public void onClick(View view) {
		Intent intent;
	
		try {
			switch (view.getId()) {
			case R.id.closeBTN:
			case R.id.backBTN:
				onBackPressed();
				break;
			case R.id.galleryBTN:
				intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, RESULT_LOAD_IMAGE);
				break;
			case R.id.cameraBTN:
				// The photo file is named after the current time, down to the second, and saved at
				// the root of external storage.
				String imagename = this.dateToString(new Date(),"yyyy-MM-dd-hh-mm-ss");
				this.destination = new File(Environment.getExternalStorageDirectory(),imagename + ".jpg");
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// With EXTRA_OUTPUT the camera app writes the full image to this file and may
				// return no data intent, which onActivityResult handles.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(this.destination));
				// start the image capture Intent
				startActivityForResult(intent, CAMERA_PIC_REQUEST);
				break;
		
			}
		} catch (Exception ex) {
			// Any failure here, such as no app able to handle the intent, shows a toast and closes
			// this dialog.
			Toast.makeText(DialogTakePictureActivity.this,"something went wrong", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_take_picture);
		init();
	}

	private void init() {
		View cameraBTN=findViewById(R.id.cameraBTN);
		View galleryBTN=findViewById(R.id.galleryBTN);
		View backBTN=findViewById(R.id.backBTN);
		
		cameraBTN.setOnClickListener(this);
		galleryBTN.setOnClickListener(this);
		backBTN.setOnClickListener(this);
	}
	
	public String dateToString(Date date, String format) {
		// A new formatter is made on each call and uses the default locale.
		SimpleDateFormat df = new SimpleDateFormat(format);
		return df.format(date);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera with no data: the caller gets result code 2 and the File saved in the destination
		// field.
		if(data == null && CAMERA_PIC_REQUEST==requestCode){
			Intent dataIntent = new Intent();
			dataIntent.putExtra("destfile", this.destination);
			setResult(requestCode, dataIntent);
		}
		else if(data == null){
			// Gallery with no data: the caller gets RESULT_OK and no intent.
			setResult(RESULT_OK);
		}
		else{
			// Otherwise the picker's data intent is passed on unchanged, with the request code as
			// the result code.
			setResult(requestCode,data);
		}
		finish();
	}

}
