/*
 * Tests the order type screen, ActivityPrescriptions and ActivitySelectPrescription against the
 * local server, with the test itself acting as the outside apps: Gallery answers a picked content
 * Uri with a file path, takePhoto writes a PNG where the capture intent points, and
 * answerPermissions answers the permission request intent. Each of these finds its request through
 * startedForResult and feeds the answer back with receiveResult, because Robolectric runs no other
 * app. Every picture is a 40 by 60 PNG from png(), so showsThePicture can tell a loaded image by
 * its height. The static helpers are shared with OlderPrescriptionTest, and the @Before method
 * clears FileProvider's cache so each test resolves its own storage dir.
 */
package medicine.medsonway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import medicine.medsonway.BusinessObject.UploadPrecriptionGetter;
import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.main.ActivityDeliveryDetails;
import medicine.medsonway.main.ActivityNewSearch;
import medicine.medsonway.main.ActivityPrescriptions;
import medicine.medsonway.main.ActivitySelectPrescription;
import medicine.medsonway.main.Activity_SelectOrderType;
import medicine.medsonway.main.LandingActivityMaterial;
import server.Store;

/**
 * Newer screens: the order type chosen from the landing screen's "order now", and
 * ActivityPrescriptions with ActivitySelectPrescription against the server stand-in.
 */
public class PrescriptionTest extends AppTestCase {

    /** The gallery app: answers the picked image's content Uri with its file path (DATA column). */
    public static class Gallery extends ContentProvider {
        /**
         * One fixed Uri stands for the chosen image; the path field is set by pickFromGallery
         * before each pick, so a query always answers with the latest file written.
         */
        static final Uri PICKED = Uri.parse("content://test.gallery/images/1");
        static String path;

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * Only query is used by the screens; the other operations change nothing.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the projection and selection and returns one row with the DATA column, which
            // a screen reads to get the file path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }
    }

    /**
     * FileProvider keeps the storage roots it has read in a static cache, which outlives the
     * storage dir that Robolectric makes for each test.
     */
    @Before
    public void forgetFileProviderRoots() throws ReflectiveOperationException {
        // Reads FileProvider's private static field by name; if it is absent the reflection throws
        // and every test in this class fails in setup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    // ---- helpers, shared with OlderPrescriptionTest ----

    static byte[] png() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 40 by 60 RGB image; the height of 60 is what showsThePicture checks for.
        ImageIO.write(new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    static void write(File file, byte[] data) throws IOException {
        // try-with-resources closes the stream even when the write throws; an existing file is
        // overwritten.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    /** Answers the screen's gallery request with a PNG of that name in the app's cache dir. */
    static void pickFromGallery(Activity activity, String name) throws IOException {
        File file = new File(activity.getCacheDir(), name);
        write(file, png());
        Gallery.path = file.getAbsolutePath();
        // The provider is registered under the authority in PICKED, so the screen's query for that
        // Uri reaches Gallery.
        Robolectric.setupContentProvider(Gallery.class, "test.gallery");
        // The screen must already have started its pick intent; startedForResult fails the test if
        // not.
        Intent pick = startedForResult(activity, Intent.ACTION_PICK);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Gallery.PICKED));
    }

    /** Acts as the camera app: writes a PNG where the capture intent asks, and answers OK. */
    static void takePhoto(Activity activity) throws IOException {
        Intent capture = startedForResult(activity, MediaStore.ACTION_IMAGE_CAPTURE);
        // The file is written to the location named by the screen's own output Uri, so the screen
        // finds it when the OK result comes back.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // a file Uri, or the app's FileProvider Uri for a file in the root of external storage
        File file = "file".equals(output.getScheme()) ? new File(output.getPath())
                : new File(Environment.getExternalStorageDirectory(), output.getLastPathSegment());
        write(file, png());
        // No data intent is sent with the result, so the screen has to use the Uri it chose
        // itself.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** Answers the permission request that the Permissions stand-in made, as the user would. */
    static void answerPermissions(Activity activity, boolean grant) {
        // Running the main looper first lets a request posted to it reach the started list before
        // it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = startedForResult(activity, PackageManager.ACTION_REQUEST_PERMISSIONS);
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // One result for each requested name, all granted or all denied.
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // The result code is OK either way; the grant or denial travels in the results array.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /**
     * The latest intent with this action (or for this screen class) that the screen started for a
     * result; what it started before is dropped from both of Robolectric's lists.
     */
    static Intent startedForResult(Activity activity, String actionOrClass) {
        // Clears the plain started list so a later getNextStartedActivity sees only what comes
        // after this call.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // dropped
        }
        Intent found = null;
        // Every pending for-result intent is consumed; the loop keeps overwriting found, so the
        // last match wins, for example a second pick after a cancelled one.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            Intent intent = started.intent;
            if (actionOrClass.equals(intent.getAction())
                    || intent.getComponent() != null && actionOrClass.equals(intent.getComponent().getClassName())) {
                found = intent;
            }
        }
        assertNotNull("nothing started for " + actionOrClass, found);
        return found;
    }

    /** Waits until the view shows the 40 x 60 picture that png() makes (not a placeholder). */
    /** Picasso hands a finished load to the main thread after a delay: the clock moves on while waiting. */
    static void showsThePicture(ImageView image) {
        waitFor("the picture", () -> {
            // Each poll moves the clock by 250 ms, so a load posted with, say, a 500 ms delay is
            // handed over by the second poll.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return image.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight() == 60;
        });
    }

    static void grantCamera() {
        // With the camera and storage permissions already granted, the camera click starts the
        // capture intent directly, with no permission request to answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    static List<UploadPrecriptionGetter> grid(ActivityPrescriptions screen) {
        GridView grid = screen.findViewById(R.id.gridview);
        List<UploadPrecriptionGetter> items = new ArrayList<>();
        // Checks for an adapter on every pass, so a grid not yet loaded gives an empty list.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            items.add((UploadPrecriptionGetter) grid.getAdapter().getItem(i));
        }
        return items;
    }

    static View cell(AbsListView grid, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // The grid keeps views only for visible rows, so the adapter position is shifted by the
        // first visible one; a row off screen gives null.
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    /** Long-clicks a prescription in the grid: the preview it opens for a result. */
    private static Intent longClickCell(ActivityPrescriptions screen, int position) {
        // Starts the preview for a result; the test later passes the preview's result back by
        // hand.
        cell(screen.findViewById(R.id.gridview), position).findViewById(R.id.img_prescription).performLongClick();
        return startedForResult(screen, ActivitySelectPrescription.class.getName());
    }

    /** Logs in, taps "order now" and "I have a prescription": the prescriptions screen, its list loaded. */
    private ActivityPrescriptions openPrescriptions() {
        LandingActivityMaterial landing = Robolectric.buildActivity(LandingActivityMaterial.class, logIn()).setup().get();
        // Uses ordernow_tv, while orderNowOffersThePrescriptionAndTheSearchOrder uses
        // ordernow_tv_top; the intents are taken from each activity's own shadow.
        landing.findViewById(R.id.ordernow_tv).performClick();
        Activity_SelectOrderType type = Robolectric.buildActivity(Activity_SelectOrderType.class,
                shadowOf(landing).getNextStartedActivity()).setup().get();
        type.findViewById(R.id.have_prescription).performClick();
        return openPrescriptions(shadowOf(type).getNextStartedActivity());
    }

    private static ActivityPrescriptions openPrescriptions(Intent intent) {
        ActivityPrescriptions screen = Robolectric.buildActivity(ActivityPrescriptions.class, intent).setup().get();
        // The loader is hidden once the list request ends, whether it loaded or failed, so this
        // also suits aFailedPrescriptionListHidesTheLoader.
        waitFor("the prescription list", () -> screen.findViewById(R.id.rel_loader).getVisibility() == View.GONE);
        return screen;
    }

    private static Intent nextScreen(Activity activity, String what) {
        // peek waits without consuming; the following get then takes the intent that was seen.
        waitFor(what, () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    // ---- jobs ----

    @Test
    public void orderNowOffersThePrescriptionAndTheSearchOrder() {
        LandingActivityMaterial landing = Robolectric.buildActivity(LandingActivityMaterial.class, logIn()).setup().get();
        landing.findViewById(R.id.ordernow_tv_top).performClick();
        Intent toType = shadowOf(landing).getNextStartedActivity();
        assertEquals(Activity_SelectOrderType.class.getName(), toType.getComponent().getClassName());

        Activity_SelectOrderType type = Robolectric.buildActivity(Activity_SelectOrderType.class, toType).setup().get();
        type.findViewById(R.id.have_prescription).performClick();
        Intent toPrescriptions = shadowOf(type).getNextStartedActivity();
        assertEquals(ActivityPrescriptions.class.getName(), toPrescriptions.getComponent().getClassName());
        // Choosing the prescription path stores this order type value in the shared preferences.
        assertEquals("pu", prefs().getString(Utilities.ORDER_TYPE, ""));
        ActivityPrescriptions prescriptions = openPrescriptions(toPrescriptions);
        // On this path the no-prescription option is hidden, unlike the cart path where
        // OrderPlacingTest taps it.
        assertEquals(View.GONE, prescriptions.findViewById(R.id.rl_no_presc).getVisibility());

        // The same order type screen takes the other choice, which overwrites the stored order
        // type.
        type.findViewById(R.id.dnt_have_prescription).performClick();
        Intent toSearch = shadowOf(type).getNextStartedActivity();
        assertEquals(ActivityNewSearch.class.getName(), toSearch.getComponent().getClassName());
        assertEquals("search_order", prefs().getString(Utilities.ORDER_TYPE, ""));
        // The default of true means a false result proves the extra was put as false.
        assertFalse(toSearch.getBooleanExtra("edit_recur_order", true));
    }

    @Test
    public void aFailedPrescriptionListHidesTheLoader() {
        // The connection is refused, so the list request fails and only the loader wait in
        // openPrescriptions is checked.
        Utilities.URL = "http://127.0.0.1:1/"; // nothing listens there
        openPrescriptions(new Intent(RuntimeEnvironment.getApplication(), ActivityPrescriptions.class).putExtra("edit_recur_order", false));
    }

    @Test
    public void galleryAndCameraPicturesAreUploadedAndListedWithTheirTitles() throws IOException {
        ActivityPrescriptions screen = openPrescriptions();
        screen.findViewById(R.id.rl_from_gallery).performClick();
        pickFromGallery(screen, "scan1.png");
        grantCamera();
        // The camera permissions were granted just above, so this click starts the capture intent
        // that takePhoto answers.
        screen.findViewById(R.id.rl_open_camera).performClick();
        takePhoto(screen);

        List<UploadPrecriptionGetter> picked = grid(screen);
        assertEquals(2, picked.size());
        assertTrue(picked.get(0).isSelected() && picked.get(1).isSelected());
        // The camera picture is at index 0 and the gallery one at 1, so each new picture goes to
        // the front; the photo's title is made by the screen, so it is read rather than assumed.
        String photoTitle = picked.get(0).getPerscriptionTitle();
        assertEquals("scan1.png", picked.get(1).getPerscriptionTitle());

        // Next uploads the two local pictures before starting the delivery screen, and its
        // progress dialog is dismissed by then.
        screen.findViewById(R.id.next_rel_del).performClick();
        Intent toDelivery = nextScreen(screen, "the uploads");
        assertEquals(ActivityDeliveryDetails.class.getName(), toDelivery.getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        List<Store.Prescription> stored = server.store().prescriptions(Store.SEED_EMAIL);
        assertEquals(2, stored.size());
        List<String> titles = new ArrayList<>();
        for (Store.Prescription p : stored) {
            titles.add(p.title);
            assertTrue(p.data.length > 0);
        }
        assertTrue(titles.contains("scan1.png") && titles.contains(photoTitle));
        // The delivery intent carries one entry per uploaded prescription.
        assertEquals(titles.size(), toDelivery.getStringArrayListExtra("imagesArray").size());

        // back on the list, both come from the server with their titles
        ActivityPrescriptions again = openPrescriptions(new Intent(screen.getIntent()));
        waitFor("the list", () -> grid(again).size() == 2);
        for (UploadPrecriptionGetter item : grid(again)) {
            assertTrue(titles.contains(item.getPerscriptionTitle()));
            assertTrue(item.getActualFileName().startsWith(server.url() + "uploads/"));
        }
    }

    @Test
    public void aPrescriptionIsViewedAndDeletedAndTheLastLeavesTheEmptyState() throws IOException {
        server.store().addPrescription(Store.SEED_EMAIL, "Dr Rao, March", "rao.png", png());
        ActivityPrescriptions screen = openPrescriptions();
        waitFor("the list", () -> grid(screen).size() == 1);
        assertEquals("Dr Rao, March", grid(screen).get(0).getPerscriptionTitle());

        Intent toView = longClickCell(screen, 0);
        ActivitySelectPrescription view = Robolectric.buildActivity(ActivitySelectPrescription.class, toView).setup().get();
        // The preview loads the prescription's image from the server before the delete is tried.
        showsThePicture(view.findViewById(R.id.iv_cardview));

        view.findViewById(R.id.iv_delete_prec).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The delete waits for the confirm dialog's positive button.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the delete", () -> server.store().prescriptions(Store.SEED_EMAIL).isEmpty());
        assertTrue(view.isFinishing());
        // Robolectric does not carry a result between screens, so the preview's result code and
        // data are handed to the list by hand; the list then drops the deleted item without a
        // reload.
        shadowOf(screen).receiveResult(toView, shadowOf(view).getResultCode(), shadowOf(view).getResultIntent());
        assertEquals(0, grid(screen).size());

        ActivityPrescriptions again = openPrescriptions(new Intent(screen.getIntent()));
        TextView empty = again.findViewById(R.id.tv_no_subscription);
        // A fresh screen with no prescriptions on the server shows the empty state text.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No Prescription Available...", empty.getText().toString());
    }

    @Test
    public void pickedPrescriptionsGoOnToTheDeliveryDetails() throws IOException {
        server.store().addPrescription(Store.SEED_EMAIL, "Dr Rao, March", "rao.png", png());
        server.store().addPrescription(Store.SEED_EMAIL, "Dr Iyer, April", "iyer.png", png());
        ActivityPrescriptions screen = openPrescriptions();
        waitFor("the list", () -> grid(screen).size() == 2);
        // A short tap selects the first cell; the second is selected through the preview's
        // use-this button, so both ways are checked.
        cell(screen.findViewById(R.id.gridview), 0).findViewById(R.id.img_prescription).performClick();
        Intent toView = longClickCell(screen, 1);
        ActivitySelectPrescription view = Robolectric.buildActivity(ActivitySelectPrescription.class, toView).setup().get();
        view.findViewById(R.id.btn_use_this).performClick();
        shadowOf(screen).receiveResult(toView, shadowOf(view).getResultCode(), shadowOf(view).getResultIntent());
        assertTrue(grid(screen).get(0).isSelected() && grid(screen).get(1).isSelected());

        screen.findViewById(R.id.next_rel_del).performClick();
        Intent toDelivery = nextScreen(screen, "the delivery details");
        assertEquals(ActivityDeliveryDetails.class.getName(), toDelivery.getComponent().getClassName());
        // imagesArray holds the titles; the set ignores their order.
        assertEquals(Set.of("Dr Rao, March", "Dr Iyer, April"), new HashSet<>(toDelivery.getStringArrayListExtra("imagesArray")));
        assertFalse(toDelivery.getBooleanExtra("PresToShiping", true));
        // already on the server: nothing is uploaded again
        assertEquals(2, server.store().prescriptions(Store.SEED_EMAIL).size());
    }

    @Test
    public void aPicturePickedInThePreviewReplacesThePrescription() throws IOException {
        server.store().addPrescription(Store.SEED_EMAIL, "Dr Rao, March", "rao.png", png());
        ActivityPrescriptions screen = openPrescriptions();
        waitFor("the list", () -> grid(screen).size() == 1);
        Intent toView = longClickCell(screen, 0);
        ActivitySelectPrescription view = Robolectric.buildActivity(ActivitySelectPrescription.class, toView).setup().get();
        view.findViewById(R.id.rl_open_gallery).performClick();
        pickFromGallery(view, "scan2.png");
        view.findViewById(R.id.btn_use_this).performClick();
        shadowOf(screen).receiveResult(toView, shadowOf(view).getResultCode(), shadowOf(view).getResultIntent());
        assertEquals("scan2.png", grid(screen).get(0).getPerscriptionTitle());
        // The picture chosen in the preview replaces the server item, which then has the local
        // file path as its actual file name.
        assertEquals(Gallery.path, grid(screen).get(0).getActualFileName());
    }

    @Test
    public void withoutAPictureOrWhenTheUploadIsRefusedTheScreenStays() throws IOException {
        ActivityPrescriptions screen = openPrescriptions();
        screen.findViewById(R.id.rl_from_gallery).performClick();
        // A cancelled pick adds nothing to the grid, and next with nothing selected shows a toast
        // instead of moving on.
        shadowOf(screen).receiveResult(startedForResult(screen, Intent.ACTION_PICK), Activity.RESULT_CANCELED, null);
        assertEquals(0, grid(screen).size());
        screen.findViewById(R.id.next_rel_del).performClick();
        assertEquals("Please select prescription", ShadowToast.getTextOfLatestToast());

        // the session ended on the server (a login elsewhere): the upload is refused
        screen.findViewById(R.id.rl_from_gallery).performClick();
        pickFromGallery(screen, "scan1.png");
        // Changing the account's authId makes the server refuse the request made with the old
        // session.
        server.store().account(Store.SEED_EMAIL).authId = "from-another-login";
        ThreadPoolExecutor uploads = (ThreadPoolExecutor) Executors.newCachedThreadPool();
        // The upload AsyncTask runs on this pool so the test can tell when it has finished: one
        // completed task and none active.
        ShadowPausedAsyncTask.overrideExecutor(uploads);
        screen.findViewById(R.id.next_rel_del).performClick();
        waitFor("the upload", () -> uploads.getCompletedTaskCount() == 1 && uploads.getActiveCount() == 0);
        uploads.shutdown();
        // Running the main looper delivers the task's result to the screen before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(server.store().prescriptions(Store.SEED_EMAIL).isEmpty());
        // After the refusal no screen is started, nothing is stored, the picture stays selected
        // and the progress dialog is closed.
        assertTrue(grid(screen).get(0).isSelected());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theCameraOpensOnlyWhenThePermissionsAreGiven() {
        ActivityPrescriptions screen = openPrescriptions();
        // With the camera permission denied, the click makes a permission request rather than
        // starting the camera.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        screen.findViewById(R.id.rl_open_camera).performClick();
        answerPermissions(screen, false);
        // answerPermissions consumed the request itself, so null here shows no capture intent was
        // started after the denial.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());

        screen.findViewById(R.id.rl_open_camera).performClick();
        // After a grant, the same click leads to the capture intent.
        answerPermissions(screen, true);
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
    }
}
