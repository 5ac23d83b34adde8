/*
 * Stand-in for the Dropbox Android SDK 1.x (not served by any registry). Uploads go to a local
 * folder that stands for the Dropbox account: the system property "dropbox.folder", by default
 * <java.io.tmpdir>/dropbox.
 */
package com.dropbox.client2;

import com.dropbox.client2.android.AndroidAuthSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DropboxAPI<SESS_T extends AndroidAuthSession> {

    private final SESS_T mSession;

    public DropboxAPI(SESS_T session) {
        mSession = session;
    }

    public SESS_T getSession() {
        return mSession;
    }

    /** Stores length bytes of in under path (such as "/Recordings/a.3gp"); returns the file. */
    public File putFile(String path, InputStream in, long length) throws IOException {
        // This stub reports an unlinked session with an IOException. The SDK's putFile throws
        // DropboxException, also takes a parent revision and a progress listener, and returns an
        // Entry.
        if (!mSession.isLinked()) {
            throw new IOException("Dropbox account is not linked");
        }
        File root = new File(System.getProperty("dropbox.folder", System.getProperty("java.io.tmpdir") + "/dropbox"));
        File target = new File(root, path);
        if (!target.getParentFile().isDirectory() && !target.getParentFile().mkdirs()) {
            throw new IOException("Cannot create " + target.getParent());
        }
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            long left = length;
            int n;
            while (left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0) {
                out.write(buffer, 0, n);
                left -= n;
            }
            if (left > 0) {
                throw new IOException("Upload ended " + left + " bytes short");
            }
        } finally {
            out.close();
        }
        return target;
    }
}
