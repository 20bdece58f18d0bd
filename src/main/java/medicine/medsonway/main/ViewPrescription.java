package medicine.medsonway.main;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

import medicine.medsonway.R;

/**
 * Shows one prescription image full size. The "path" extra is either a server URL or the absolute
 * path of a local image, told apart by "http" the same way the prescription grids do it.
 */
public class ViewPrescription extends Activity
{
    private ImageView iv_Prescription;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_prescription);
        init();
    }

    private void init()
    {
        iv_Prescription = (ImageView) findViewById(R.id.view_prescription_image);

        String path = getIntent().getStringExtra("path");
        // A missing or empty path shows the error image without starting a load.
        if (path == null || path.length() == 0)
        {
            iv_Prescription.setImageResource(R.drawable.error_view_prescription);
        }
        else if (path.contains("http"))
        {
            // Only spaces are percent-encoded, so server file names that contain spaces still
            // load.
            Picasso.with(ViewPrescription.this).load(path.replaceAll(" ", "%20"))
                    .placeholder(R.drawable.prescription)
                    .error(R.drawable.error_view_prescription)
                    .into(iv_Prescription);
        }
        else
        {
            // Local paths load from the file itself; the placeholder shows while loading and the
            // error image shows if the file cannot be read.
            Picasso.with(ViewPrescription.this).load(new File(path))
                    .placeholder(R.drawable.prescription)
                    .error(R.drawable.error_view_prescription)
                    .into(iv_Prescription);
        }
    }
}
