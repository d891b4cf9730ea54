// Stand-in for the mozillaonline download provider, which is not served here: a small replacement
// that fetches each file over HTTP on a background thread and keeps the downloads in preferences.
package com.mozillaonline.providers;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownloadManager {
    private static final String TAG = DownloadManager.class.getName();
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_SUCCESSFUL = 8;
    public static final int STATUS_FAILED = 16;

    private static final Object LOCK = new Object();
    /** Ids whose download thread runs in this process. */
    private static final Set<Long> running = new HashSet<>();

    private final SharedPreferences prefs;

    public DownloadManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("mozillaonline_downloads", Context.MODE_PRIVATE);
    }

    public static class Request {
        private final Uri uri;
        private CharSequence title;
        private CharSequence description;
        private Uri destination;

        public Request(Uri uri) {
            this.uri = uri;
        }

        public Request setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Request setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        /** A file: URI; the file is written there. */
        public Request setDestinationUri(Uri destination) {
            this.destination = destination;
            return this;
        }
    }

    /** One stored download. totalBytes is -1 while unknown. */
    public static class Download {
        public long id;
        public String uri;
        public String title;
        public String description;
        public String destination;
        public int status = STATUS_PENDING;
        public long currentBytes;
        public long totalBytes = -1;
    }

    /** Stores the download and starts it; returns its id. */
    public long enqueue(Request request) {
        Download d = new Download();
        d.uri = request.uri.toString();
        d.title = request.title == null ? null : request.title.toString();
        d.description = request.description == null ? null : request.description.toString();
        // A request without a destination fails here with a NullPointerException, while the real
        // provider falls back to a default location.
        d.destination = request.destination.toString();
        synchronized (LOCK) {
            d.id = prefs.getLong("nextId", 1);
            List<Download> all = load();
            all.add(d);
            prefs.edit().putLong("nextId", d.id + 1).putString("downloads", new Gson().toJson(all)).commit();
        }
        // This runs on a plain thread straight away. The real provider hands the download to its
        // service, which also shows a notification built from the title and description; here they
        // are only stored.
        start(d.id);
        return d.id;
    }

    public List<Download> getDownloads() {
        synchronized (LOCK) {
            return load();
        }
    }

    /** Id and URI of each download that has not finished successfully. */
    public List<Pair<Long, String>> getPendingDownloads() {
        List<Pair<Long, String>> result = new ArrayList<>();
        for (Download d : getDownloads()) {
            if (d.status != STATUS_SUCCESSFUL) {
                result.add(new Pair<>(d.id, d.uri));
            }
        }
        return result;
    }

    /** Replaces the download's URI and starts it again unless it is running in this process. */
    public void updateDownloadUri(long id, Uri uri) {
        synchronized (LOCK) {
            List<Download> all = load();
            for (Download d : all) {
                if (d.id == id) {
                    d.uri = uri.toString();
                }
            }
            save(all);
        }
        start(id);
    }

    private List<Download> load() {
        List<Download> all = new Gson().fromJson(prefs.getString("downloads", "[]"), new TypeToken<List<Download>>() {
        }.getType());
        return all;
    }

    private void save(List<Download> all) {
        prefs.edit().putString("downloads", new Gson().toJson(all)).commit();
    }

    private Download update(long id, int status, long currentBytes, long totalBytes) {
        synchronized (LOCK) {
            List<Download> all = load();
            for (Download d : all) {
                if (d.id == id) {
                    d.status = status;
                    d.currentBytes = currentBytes;
                    d.totalBytes = totalBytes;
                    save(all);
                    return d;
                }
            }
            return null;
        }
    }

    /**
     * After the process dies, a download stays RUNNING or PENDING in preferences until
     * updateDownloadUri starts it again, whereas the real provider's service restarts such
     * downloads itself.
     */
    private void start(final long id) {
        synchronized (LOCK) {
            if (!running.add(id)) {
                return;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(id);
                } finally {
                    synchronized (LOCK) {
                        running.remove(id);
                    }
                }
            }
        }).start();
    }

    /** Fetches the whole file again from the start. */
    private void download(long id) {
        Download d = update(id, STATUS_RUNNING, 0, -1);
        if (d == null) {
            return;
        }
        long done = 0;
        long total = -1;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(d.uri).openConnection();
            // Any answer outside 2xx fails at once, while the real provider follows redirects
            // itself and retries some failures later.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for download " + id);
            }
            String length = connection.getHeaderField("Content-Length");
            total = length == null ? -1 : Long.parseLong(length);
            File file = new File(Uri.parse(d.destination).getPath());
            file.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[64 * 1024];
                long lastSave = System.currentTimeMillis();
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (System.currentTimeMillis() - lastSave > 1000) {
                        update(id, STATUS_RUNNING, done, total);
                        lastSave = System.currentTimeMillis();
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            update(id, STATUS_SUCCESSFUL, done, done);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "download " + id + " failed", e);
            update(id, STATUS_FAILED, done, total);
        }
    }
}
