package com.evrefen.mirror;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Network check, toasts and sharing of the app, used by MainActivity.
 */
public class MiracastUtils {
    /** The icon's name in the assets and at the external storage root; MainActivity deletes the copy. */
    private static final String ICON = "hdassets.png";

    public static boolean isNetAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void displayToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void copyAppIconFromAssetsToSdcard(Context context) throws IOException {
        try (InputStream in = context.getAssets().open(ICON);
             OutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), ICON))) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * Sends the store link with the copied icon through the chooser.
     */
    public static void shareTheApp(Context context) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");
        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), ICON)));
        context.startActivity(Intent.createChooser(share, "Share app"));
    }
}
