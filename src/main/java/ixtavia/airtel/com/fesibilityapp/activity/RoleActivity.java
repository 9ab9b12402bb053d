/*
 * Lets the user pick a role from a spinner whose first row is a prompt rather than a role. The
 * spinner's listener records the chosen position, and the button saves the matching role under the
 * "type" preference and opens the OTP login screen. onCreate must bind the views before the
 * listeners and wrap the plain adapter in the prompt-adding adapter.
 */
package ixtavia.airtel.com.fesibilityapp.activity;

import ixtavia.airtel.com.fesibilityapp.R;
import ixtavia.airtel.com.fesibilityapp.util.NothingSelectedSpinnerAdapter;
import ixtavia.airtel.com.fesibilityapp.util.PrefsHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

public class RoleActivity extends Activity {
	Button selectButton;
	Spinner roleSpinner;
	Context context;
	int selectedIndex;
	PrefsHelper prefs = PrefsHelper.getInstance();
	/**
	 * Role names in spinner order; spinner positions are shifted one past these indexes by the
	 * prompt row.
	 */
	String[] roleOptions = { "Network", "sales" };

	private void bindListeners() {

		roleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Holds the raw spinner position, prompt included; it starts at 0, so the button
				// does nothing until a real role is picked.
				selectedIndex = position;

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		selectButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// position 0 is the "nothing selected" prompt row
				if (selectedIndex != 0) {

					// Undoes the prompt offset: picking "sales" gives position 2, and 2 - 1 = 1
					// selects roleOptions[1].
					prefs.putString(context, "type", roleOptions[selectedIndex - 1]);
					Intent intent = new Intent(RoleActivity.this,
							LoginOTPactivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.right_in, R.anim.left_out);

				}

			}

		});

	}

	private void bindViews() {
		roleSpinner = (Spinner) findViewById(R.id.spinner_role_type);
		selectButton = (Button) findViewById(R.id.btn_select);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_role);
		context = this;
		bindViews();
		bindListeners();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, roleOptions);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// The plain adapter is wrapped so the spinner shows the prompt row first, which is why
		// positions run one higher than roleOptions.
		NothingSelectedSpinnerAdapter nothingSelectedSpinnerAdapter = new NothingSelectedSpinnerAdapter(
				adapter, R.layout.spinner_row_nothing_selected, RoleActivity.this);
		nothingSelectedSpinnerAdapter.setPromptText(getResources().getString(R.string.select));
		roleSpinner.setAdapter(nothingSelectedSpinnerAdapter);
		roleSpinner.setSelection(Integer.MIN_VALUE, false);
		roleSpinner.setSelected(false);

	}

}
