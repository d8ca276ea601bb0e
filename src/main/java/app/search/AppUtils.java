/*
 * Android helpers for an activity: requesting read access to external storage, sharing a file,
 * opening the developer's store listing, and copying a file byte by byte. To share, a file is
 * copied into the cache and a content Uri is handed to a chooser. shareFile depends on copyFile;
 * the other helpers stand alone.
 */
package app.search;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import it.claudio.chimera.viaggiintrenofast.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AppUtils {
    public static final String TAG = AppUtils.class.getSimpleName();

    /**
     * Returns true only when a request was started, through the rationale dialog or the system
     * prompt. Returns false when access is already held, including releases before M where it is
     * granted at install. The grant result arrives later through the activity's permission
     * callback with request code 3.
     */
    public static boolean checkStoragePermission(final Activity activity) {
        boolean showRequest = false;
        boolean permission = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
        if (!permission && (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            permission = true;
        }
        if (!permission) {
            showRequest = true;
            // When a rationale is due, a yes/no dialog comes first; only the positive button goes
            // on to the system request, and the negative one shows a toast.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                DialogUtils.showYesNoDialog(activity, R.string.app_name, R.string.ask_read_files_permission, R.mipmap.ic_launcher, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                Toast.makeText(activity, R.string.permission_not_granted, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                });
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
            }
        }
        return showRequest;
    }

    /**
     * Copies the file under a fixed name into a "share" folder of the cache directory, overwriting
     * any earlier copy. It then starts an ACTION_SEND chooser with a FileProvider content Uri, and
     * the result returns under requestCode.
     */
    public static void shareFile(Activity activity, int requestCode, File file) {
        boolean copyError = true;
        try {
            File shareDir = new File(activity.getCacheDir(), "share");
            if (!shareDir.exists()) {
                if (!shareDir.mkdir()) {
                    // Failure here is only logged; the copy below then fails and the error toast
                    // is shown.
                    Log.e(TAG, "Unable to create folder share");
                }
            }
            File shareFile = new File(shareDir, "ViaggiInTreno.ViT");
            if (copyFile(file, shareFile)) {
                Uri contentUri = FileProvider.getUriForFile(activity, "it.example.viaggiintrenofast.file_provider", shareFile);
                // Allow reading
                activity.grantUriPermission("it.example.viaggiintrenofast.file_provider", contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Build the intent
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                intent.setType("*/*");
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivityForResult(Intent.createChooser(intent, activity.getResources().getText(R.string.action_share_preferred)), requestCode);
                // Reached only after the chooser starts, so a failed copy or any thrown error
                // leaves copyError true and shows the toast.
                copyError = false;
            }
        } catch (Throwable t) {
            Log.e(TAG, "Unable to share preferences ", t);
        }
        if (copyError) {
            Toast.makeText(activity, R.string.share_preferred_error, Toast.LENGTH_SHORT).show();
        }
    }

    public static final boolean supportsKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    public static void openDeveloperStore(Context context) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:\"Example Developer\""));
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // Falls back to the web store page when no installed app handles the market link.
        if (context.getPackageManager().resolveActivity(marketIntent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        }
        context.startActivity(marketIntent);
    }

    /**
     * Overwrites destFile with srcFile's bytes in 1024-byte chunks. Returns true only if both
     * streams opened, every chunk was written and both closed without an exception; any exception
     * is logged and gives false.
     */
    public static boolean copyFile(File srcFile, File destFile) {
        boolean complete = false;
        Log.i(TAG, "Copy file " + srcFile.getAbsolutePath() + " to " + destFile.getAbsolutePath());
        try {
            InputStream inputStream = new FileInputStream(srcFile);
            try {
                OutputStream outputStream = new FileOutputStream(destFile);
                try {
                    final byte[] buffer = new byte[1024];
                    int length;
                    while ((length = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, length);
                    }
                } finally {
                    // The nested finally blocks close the output before the input, and close each
                    // even when writing throws.
                    outputStream.close();
                }
            } finally {
                inputStream.close();
            }
            complete = true;
        } catch (Exception e) {
            Log.i(TAG, "Copy file error", e);
        }
        return complete;
    }
}
