/*
 * Holds the app's shared constants, mostly key names for one SharedPreferences file, and a few
 * static helpers. These are an email check, a routine that sizes a ListView to fit all its rows,
 * and an image pipeline. decodeFile turns a URI string into a file path and reads only the image
 * bounds. It then picks a target size no larger than 612x816 and a sample size, decodes, stretches
 * the result onto a new bitmap of exactly that size, and rotates it by the EXIF orientation.
 * Finally it writes the result as a JPEG to external storage and returns the bitmap. Static
 * non-final fields such as isLoginSession are shared, mutable state visible to every screen.
 */
package medicine.medsonway.BusinessObject;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/*************************
 * Constant file
 ***************************/
public class Utilities {


    //GCM
    public static final String SENDER_ID =  "YOUR_GCM_SENDER_ID";
    public static String sessionCookie = "123456";



    // Account Details
    public static String URL = "https://www.pharmacy-app.example/api/";

    /**
     * Name of the private SharedPreferences file that both fragments open; AUTH_ID and KEY_EMAIL
     * below are keys they read from it.
     */
    public static String PREF = "Meds";
    public static String PERMISSION_FLAG = "permission_flag";

    public static String isFirstTime = "isFirstTime";

    public static String KEY_USERID = "userId";
    public static String KEY_USERNAME= "username";
    public static String KEY_EMAIL= "email";
    public static String KEY_REGISTER_ID= "regno";

    public static String CITY_ID = "city_id";
    public static String CITY_NAME = "city_name";
    public static String AUTH_ID ="auth_id";
    public static String MOBILENO = "mobileno";

    public static String BALANCE = "balance";
    public static String VERIFY_NUMBER = "verrifyNumber";


    public static String REFER_CODE = "refcode";
    /**
     * Same key string as REFER_CODE, so both names address one preference entry.
     */
    public static String REFERAL_CODE = "refcode";
    public static String REFER_AMOUNT = "referer_amount";
    public static String REFERAL_AMOUNT = "referral_amount";
    public static String REFER_MSG = "refer_msg";


    public static String POLICYURL = "ploicyUrl";
    public static String GCMTOKAN = "gcmToken";
    public static String EMAILFCMTOKAN = "emailToken";
    public static String ORDER_TYPE = "method";


    // Recurring orders
    public static String RECUR_PERIOD = "recur_period";
    public static String DAYS_FOR_ORDER = "days_for_order";
    public static String RECUR_DATE = "recur_date";
    public static String ISRECUR = "isrecur";
    public static final String DAYS_FOR_ORDER_MEDICINES = "daysfor_medicines";

    public static String data_converted_tostring = "";
    public static String MESSAGE_SENDER_NAME = "messageSender";

    public static String KEYWORD = "";

    /**
     * In-memory copy of the "loginSession" preference; the order screen sets it and the product
     * screen reads it to decide whether the user must sign in first. False until set.
     */
    public static boolean isLoginSession = false;


    public static String SEARCH_MEDS_TIPS = "search_med_tips";

    //OneTimeShowFlag
    public  static  final  String ONE_TIME_SHOW_FLAG = "onetimeflag";

    // NewVersion Release
    public  static  final  String NEW_VERSION = "newversion";

    public  static  final  String VERSION_NAME = "version_name";
    public  static  final  String NOTIFICATION_MESSAGE = "notification_message";
    public  static  final  String UPDATE_FLAG = "update_flag";


    // function to validate an Email
    public static final boolean isValidEmail(CharSequence strEmail) {
        // A null argument gives false instead of reaching the matcher.
        if (strEmail == null) {
            return false;
        } else {
            // matches() needs the whole sequence to fit the pattern, so surrounding spaces make it
            // fail.
            return Patterns.EMAIL_ADDRESS.matcher(strEmail).matches();
        }
    }

    /**** Sets the height of the ListView to the total height of its items ****/
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        // With no adapter there are no rows to measure, and the list keeps its current height.
        if (listAdapter == null)
            return;

        // Rows are measured no wider than the list's present width, with an unspecified height so
        // each reports its full natural height.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // No recycled view is passed, so every item gets a fresh row view just for measuring.
            view = listAdapter.getView(i, null, listView);
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        totalHeight+=1;

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, so n rows add n-1 divider heights; for example 3 rows of
        // 50 px with 2 px dividers give 150 + 1 + 4 = 155.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        // The new height takes effect on the next layout pass.
        listView.requestLayout();
    }



    //********** Resize bitmap image***********//

    public static Bitmap decodeFile (String PhotoPath, Context c) {
        // The argument is a URI string, and it is replaced by a filesystem path before any
        // decoding.
        PhotoPath = getRealPathFromURI(PhotoPath, c);
        Bitmap bitmap = null;
        // Decoding Options
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: it fills outWidth and outHeight without allocating pixels, and the
        // returned bitmap is null.
        options.inJustDecodeBounds = true;

        bitmap = BitmapFactory.decodeFile(PhotoPath, options);
        int img_height = options.outHeight;
        int img_width = options.outWidth;
        // 0.75 is 612/816, the aspect of the cap box, so the branches below fit the image by
        // whichever side overflows more.
        float ratio = (float) img_width / img_height;
        int requiredHeight = img_height;
        int requiredWidth = img_width;
        // Examples: 2000x4000 (ratio 0.5) becomes 408x816, 4000x3000 becomes 612x459, and
        // 3000x4000 becomes exactly 612x816; images already inside the box keep their size.
        if (img_height >816  || img_width > 612) {

            if (ratio < .75) {
                requiredHeight = 816;
                requiredWidth = (int)(816.0f / img_height * img_width);
            }else if(ratio > .75){
                requiredWidth = 612;
                requiredHeight = (int)(612.0f / img_width * img_height);
            }else{
                requiredWidth = 612;
                requiredHeight = 816;
            }
        }
        // Find the sample size for the required dimensions
        int scale = 1;
        // Relies on outWidth and outHeight still holding the full-size bounds from the first pass.
        scale = calculateInSampleSize(options, requiredWidth, requiredHeight);//Set InSampleSize

        // Decode to the scaled bitmap
        options.inSampleSize = scale;
        // Second pass decodes the pixels; the decoder rounds inSampleSize down to a power of two,
        // so a sample size of 5 yields a quarter-size bitmap.
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];


        try {
            bitmap = BitmapFactory.decodeFile(PhotoPath, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        Bitmap srcBit = null;
        try {
            // Target bitmap of exactly the required size; at ARGB_8888 a 612x816 image takes
            // 612*816*4 = 1,997,568 bytes.
            srcBit = Bitmap.createBitmap(requiredWidth, requiredHeight,	Bitmap.Config.ARGB_8888);
        } catch(OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        // After the second decode, outWidth and outHeight describe the sampled bitmap; for example
        // 408/500 = 0.816 when a 2000-wide image was sampled by 4.
        float ratioX = requiredWidth / (float) options.outWidth;
        float ratioY = requiredHeight / (float) options.outHeight;
        float middleX = requiredWidth / 2.0f;
        float middleY = requiredHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
        Canvas canvas = new Canvas(srcBit);
        canvas.setMatrix(scaleMatrix);
        // The decoded bitmap is drawn centred on the canvas middle and scaled about that point, so
        // it stretches to fill the whole target.
        canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2,	middleY - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));



        //******************************************* used for rotation of image
        try {
            ExifInterface ei = new ExifInterface(PhotoPath);
            // A missing tag gives ORIENTATION_UNDEFINED, which matches no branch below and leaves
            // the matrix as identity.
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_UNDEFINED);
            Log.d("EXIF", "Exif: " + orientation);
            Matrix matrix = new Matrix();
            // EXIF orientation values 6, 3 and 8 are turned upright by rotating 90, 180 and 270
            // degrees; any other value applies no rotation.
            if (orientation == 6) {
                matrix.postRotate(90);
                Log.d("EXIF", "Exif: " + orientation);
            }
            else if (orientation == 3) {
                matrix.postRotate(180);
                Log.d("EXIF", "Exif: " + orientation);
            }
            else if (orientation == 8) {
                matrix.postRotate(270);
                Log.d("EXIF", "Exif: " + orientation);
            }
            // A 90 or 270 degree rotation swaps the dimensions, so 612x459 becomes 459x612.
            srcBit = Bitmap.createBitmap(srcBit, 0, 0, srcBit.getWidth(), srcBit.getHeight(), matrix, true); // rotating bitmap
        }catch (IOException ex){ex.printStackTrace();}

        FileOutputStream out = null;
        String filename = getFilename();
        try { out = new FileOutputStream(filename);
            // JPEG at quality 80 goes to a new file; only the bitmap, not the file path, is
            // returned to the caller.
            srcBit.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();}
        catch (IOException e) {e.printStackTrace();}
        return  srcBit;
    }

    private static String getRealPathFromURI(String contentURI, Context c) {
        Uri contentUri = Uri.parse(contentURI);
        Cursor cursor = c.getContentResolver().query(contentUri, null, null, null, null);
        // For a URI that no content provider answers, query returns null and the URI's own path
        // part is used as the file path.
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            // The DATA column of the first row holds the image's file path.
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            return cursor.getString(idx);
        }
    }




    /**
     * Computes a downsampling factor. It starts from the smaller of the rounded height and width
     * ratios, then raises it until the sampled image has at most twice the required pixel count.
     * Example: 2000x4000 to 408x816 gives round(4.90) = 5 for both ratios; 8,000,000/25 = 320,000
     * is under the cap of 665,856, so 5 is returned.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,	int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                // Calculate ratios of height and width to requested height
                // and width
                final int heightRatio = Math.round((float) height/ (float) reqHeight);
                final int widthRatio = Math.round((float) width / (float) reqWidth);

                // Choose the smallest ratio as inSampleSize value, this will
                // guarantee
                // a final image with both dimensions larger than or equal to the
                // requested height and width.
                inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            } else {
                final int heightRatio = Math.round((float) height / (float) reqHeight);
                final int widthRatio = Math.round((float) width / (float) reqWidth);
                inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            }
        }
        final float totalPixels = width * height;
        // Anything more than 2x the requested pixels we'll sample down further
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        // The factor grows by one each turn, since the pixel count falls with its square.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }
        return inSampleSize;
    }


    /**
     * Creates MyFolder/Images on external storage if missing and names the file after the current
     * time in milliseconds, with a .jpg suffix.
     */
    private static String getFilename() {
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "MyFolder/Images");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath() + "/"+ System.currentTimeMillis() + ".jpg";
    }
}
