/*
 * Navigation drawer fragment with one expandable group of base map layers and a logout button. The
 * host activity must call setupDrawer once the fragment is attached, because it supplies the
 * DrawerLayout that every click handler later closes. onCreateView rebuilds the group data, binds
 * it to the adapter and wires the handlers. Choosing a layer writes the static Constants.map_type
 * and then swaps the fragment in container_body. The new fragment is chosen by the "type" value
 * stored through PrefsHelper. Logout clears the stored "user" and goes back to RoleActivity.
 */
package ixtavia.airtel.com.fesibilityapp.fragment;

import ixtavia.airtel.com.fesibilityapp.R;
import ixtavia.airtel.com.fesibilityapp.activity.RoleActivity;
import ixtavia.airtel.com.fesibilityapp.util.Constants;
import ixtavia.airtel.com.fesibilityapp.util.PrefsHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.DrawerListAdapter;

public class FragmentDrawer extends Fragment {
    /**
     * Static, so every instance shares it and each onCreate overwrites it.
     */
    private static String[] navLabels = null;
    private DrawerCallback callback;
    private View containerView;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    DrawerListAdapter adapter;
    ExpandableListView expandableListView;
    List<String> groupTitles;
    HashMap<String, List<String>> childItems;
    ImageView logoutButton;
     Context context;
    /**
     * Singleton fetched at construction; every read and write also passes the saved context.
     */
    PrefsHelper session = PrefsHelper.getInstance();

    /**
     * Rebuilt on every view creation. The click listener relies on the child order: index 0 sets
     * normal, 1 terrain, 2 hybrid.
     */
    private void initData() {
        groupTitles = new ArrayList<>();
        childItems = new HashMap<>();

        groupTitles.add("Base Layers");
        List<String> baseLayers = new ArrayList<>();
        baseLayers.add("Google Streets");
        baseLayers.add("Google Physical");
        baseLayers.add("Google Hybrid");
        childItems.put(groupTitles.get(0), baseLayers);
    }

    public void setupDrawer(int frameId, DrawerLayout layout, Toolbar toolbar) {
        // Needs getActivity to be non-null, so this only works once the fragment is attached.
        this.containerView = getActivity().findViewById(frameId);
        this.drawerLayout = layout;
        this.drawerToggle = new ActionBarDrawerToggle(getActivity(), this.drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Asks the activity to rebuild its options menu, so the menu can reflect the
                // drawer's new open or closed state.
                FragmentDrawer.this.getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                FragmentDrawer.this.getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Fades the toolbar to half opacity as the drawer opens. An offset of 0 gives
                // alpha 1.0, 0.5 gives 0.75, and fully open (1) gives 0.5.
                toolbar.setAlpha(1.0f - (slideOffset / 2.0f));
            }
        };
        this.drawerLayout.setDrawerListener(this.drawerToggle);
        // syncState is posted to run after the current layout pass, so the toggle icon matches the
        // drawer's actual open or closed state.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                FragmentDrawer.this.drawerToggle.syncState();
            }
        });
    }

    public void setCallback(DrawerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded from resources once per fragment creation.
        FragmentDrawer.navLabels = getActivity().getResources().getStringArray(R.array.nav_drawer_labels);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // Kept for PrefsHelper calls made later inside the click listeners.
        context = getActivity();
        expandableListView = (ExpandableListView) layout.findViewById(R.id.lvExp);

        initData();
        // The adapter receives the lists initData just built, so initData must run first.
        adapter = new DrawerListAdapter(getActivity(), groupTitles, childItems);
        logoutButton = (ImageView) layout.findViewById(R.id.logout);


        // At most one row stays checked.
        expandableListView.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);


        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // drawerLayout is only set by setupDrawer; a click before that call has no drawer
                // to close.
                drawerLayout.closeDrawer(Gravity.LEFT);
                // Stores an empty string rather than removing the key, so later reads of "user"
                // get "".
                session.putString(context, "user", "");
                Intent intent = new Intent(getActivity(), RoleActivity.class);
                startActivity(intent);
                // Must follow startActivity to apply the slide animations to that transition.
                getActivity().overridePendingTransition(R.anim.left_out, R.anim.right_in);
                // Finishing this activity keeps Back from returning to the map after logout.
                getActivity().finish();
            }
        });

        expandableListView.setAdapter(adapter);

        // Each base layer sets the map type, then reloads the home fragment for the user's role.
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // The label is built as group title, " : ", then child label. Child 2 of group 0
                // shows "Base Layers : Google Hybrid".
                Toast.makeText(
                        getActivity(),
                        groupTitles.get(groupPosition)
                                + " : "
                                + childItems.get(
                                groupTitles.get(groupPosition)).get(
                                childPosition), Toast.LENGTH_SHORT)
                        .show();

                if (groupPosition == 0 && childPosition == 0) {
                    Constants.map_type = "normal";
                    // A type of Network, in any letter case, reloads MapFragment; every other
                    // type reloads SalesHomeFragment.
                    if(session.getString(context,"type").equalsIgnoreCase("Network")){
                        // replace drops whatever fragment is in container_body and is not added to
                        // the back stack. Reloading is what makes the new map_type take effect.
                        getFragmentManager().beginTransaction().replace(R.id.container_body, new MapFragment()).commit();
                        drawerLayout.closeDrawer(Gravity.LEFT);
                    } else {
                        getFragmentManager().beginTransaction().replace(R.id.container_body, new SalesHomeFragment()).commit();
                        drawerLayout.closeDrawer(Gravity.LEFT);
                    }

                } else if (groupPosition == 0 && childPosition == 1) {
                    Constants.map_type = "terrain";
                    if(session.getString(context,"type").equalsIgnoreCase("Network")){
                        getFragmentManager().beginTransaction().replace(R.id.container_body, new MapFragment()).commit();
                        drawerLayout.closeDrawer(Gravity.LEFT);
                    } else {
                        getFragmentManager().beginTransaction().replace(R.id.container_body, new SalesHomeFragment()).commit();
                        drawerLayout.closeDrawer(Gravity.LEFT);
                    }

                } else if (groupPosition == 0 && childPosition == 2) {
                    Constants.map_type = "hybrid";

                    if(session.getString(context,"type").equalsIgnoreCase("Network")){
                        getFragmentManager().beginTransaction().replace(R.id.container_body, new MapFragment()).commit();
                        drawerLayout.closeDrawer(Gravity.LEFT);
                    } else {
                        getFragmentManager().beginTransaction().replace(R.id.container_body, new SalesHomeFragment()).commit();
                        drawerLayout.closeDrawer(Gravity.LEFT);
                    }
                }
                // Returns false, so the click is reported to ExpandableListView as not consumed.
                return false;
            }
        });

        return layout;
    }

    /**
     * Declares no methods; setCallback stores any implementation as it is.
     */
    public interface DrawerCallback {
    }


}
