/*
 * Shows the salt details of one product in a list. onCreateView reads the salt and concentration
 * from the fragment arguments and calls GetProductDetails. That method fills the inherited
 * jsonObjectParam with them plus the stored auth id and email, then calls makejsonObjRequest for
 * get-product-details.php. setResponse parses the reply with Gson and either fills the ListView,
 * shows the no-record text, or toasts the server message.
 */
package medicine.medsonway.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import medicine.medsonway.Adapter.ProductInformationAdapter;
import medicine.medsonway.BusinessObject.ProductDetailsMasterGetterSetter;
import medicine.medsonway.BusinessObject.Utilities;
import com.app.framework.AppFragment;
import medicine.medsonway.Network.ConnectionDetector;
import medicine.medsonway.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentInformationTab extends AppFragment {

    private SharedPreferences preferences;
    private View myFragmentView;
    private String strSalt, strConcentration;
    private ProductDetailsMasterGetterSetter productDetailsMasterGetterSetter;
    private ProductInformationAdapter mproductInformationAdapter;
    private ListView lv_information_list;
    private TextView tv_norecordfound;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myFragmentView = inflater.inflate(R.layout.activity_tab_information, container, false);
        // Arguments must be set when the fragment is created; a missing key defaults to an empty
        // string.
        strSalt = getArguments().getString("str_Salt", "");
        strConcentration = getArguments().getString("str_Concentration", "");
        preferences = getActivity().getSharedPreferences(Utilities.PREF,Context.MODE_PRIVATE);
        lv_information_list=(ListView)myFragmentView.findViewById(R.id.information_list);
        tv_norecordfound=(TextView)myFragmentView.findViewById(R.id.norecordfound_tv);

        // The request starts inside onCreateView, so each time the view is recreated a new request
        // is sent.
        GetProductDetails();

        return myFragmentView;

    }

    private void GetProductDetails() {
        if(!ConnectionDetector.networkStatus(getActivity())){
            // Offline, only the dialog appears; no request is made and the list stays empty.
            ConnectionDetector.displayNoNetworkDialog(getActivity());
        }else{
            try {
                // A fresh object for each call, so no key from an earlier request carries over.
                jsonObjectParam=new JSONObject();
                jsonObjectParam.put("conc",strConcentration);
                jsonObjectParam.put("salt",strSalt);
                jsonObjectParam.put("media", "json");
                jsonObjectParam.put("auth_id", preferences.getString(Utilities.AUTH_ID,""));
                jsonObjectParam.put("email",preferences.getString(Utilities.KEY_EMAIL,""));
                makejsonObjRequest(FragmentInformationTab.class,Utilities.URL+"get-product-details.php");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setResponse(JSONObject response) {
        Log.e("Prod_info_Res-->",""+response);
        productDetailsMasterGetterSetter = new Gson().fromJson(response.toString(),ProductDetailsMasterGetterSetter.class);
        // The status is compared without regard to case.
        if(productDetailsMasterGetterSetter.getResponse().equalsIgnoreCase("success")){
            if(productDetailsMasterGetterSetter.getData().getSalts().size()>0){
                mproductInformationAdapter=new ProductInformationAdapter(getActivity(),productDetailsMasterGetterSetter.getData().getSalts());
                lv_information_list.setAdapter(mproductInformationAdapter);
                // Sizing the list to all its rows shows every salt at full height rather than
                // scrolling inside the list.
                Utilities.setListViewHeightBasedOnChildren(lv_information_list);
            }else{
                tv_norecordfound.setVisibility(View.VISIBLE);
            }
        }else{
            // On any other status the server's msg is toasted and the views are left unchanged.
            Toast.makeText(getActivity()," "+productDetailsMasterGetterSetter.getMsg().toString(),Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void setErrorResponse(VolleyError error) {
        // Any request failure only reveals the no-record text.
        tv_norecordfound.setVisibility(View.VISIBLE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }
}
