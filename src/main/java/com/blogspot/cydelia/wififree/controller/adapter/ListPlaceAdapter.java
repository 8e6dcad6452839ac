/*
 * Binds each Place in a caller-supplied list to one row view, picking the marker icon, signal icon
 * and texts from the place's availability, connection and sharing state. The list is kept as
 * given, so later changes to it show up in rows built after them.
 */
package com.blogspot.cydelia.wififree.controller.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.blogspot.cydelia.wififree.R;
import com.blogspot.cydelia.wififree.model.Place;

import java.util.ArrayList;

public class ListPlaceAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private ArrayList<Place> listPlace;

    public ListPlaceAdapter(Context context, ArrayList<Place> listPlace) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listPlace = listPlace;
    }

    @Override
    public int getCount() {
        return listPlace.size();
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
        // A non-null convertView is a recycled row, so each view below must be set for this place
        // or it keeps the previous row's content.
        if (itemView == null) {
            // Inflated with no parent, so parent layout params are not applied.
            itemView = layoutInflater.inflate(R.layout.listview_place_layout, null);
        }
        ImageView iv_place_marker = (ImageView) itemView.findViewById(R.id.iv_place_marker);
        TextView tv_place_name = (TextView) itemView.findViewById(R.id.tv_place_name);
        TextView tv_place_address = (TextView) itemView.findViewById(R.id.tv_place_address);
        ImageView iv_level_wifi = (ImageView) itemView.findViewById(R.id.iv_level_wifi);
        TextView tv_place_password = (TextView) itemView.findViewById(R.id.tv_place_password);

        Place place = listPlace.get(position);
        tv_place_name.setText(place.getName());
        if (place.isAvaible()) {
            // Signal levels 0, 1 and 2 map to the low, average and full icons.
            switch (place.getLevelWifi()) {
                case 0:
                    iv_level_wifi.setImageResource(R.drawable.ic_wifi_strength_low);
                    break;

                case 1:
                    iv_level_wifi.setImageResource(R.drawable.ic_wifi_strength_avg);
                    break;

                case 2:
                    iv_level_wifi.setImageResource(R.drawable.ic_wifi_strength_full);
                    break;
            }
            // For an available place the address line shows connection status text instead of the
            // address.
            if(place.isConnected()){
                iv_place_marker.setImageResource(R.drawable.ic_marker_current);
                tv_place_address.setText(R.string.connected);
            }else {
                iv_place_marker.setImageResource(R.drawable.ic_marker);
                tv_place_address.setText(R.string.notconnect);
            }

        } else {
            iv_place_marker.setImageResource(R.drawable.ic_marker_des);
            // Unavailable places get a transparent signal image, clearing any recycled icon, and
            // show their stored address.
            iv_level_wifi.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
            tv_place_address.setText(place.getAddress());
        }

        // The password appears only for shared places; others show a fixed not-shared string.
        if (place.isShared()) {
            tv_place_password.setText(place.getPassword());
        } else {
            tv_place_password.setText(R.string.notshare);
        }


        return itemView;
    }
}
