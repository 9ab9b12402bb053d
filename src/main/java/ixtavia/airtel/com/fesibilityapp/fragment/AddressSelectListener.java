/*
 * Handles a tap in the list of geocoding matches: the tapped row's position picks the same-index
 * Address from addresses, which goes to owner.placeMarker before dialog is closed.
 */
package ixtavia.airtel.com.fesibilityapp.fragment;

import android.app.Dialog;
import android.location.Address;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

class AddressSelectListener implements AdapterView.OnItemClickListener {

    List addresses;
    Dialog dialog;
    MapFragment owner;

    @Override
    public void onItemClick(AdapterView<?> parent,
                            View view,
                            int position,
                            long id)
    {
        // Pass on the selected address.
        owner.placeMarker(
                (Address)addresses.get(position));
        dialog.dismiss();
    }
}
