/*
 * Activity that shows one fragment at a time in R.id.container and switches between them from the
 * options menu. The list item brings back the same MainFragment held in the field, and the
 * settings item builds a new SettingFragment each time. The map item starts MapActivity with the
 * fragment's latitude, longitude and distance, read at the moment of the tap.
 */
package com.blogspot.cydelia.wififree.view.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.blogspot.cydelia.wififree.R;
import com.blogspot.cydelia.wififree.view.map.MapActivity;

/**
 * Hosts the Wi-Fi list and the settings; its menu switches between them and opens the map.
 */
public class MainActivity extends AppCompatActivity {
    // One instance, so its coordinates stay known while the settings are shown.
    private MainFragment mainFragment = new MainFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs on every create, so the Wi-Fi list is the first screen shown.
        show(mainFragment);
    }

    private void show(Fragment fragment) {
        // commit() performs the replacement later on the main thread, not immediately; AppTest
        // idles the looper before checking which fragment is shown.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_list:
                show(mainFragment);
                return true;
            case R.id.action_setting:
                show(new SettingFragment());
                return true;
            case R.id.action_map:
                Intent intent = new Intent(this, MapActivity.class);
                // AppTest reads the keys latitude, longitude and distance back from the started
                // MapActivity intent, and expects a distance of 300 when nothing has changed it.
                intent.putExtra("latitude", mainFragment.latitude);
                intent.putExtra("longitude", mainFragment.longitude);
                intent.putExtra("distance", mainFragment.distance);
                startActivity(intent);
                return true;
        }
        // Any other item id falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
