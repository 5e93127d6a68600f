package com.fenvitix.tools.apkchannel.v1;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reads the channel id written into an APK's zip comment (v1 channel packaging: the comment of the
 * End of Central Directory record is the channel id, UTF-8).
 */
public class ApkExternalInfoTool {
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_SIZE = 22;

    /**
     * @return the zip comment, or null when the APK has none
     * @throws IOException when the file can't be read or is not a zip
     */
    public static String readChannelId(File apk) throws IOException {
        RandomAccessFile file = new RandomAccessFile(apk, "r");
        try {
            long length = file.length();
            if (length < EOCD_SIZE) {
                throw new IOException("not a zip file: " + apk);
            }
            // the record is the last thing in the file, followed only by its comment (<= 65535 bytes)
            int scan = (int) Math.min(length, EOCD_SIZE + 0xFFFF);
            byte[] tail = new byte[scan];
            file.seek(length - scan);
            file.readFully(tail);
            ByteBuffer buf = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN);
            for (int i = scan - EOCD_SIZE; i >= 0; i--) {
                int commentLength = buf.getShort(i + 20) & 0xFFFF;
                if (buf.getInt(i) == EOCD_SIGNATURE && commentLength == scan - EOCD_SIZE - i) {
                    return commentLength == 0 ? null : new String(tail, i + EOCD_SIZE, commentLength, StandardCharsets.UTF_8);
                }
            }
            throw new IOException("no end of central directory in " + apk);
        } finally {
            file.close();
        }
    }
}
