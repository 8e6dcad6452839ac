/*
 * Opens MapActivity at a fixed location with a 300 m distance, then checks which stored places get
 * a marker and that tapping one opens its detail. The map fragment's view is read as lines of
 * text: the camera first, then one line per marker in the store's order.
 */
package com.blogspot.cydelia.wififree;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blogspot.cydelia.wififree.view.detail.DetailActivity;
import com.blogspot.cydelia.wififree.view.map.MapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.blogspot.cydelia.wififree.Device.*;
import static org.junit.Assert.*;

/** The map of stored places. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    @Test
    public void marksStoredPlacesWithinTheDistanceAndOpensATappedOne() {
        Device.setUp();
        // About 100 m, 200 m and 2000 m north of the centre, so only the first two fall inside 300
        // m.
        store(place("Library", "aa:00:00:00:00:09", "lib-pass", 21.0294, 105.8542, "Hà Nội"),
                place("Cafe", "aa:00:00:00:00:03", "cafe-pass", 21.0303, 105.8542, "Hà Nội"),
                place("Far", "aa:00:00:00:00:08", "far-pass", 21.0465, 105.8542, "Hà Nội"));
        Intent intent = new Intent(app(), MapActivity.class)
                .putExtra("latitude", 21.0285).putExtra("longitude", 105.8542).putExtra("distance", 300);
        MapActivity map = open(MapActivity.class, intent);
        // No dialog is left showing once the map has loaded.
        assertFalse(dialog().isShowing());

        ViewGroup lines = (ViewGroup) map.getFragmentManager().findFragmentById(R.id.map).getView();
        assertEquals(3, lines.getChildCount());
        // The camera line prints coordinates with five decimals, followed by the zoom.
        assertEquals("21.02850, 105.85420, zoom 16.0", ((TextView) lines.getChildAt(0)).getText().toString());
        assertEquals("Library: lib-pass (21.02940, 105.85420)", ((TextView) lines.getChildAt(1)).getText().toString());
        assertEquals("Cafe: cafe-pass (21.03030, 105.85420)", ((TextView) lines.getChildAt(2)).getText().toString());

        tap(lines.getChildAt(2));
        DetailActivity detail = follow(map, DetailActivity.class);
        assertEquals("Cafe", text(detail.getWindow().getDecorView(), R.id.tv_detail_name));
    }
}
