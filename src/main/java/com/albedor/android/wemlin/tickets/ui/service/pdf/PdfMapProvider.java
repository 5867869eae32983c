/*
 * Serves a file to other apps with a fixed PDF type. On each openFile call it downloads a resource
 * from the URL cached under "zoneplanUrl" and writes the bytes to a file under the app's data
 * directory, whose path comes from the requested URI. It then returns a read-only descriptor to
 * that file. The application-wide OfflineResourceService is created on first use and its HTTP
 * client is reused after that. Any caught failure is logged and the caller receives null. The
 * insert, query, update and delete operations do nothing.
 */
package com.albedor.android.wemlin.tickets.ui.service.pdf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.albedor.android.girders.core.network.http.FeatureFlags;
import com.albedor.android.girders.core.network.http.exception.HttpGeneralException;
import com.albedor.android.girders.core.network.http.exception.HttpRequestException;
import com.albedor.android.girders.core.network.http.exception.HttpStatusException;
import com.albedor.android.girders.core.network.http.exception.HttpWrappedException;
import com.albedor.android.girders.core.network.http.message.HttpRequest2;
import com.albedor.android.girders.core.serialization.SerializationException;
import com.albedor.android.girders.core.io.IoUtils;
import com.albedor.android.wemlin.tickets.TicketsApplication;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

    /**
     * Only openFile and getType produce data; the other operations are no-ops that return 0 or
     * null.
     */
    public class PdfMapProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            // Stays null unless every step up to opening the descriptor succeeds, so any caught
            // exception leads to a null return.
            ParcelFileDescriptor result = null;
            try {
                String filePath = uri.getPath();

                // Create OfflineResourceService if not created yet
                TicketsApplication app = TicketsApplication.getInstance2();
                // The service is stored on the application object, so later calls from any
                // provider instance reuse the same one.
                if (app.offlineResourceService == null) {
                    app.offlineResourceService = new OfflineResourceService(app.getHttpClient());
                }
                OfflineResourceService offlineResService = app.offlineResourceService;

                // Local resource file to be created and shared
                File dataDir = TicketsApplication.getInstance().getFilesDir().getParentFile();
                // The URI path is resolved relative to the app's private root, which is the parent
                // of the files directory.
                File requestedFile = new File(dataDir, filePath);
                String dataDirPath = dataDir.getCanonicalPath();
                // Canonical paths resolve ".." and symbolic links before the prefix test.
                // Appending the separator means the data directory itself, or a sibling whose name
                // merely begins with the same text, does not match. For example, a path of "/../x"
                // resolves outside the directory and throws, so null is returned.
                if (!requestedFile.getCanonicalPath().startsWith(dataDirPath + File.separator)) {
                    throw new IOException("Requested file is outside the data directory: " + filePath);
                }

                // Retrieve resource from the configured endpoint
                String endpoint = TicketsApplication.getInstance().getCache().getString("zoneplanUrl");
                URI resourceUri = new URI(endpoint);
                HttpRequest2 request = new HttpRequest2();
                FeatureFlags flags = new FeatureFlags();
                flags.enableOfflineResourcesSupport = true;
                request.featureFlags = flags;
                request.uri = resourceUri;
                byte[] data = offlineResService.httpClient.execute(request).getResponseData();

                // Output data to file
                ByteArrayInputStream dataStream = null;
                FileOutputStream fos = null;
                try {
                    dataStream = new ByteArrayInputStream(data);
                    fos = new FileOutputStream(requestedFile);
                    IoUtils.copy(dataStream, fos);
                } catch (IOException e) {
                    Log.e("OfflineResFileService", "Error storing data to file " + requestedFile, e);
                } finally {
                    IoUtils.closeQuietly(dataStream);
                    IoUtils.closeQuietly(fos);
                }

                // If the file does not exist, this throws an IOException, which is caught below
                // and results in null.
                result = ParcelFileDescriptor.open(requestedFile, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (RuntimeException | IOException | HttpGeneralException | URISyntaxException |
                HttpStatusException | HttpRequestException | HttpWrappedException | SerializationException e) {
                Log.e("PdfMapProvider", "Error reading file from offline resources", e);
            }
            return result;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            // The same type is reported for every URI.
            return "application/pdf";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
