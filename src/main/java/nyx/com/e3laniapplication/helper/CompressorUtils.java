package nyx.com.e3laniapplication.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import nyx.com.e3laniapplication.App;

/**
 * Shrinks a picture before upload: scaled down by halves until its longer side is under
 * MAX_SIDE, then saved as JPEG in the cache dir. Returns null when the file is not a picture.
 */
public class CompressorUtils {
    private static final int MAX_SIDE = 1280;

    public static File Compress(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // For a file that is not a picture, outWidth and outHeight are -1. The loop then never
        // runs and the second decode returns null.
        options.inSampleSize = 1;
        // For example, a 4000x3000 picture goes to sample size 2 (longer side 2000) and then 4
        // (longer side 1000). That gives about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE)
            options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null)
            return null;
        File out = File.createTempFile("upload", ".jpg", App.getAppContext().getCacheDir());
        FileOutputStream stream = new FileOutputStream(out);
        try {
            // Quality is 75 out of 100. The source file at path is not modified.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);
        } finally {
            stream.close();
        }
        return out;
    }
}
