/*
 * Fragment whose view is the activity_equipment layout, inflated anew on each onCreateView call.
 */
package com.ralratix.android.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralratix.android.R;

public class EquipmentFrame extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout root's width and height from XML are ignored in favour of
        // the container's defaults.
        View v = inflater.inflate(R.layout.activity_equipment, null);
        return v;
    }
}
