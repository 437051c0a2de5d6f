/*
 * Shows the help layout. Ticking or unticking its check box writes that state to the default
 * shared preferences under noHelp straight away, and the close button finishes the screen.
 */
package com.obvonor.vinylplayer;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * The help screen. Its check box sets the noHelp preference, which keeps LauncherActivity from
 * opening it again.
 */
public class Help1Activity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help1);

		CheckBox noHelp = (CheckBox)findViewById(R.id.no_help);
		noHelp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// apply writes to disk in the background, but the new value is readable from the
				// preferences at once.
				PreferenceManager.getDefaultSharedPreferences(Help1Activity.this).edit()
						.putBoolean("noHelp", isChecked).apply();
			}
		});
	}

	public void onCloseHelp(View view)
	{
		// finish returns to whatever activity opened the help screen.
		finish();
	}
}
