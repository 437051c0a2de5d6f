/*
 * Static helpers for the player: format a millisecond position as minutes and seconds, size a view
 * to a box pinned to its parent's top-left corner, and load an album's cover bitmap from the media
 * store. Missing or unreadable covers fall back to a bundled drawable, and the two getCoverArt
 * overloads differ only in where they get resources and the content resolver.
 */
package com.obvonor.vinylplayer;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Utils {
	/**
	 * Example: 75000 ms gives 1 minute and 75 - 60 = 15 seconds, so "01:15" becomes "1:15". 5000
	 * gives "0:05", and "10:00" keeps both digits.
	 */
	public static String getTime(int milliseconds) {
		String s = String.format(
				Locale.getDefault(),
				"%02d:%02d",

				TimeUnit.MILLISECONDS.toMinutes(milliseconds),
				TimeUnit.MILLISECONDS.toSeconds(milliseconds)
						- TimeUnit.MINUTES
								.toSeconds(TimeUnit.MILLISECONDS
										.toMinutes(milliseconds)));
		// Strip the leading zero of the minutes only
		s=s.replaceFirst("^0", "");
		return s;
	}

	public static RelativeLayout.LayoutParams create43Ratio(DisplayMetrics dm) {
		int width;
		int height;
		// Portrait uses the full width: 1080 px gives 1080 / 4 * 3 = 810 px high. Otherwise it
		// uses the full height, with width = height / 4 * 3. Division comes first, so 1078
		// truncates to 269 * 3 = 807.
		if (dm.widthPixels < dm.heightPixels) {
			width = dm.widthPixels;
			height = dm.widthPixels / 4 * 3;
		} else {
			height = dm.heightPixels;
			width = dm.heightPixels / 4 * 3;
		}
		RelativeLayout.LayoutParams ret = new RelativeLayout.LayoutParams(width,
				height);
		ret.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		ret.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		return ret;
	}

	public static Bitmap getCoverArt(FragmentActivity fragmentActivity,
			long albumID) {
		Bitmap albumArt = null;
		// Album id 1234 skips the media store and uses the bundled ad drawable.
		if (albumID == 1234) {
			albumArt = BitmapFactory.decodeResource(
					fragmentActivity.getResources(), R.drawable.ad);

		} else {
			Uri sArtworkUri = Uri
					.parse("content://media/external/audio/albumart");
			Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumID);
			try {
				albumArt = MediaStore.Images.Media.getBitmap(
						fragmentActivity.getContentResolver(), albumArtUri);
			} catch (FileNotFoundException exception) {
				albumArt = BitmapFactory.decodeResource(
						fragmentActivity.getResources(), R.drawable.no_cover);
			} catch (IOException e) {
				albumArt = BitmapFactory.decodeResource(
						fragmentActivity.getResources(), R.drawable.no_cover);
			}
		}
		return albumArt;
	}

	/**
	 * albumID must not be null, because comparing it with 1234 unboxes it.
	 */
	public static Bitmap getCoverArt(ViewGroup container, Long albumID) {
		Bitmap albumArt = null;
		if (albumID == 1234) {
			albumArt = BitmapFactory.decodeResource(container.getResources(),
					R.drawable.ad);

		} else {
			Uri sArtworkUri = Uri
					.parse("content://media/external/audio/albumart");
			Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumID);
			try {
				albumArt = MediaStore.Images.Media.getBitmap(container
						.getContext().getContentResolver(), albumArtUri);
			} catch (FileNotFoundException exception) {
				albumArt = BitmapFactory.decodeResource(
						container.getResources(), R.drawable.no_cover);
			} catch (IOException e) {
				albumArt = BitmapFactory.decodeResource(
						container.getResources(), R.drawable.no_cover);
			}
		}
		return albumArt;
	}
}
