package com.fenvitix;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.fenvitix.foundation.INTLLog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Picture type from a file's first bytes, and re-encoding of a picture at a given quality.
 */
public class Compress {

    /**
     * "image/jpeg", "image/png", "image/gif", "image/bmp" or "image/webp"; "" when unknown.
     */
    public static String getImageType(String path) {
        byte[] head = new byte[12];
        int read = 0;
        try {
            InputStream in = new FileInputStream(path);
            read = in.read(head);
            in.close();
        } catch (Exception e) {
            INTLLog.e(Log.getStackTraceString(e));
        }
        if (read >= 3 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8 && (head[2] & 0xFF) == 0xFF) {
            return "image/jpeg";
        } else if (read >= 8 && (head[0] & 0xFF) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return "image/png";
        } else if (read >= 6 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F') {
            return "image/gif";
        } else if (read >= 2 && head[0] == 'B' && head[1] == 'M') {
            return "image/bmp";
        } else if (read >= 12 && head[0] == 'R' && head[1] == 'I' && head[8] == 'W' && head[9] == 'E') {
            return "image/webp";
        }
        return "";
    }

    /**
     * Writes src to dst in its own format (PNG stays PNG, others become JPEG) at the quality given
     * and returns dst's path, or null when src can't be decoded or dst written.
     */
    public static String compressImage(String src, String dst, int quality) {
        Bitmap bitmap = BitmapFactory.decodeFile(src);
        if (bitmap == null) {
            return null;
        }
        Bitmap.CompressFormat format = "image/png".equals(getImageType(src))
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try {
            FileOutputStream out = new FileOutputStream(dst);
            bitmap.compress(format, quality, out);
            out.close();
            return dst;
        } catch (Exception e) {
            INTLLog.e(Log.getStackTraceString(e));
            return null;
        }
    }
}
