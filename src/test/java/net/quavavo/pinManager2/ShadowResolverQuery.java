package net.quavavo.pinManager2;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Plays the phone's ContentResolver for queries: it sends them to the provider as a Bundle, where
 * Robolectric passes the old form that a DocumentsProvider refuses.
 */
@Implements(ContentResolver.class)
public class ShadowResolverQuery extends ShadowContentResolver {

    @Implementation
    @Override
    protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return query(uri, projection, ContentResolver.createSqlQueryBundle(selection, selectionArgs, sortOrder), null);
    }
}
