/*
 * Drives the player screen: a 4:3 image showing either a frame-animated vinyl or the album cover,
 * the album's song list, a play/stop button icon, a seek bar and an elapsed-time label. The host
 * LauncherActivity pushes state in through setAlbum, songPicked, setPlaying, pause and start. Each
 * second the fragment reads isPlaying and getCurrentPosition from the activity, and it sends user
 * drags back through seekTo. coverArtVisible is shared by the flip methods and the playback hooks,
 * and playAnimation is only reached while the cover is hidden. onCreateView must run before
 * songPicked, setAlbum or setPlaying, since they use the views it binds.
 */
package com.obvonor.vinylplayer;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

public class PlayFragment extends Fragment {
	private static final String tag = "main";
	private ListView songView;
	/**
	 * Frame animation on the image's background; only playAnimation assigns it, so pause and start
	 * expect that to have run at least once.
	 */
	private AnimationDrawable vinylAnimation;
	private boolean paused = false;
	private ImageView surfaceView43;
	private ImageButton imgbtn;
	private View rootView;
	private SeekBar seekBar;
	private TextView tvProgress;
	/**
	 * Reposts mUpdateTimeTask every second; onPause removes its pending posts.
	 */
	private Handler mHandler = new Handler();
	private LayoutInflater inflater;
	private Bitmap coverArt;
	/**
	 * True while the image shows the cover bitmap instead of the vinyl; flipCoverArt toggles it.
	 */
	private boolean coverArtVisible;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept so setAlbum can build its SongAdapter later.
		this.inflater = inflater;
		rootView = inflater.inflate(R.layout.activity_main, container, false);
		songView = (ListView) rootView.findViewById(R.id.song_list);
		surfaceView43 = (ImageView) rootView.findViewById(R.id.surfaceView1);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		RelativeLayout.LayoutParams params43 = Utils.create43Ratio(dm);
		surfaceView43.setLayoutParams(params43);

		imgbtn = (ImageButton) rootView.findViewById(R.id.imageButton1);
		tvProgress = (TextView) rootView.findViewById(R.id.song_duration);
		seekBar = (SeekBar) rootView.findViewById(R.id.seekBar3);
		// Listener
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// setProgress in mUpdateTimeTask also fires this callback, with fromUser false;
				// without the check every tick would seek the player to where it already is.
				if (fromUser) {
					((LauncherActivity) getActivity()).seekTo(progress);
				}
			}
		});

		surfaceView43.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flipCoverArt();
			}
		});

		return rootView;
	}

	// Methods
	private void flipCoverArt() {
		// Nothing flips until setAlbum has loaded a cover; the flag is set before the animation,
		// so it already names the side being turned to.
		if (coverArt != null) {

			if (coverArtVisible) {
				coverArtVisible = false;
				flipFromCoverArt();
			} else {
				coverArtVisible = true;
				flipToCoverArt();

			}
		}
	}

	/**
	 * Chains two freshly inflated animators at 1000 ms each: the content is swapped only when the
	 * first ends, and then the second starts, so a flip takes about 2 s with the switch between
	 * the halves.
	 */
	private void flipToCoverArt() {
		final ObjectAnimator anim = (ObjectAnimator) AnimatorInflater
				.loadAnimator(rootView.getContext(), R.drawable.animation_flip);
		anim.setTarget(rootView.findViewById(R.id.surfaceView1));
		anim.setDuration(1000);
		final ObjectAnimator anim2 = (ObjectAnimator) AnimatorInflater
				.loadAnimator(rootView.getContext(), R.drawable.animation_flip2);
		anim2.setTarget(rootView.findViewById(R.id.surfaceView1));
		anim2.setDuration(1000);
		anim.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Dropping the background removes the vinyl AnimationDrawable, so only the cover
				// bitmap shows.
				surfaceView43.clearAnimation();
				surfaceView43.setBackground(null);
				surfaceView43.setImageBitmap(coverArt);
				anim2.start();

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		anim.start();
	}

	/**
	 * Same two-stage flip as flipToCoverArt, but the swap clears the cover bitmap and brings the
	 * vinyl back.
	 */
	private void flipFromCoverArt() {
		final ObjectAnimator anim = (ObjectAnimator) AnimatorInflater
				.loadAnimator(rootView.getContext(), R.drawable.animation_flip);
		anim.setTarget(rootView.findViewById(R.id.surfaceView1));
		anim.setDuration(1000);
		final ObjectAnimator anim2 = (ObjectAnimator) AnimatorInflater
				.loadAnimator(rootView.getContext(), R.drawable.animation_flip2);
		anim2.setTarget(rootView.findViewById(R.id.surfaceView1));
		anim2.setDuration(1000);
		anim.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// On the way back the vinyl spins again only if the player is playing; otherwise
				// the still vinyl image is shown, in the background where playAnimation replaces it.
				surfaceView43.setImageDrawable(null);
				if (((LauncherActivity) getActivity()).isPlaying()) {
					playAnimation();
				} else {
					surfaceView43.setBackground(getResources().getDrawable(
							R.drawable.v1));
				}
				anim2.start();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		anim.start();
	}

	/**
	 * Starts the vinyl animation, then after 800 ms puts animation2 in its place and points
	 * vinylAnimation at it, so pause and start act on whichever one is showing.
	 */
	private void playAnimation() {
		Log.v(tag, "playing animation");
		try {
			final ImageView v = (ImageView) rootView
					.findViewById(R.id.surfaceView1);
			v.setBackgroundResource(R.drawable.animation);
			vinylAnimation = (AnimationDrawable) v.getBackground();
			// Stopping before starting makes the drawable begin again from its first frame, even
			// if it was already running.
			vinylAnimation.stop();
			vinylAnimation.start();

			// Switch to the second animation after the first one has started
			final Handler handler = new Handler();
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					v.setBackgroundResource(R.drawable.animation2);
					vinylAnimation = (AnimationDrawable) v.getBackground();
					vinylAnimation.stop();
					vinylAnimation.start();
					handler.removeCallbacks(this);
				}
			};
			handler.postDelayed(runnable, 800);

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

	}

	/**
	 * Switches the button to the stop icon, then refreshes the animation, seek range and title for
	 * the new song.
	 */
	public void songPicked(Song song) {
		imgbtn.setImageResource(R.drawable.stop);
		updatePlayBar(song);

	}

	public void updatePlayBar(Song song) {
		if (!coverArtVisible) {
			playAnimation();
		}
		// The seek range is the song length; progress holds player positions in the same unit,
		// which Utils.getTime reads as milliseconds.
		seekBar.setMax(song.getDuration());
		TextView songTitle = (TextView) rootView.findViewById(R.id.song_title);
		songTitle.setText(song.getTitle());

	}

	/**
	 * Update timer on seekbar
	 * */
	public void updateProgressBar() {
		// Each call queues one more copy of the loop; onResume calls it once per resume and
		// onPause clears every queued copy.
		mHandler.postDelayed(mUpdateTimeTask, 1000);
	}

	/**
	 * Updates the seek bar and elapsed time every second
	 * */
	private Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run() {
			// While stopped nothing is updated, but the task keeps rescheduling itself until
			// onPause removes it.
			if (((LauncherActivity) getActivity()).isPlaying()) {
				seekBar.setProgress(((LauncherActivity) getActivity())
						.getCurrentPosition());
				// Formats the value just set; for example, 75000 shows as 1:15.
				tvProgress.setText(Utils.getTime(seekBar.getProgress()));
			}
			mHandler.postDelayed(this, 1000);
		}
	};

	public void pause() {
		vinylAnimation.stop();
	}

	public void start() {
		vinylAnimation.start();
	}

	@Override
	public void onPause() {
		Log.v(tag, "onPause()");
		// Ends the polling loop so it stops calling into the activity while the fragment is not
		// resumed.
		mHandler.removeCallbacks(mUpdateTimeTask);
		super.onPause();
		paused = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v(tag, "onResumed()");
		if (paused) {
			paused = false;
		}
		updateProgressBar();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void setAlbum(Long id, ArrayList<Song> albumPicked) {
		SongAdapter songAdt = new SongAdapter(inflater, albumPicked);
		songView.setAdapter(songAdt);

		// The cover is reloaded for each album; if the cover side is showing it is replaced at
		// once, otherwise it waits for the next flip.
		coverArt = Utils.getCoverArt(getActivity(), id);
		if (coverArtVisible) {
			surfaceView43.setImageBitmap(coverArt);
		}
	}

	/**
	 * true starts the vinyl unless the cover is showing and sets the stop icon; false stops any
	 * existing animation and sets the start icon.
	 */
	public void setPlaying(boolean playing) {
		if (playing) {
			if (!coverArtVisible) {
				playAnimation();

			}
			imgbtn.setImageResource(R.drawable.stop);
		} else {
			if (vinylAnimation != null) {
				vinylAnimation.stop();
			}
			imgbtn.setImageResource(R.drawable.start);
		}

	}

}
