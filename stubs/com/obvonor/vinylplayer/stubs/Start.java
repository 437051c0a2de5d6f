// The start: runs the app in Robolectric on the music library of a CSV file (-Dlibrary=FILE, one
// song a line: title,artist,album,album_id,duration in ms,file path), and prints what the screen
// shows once the albums have loaded.
package com.obvonor.vinylplayer.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.obvonor.vinylplayer.LauncherActivity;
import com.obvonor.vinylplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        Device.install();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("library")))) {
            String[] f = line.split(",");
            if (f.length == 6)
                Device.addSong(f[0], f[1], f[2], Long.parseLong(f[3]), Integer.parseInt(f[4]), f[5]);
        }
        Device.bindMusicService();
        LauncherActivity activity = Robolectric.setupActivity(LauncherActivity.class);
        GridView grid = waitForAlbums(activity);

        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null)
            System.out.println("Opened: " + next.getComponent().getShortClassName());
        ListAdapter cells = grid.getAdapter();
        System.out.println("Album grid, " + cells.getCount() + " cells:");
        for (int i = 0; i < cells.getCount(); i++) {
            View cell = cells.getView(i, null, grid);
            System.out.println("  " + ((TextView) cell.findViewById(R.id.album_title)).getText()
                    + " / " + ((TextView) cell.findViewById(R.id.album_artist)).getText());
        }
    }

    /** Lets the albums' background task finish and the grid get its adapter. */
    public static GridView waitForAlbums(LauncherActivity activity) throws InterruptedException {
        GridView grid = (GridView) activity.findViewById(R.id.gridView1);
        for (int i = 0; i < 500 && grid.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return grid;
    }
}
