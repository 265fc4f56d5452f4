/*
 * The host's part that a device would do, for the start and the tests under Robolectric: the
 * media-store stand-in registered, the app's services registered for binding and created once
 * the application has started, and small tagged audio files made for the store to index.
 */
package com.elremex.musicplayer.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

public final class Host {
    private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();

    private Host() {
    }

    /**
     * Registers the media store and the given services of the app for bindService; unbinding
     * does not disconnect, as on a device. Background tasks run as they are started, their
     * results delivered when the main looper runs. The user has granted the storage permission
     * the lists check.
     */
    @SafeVarargs
    public static void install(Application app, Class<? extends Service>... services) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        running.clear();
        for (Class<? extends Service> cls : services) {
            ServiceController<? extends Service> service = Robolectric.buildService(cls);
            running.put(cls.getName(), service);
            Intent intent = new Intent(app, cls);
            // onBind is called once, here, before createServices runs onCreate; on a device
            // onCreate always comes before onBind, which is called when a client first binds.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    intent, new ComponentName(app, cls), service.get().onBind(intent));
        }
    }

    /** Creates the registered services, after the application's onCreate, as the device does. */
    public static void createServices() {
        for (ServiceController<? extends Service> service : running.values()) {
            service.create();
        }
    }

    /**
     * Runs the services the app asked to start (startService), as the device does: each is
     * created once and every start goes to its onStartCommand (FileDownloader's download service).
     */
    public static void runStartedServices(Application app) throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ServiceController<? extends Service> service = running.get(intent.getComponent().getClassName());
            if (service == null) {
                service = Robolectric.buildService(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class)).create();
                running.put(intent.getComponent().getClassName(), service);
            }
            // Every start gets flags 0 and start id 1 here, whereas Android gives each start
            // request its own increasing start id.
            service.get().onStartCommand(intent, 0, 1);
        }
    }

    /** Writes a WAV file of the given seconds of tone, tagged with title, artist, album and track. */
    public static File sample(File dir, String title, String artist, String album, int track,
            int seconds) throws Exception {
        dir.mkdirs();
        File file = new File(dir, title + ".wav");
        int rate = 8000;
        ByteBuffer pcm = ByteBuffer.allocate(rate * seconds * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < rate * seconds; i++) {
            pcm.putShort((short) (8000 * Math.sin(2 * Math.PI * 220 * track * i / rate)));
        }
        ByteBuffer head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        head.put("RIFF".getBytes()).putInt(36 + pcm.capacity()).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(pcm.capacity());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(head.array());
            out.write(pcm.array());
        }
        AudioFile audio = AudioFileIO.read(file);
        Tag tag = audio.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.TITLE, title);
        tag.setField(FieldKey.ARTIST, artist);
        tag.setField(FieldKey.ALBUM, album);
        tag.setField(FieldKey.TRACK, String.valueOf(track));
        audio.commit();
        return file;
    }
}
