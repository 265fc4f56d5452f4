/*
 * Stand-in for the download servers the app names (the list and the audio files), which can't
 * be had here: a small HTTP server on this machine's loopback that serves a folder's audio
 * files and a list of them in the app's format ("title;artist;album;path;extra" a line). The
 * app's download settings are pointed at it. Serves the start and the tests only.
 */
package com.elremex.musicplayer.host;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class DownloadServer implements AutoCloseable {
    private final HttpServer server;

    /** Serves /musics/list.txt (the list) and /musics/NAME (each file of the folder). */
    public DownloadServer(File folder, String list) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/musics/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/musics/".length());
            File file = new File(folder, name);
            byte[] body = name.equals("list.txt") ? list.getBytes(StandardCharsets.UTF_8)
                    : file.isFile() && file.getParentFile().equals(folder) ? Files.readAllBytes(file.toPath()) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /** The address the app's download settings are pointed at, ending in "/musics/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/musics/";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
