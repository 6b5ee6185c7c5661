/*
 * Turns raw media values into display text and fetches video thumbnails. A byte count becomes a
 * 1024-based size, an epoch-millisecond time becomes a date string, and a millisecond length
 * becomes a clock-style duration. Each static method stands alone and shares no state.
 */
package com.jalriza.vrplayerpro.PlayerTools;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MediaUtils {

    public static Bitmap getThumbnail(Context context, long id) {
        ContentResolver crThumb = context.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // The id is a MediaStore video row id. MINI_KIND asks for the small thumbnail, and an
        // inSampleSize of 1 keeps it at full resolution.
        return MediaStore.Video.Thumbnails.getThumbnail(crThumb, id, MediaStore.Video.Thumbnails.MINI_KIND, options);
    }

    //Formatting the file size
    public static String formatFileSize(long file_size) {
        if (file_size < 1024) {
            return file_size + " bytes";
        } else {
            // exp is the whole power of 1024 below the size and picks the unit letter at exp - 1.
            // For example, 1,572,864 bytes gives exp 2, unit M and 1.5 MB.
            int exp = (int) (Math.log(file_size) / Math.log(1024));
            String unit = ("" + ("KMGTPE").charAt(exp - 1));
            return String.format("%.1f %sB ", file_size / Math.pow(1024, exp), unit);
        }
    }

    //Formatting the date
    public static String formatDate(long date) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM, yyyy HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        return formatter.format(cal.getTime());
    }

    //Video duration formatter
    public static String formatDuration(long milliseconds) {
        int seconds = (int) (milliseconds / 1000) % 60;
        int minutes = (int) ((milliseconds / (1000 * 60)) % 60);
        int hours = (int) ((milliseconds / (1000 * 60 * 60)) % 24);
        String duration;

        // The hours field appears only when it is non-zero, so 3,725,000 ms gives 01:02:05 and
        // 125,000 ms gives 02:05.
        if (hours != 0) {
            duration = String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
        } else {
            duration = String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
        }

        return duration;
    }
}
