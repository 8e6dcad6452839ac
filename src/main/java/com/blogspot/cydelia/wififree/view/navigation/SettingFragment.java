/*
 * Settings screen that shows how many places are stored, lists the cities with a count for each,
 * deletes all of a city's places after confirmation, and edits a report switch and a search
 * distance. report and distance live in fields: onResume loads them from the "place_setting"
 * preferences, and onPause writes them back. Changes made with the switch or the distance dialog
 * therefore persist only when the fragment pauses. All database work runs in AsyncTasks that share
 * the placeHelper created in onViewCreated. After a successful delete, both the place count and
 * the city list are reloaded.
 */
package com.blogspot.cydelia.wififree.view.navigation;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.blogspot.cydelia.wififree.R;
import com.blogspot.cydelia.wififree.controller.adapter.ListCityAdapter;
import com.blogspot.cydelia.wififree.controller.database.PlaceHelper;
import com.blogspot.cydelia.wififree.model.City;

import java.util.ArrayList;

public class SettingFragment extends Fragment {
    private TextView tv_number_place, tv_distance;
    private ListView lv_place_saved;
    private SwitchCompat sw_wifi_report;
    private LinearLayout ll_distance;
    /**
     * Set only when GetInfoCity finishes; the list view's adapter is built from this same list, so
     * a row position indexes it directly.
     */
    private ArrayList<City> listCity;
    private ArrayList<String> listStringCity;
    private ListCityAdapter adapter;
    private PlaceHelper placeHelper;
    /**
     * report is 1 when the switch is on and 0 when it is off; distance is in metres, the value
     * shown as "N m".
     */
    private int report, distance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        // Must exist before the two tasks below start, since their background work calls it.
        placeHelper = new PlaceHelper(getActivity());

        getNumberOfPlace();
        getInfoCity();

        // click item list view
        lv_place_saved.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the name now for the dialog title; DeleteCity later resolves the name
                // again from the same position.
                dialogDelete(position, listCity.get(position).getName());
            }
        });
    }

    private void initUI(View view) {
        sw_wifi_report = (SwitchCompat) view.findViewById(R.id.sw_wifi_report);
        sw_wifi_report.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Keeps report in step with the switch, including when restoring calls setChecked.
                if (isChecked) {
                    report = 1;
                } else {
                    report = 0;
                }
            }
        });

        tv_number_place = (TextView) view.findViewById(R.id.tv_number_place);
        lv_place_saved = (ListView) view.findViewById(R.id.lv_place_saved);
        tv_distance = (TextView) view.findViewById(R.id.tv_distance);
        ll_distance = (LinearLayout) view.findViewById(R.id.ll_distance);
        ll_distance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDistance();
            }
        });
    }

    /**
     * Stepper dialog that starts at the current distance and moves in steps of 100. From the
     * default 300, minus gives 200, then 100, and a further minus leaves 100 because the kc > 100
     * check fails. Plus stops once 1000 is reached.
     */
    private void dialogDistance() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_distance);

        final TextView tv_sub = (TextView) dialog.findViewById(R.id.tv_distance_sub);
        final TextView tv_dialog_distance = (TextView) dialog.findViewById(R.id.tv_dialog_distance);
        tv_dialog_distance.setText("" + distance);
        TextView tv_add = (TextView) dialog.findViewById(R.id.tv_distance_add);

        tv_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The displayed text is the dialog's only state, so each tap parses it back to get
                // the current value.
                int kc = Integer.parseInt(tv_dialog_distance.getText().toString());

                // From a value that is not a multiple of 100 the floor differs: 250 steps to 150,
                // then to 50, and stays there.
                if (kc > 100) {
                    kc = kc - 100;
                    tv_dialog_distance.setText("" + kc);
                }
            }
        });

        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int kc = Integer.parseInt(tv_dialog_distance.getText().toString());

                if (kc < 1000) {
                    kc = kc + 100;
                    tv_dialog_distance.setText("" + kc);
                }
            }
        });

        final Button btn_cancel = (Button) dialog.findViewById(R.id.btn_distance_cancel);
        final Button btn_ok = (Button) dialog.findViewById(R.id.btn_distance_ok);

        btn_cancel.setText(R.string.cancel);
        btn_ok.setText(R.string.ok);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only OK copies the value into the field and label; Cancel discards it. Nothing
                // is written to preferences until onPause.
                distance = Integer.parseInt(tv_dialog_distance.getText().toString());
                tv_distance.setText(distance + " m");
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Confirmation dialog; position is passed through unchanged to DeleteCity once the user
     * presses the delete button.
     */
    private void dialogDelete(final int position, String cityName) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_question);

        final TextView tv_title = (TextView) dialog.findViewById(R.id.tv_question_title);
        tv_title.setText(getResources().getString(R.string.delete) + " " + cityName);

        final Button btn_cancel = (Button) dialog.findViewById(R.id.btn_question_cancel);
        final Button btn_ok = (Button) dialog.findViewById(R.id.btn_question_ok);

        btn_cancel.setText(R.string.cancel);
        btn_ok.setText(R.string.delete);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCity(position);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void getNumberOfPlace() {
        new NumberOfPlace().execute();
    }

    private void getInfoCity() {
        new GetInfoCity().execute();
    }

    private void deleteCity(int position) {
        new DeleteCity().execute(position);
    }

    /**
     * Counts every stored place off the main thread and shows the number in onPostExecute.
     */
    private class NumberOfPlace extends AsyncTask<Void, Void, Void> {
        private int count = 0;

        @Override
        protected Void doInBackground(Void... params) {
            Cursor result = placeHelper.getAll();
            count = placeHelper.getCount(result);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            tv_number_place.setText(count + "");
        }
    }

    private class GetInfoCity extends AsyncTask<Void, Void, Void> {
        // Built on the worker thread and handed to listCity on the main thread, where taps read it.
        private ArrayList<City> cities = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params) {
            // Issues one extra query per city name to count its places, so two names mean three
            // queries in all.
            Cursor cursorCity = placeHelper.getAllCity();
            listStringCity = placeHelper.showAllNameCity(cursorCity);

            for (int i = 0; i < listStringCity.size(); i++) {
                String name = listStringCity.get(i);
                Cursor thisCity = placeHelper.getNumberOfOneCity(name);
                int count = placeHelper.getCount(thisCity);

                City city = new City(name, count);
                cities.add(city);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The screen may have been left while the task ran.
            if (!isAdded()) {
                return;
            }
            listCity = cities;
            adapter = new ListCityAdapter(getActivity(), listCity);
            lv_place_saved.setAdapter(adapter);
        }
    }

    /**
     * Deletes all places of the city at the given list position. A nonzero count from deleteCity
     * means success and triggers a toast and a reload of both views; zero shows the error toast.
     */
    private class DeleteCity extends AsyncTask<Integer, Void, Void> {
        private String city;
        private long count;

        @Override
        protected Void doInBackground(Integer... params) {
            int position = params[0];
            // The name is taken at run time, so listCity must still match the rows the user saw.
            city = listCity.get(position).getName();

            count = placeHelper.deleteCity(city);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The screen may have been left while the task ran.
            if (!isAdded()) {
                return;
            }
            if (count != 0) {

                Toast.makeText(getActivity(), getResources().getString(R.string.deleted)
                        , Toast.LENGTH_SHORT).show();

                // Reloads both the total and the per-city list, since a delete changes both.
                getNumberOfPlace();
                getInfoCity();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.error_delete)
                        , Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * clear removes every key in "place_setting" before the two values are written, so only report
     * and distance remain. commit writes synchronously.
     */
    private void saving() {
        SharedPreferences preferences = getActivity().getSharedPreferences("place_setting",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.clear();
        editor.putInt("report", report);
        editor.putInt("distance", distance);
        editor.commit();
    }

    private void restoring() {
        SharedPreferences preferences = getActivity().getSharedPreferences("place_setting",
                Context.MODE_PRIVATE);

        // Defaults apply on first run: report on (1) and distance 300 m.
        report = preferences.getInt("report", 1);
        distance = preferences.getInt("distance", 300);

        // setChecked fires the change listener only when the state changes; either way report
        // already holds the loaded value.
        if (report == 0) {
            sw_wifi_report.setChecked(false);
        } else {
            sw_wifi_report.setChecked(true);
        }

        tv_distance.setText(distance + " m");
    }

    @Override
    public void onResume() {
        // Runs before super.onResume; the views it touches already exist, because onViewCreated
        // precedes onResume.
        restoring();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Saves before the fragment pauses, which is the only point where setting changes are
        // persisted.
        saving();
        super.onPause();
    }
}
