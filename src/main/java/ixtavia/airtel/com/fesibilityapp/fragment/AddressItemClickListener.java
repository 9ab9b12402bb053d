/*
 * Closes the location-choice dialog after a tap and shows the picked Address on the fragment's
 * map. The tapped position indexes the same list the rows were built from, so the two orders must
 * match.
 */
package ixtavia.airtel.com.fesibilityapp.fragment;

import android.app.Dialog;
import android.location.Address;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

class AddressItemClickListener implements AdapterView.OnItemClickListener {

    final List addresses;
    final Dialog dialog;
    final SalesHomeFragment fragment;

    AddressItemClickListener(SalesHomeFragment fragment, List addresses, Dialog dialog) {
        this.fragment = fragment;
        this.addresses = addresses;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.showAddressOnMap((Address)addresses.get(position));
        dialog.dismiss();
    }

}
