/*
 * Binds a list of City objects to list rows, showing each city's name and its place count. The
 * list view asks getCount for the number of rows and then calls getView for each visible position.
 * getView reuses a recycled row when one is given and inflates a new one otherwise. The ArrayList
 * passed to the constructor stays the adapter's data and is read on every call.
 */
package com.blogspot.cydelia.wififree.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.blogspot.cydelia.wififree.R;
import com.blogspot.cydelia.wififree.model.City;

import java.util.ArrayList;

public class ListCityAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private ArrayList<City> listCity;

    public ListCityAdapter(Context context, ArrayList<City> listCity) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listCity = listCity;
    }

    @Override
    public int getCount() {
        return listCity.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        // Only a null convertView needs inflating; a recycled row already holds both text views
        // and just gets new text.
        if (itemView == null) {
            itemView = layoutInflater.inflate(R.layout.listview_city_layout, null);
        }
        TextView tv_city_name = (TextView) itemView.findViewById(R.id.tv_city_name);
        TextView tv_city_count = (TextView) itemView.findViewById(R.id.tv_city_count);

        City city = listCity.get(position);
        tv_city_name.setText(city.getName());
        // Joining the count with an empty string passes text to setText; passing the int alone
        // would pick setText(int), which treats the number as a string resource id.
        tv_city_count.setText(city.getCount() + "");

        return itemView;
    }
}
