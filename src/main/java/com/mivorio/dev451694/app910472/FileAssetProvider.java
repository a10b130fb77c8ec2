/*
 * Serves the app's bundled assets to other apps through content URIs, treating the URI path after
 * its leading slash as the asset path. The AssetManager captured in onCreate is shared by query
 * and by both asset-file open methods. query answers with a one-row cursor describing the asset,
 * and the open methods return the asset's file descriptor. The write operations and openFile do
 * nothing and report no result.
 */
package com.mivorio.dev451694.app910472;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
	private AssetManager assetManager;

	@Override
	public boolean onCreate() {
		// query and the open methods all use this field, so they depend on Android calling
		// onCreate before them.
		assetManager = getContext().getAssets();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		long fileSize = 0;
		String columns[];

		// Drops the leading slash, so a URI path of "/Gallery/x.jpg" becomes "Gallery/x.jpg", the
		// relative form AssetManager.openFd expects.
		String assetPath = uri.getPath().substring(1);
		if (assetPath != null) {
			try {
				// The descriptor is opened only to read its length and is closed straight away.
				// Any IOException here leaves fileSize at 0.
				AssetFileDescriptor fd = assetManager.openFd(assetPath);
				if (fd != null) {
					fileSize = fd.getLength();
					try {
						fd.close();
					} catch (IOException ignored) {
					}
				}
			} catch (IOException ignored) {
			}
		}

		// A size of 0 means the size could not be read, so the SIZE column is left out instead of
		// reporting zero. The value rows below must keep the same column order.
		if (fileSize == 0) {
			columns = new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
		} else {
			columns = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
		}
		final MatrixCursor cursor = new MatrixCursor(columns);

		Object columnValues[];
		if (fileSize == 0) {
			// The projection, selection and sort arguments are ignored. The display name and data
			// columns both hold the last path segment, and the type is always JPEG.
			columnValues = new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()};
		} else {
			columnValues = new Object[]{uri.getLastPathSegment(), fileSize, "image/jpeg", uri.getLastPathSegment()};
		}
		cursor.addRow(columnValues);

		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) {
		return null;
	}

	/**
	 * mimeTypeFilter and opts are ignored. The descriptor goes straight to the caller. An
	 * IOException becomes a FileNotFoundException whose localized message names the URI.
	 */
	@Override
	public AssetFileDescriptor openTypedAssetFile(final Uri uri, final String mimeTypeFilter, final Bundle opts) throws FileNotFoundException {
		String assetPath = uri.getPath().substring(1);
		if (assetPath != null) {
			try {
				return assetManager.openFd(assetPath);
			} catch (IOException e) {
				throw new FileNotFoundException(MivorioApplication.getAppContext().getString(R.string.unable_to_open_file, uri));
			}
		} else {
			throw new FileNotFoundException(MivorioApplication.getAppContext().getString(R.string.unable_to_open_file, uri));
		}
	}

	/**
	 * Mirrors openTypedAssetFile and ignores the mode, so every open gives the same read-only
	 * asset descriptor.
	 */
	@Override
	public AssetFileDescriptor openAssetFile(final Uri uri, final String mode) throws FileNotFoundException {
		String assetPath = uri.getPath().substring(1);
		if (assetPath != null) {
			try {
				return assetManager.openFd(assetPath);
			} catch (IOException e) {
				throw new FileNotFoundException(MivorioApplication.getAppContext().getString(R.string.unable_to_open_file, uri));
			}
		} else {
			throw new FileNotFoundException(MivorioApplication.getAppContext().getString(R.string.unable_to_open_file, uri));
		}
	}
}
