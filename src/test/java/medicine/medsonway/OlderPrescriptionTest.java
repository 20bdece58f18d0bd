/*
 * Robolectric tests for the older order-type screens (SelectTypeActivity, SelectOrderTypeActivity,
 * RecurOrderActivity), the prescription upload screen and the picture dialog. Each screen is built
 * from the intent its predecessor started. started checks the target class of that intent, and
 * nextScreen waits for intents that come out of requests. openUploadScreen logs in and reaches
 * UploadPrescription the way SelectTypeActivity does. Gallery picks, photos and permission answers
 * go through the PrescriptionTest helpers. Utilities.URL is pointed at a closed port to make an
 * upload fail and is set back to server.url() afterward.
 */
package medicine.medsonway;

import static medicine.medsonway.PrescriptionTest.answerPermissions;
import static medicine.medsonway.PrescriptionTest.cell;
import static medicine.medsonway.PrescriptionTest.pickFromGallery;
import static medicine.medsonway.PrescriptionTest.png;
import static medicine.medsonway.PrescriptionTest.showsThePicture;
import static medicine.medsonway.PrescriptionTest.takePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.List;

import medicine.medsonway.BusinessObject.Utilities;
import medicine.medsonway.main.DialogTakePictureActivity;
import medicine.medsonway.main.RecurOrderActivity;
import medicine.medsonway.main.SearchMedicineActivity;
import medicine.medsonway.main.SelectOrderTypeActivity;
import medicine.medsonway.main.SelectTypeActivity;
import medicine.medsonway.main.ShippingInformation;
import medicine.medsonway.main.UploadPrescription;
import medicine.medsonway.main.ViewPrescription;
import server.Store;

/**
 * Older screens: SelectTypeActivity, SelectOrderTypeActivity and RecurOrderActivity
 * choose the order type; UploadPrescription uploads, shows (ViewPrescription) and removes
 * prescriptions; DialogTakePictureActivity hands a picture back. Nothing in the running app
 * starts the first two, so the tests start them.
 */
public class OlderPrescriptionTest extends AppTestCase {

    /**
     * Consumes the next started intent. If none was started, getComponent() throws on null instead
     * of failing the assertion.
     */
    private static Intent started(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Logs in and opens the upload screen through SelectTypeActivity's "by prescription". */
    private static UploadPrescription openUploadScreen() {
        logIn();
        SelectTypeActivity type = Robolectric.buildActivity(SelectTypeActivity.class).setup().get();
        type.findViewById(R.id.byprescription).performClick();
        Intent intent = started(type, UploadPrescription.class);
        // SelectTypeActivity's prescription path sets "isuploaded" to true. A screen opened
        // directly below is given the same extra.
        assertTrue(intent.getBooleanExtra("isuploaded", false));
        UploadPrescription screen = Robolectric.buildActivity(UploadPrescription.class, intent).setup().get();
        // The screen counts as loaded once waited_progressbar is GONE.
        waitFor("the prescription list", () -> screen.findViewById(R.id.waited_progressbar).getVisibility() == View.GONE);
        return screen;
    }

    private static Intent nextScreen(Activity activity) {
        // peek polls without consuming. get then takes the intent so it is not seen again.
        waitFor("the next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static View cellOf(UploadPrescription screen, int position) {
        return cell(screen.findViewById(R.id.previousPrescription), position);
    }

    @Test
    public void theOlderOrderTypeScreensOpenTheScreensTheyName() {
        SelectTypeActivity type = Robolectric.buildActivity(SelectTypeActivity.class).setup().get();
        // "By order" starts SearchMedicineActivity and finishes the type screen.
        type.findViewById(R.id.byorder).performClick();
        started(type, SearchMedicineActivity.class);
        assertTrue(type.isFinishing());

        SelectOrderTypeActivity once = Robolectric.buildActivity(SelectOrderTypeActivity.class).setup().get();
        once.findViewById(R.id.orderonce).performClick();
        // Ordering once sends period "0" and recur "off" to the upload screen.
        Intent toUpload = started(once, UploadPrescription.class);
        assertEquals("0", toUpload.getStringExtra("period"));
        assertEquals("off", toUpload.getStringExtra("recur"));

        SelectOrderTypeActivity recurring = Robolectric.buildActivity(SelectOrderTypeActivity.class).setup().get();
        recurring.findViewById(R.id.recurorder).performClick();
        RecurOrderActivity recur = Robolectric.buildActivity(RecurOrderActivity.class,
                started(recurring, RecurOrderActivity.class)).setup().get();
        // Uploading before a date is picked is refused with a toast, and nothing is started.
        recur.findViewById(R.id.uploadbt_id).performClick();
        assertEquals("Select Date First", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(recur).getNextStartedActivity());

        recur.findViewById(R.id.order_date_bt_id).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so month 0 becomes "01" in the date extra checked
        // below.
        picker.updateDate(2031, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the dialog's click handling so the date is set on the screen. Weekly then
        // sets period "7".
        shadowOf(Looper.getMainLooper()).idle();
        recur.findViewById(R.id.weeklyrlid).performClick();
        recur.findViewById(R.id.uploadbt_id).performClick();
        Intent toRecurUpload = started(recur, UploadPrescription.class);
        assertEquals("on", toRecurUpload.getStringExtra("recur"));
        assertEquals("7", toRecurUpload.getStringExtra("period"));
        // Only the prefix is compared, because a time part follows the space.
        assertTrue(toRecurUpload.getStringExtra("date").startsWith("2031-01-15 "));
    }

    @Test
    public void theUploadScreenUploadsWithProgressThenViewsAndRemoves() throws IOException {
        UploadPrescription screen = openUploadScreen();
        assertEquals("No Prescription Available...", ((TextView) screen.findViewById(R.id.no_data)).getText().toString());
        // Storage permission is granted first, so the gallery tap opens the picker without a
        // prompt. A freshly picked picture's checkbox starts checked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.findViewById(R.id.gallery).performClick();
        pickFromGallery(screen, "scan1.png");
        assertTrue(((CheckBox) cellOf(screen, 0).findViewById(R.id.checkBox_inner)).isChecked());

        Utilities.URL = "http://127.0.0.1:1/"; // nothing listens there: the upload fails
        screen.findViewById(R.id.next_relative).performClick();
        // The failed upload shows "Retry" and dismisses the progress dialog. The retry below uses
        // the same picked picture.
        waitFor("the failed upload", () -> "Retry".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Utilities.URL = server.url();
        screen.findViewById(R.id.next_relative).performClick();
        Intent toShipping = nextScreen(screen);
        assertEquals(ShippingInformation.class.getName(), toShipping.getComponent().getClassName());
        // After the retry the first upload's progress bar reads 100. The store has exactly one
        // prescription titled with the file name, which also goes out in "imagesArray". The
        // "method" preference is "up".
        assertEquals(100, screen.arrayListUploadPrescriptions.get(0).getProgresss().getProgress());
        List<Store.Prescription> stored = server.store().prescriptions(Store.SEED_EMAIL);
        assertEquals(1, stored.size());
        assertEquals("scan1.png", stored.get(0).title);
        assertEquals(List.of("scan1.png"), toShipping.getStringArrayListExtra("imagesArray"));
        assertEquals("up", prefs().getString("method", ""));

        // opened again (as SelectTypeActivity opens it), it lists the upload: view it, then remove it
        UploadPrescription again = Robolectric.buildActivity(UploadPrescription.class,
                new Intent(RuntimeEnvironment.getApplication(), UploadPrescription.class).putExtra("isuploaded", true)).setup().get();
        // Opened again with "isuploaded", the grid lists the one stored upload with its title.
        GridView grid = again.findViewById(R.id.previousPrescription);
        waitFor("the list", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        assertEquals("scan1.png", ((TextView) cellOf(again, 0).findViewById(R.id.imagetxt)).getText().toString());
        cellOf(again, 0).findViewById(R.id.imageview).performClick();
        ViewPrescription view = Robolectric.buildActivity(ViewPrescription.class, started(again, ViewPrescription.class)).setup().get();
        showsThePicture(view.findViewById(R.id.view_prescription_image));

        // The cross deletes it on the server. The grid empties, the toast confirms, and the store
        // has no prescriptions left.
        cellOf(again, 0).findViewById(R.id.imagecross).performClick();
        waitFor("the delete", () -> grid.getAdapter().getCount() == 0);
        assertEquals("Prescription deleted.", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().prescriptions(Store.SEED_EMAIL).isEmpty());
    }

    @Test
    public void aPickedPictureTheGridNeverShowedIsUploaded() throws IOException {
        // Twenty stored prescriptions fill the grid. Scrolling to index 19, the last, keeps the
        // newly picked picture's cell out of view. Reaching ShippingInformation shows that the
        // upload does not need that cell.
        for (int i = 0; i < 20; i++) server.store().addPrescription(Store.SEED_EMAIL, "Dr Rao " + i, "rao" + i + ".png", png());
        UploadPrescription screen = openUploadScreen();
        GridView grid = screen.findViewById(R.id.previousPrescription);
        waitFor("the list", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 20);
        grid.setSelection(19); // scrolled down: the picked picture, added on top, is never shown
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.findViewById(R.id.gallery).performClick();
        pickFromGallery(screen, "scan1.png");
        screen.findViewById(R.id.next_relative).performClick();
        assertEquals(ShippingInformation.class.getName(), nextScreen(screen).getComponent().getClassName());
    }

    @Test
    public void theUploadScreenRefusesWhatItCannotDo() throws IOException {
        server.store().addPrescription(Store.SEED_EMAIL, "Dr Rao, March", "rao.png", png());
        UploadPrescription screen = openUploadScreen();
        GridView grid = screen.findViewById(R.id.previousPrescription);
        waitFor("the list", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);

        // With no picture picked, Next is refused with a toast.
        screen.findViewById(R.id.next_relative).performClick();
        assertEquals("Please add prescription", ShadowToast.getTextOfLatestToast());

        // Checking an existing prescription and then tapping its cross is refused. The store still
        // holds it.
        cellOf(screen, 0).findViewById(R.id.checkBox_inner).performClick();
        cellOf(screen, 0).findViewById(R.id.imagecross).performClick();
        assertEquals("You can't delete selected prescription", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.store().prescriptions(Store.SEED_EMAIL).size());

        // With storage denied and the prompt answered no, the gallery tap shows the toast pointing
        // to settings.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.findViewById(R.id.gallery).performClick();
        answerPermissions(screen, false);
        assertEquals("Permission for storage has been denied, please go to settings to give app permission",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePictureDialogHandsBackTheGalleryPickAndThePhoto() throws IOException {
        DialogTakePictureActivity gallery = Robolectric.buildActivity(DialogTakePictureActivity.class).setup().get();
        gallery.findViewById(R.id.galleryBTN).performClick();
        pickFromGallery(gallery, "scan1.png");
        assertTrue(gallery.isFinishing());
        // A gallery pick returns result code 1 with the picked Uri as the data.
        assertEquals(1, shadowOf(gallery).getResultCode());
        assertEquals(PrescriptionTest.Gallery.PICKED, shadowOf(gallery).getResultIntent().getData());

        DialogTakePictureActivity camera = Robolectric.buildActivity(DialogTakePictureActivity.class).setup().get();
        camera.findViewById(R.id.cameraBTN).performClick();
        // peek leaves the capture intent in place for takePhoto. Its EXTRA_OUTPUT path is kept to
        // compare with the returned file.
        Intent capture = shadowOf(camera).peekNextStartedActivityForResult().intent;
        takePhoto(camera);
        // A photo returns result code 2 and the File in "destfile". That file must be the capture
        // target and not empty.
        assertEquals(2, shadowOf(camera).getResultCode());
        File photo = (File) shadowOf(camera).getResultIntent().getSerializableExtra("destfile");
        assertEquals(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), photo.getPath());
        assertTrue(photo.length() > 0);
    }
}
