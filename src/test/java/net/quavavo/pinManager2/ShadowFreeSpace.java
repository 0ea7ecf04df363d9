package net.quavavo.pinManager2;

import android.system.StructStatVfs;

import java.io.FileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;

/** Plays the phone's answer to Os.fstatvfs (free space of the storage), which Robolectric leaves unanswered on this host. */
@Implements(className = "libcore.io.Linux", isInAndroidSdk = false)
public class ShadowFreeSpace extends ShadowLinux {
    static final long BLOCK = 4096;
    static long freeBytes;

    @Implementation
    protected StructStatVfs fstatvfs(FileDescriptor fd) {
        return new StructStatVfs(BLOCK, BLOCK, freeBytes / BLOCK, freeBytes / BLOCK, freeBytes / BLOCK, 0, 0, 0, 0, 0, 255);
    }
}
