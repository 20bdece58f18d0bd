/*
 * Menu overlay that offers four actions: share a promotional text with a store link through any
 * app, rate the app in a market app, open the about page in a browser, or close the menu by
 * swapping in the order-medicine fragment. onClick dispatches all four.
 */
package medicine.medsonway.main;

import medicine.medsonway.R;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public class Menufragment extends Fragment implements View.OnClickListener {

    private View mainrlout,cancel,rate,share,about;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainrlout = inflater.inflate(R.layout.fragment_menu, container, false);
        init();
        return mainrlout;
    }

    private void init(){
        share=mainrlout.findViewById(R.id.share);
        rate=mainrlout.findViewById(R.id.rate);
        about=mainrlout.findViewById(R.id.about);
        cancel=mainrlout.findViewById(R.id.cancel);
        share.setOnClickListener(this);
        rate.setOnClickListener(this);
        about.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        try{
            switch (view.getId()){
                case R.id.share:
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "PillPost App");
                    intent.putExtra(Intent.EXTRA_TEXT, "PillPost is an online pharmacy service providing medicines " +
                            "at a discount delivered to your doorstep.\n It also provides information about your medicine " +
                            "making you more aware of its dosage, side effects, interactions with food, etc " +
                            "Generic substitutes are available to further add to your savings\n Download PillPost app - https://play.google.com/store/apps/details?id=medicine.medsonway");
                    intent.setType("text/plain");
                    startActivity(intent);
                    break;
                case R.id.rate:
                    // The market URI uses this app's own package name, so it points at the
                    // installed app's listing.
                    Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    getActivity().startActivity(myAppLinkToMarket);
                    break;
                case R.id.about:
                    Intent aboutIntent= new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.pharmacy.example/aboutus.php"));
                    getActivity().startActivity(aboutIntent);
                    break;
                case R.id.cancel:
                    Fragment fragment = new OrderMedicineFragment();
                    // Closing replaces whatever is in main_frame_layout, so the hosting activity
                    // must have that container; because there is no addToBackStack, back does not
                    // return to the menu.
                    getActivity().getFragmentManager().beginTransaction().replace(R.id.main_frame_layout, fragment).commit();
                    break;
            }
        }catch (ActivityNotFoundException ane){
            Toast.makeText(getActivity().getApplicationContext(), "something went wrong", Toast.LENGTH_LONG).show();
        }
    }

}
