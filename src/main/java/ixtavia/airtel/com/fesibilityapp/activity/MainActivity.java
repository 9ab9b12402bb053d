/*
 * Hosts the main screen: a toolbar, a navigation drawer fragment that reports back through
 * DrawerCallback, and a content container. The stored "type" preference decides the first
 * fragment. "Network", compared without regard to case, shows MapFragment, and any other value
 * shows SalesHomeFragment. The same check later decides which fragment class receives a search.
 * The search menu item toggles a custom search bar in the action bar, and the keyboard's search
 * action hides the keyboard and passes the typed text to the displayed fragment.
 */
package ixtavia.airtel.com.fesibilityapp.activity;

import ixtavia.airtel.com.fesibilityapp.R;
import ixtavia.airtel.com.fesibilityapp.fragment.FragmentDrawer;
import ixtavia.airtel.com.fesibilityapp.fragment.MapFragment;
import ixtavia.airtel.com.fesibilityapp.fragment.SalesHomeFragment;
import ixtavia.airtel.com.fesibilityapp.util.PrefsHelper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The main activity that monitors the navigation drawer and loads the corresponding fragments.
 */

public class MainActivity extends ActionBarActivity implements FragmentDrawer.DrawerCallback {

    Context appContext;
    private Toolbar toolbar;
    private FragmentDrawer drawer;
    /**
     * Captured in onPrepareOptionsMenu so toggleSearchBar can swap its icon.
     */
    private MenuItem searchMenuItem;
    /**
     * Assigned only when the search bar opens, so it is null until the first toggle.
     */
    private EditText searchField;
    /**
     * True while the custom search bar is shown; each toggle flips it.
     */
    private boolean searchVisible = false;
    PrefsHelper preferenceStore = PrefsHelper.getInstance();

    /**
     * Default method to initialize views on this activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // The drawer fragment must be declared in the layout; setCallback registers this activity
        // to receive its selections.
        drawer = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawer.setupDrawer(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
        drawer.setCallback(this);

        appContext = this;
        // On recreation the FragmentManager restores the previous fragment itself, so the initial
        // fragment is added only on a fresh start.
        if (savedInstanceState == null) {

            if (preferenceStore.getString(appContext, "type").equalsIgnoreCase("Network")) {
                getSupportFragmentManager().beginTransaction().replace(R.id.container_body, new MapFragment()).commit();

            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.container_body, new SalesHomeFragment()).commit();
            }
        }
    }

    /**
     * Inflates the menu. Adds items to the action bar if it is present.
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                toggleSearchBar();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs before the menu is shown, so the item is already stored when the user first taps
        // search.
        searchMenuItem = menu.findItem(R.id.action_search);
        return super.onPrepareOptionsMenu(menu);
    }



    /******************************************************************************************
     Performs a search on the displayed fragment with the text of the search field.
     ******************************************************************************************/


    private void performSearch() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // When the displayed fragment is of the other class, the cast throws and the catch shows
        // an alert; an empty container ends the same way through a NullPointerException.
        if(preferenceStore.getString(appContext,"type").equalsIgnoreCase("Network"))
        {
            try {
                MapFragment mapFragment = (MapFragment) fragmentManager.findFragmentById(R.id.container_body);
                mapFragment.searchLocation(searchField.getText().toString());
            }

            catch(Exception e)
            {
                new AlertDialog.Builder(this).setMessage(" Search is available only on map page").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
            }
        }
        else
        {
            try {
                SalesHomeFragment sales= (SalesHomeFragment) fragmentManager.findFragmentById(R.id.container_body);
                sales.searchLocation(searchField.getText().toString());
            }

            catch(Exception e)
            {
                new AlertDialog.Builder(this).setMessage(" Search is available only on map page").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
            }
        }

    }

    /**
     * Method to toggle the custom search field.
     */
    protected void toggleSearchBar() {
        ActionBar actionBar = getSupportActionBar();
        if (searchVisible) {
            // Closing restores the title, hides the keyboard through the search field's window
            // token, and resets the icon.
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
            searchMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_srch));
            searchVisible = false;
        } else {
            actionBar.setDisplayShowCustomEnabled(true);
            // Each opening inflates a new search bar view, so the field and its listener are bound
            // anew every time.
            actionBar.setCustomView(R.layout.search_bar);
            actionBar.setDisplayShowTitleEnabled(false);

            //Search EditText
            searchField = (EditText) actionBar.getCustomView().findViewById(R.id.edtSearch);
            searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the search action triggers a search; returning false lets the editor
                    // handle every other action itself.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                        performSearch();
                        return true;
                    }
                    return false;
                }
            });


            searchField.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT asks for the keyboard as if the user had not requested it explicitly,
            // so the system may decline to show it.
            imm.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);


            //Update UI
            searchMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_close));
            searchVisible = true;
        }
    }
}
