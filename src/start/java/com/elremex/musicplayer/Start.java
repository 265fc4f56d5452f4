/*
 * Starts the app in Robolectric, its host here: MusicPlayerApp, then the launcher MainActivity,
 * over the media-store stand-in filled from a folder of audio files (-Dmusic=DIR; a small
 * tagged sample when none is named). Lets the main looper run, prints the texts the screen
 * shows and saves a screenshot (-Dshot=FILE, default target/start.png).
 * Run: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Dmusic=DIR]
 */
package com.elremex.musicplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.elremex.musicplayer.activities.MainActivity;
import com.elremex.musicplayer.host.DownloadServer;
import com.elremex.musicplayer.host.Host;
import com.elremex.musicplayer.host.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * NATIVE graphics mode makes Canvas drawing produce real pixels for the saved PNG. The qualifiers
 * fix a 360x640 dp screen at xhdpi, which is a 720x1280 pixel window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        MusicPlayerApp app = MusicPlayerApp.getInstance();
        System.out.println("started: " + app.getClass().getName());
        String music = System.getProperty("music", "");
        File dir = new File(music.isEmpty() ? "target/sample-music" : music);
        // Sample files are generated only when no folder is named; a named folder is used as it
        // is.
        if (music.isEmpty()) {
            Host.sample(dir, "Morning Tone", "Sample Artist", "Sample Album", 1, 3);
            Host.sample(dir, "Evening Tone", "Sample Artist", "Sample Album", 2, 4);
        }
        File[] files = dir.listFiles();
        StringBuilder list = new StringBuilder();
        // listFiles returns null for a missing or unreadable folder, which is treated here as an
        // empty one.
        for (File file : files == null ? new File[0] : files) {
            if (file.isFile()) {
                // Only regular files are added to the media store, but every entry, including
                // folders, goes into the download list.
                MediaStoreProvider.scan(app, file.getAbsolutePath());
            }
            // Each list line has five semicolon-separated fields with the file name first, the
            // same shape the tests serve.
            list.append(file.getName()).append(";Sample Artist;Sample Album;made here;-\n");
        }
        DownloadServer server = new DownloadServer(dir, list.toString());
        // Both properties are set before the activity is built, so the screen reads the local
        // server's addresses when it starts.
        System.setProperty("musicplayer.downloads.list", server.baseUrl() + "list.txt");
        System.setProperty("musicplayer.downloads.files", server.baseUrl());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle();
        View root = activity.getWindow().getDecorView();
        for (String text : Ui.texts(root)) {
            System.out.println("text: " + text);
        }
        // The bitmap takes the decor view's laid-out size, so drawing into it renders the whole
        // window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File shot = new File(System.getProperty("shot", "target/start.png"));
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // PNG is lossless, so the quality argument has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + shot.getAbsolutePath());
        server.close();
    }
}
