package cc.solbevio.client;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/**
 * A read-only contacts provider for the tests (Robolectric has none): a test's subclass answers
 * query, and registers it with Robolectric.setupContentProvider(..., ContactsContract.AUTHORITY).
 */
public abstract class ContactsProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
