package com.obvonor.vinylplayer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

/**
 * The levels page: vinyl noise volume, equalizer band level and virtualizer strength. A user's
 * drag goes to LauncherActivity, which applies and saves it. The levels can be set before the
 * view exists, so they are kept here and shown when it is created.
 */
public class LevelsFragment extends Fragment
{
	private SeekBar noiseBar, eqBar, vrBar;
	private int noiseLevel, eqLevel, vrLevel;
	/**
	 * The width of the equalizer's band range, max minus min.
	 */
	private int eqMax;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.levels_main, container, false);
		noiseBar = (SeekBar)rootView.findViewById(R.id.noise_bar);
		eqBar = (SeekBar)rootView.findViewById(R.id.eq_bar);
		vrBar = (SeekBar)rootView.findViewById(R.id.vr_bar);
		showLevels();

		SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Only drags are forwarded; the restored levels are already applied and saved.
				if(!fromUser)
					return;
				LauncherActivity activity = (LauncherActivity)getActivity();
				if(seekBar == noiseBar)
					activity.setNoiseLevel(progress);
				else if(seekBar == eqBar)
					activity.setEqLevel(progress);
				else
					activity.setVrLevel(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
		};
		noiseBar.setOnSeekBarChangeListener(listener);
		eqBar.setOnSeekBarChangeListener(listener);
		vrBar.setOnSeekBarChangeListener(listener);
		return rootView;
	}

	private void showLevels()
	{
		if(noiseBar == null)
			return;
		eqBar.setMax(eqMax);
		noiseBar.setProgress(noiseLevel);
		eqBar.setProgress(eqLevel);
		vrBar.setProgress(vrLevel);
	}

	public void setMaxBand(int level, int max)
	{
		eqMax = max;
		showLevels();
	}

	public void setNoiseLevel(int level)
	{
		noiseLevel = level;
		showLevels();
	}

	public void setEqLevel(int level)
	{
		eqLevel = level;
		showLevels();
	}

	public void setVrLevel(int level)
	{
		vrLevel = level;
		showLevels();
	}
}
