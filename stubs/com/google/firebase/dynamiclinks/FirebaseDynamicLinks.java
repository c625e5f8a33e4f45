// Stand-in for Firebase Dynamic Links' FirebaseDynamicLinks (its service is gone): short links are random keys
// kept with their long links in files/dynamiclinks.properties; getDynamicLink resolves an intent's link back.
package com.google.firebase.dynamiclinks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Properties;
import com.google.firebase.RunningApplication;

public class FirebaseDynamicLinks {

    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static FirebaseDynamicLinks instance;
    private final File table;
    private final SecureRandom random = new SecureRandom();

    private final Context context;

    private FirebaseDynamicLinks(Context context) {
        this.context = context;
        table = new File(context.getFilesDir(), "dynamiclinks.properties");
    }

    public static synchronized FirebaseDynamicLinks getInstance() {
        Context app = RunningApplication.get();
        // one instance per application: a new application (a new process) starts from its own files
        if (instance == null || instance.context != app) {
            instance = new FirebaseDynamicLinks(app);
        }
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder(this);
    }

    /** The deep link of the intent's data (a short link from the table, or a long link), or null without one. */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null) {
            return Tasks.forResult(null);
        }
        try {
            // The table sits in this app's own files dir, so only short links made by this install
            // resolve; a short link made elsewhere falls back to its own "link" query parameter,
            // whereas the real service resolves short links made on any device.
            String longLink = data.getLastPathSegment() == null ? null : load().getProperty(data.getLastPathSegment());
            String link = (longLink == null ? data : Uri.parse(longLink)).getQueryParameter("link");
            return Tasks.forResult(link == null ? null : new PendingDynamicLinkData(Uri.parse(link)));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * Unlike the real service, keys are 10 random characters stored locally, and a long link that
     * is already in the table gets its existing key back.
     */
    synchronized Task<ShortDynamicLink> shorten(String domainUriPrefix, Uri longLink) {
        try {
            Properties links = load();
            String key = null;
            for (String k : links.stringPropertyNames()) {
                if (links.getProperty(k).equals(longLink.toString())) key = k;
            }
            while (key == null) {
                StringBuilder b = new StringBuilder();
                for (int i = 0; i < 10; i++) b.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
                if (!links.containsKey(b.toString())) key = b.toString();
            }
            links.setProperty(key, longLink.toString());
            try (OutputStream out = new FileOutputStream(table)) {
                links.store(out, "short link key = long link");
            }
            return Tasks.forResult(new ShortDynamicLink(Uri.parse(domainUriPrefix + "/" + key)));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    private synchronized Properties load() throws IOException {
        Properties links = new Properties();
        if (table.isFile()) {
            try (InputStream in = new FileInputStream(table)) {
                links.load(in);
            }
        }
        return links;
    }
}
