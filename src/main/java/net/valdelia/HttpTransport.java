/*
 * Sends a request body over HTTPS and reads responses as text, with optional certificate pinning.
 * pin and pinDefault store a socket factory built from trust managers in a static field, and each
 * later send installs it on its connection. Pinning must therefore be set before sending, and it
 * applies to every thread that uses the class. send checks the thread's interrupt flag between
 * blocking steps and returns the response stream, which readString reads fully and closes.
 */
package net.valdelia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManager;

import ch.api.client.RuntimeFlags;

public final class HttpTransport {
    /**
     * Null until pin or pinDefault runs; while it is null, connections keep their default socket
     * factory.
     */
    private static AccountType socketFactory;
    /**
     * Index 0 is the interruption message, 1 the request method, 2 the request header name and 3
     * the character set used by readString.
     */
    private static final String[] strings = {decode(""), decode(""), decode(""), decode("")};

    // XOR-decodes an obfuscated string literal with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 7;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public static InputStream send(URL url, String headerValue, byte[] content) throws IOException {
        int flag = Parameters.flag;
        checkInterrupted();

        // The cast needs an https URL; another scheme yields a connection that is not an
        // HttpsURLConnection, and the cast throws.
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        if (socketFactory != null)
            connection.setSSLSocketFactory(socketFactory);
        checkInterrupted();

        connection.setRequestMethod(strings[1]);
        connection.setRequestProperty(strings[2], headerValue);
        // Connecting and reading each give up after 30,000 ms, or 30 seconds.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        connection.setDoOutput(true);
        checkInterrupted();

        OutputStream os = connection.getOutputStream();
        checkInterrupted();
        os.write(content);
        os.flush();
        checkInterrupted();
        // Opening the input stream sends the request and waits for the reply. The caller owns this
        // stream and must close it, for example through readString.
        InputStream response = connection.getInputStream();
        if (flag == 0)
            return response;

        // A nonzero flag flips the shared RuntimeFlags switch on every call before returning.
        RuntimeFlags.enabledFlag = !RuntimeFlags.enabledFlag;
        return response;
    }

    public static void pin(String fingerprint) throws KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        setTrustManagers(Certificates.pinnedTrustManagers(fingerprint));
    }

    public static void pinDefault() throws KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        setTrustManagers(Certificates.defaultTrustManagers());
    }

    private static void checkInterrupted() throws InterruptedIOException {
        if (Thread.currentThread().isInterrupted())
            throw new InterruptedIOException(strings[0]);
    }

    private static String readString(InputStream stream, String encoding) throws IOException {
        int flag = Parameters.flag;
        checkInterrupted();
        // A null stream yields empty text, but an interrupted thread still throws first.
        if (stream == null)
            return "";
        Writer writer = new StringWriter();
        char[] buf = new char[1024];
        boolean keepOpen = false;

        try {
            Reader reader = new BufferedReader(new InputStreamReader(stream, encoding));
            int charsRead;
            while ((charsRead = reader.read(buf)) != -1) {
                checkInterrupted();
                writer.write(buf, 0, charsRead);
                // A nonzero flag stops after the first 1024-character chunk and leaves the stream
                // open.
                if (flag != 0) {
                    keepOpen = true;
                    break;
                }
            }
        } catch (Throwable e) {
            // On any failure the stream is closed before the error is rethrown, so the caller need
            // not close it.
            stream.close();
            throw e;
        }

        if (!keepOpen)
            stream.close();
        return writer.toString();
    }

    private static void setTrustManagers(TrustManager[] trustManagers) throws NoSuchAlgorithmException, KeyManagementException {
        socketFactory = new AccountType(trustManagers);
    }

    public static String readString(InputStream stream) throws IOException {
        return readString(stream, strings[3]);
    }
}
