package com.albedor.android.girders.core.io.persistence;

import android.content.Context;

import com.albedor.android.girders.core.GirdersApplication;
import com.albedor.android.girders.core.io.IoUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This is a helper class that denotes the entry point for all file persistence related actions. The currently
 * supported {@link Context mode}s are: {@code Context#MODE_PRIVATE}.
 */
public final class FileStorage {

	/**
	 * @param name
	 *            relative name within the root directory (e.g "Store/file.txt")
	 * @throws FileStorageException
	 *             if the file could not be opened
	 */
	private static FileInputStream openInput(final String name) throws FileStorageException {
		try {
			// The name is resolved against the files directory, so nested relative names work;
			// a missing file surfaces as FileStorageException.
			return new FileInputStream(new File(GirdersApplication.getInstance().getFilesDir(), name));
		} catch (final Exception e) {
			throw new FileStorageException(e);
		}
	}

	/**
	 * @param name
	 *            relative name within the root directory (e.g "Store/file.txt")
	 */
	public static byte[] readFile(final String name) throws FileStorageException {
		final byte[] bytes;
		FileInputStream inputStream = null;
		try {
			inputStream = openInput(name);
			// Any read error is wrapped, and the stream is closed in every case by the finally
			// block.
			bytes = IoUtils.readBytes(inputStream);
		} catch (final Exception e) {
			throw new FileStorageException(e);
		} finally {
			IoUtils.closeQuietly((Closeable) inputStream);
		}
		return bytes;
	}

	/**
	 * @param name
	 *            name within the root directory
	 * @throws FileStorageException
	 *             if the file could not be opened
	 */
	private static FileOutputStream openOutput(final String name) throws FileStorageException {
		try {
			// Existing content is replaced. Like openInput, the name is resolved against the
			// files directory.
			return new FileOutputStream(new File(GirdersApplication.getInstance().getFilesDir(), name));
		} catch (final Exception e) {
			throw new FileStorageException(e);
		}
	}

	/**
	 *
	 * @param name
	 *            relative name within the root directory (e.g "Store/file.txt")
	 * @param bytes
	 *            file content
	 * @throws FileStorageException
	 *             if the file could not be written
	 */
	public static void writeFile(final String name, final byte[] bytes) throws FileStorageException {
		FileOutputStream outputStream = null;
		try {
			// Parent directories are created only when the target does not exist yet.
			if (!exists(name)) {
				try {
					final File file = new File(GirdersApplication.getInstance().getFilesDir(), name);

					// Create parent dir
					File parentDir = null;
					if (!file.exists()) {
						parentDir = file.getParentFile();
					}

					// If folder doesn't exist, make it
					if (parentDir != null && !parentDir.exists()) {
						// mkdirs returns false also when the directory appeared concurrently, so
						// isDirectory alone would not decide this case.
						if (!parentDir.mkdirs() || !parentDir.isDirectory()) {
							throw new FileStorageException("Directory was not created.");
						}
					}
				} catch (final Exception e) {
					throw new FileStorageException(e);
				}
			}
			outputStream = openOutput(name);
			// The whole array is written in one call; a failure leaves a partial file and is
			// reported as FileStorageException.
			outputStream.write(bytes);
		} catch (final Exception e) {
			throw new FileStorageException(e);
		} finally {
			IoUtils.closeQuietly(outputStream);
		}
	}

	/**
	 * @param name
	 *            relative name within the root directory (e.g "Store/file.txt")
	 * @return {@code true} if the file or directory exists, {@code false} otherwise
	 * @throws FileStorageException
	 *             if the check failed
	 */
	public static boolean exists(final String name) throws FileStorageException {
		try {
			return new File(GirdersApplication.getInstance().getFilesDir(), name).exists();
		} catch (final Exception e) {
			throw new FileStorageException(e);
		}
	}

	/**
	 * @param name
	 *            relative name within the root directory (e.g "Store/file.txt")
	 * @return {@code true} if the file or directory was deleted, {@code false} otherwise
	 * @throws FileStorageException
	 *             if the deletion failed
	 */
	public static boolean delete(final String name) throws FileStorageException {
		try {
			// File.delete returns false for a missing file or a non-empty directory, rather than
			// throwing.
			return new File(GirdersApplication.getInstance().getFilesDir(), name).delete();
		} catch (final Exception e) {
			throw new FileStorageException(e);
		}
	}

	/**
	 * Opens the given assets file as {@link InputStream}.
	 *
	 * @param name
	 *            The name of the asset file to open.
	 * @return An InputStream that can be used to read the file contents.
	 * @throws IOException
	 *             if the asset could not be opened
	 */
	public static InputStream openAsset(final String name) throws IOException {
		return GirdersApplication.getInstance().getAssets().open(name);
	}

}
