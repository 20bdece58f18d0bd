/*
 * Collects a day of the month on which to repeat a medicine order and sends it to the server. A
 * yes/no question comes first: "no" goes straight to the landing screen, and "yes" reveals a
 * 31-cell day grid and a submit button. Tapping a cell toggles a single selection. The choice is
 * kept in two places: the checked flags in mDataSetterGetter, which drive how the grid is drawn,
 * and the "daysfor_medicines" preference, which is the only thing submit reads. Submit posts that
 * day with the stored email and phone to set_order_date.php, and setResponse either moves to the
 * landing screen or shows the server's message.
 */
package medicine.medsonway.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;

import medicine.medsonway.BusinessObject.DataSetterGetter;
import medicine.medsonway.BusinessObject.SetDateForEveryMonthGetterSetter;
import medicine.medsonway.BusinessObject.Utilities;
import com.app.framework.AppActivity;
import medicine.medsonway.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityStartRecureOrder extends AppActivity
{
    private GridView mGridView;
    private CalenderAdapter calenderAdapter;
    /**
     * Holds one entry per day of the month, 31 in all. Each date is a string from "1" to "31" and
     * each checked flag is the string "true" or "false", not a boolean.
     */
    private ArrayList<DataSetterGetter> mDataSetterGetter;
    private Button btn_no, btn_yes;
    private RelativeLayout rl_calender_drid_layout, rl_submit_button, rl_Select_QuestionYesNo, rl_Date_cell_with_message;
    private Boolean pincode = false;
    private SetDateForEveryMonthGetterSetter setDateForEveryMonthGetterSetter;
    private TextView tvDate_message;
    /**
     * Opened on the shared Utilities.PREF file. The "daysfor_medicines" key in it holds the
     * selected day as a string, or "" when no day is selected.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private String strDaysSelect = "";
    private boolean iscolor = true;
    private int DayCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_grid_select);
        init();
    }

    private void init()
    {
        preferences = getSharedPreferences(Utilities.PREF, Context.MODE_PRIVATE);
        editor = preferences.edit();
        pincode = getIntent().getBooleanExtra("pincode", false);
        btn_yes = (Button) findViewById(R.id.btn_yes);
        btn_no = (Button) findViewById(R.id.btn_no);
        tvDate_message = (TextView) findViewById(R.id.tv_date_message);
        rl_submit_button = (RelativeLayout) findViewById(R.id.next_rel);
        rl_calender_drid_layout = (RelativeLayout) findViewById(R.id.rel_calendar_layout);
        rl_Select_QuestionYesNo = (RelativeLayout) findViewById(R.id.rel_question);
        rl_Date_cell_with_message = (RelativeLayout) findViewById(R.id.rel_date_cell_with_msg);
        mGridView = (GridView) findViewById(R.id.gridview);
        calenderAdapter = new CalenderAdapter(this);
        mDataSetterGetter = new ArrayList<>();

        // Index i holds day i + 1, so index 0 is "1" and index 30 is "31". Every loop below is
        // hard-coded to 31 and relies on this size.
        for (int i = 0; i < 31; i++)
        {
            DataSetterGetter dataSetterGetter = new DataSetterGetter();
            dataSetterGetter.setDate(i + 1 + "");
            dataSetterGetter.setChecked("false");
            mDataSetterGetter.add(dataSetterGetter);
        }
        mGridView.setAdapter(calenderAdapter);
        btn_yes.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Reveals the grid, the submit button and the date message, and hides the yes/no
                // question that was shown on entry.
                rl_calender_drid_layout.setVisibility(View.VISIBLE);
                rl_submit_button.setVisibility(View.VISIBLE);
                tvDate_message.setVisibility(View.VISIBLE);
                rl_Select_QuestionYesNo.setVisibility(View.GONE);
                rl_Date_cell_with_message.setVisibility(View.VISIBLE);
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                rl_calender_drid_layout.setVisibility(View.GONE);
                rl_submit_button.setVisibility(View.GONE);
                Intent i = new Intent(ActivityStartRecureOrder.this, LandingActivityMaterial.class);
                i.putExtra("pincode", true);
                // NEW_TASK together with CLEAR_TASK removes this screen and everything under it,
                // so back from the landing screen cannot return here.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                editor.commit();
                startActivity(i);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                rl_submit_button.setVisibility(View.GONE);
            }
        });
        rl_submit_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Only the stored preference is checked, not the grid flags. Turning a selection
                // off writes "", so that case counts as no date.
                if (preferences.getString("daysfor_medicines", "").equalsIgnoreCase(""))
                {
                    Toast.makeText(ActivityStartRecureOrder.this, "Please Select Date.", Toast.LENGTH_SHORT).show();
                } else
                {
                    // The request body goes into the inherited jsonObjectParam field before
                    // makejsonObjRequest is called. Email and phone fall back to "" when they are
                    // not stored.
                    jsonObjectParam = new JSONObject();
                    try
                    {
                        jsonObjectParam.put("date", preferences.getString("daysfor_medicines", ""));
                        jsonObjectParam.put("email", preferences.getString(Utilities.KEY_EMAIL, ""));
                        jsonObjectParam.put("phone_no", preferences.getString(Utilities.MOBILENO, ""));
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    // The reply comes back through setResponse below, and a network error goes to
                    // setErrorResponse.
                    makejsonObjRequest(null, Utilities.URL + "set_order_date.php");
                }
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // With false, moveTaskToBack only moves the task when this activity is the task's root.
        // Either way the activity is not finished.
        moveTaskToBack(false);
    }

    @Override
    public void setResponse(JSONObject jsonObject)
    {
        Gson gson = new Gson();
        // Gson maps the whole reply. The "response" field is then compared to "success" without
        // regard to case.
        setDateForEveryMonthGetterSetter = gson.fromJson(jsonObject.toString(), SetDateForEveryMonthGetterSetter.class);
        if (setDateForEveryMonthGetterSetter.getResponse().equalsIgnoreCase("success"))
        {
            // The stored day is cleared once the server has it, so a refused submit keeps it.
            editor.putString("daysfor_medicines", "");
            editor.commit();
            Intent i = new Intent(ActivityStartRecureOrder.this, LandingActivityMaterial.class);
            i.putExtra("pincode", true);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } else
        {
            // On any other response the server's msg text is shown. The stored day is left in
            // place, so the user can submit again.
            Toast.makeText(ActivityStartRecureOrder.this, "" + setDateForEveryMonthGetterSetter.getMsg().toString(), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void setErrorResponse(VolleyError volleyError)
    {

    }


    /**
     * Binds the 31 day entries to grid cells and turns each tap into a single-select toggle that
     * updates both the flag list and the preference.
     */
    public class CalenderAdapter extends BaseAdapter
    {
        /**
         * Taken from the enclosing activity when the adapter is built, which happens in init after
         * setContentView.
         */
        private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Context context;

        public CalenderAdapter(Context context)
        {
            this.context = context;
        }

        @Override
        public int getCount()
        {
            return mDataSetterGetter.size();
        }

        @Override
        public Object getItem(int i)
        {
            return mDataSetterGetter.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        /**
         * Recycled cells reuse the ViewHolder kept in their tag. Listeners are attached again on
         * every call, so each one captures the position the cell currently shows.
         */
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup)
        {
            final ViewHolder vh;
            if (view == null)
            {
                view = inflater.inflate(R.layout.adapter_calender_cell, viewGroup, false);
                vh = new ViewHolder();
                vh.tv_daays = (TextView) view.findViewById(R.id.tv_daays);
                vh.relDaysCell = (RelativeLayout) view.findViewById(R.id.rel_imageview);
                vh.relParent = (RelativeLayout) view.findViewById(R.id.rl_parent);
                view.setTag(vh);
            } else
            {
                vh = (ViewHolder) view.getTag();
            }
            vh.tv_daays.setText(mDataSetterGetter.get(position).getDate());
            // A checked day gets white text on the selected drawable. Every other day gets black
            // text on the shadow drawable.
            if (mDataSetterGetter.get(position).getChecked().equalsIgnoreCase("true"))
            {
                vh.relDaysCell.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_grid_select));
                vh.tv_daays.setTextColor(Color.parseColor("#ffffff"));
            } else
            {
                vh.relDaysCell.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_shadow));
                vh.tv_daays.setTextColor(Color.parseColor("#000000"));
            }
            // The cell, its text and its parent all get the same toggle logic, so a tap anywhere
            // on the cell behaves the same way.
            vh.relDaysCell.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Tapping the selected day clears every flag and stores "". Tapping any other
                    // day clears every flag and stores only that day. For example, with day 5
                    // selected, tapping position 9 stores "10"; tapping it again stores "".
                    if (mDataSetterGetter.get(position).getChecked().equalsIgnoreCase("true"))
                    {
                        for (int i = 0; i < 31; i++)
                        {
                            mDataSetterGetter.get(i).setChecked("false");
                        }
                        calenderAdapter.notifyDataSetChanged();
                        strDaysSelect = mDataSetterGetter.get(position).getDate().toString();
                        editor.putString("daysfor_medicines", "");
                        editor.commit();
                    } else
                    {
                        for (int i = 0; i < 31; i++)
                        {
                            mDataSetterGetter.get(i).setChecked("false");
                        }
                        String strDate = mDataSetterGetter.get(position).getDate().toString();
                        editor.putString("daysfor_medicines", strDate);
                        editor.commit();
                        Log.e("days_select-->", "" + strDate.toString());
                        // The tapped cell is styled right away. notifyDataSetChanged then redraws
                        // every cell from the flags, which removes the styling from the day
                        // selected before.
                        vh.relDaysCell.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_grid_select));
                        vh.tv_daays.setTextColor(Color.parseColor("#ffffff"));
                        mDataSetterGetter.get(position).setChecked("true");
                        calenderAdapter.notifyDataSetChanged();
                    }
                }
            });
            vh.tv_daays.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mDataSetterGetter.get(position).getChecked().equalsIgnoreCase("true"))
                    {
                        for (int i = 0; i < 31; i++)
                        {
                            mDataSetterGetter.get(i).setChecked("false");
                        }
                        // In the deselect branch strDaysSelect gets the tapped date, but the
                        // preference is set to "".
                        strDaysSelect = mDataSetterGetter.get(position).getDate().toString();
                        editor.putString("daysfor_medicines", "");
                        editor.commit();
                        calenderAdapter.notifyDataSetChanged();
                    } else
                    {
                        for (int i = 0; i < 31; i++)
                        {
                            mDataSetterGetter.get(i).setChecked("false");
                        }
                        strDaysSelect = mDataSetterGetter.get(position).getDate().toString();
                        editor.putString("daysfor_medicines", strDaysSelect);
                        editor.commit();
                        Log.e("days_select-->", "" + strDaysSelect.toString());
                        vh.relDaysCell.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_grid_select));
                        vh.tv_daays.setTextColor(Color.parseColor("#ffffff"));
                        mDataSetterGetter.get(position).setChecked("true");
                        calenderAdapter.notifyDataSetChanged();
                    }
                }
            });
            vh.relParent.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mDataSetterGetter.get(position).getChecked().equalsIgnoreCase("true"))
                    {
                        for (int i = 0; i < 31; i++)
                        {
                            mDataSetterGetter.get(i).setChecked("false");
                        }
                        strDaysSelect = mDataSetterGetter.get(position).getDate().toString();
                        editor.putString("daysfor_medicines", "");
                        editor.commit();
                        calenderAdapter.notifyDataSetChanged();
                    } else
                    {
                        for (int i = 0; i < 31; i++)
                        {
                            mDataSetterGetter.get(i).setChecked("false");
                        }

                        strDaysSelect = mDataSetterGetter.get(position).getDate().toString();
                        editor.putString("daysfor_medicines", strDaysSelect);
                        editor.commit();
                        Log.e("days_select-->", "" + strDaysSelect.toString());
                        vh.relDaysCell.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_grid_select));
                        vh.tv_daays.setTextColor(Color.parseColor("#ffffff"));
                        mDataSetterGetter.get(position).setChecked("true");
                        calenderAdapter.notifyDataSetChanged();
                    }
                }
            });
            return view;
        }

        /**
         * Cached in each cell's tag so that findViewById runs only when a cell is first inflated.
         */
        public class ViewHolder
        {
            RelativeLayout relDaysCell, relParent;
            TextView tv_daays;
        }
    }
}
