package com.elremex.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elremex.musicplayer.activities.MainActivity;
import com.elremex.musicplayer.fragments.DownloadsTabFragment;
import com.elremex.musicplayer.host.DownloadServer;
import com.elremex.musicplayer.host.Host;
import com.elremex.musicplayer.host.MediaStoreProvider;
import com.elremex.musicplayer.media.SongLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private MainActivity start() {
        MusicPlayerApp app = MusicPlayerApp.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Host.install(app, MusicService.class, EqualizerService.class);
       
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Fragment> T tab(MainActivity activity, Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                .getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        throw new AssertionError(cls);
    }

    @Test
    public void downloadsTabListsServerSongsAndDownloadsIntoStore() throws Exception {
        File served = temp.newFolder("served");
        Host.sample(served, "Night Tone", "Server Artist", "Server Album", 1, 1);
        try (DownloadServer server = new DownloadServer(served,
                "Night Tone.wav;Server Artist;Server Album;made here;-\n")) {
            System.setProperty("musicplayer.downloads.list", server.baseUrl() + "list.txt");
            System.setProperty("musicplayer.downloads.files", server.baseUrl());
            MainActivity activity = start();
            RecyclerView list = tab(activity, DownloadsTabFragment.class).getView().findViewById(R.id.recyclerview);
            assertEquals(2, list.getAdapter().getItemCount());
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
            assertEquals("Night Tone.wav", ((TextView) row.itemView.findViewById(R.id.song_title)).getText().toString());

            row.itemView.findViewById(R.id.download_btn).performClick();
            File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Night Tone.wav");
            for (int i = 0; i < 100 && SongLoader.findSongByPath(saved.getAbsolutePath(), activity).id < 0; i++) {
                Host.runStartedServices(activity.getApplication());
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
            assertEquals(served.listFiles()[0].length(), saved.length());
            long id = SongLoader.findSongByPath(saved.getAbsolutePath(), activity).id;
            assertTrue(id >= 0);
            row.itemView.performClick();
            idle();
            assertEquals(id, MusicPlayer.getCurrentAudioId());
            assertTrue(MusicPlayer.isPlaying());
        }
    }
}
