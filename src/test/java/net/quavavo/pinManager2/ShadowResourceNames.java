/*
 * Strips one leading "@" from the name and hands the rest to ShadowArscAssetManager10's lookup, so
 * "@drawable/x" resolves like "drawable/x". A name without "@" passes through unchanged.
 */
package net.quavavo.pinManager2;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

/** Plays the phone's resource lookup, which takes a name written "@type/name"; Robolectric's answers 0 for it. */
@Implements(value = AssetManager.class, isInAndroidSdk = false)
public class ShadowResourceNames extends ShadowArscAssetManager14 {

    /**
     * Static and with this exact signature so Robolectric routes AssetManager's native identifier
     * lookup here.
     */
    @Implementation
    protected static int nativeGetResourceIdentifier(long ptr, String name, String defType, String defPackage) {
        String plain = name.startsWith("@") ? name.substring(1) : name;
        return ShadowArscAssetManager10.nativeGetResourceIdentifier(ptr, plain, defType, defPackage);
    }
}
