package com.fenvitix.tools.apkchannel.v2;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reads the channel id from an APK's Signing Block (v2 signature scheme), which APK signature
 * verification ignores apart from the signature entries, so a channel can be added after signing.
 * The block sits right before the zip's central directory:
 *   uint64 size (excluding this field), ID-value pairs (uint64 length, uint32 id, value of
 *   length - 4 bytes), uint64 size again, 16 bytes magic "APK Sig Block 42"; all little-endian.
 * The channel is the pair with id CHANNEL_BLOCK_ID (0x494e544c, "INTL"), its value the channel
 * id in UTF-8.
 */
public class ApkChannelTool {
    public static final int CHANNEL_BLOCK_ID = 0x494e544c;
    private static final String APK_SIG_BLOCK_MAGIC = "APK Sig Block 42";
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_SIZE = 22;

    /**
     * @return the channel, or null when the APK has no signing block or no channel entry in it
     * @throws IOException when the file can't be read, is not a zip or its signing block is broken
     */
    public static String readChannel(String apkPath) throws IOException {
        RandomAccessFile apk = new RandomAccessFile(apkPath, "r");
        try {
            long cdOffset = centralDirectoryOffset(apk);
            if (cdOffset < 32) {
                return null;
            }
            ByteBuffer footer = read(apk, cdOffset - 24, 24);
            long blockSize = footer.getLong();
            byte[] magic = new byte[16];
            footer.get(magic);
            if (!APK_SIG_BLOCK_MAGIC.equals(new String(magic, StandardCharsets.US_ASCII))) {
                return null;
            }
            if (blockSize < 24 || blockSize > cdOffset - 8 || blockSize > Integer.MAX_VALUE) {
                throw new IOException("bad APK Signing Block size " + blockSize);
            }
            ByteBuffer block = read(apk, cdOffset - blockSize - 8, (int) blockSize - 16);
            if (block.getLong() != blockSize) {
                throw new IOException("APK Signing Block sizes differ");
            }
            while (block.remaining() >= 12) {
                long length = block.getLong();
                if (length < 4 || length > block.remaining()) {
                    throw new IOException("bad APK Signing Block entry length " + length);
                }
                int id = block.getInt();
                if (id == CHANNEL_BLOCK_ID) {
                    byte[] value = new byte[(int) length - 4];
                    block.get(value);
                    return new String(value, StandardCharsets.UTF_8);
                }
                block.position(block.position() + (int) length - 4);
            }
            return null;
        } finally {
            apk.close();
        }
    }

    private static long centralDirectoryOffset(RandomAccessFile apk) throws IOException {
        long length = apk.length();
        if (length < EOCD_SIZE) {
            throw new IOException("not a zip file");
        }
        // the End of Central Directory record is last, followed only by its comment (<= 65535 bytes)
        int scan = (int) Math.min(length, EOCD_SIZE + 0xFFFF);
        ByteBuffer tail = read(apk, length - scan, scan);
        for (int i = scan - EOCD_SIZE; i >= 0; i--) {
            if (tail.getInt(i) == EOCD_SIGNATURE && (tail.getShort(i + 20) & 0xFFFF) == scan - EOCD_SIZE - i) {
                return tail.getInt(i + 16) & 0xFFFFFFFFL;
            }
        }
        throw new IOException("no end of central directory");
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
