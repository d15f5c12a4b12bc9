/*
 * Shows a navigation menu in a bottom sheet and turns each chosen menu item into a fixed command
 * string for the hosting activity, which must implement ItemClickListener. onAttach stores the
 * activity as the listener before onCreateView runs. onCreateView inflates the menu and installs a
 * handler that forwards the command and then dismisses the sheet.
 */
package de.th.carradarfree;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.navigation.NavigationView;

/**
 * Bottom sheet with the drawer menu. A tap hands a command string to the activity and closes
 * the sheet.
 */
public class BottomNavigationDrawerFragment extends BottomSheetDialogFragment {

    /**
     * Set in onAttach, where the cast throws ClassCastException if the activity does not implement
     * ItemClickListener.
     */
    private ItemClickListener mListener;

    public static BottomNavigationDrawerFragment newInstance() {
        return new BottomNavigationDrawerFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        NavigationView navigationView = (NavigationView) inflater.inflate(R.layout.fragment_bottomsheet, container, false);
        // An item id missing from the chain below sends nothing but still closes the sheet.
        // Returning true marks the tap as handled.
        navigationView.setNavigationItemSelectedListener(item -> {
            int id = item.getItemId();
            if (id == R.id.nav_detail_kompass) {
                mListener.onNavigationItemClick("openDetailKompass");
            } else if (id == R.id.nav_detail_gps) {
                mListener.onNavigationItemClick("openDetailGps");
            } else if (id == R.id.nav_share) {
                mListener.onNavigationItemClick("openShare");
            } else if (id == R.id.nav_info) {
                mListener.onNavigationItemClick("openInfo");
            } else if (id == R.id.nav_datenschutz) {
                mListener.onNavigationItemClick("openDatenschutz");
            }
            dismiss();
            return true;
        });
        return navigationView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The hosting activity receives the taps.
        mListener = (ItemClickListener) context;
    }

    /**
     * The text passed in is one of the five command strings built in onCreateView.
     */
    public interface ItemClickListener {
        void onNavigationItemClick(String text);
    }
}
