// Stand-in for the download SDK's provider wrapper: a ContentProvider that hands every call to the
// provider it wraps, attached with the wrapper's own context and provider info.
package app.collect;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public class ProviderWrapper extends ContentProvider {

    private final ContentProvider provider;

    public ProviderWrapper(ContentProvider provider) {
        this.provider = provider;
    }

    /** Attaches the wrapped provider (which runs its onCreate), then this one. */
    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        provider.attachInfo(context, info);
        super.attachInfo(context, info);
    }

    /** The wrapped provider was created in attachInfo. */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return provider.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return provider.getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return provider.insert(uri, values);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        return provider.bulkInsert(uri, values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return provider.delete(uri, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return provider.update(uri, values, selection, selectionArgs);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        return provider.call(method, arg, extras);
    }
}
