/*
 * Shows medicine information for a product passed in the fragment arguments. Each salt of the
 * product becomes one row listing its name, dosage, indication, food interaction, precautions and
 * side effects. init reads the parcelable product, then either fills the list through the inner
 * adapter or shows the no-information label. The adapter keeps its own reference to the salt list
 * and reuses recycled rows through a view holder.
 */
package medicine.medsonway.main;

import medicine.medsonway.R;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import medicine.medsonway.businessobjects.MasterPojoAllProductSetterGetter;
import medicine.medsonway.businessobjects.Salt;

public class MediInformationFragment extends Fragment {
    private View view;
    private List<Salt> drugInfos;
    private MediInfoAdapter adapter;
    private ListView listMedi;
    private TextView noInfoTV,dosage,indication,food,warning,sideEffects;
    private MasterPojoAllProductSetterGetter allProduct;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_medi_info, container, false);
        init();
        return view;
    }

    private void init(){
        // Without arguments or the "allProductsDetails" parcelable, allProduct stays null, and the
        // list and the label keep their layout defaults.
        Bundle bundle=getArguments();
        if(bundle!=null){
            allProduct=bundle.getParcelable("allProductsDetails");
        }
        listMedi=(ListView)view.findViewById(R.id.listMedi);
        noInfoTV=(TextView)view.findViewById(R.id.noInfoTV);
        dosage=(TextView)view.findViewById(R.id.dosage);
        indication=(TextView)view.findViewById(R.id.indication);
        food=(TextView)view.findViewById(R.id.food);
        warning=(TextView)view.findViewById(R.id.warning);
        sideEffects=(TextView)view.findViewById(R.id.side_effect);
        if(allProduct!=null){
           // An empty or null salt list shows noInfoTV instead of setting an adapter.
           drugInfos= allProduct.getData().getSalts();
            if(drugInfos!=null && drugInfos.size()>0){
                noInfoTV.setVisibility(View.GONE);
                adapter=new MediInfoAdapter(getActivity(),drugInfos);
                listMedi.setAdapter(adapter);
            }else{
                noInfoTV.setVisibility(View.VISIBLE);
            }
        }
    }

    private class MediInfoAdapter extends BaseAdapter {
        private Context context;
        private List<Salt> drugInfos;

        /**
         * The context is used only to get the layout inflater for new rows.
         */
        public MediInfoAdapter(Activity context,List<Salt> drugInfos) {
            this.context = context;
            this.drugInfos=drugInfos;
        }

        @Override
        public int getCount() {
            return drugInfos.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the Salt, so code that needs a row's data
            // has to index drugInfos.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A new row is inflated, and its six TextViews are cached in a ViewHolder tag, only
            // when no recycled view is offered; recycled rows reuse the cached views.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.single_value,
                        parent, false);

                holder.title=(TextView)convertView.findViewById(R.id.title);
                holder.dosage=(TextView)convertView.findViewById(R.id.dosage);
                holder.indication=(TextView)convertView.findViewById(R.id.indication);
                holder.food=(TextView)convertView.findViewById(R.id.food);
                holder.warning=(TextView)convertView.findViewById(R.id.warning);
                holder.sideEffect=(TextView)convertView.findViewById(R.id.side_effect);
                convertView.setTag(holder);
            } else{
                holder = (ViewHolder) convertView.getTag();
            }
            // The "" + concatenation turns a null field into the text "null"; for example, a salt
            // with no dosage shows "null" in that row.
            holder.title.setText(""+drugInfos.get(position).getName());
            holder.dosage.setText("" + drugInfos.get(position).getDosage());
            holder.indication.setText("" + drugInfos.get(position).getIndication());
            holder.food.setText("" + drugInfos.get(position).getFood());
            holder.warning.setText("" + drugInfos.get(position).getPrecaution());
            holder.sideEffect.setText("" + drugInfos.get(position).getSideEffects());

            return convertView;
        }

        private class ViewHolder {
            private TextView title,dosage,indication,food,warning,sideEffect;
        }
    }
}
