package nl.ixrorel.phonemanager.mood;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import nl.ixrorel.phonemanager.PhoneManagerApplication;
import nl.ixrorel.phonemanager.utils.IoUtils;

/**
 * Downloads the branding logo identified by a CRC and stores it in the
 * files directory of the application.
 */
public class BrandingLogoTask extends AsyncTask {
    /** Store the context. */
    private Context context;

    /** File extension of the stored logo. */
    private String extension = ".png";

    static {
        // This runs once when the class loads, before any task is created.
        IoUtils.init();
    }

    /**
     * @param context
     *            used to store the logo in a local file on the device.
     */
    public BrandingLogoTask(final Context context) {
        this.context = context;
    }

    /**
     * Copies all bytes from the input to the output.
     * 
     * @param input
     *            HttpInputStream.
     * @param output
     *            FileOutputStream.
     * @throws IOException
     *             when reading or writing fails.
     */
    private static void copyStream(final InputStream input, final OutputStream output) throws IOException {
        // The buffer holds 1024 bytes. A read may fill it only partly, so only bytesRead bytes are
        // written. For example, 2500 bytes may arrive as 1024, 1024 and 452.
        byte[] buffer = new byte[1024];
        int bytesRead;
        while (true) {
            bytesRead = input.read(buffer);
            // A return of -1 marks the end of the stream.
            if (bytesRead == -1) {
                break;
            }
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Save logo to file.
     * 
     * @param strings
     *            (only 1st used, the CRC of the logo).
     * @return always null.
     */
    protected Void downloadLogo(final String... strings) {
        // A null or empty argument list downloads nothing and returns null.
        if (strings != null && strings.length > 0) {
            final String crc = strings[0];
            String urlString = IoUtils.url("https://server.example/comm/login/logo/{CRC}");
            // The CRC is put into both the URL and the file name unchanged.
            urlString = urlString.replace("{CRC}", crc);
            HttpURLConnection connection;
            try {
                final URL url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                BufferedInputStream input = new BufferedInputStream(connection.getInputStream());
                // The file is saved as the CRC plus ".png" in the app files directory, so the same
                // CRC overwrites the earlier file.
                File file = new File(context.getFilesDir() + File.separator + crc + extension);
                FileOutputStream output = new FileOutputStream(file);
                if (output != null) {
                    try {
                        copyStream(input, output);
                    } catch (IOException e) {
                        // A partial file would pass LogoImages.hasLogo and never be fetched again.
                        file.delete();
                        throw e;
                    } finally {
                        input.close();
                        output.flush();
                        output.close();
                    }
                }

                // remember the time
                ((PhoneManagerApplication) context.getApplicationContext()).setLastTime(System.currentTimeMillis());
            } catch (IOException e) {
                // On failure the error is only logged, and the time below is not stamped.
                Log.e("GetBrandingLogo", e.getMessage(), e);
            }
        }

        return null;
    }

    @Override
    protected Object doInBackground(final Object... object) {
        // The raw execute wraps its values in an Object array, so they are copied into a String
        // array.
        return downloadLogo(Arrays.copyOf(object, object.length, String[].class));
    }
}
