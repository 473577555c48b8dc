/*
 * Encrypts and decrypts media files in place with a keystream derived from a device key, and lets
 * callers decrypt any byte range of an encrypted file. isEncode checks the 24-byte header.
 * Encodefile4self and Decodefile stream the whole file through a Decoder into a sibling temp file,
 * and replace then puts it in place of the original. Decoder.open parses and verifies the header
 * and leaves the stream at plaintext offset 0. copy and apply XOR bytes at any plaintext offset,
 * so the same Decoder serves both full-file and ranged reads.
 */
package com.obdera.encode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * 媒体文件加密，与设备绑定。
 * <p>
 * 格式：8字节标识"OBDENC01"，8字节随机数nonce，8字节密钥校验值，其后为原文件逐字节异或密钥流。
 * 密钥流第i个32字节块 = SHA-256(key的UTF-8 || nonce || i的8字节大端)，可按任意偏移解密，
 * 供DecodeServer按区间读取。key是设备号，换一台设备校验不通过，无法解密。
 */
public class Encode {

    /**
     * These are also the first 8 bytes of every encrypted file, and the key check value hashes
     * them too.
     */
    public static final byte[] MAGIC = {'O', 'B', 'D', 'E', 'N', 'C', '0', '1'};
    /**
     * The header is 8 bytes of MAGIC, 8 bytes of nonce and 8 bytes of key check, and keystream
     * offsets start after it.
     */
    public static final int HEADER_LENGTH = 24;

    /**
     * @return 1 已加密，0 未加密，-1 文件不可读
     */
    public static int isEncode(String path) {
        byte[] head = new byte[MAGIC.length];
        try {
            RandomAccessFile file = new RandomAccessFile(path, "r");
            try {
                // A file shorter than the header can't carry one, so it counts as unencrypted
                // rather than unreadable.
                if (file.length() < HEADER_LENGTH) {
                    return 0;
                }
                file.readFully(head);
            } finally {
                file.close();
            }
        } catch (IOException e) {
            // This covers a missing file as well as a read failure.
            return -1;
        }
        return Arrays.equals(head, MAGIC) ? 1 : 0;
    }

    /**
     * 用key就地加密文件
     *
     * @return 0 成功，1 已是加密文件，-1 读写失败
     */
    public static int Encodefile4self(String path, String key) {
        // Passes 1 (already encrypted) and -1 (unreadable) straight through as the result.
        int state = isEncode(path);
        if (state != 0) {
            return state;
        }
        byte[] nonce = new byte[8];
        // A fresh nonce per encryption gives a different keystream each time the same key encrypts
        // a file.
        new SecureRandom().nextBytes(nonce);
        Decoder decoder = new Decoder(key, nonce);
        File src = new File(path);
        File tmp = new File(path + ".enc");
        try {
            InputStream in = new BufferedInputStream(new FileInputStream(src));
            OutputStream out = new BufferedOutputStream(new FileOutputStream(tmp));
            try {
                out.write(MAGIC);
                out.write(nonce);
                out.write(decoder.check());
                // Plaintext offset 0 is the first byte after the header, and Long.MAX_VALUE makes
                // copy run to the end of input.
                decoder.copy(in, out, 0, Long.MAX_VALUE);
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            // Drops the partial output; the original file has not been touched at this point.
            tmp.delete();
            return -1;
        }
        return replace(src, tmp);
    }

    /**
     * 用key就地解密文件
     *
     * @return 0 成功，1 文件未加密，-2 密钥不符，-1 读写失败
     */
    public static int Decodefile(String path, String key) {
        int state = isEncode(path);
        if (state != 1) {
            // Maps isEncode's 0 (not encrypted) to 1 and keeps -1.
            return state == 0 ? 1 : -1;
        }
        File src = new File(path);
        File tmp = new File(path + ".dec");
        try {
            InputStream in = new BufferedInputStream(new FileInputStream(src));
            try {
                // Consumes the 24 header bytes, so in is left at plaintext offset 0 for the copy
                // below.
                Decoder decoder = Decoder.open(in, key);
                if (decoder == null) {
                    // The temp file hasn't been created yet, so nothing needs deleting here.
                    return -2;
                }
                OutputStream out = new BufferedOutputStream(new FileOutputStream(tmp));
                try {
                    decoder.copy(in, out, 0, Long.MAX_VALUE);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            tmp.delete();
            return -1;
        }
        return replace(src, tmp);
    }

    /**
     * Deletes the source, then renames the temp file over it. If either step fails, the temp file
     * is removed and -1 returned; otherwise the result is 0.
     */
    private static int replace(File src, File tmp) {
        if (!src.delete() || !tmp.renameTo(src)) {
            tmp.delete();
            return -1;
        }
        return 0;
    }

    /**
     * 密钥流，按明文偏移异或
     */
    public static class Decoder {
        /**
         * The digest, together with the cached block and stream, is mutable per-instance state, so
         * one Decoder is used from one thread at a time.
         */
        private final MessageDigest digest;
        private final byte[] key;
        private final byte[] nonce;
        /**
         * Index of the 32-byte keystream block held in stream; -1 means none is cached yet.
         */
        private long block = -1;
        private byte[] stream;

        Decoder(String key, byte[] nonce) {
            try {
                this.digest = MessageDigest.getInstance("SHA-256");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // String.valueOf turns a null key into the text "null" rather than throwing.
            this.key = String.valueOf(key).getBytes(java.nio.charset.Charset.forName("UTF-8"));
            this.nonce = nonce;
        }

        /**
         * 读取文件头，key与文件头的校验值不符时返回null
         */
        public static Decoder open(InputStream in, String key) throws IOException {
            byte[] head = new byte[HEADER_LENGTH];
            int n = 0;
            while (n < HEADER_LENGTH) {
                int r = in.read(head, n, HEADER_LENGTH - n);
                // A stream that ends inside the header is reported the same way as a wrong key.
                if (r < 0) {
                    return null;
                }
                n += r;
            }
            if (!Arrays.equals(Arrays.copyOfRange(head, 0, 8), MAGIC)) {
                return null;
            }
            Decoder decoder = new Decoder(key, Arrays.copyOfRange(head, 8, 16));
            // Recomputes the check value from the given key and the file's nonce; a different key
            // gives different bytes, and the result is null.
            return Arrays.equals(decoder.check(), Arrays.copyOfRange(head, 16, 24)) ? decoder : null;
        }

        /**
         * Hashes key || nonce || MAGIC and keeps the first 8 bytes. digest() resets the digest, so
         * each call starts clean.
         */
        byte[] check() {
            digest.update(key);
            digest.update(nonce);
            digest.update(MAGIC);
            return Arrays.copyOf(digest.digest(), 8);
        }

        private byte at(long offset) {
            // SHA-256 yields 32 bytes, so offset 100 lies in block 100>>>5 = 3, at index 100&31 =
            // 4.
            long b = offset >>> 5;
            // Rehashes only when moving to another block, so sequential access hashes once per 32
            // bytes.
            if (b != block) {
                digest.update(key);
                digest.update(nonce);
                // Feeds the block number as 8 big-endian bytes, most significant first.
                for (int i = 7; i >= 0; i--) {
                    digest.update((byte) (b >>> (i * 8)));
                }
                stream = digest.digest();
                block = b;
            }
            return stream[(int) (offset & 31)];
        }

        /**
         * 异或buf中的len个字节，buf[0]对应明文偏移offset
         */
        public void apply(byte[] buf, int len, long offset) {
            for (int i = 0; i < len; i++) {
                // XOR is its own inverse, so the same call both encrypts and decrypts; len must
                // not exceed buf.length.
                buf[i] ^= at(offset + i);
            }
        }

        /**
         * 从in复制最多count字节到out，边复制边异或，in当前位置对应明文偏移offset
         */
        public long copy(InputStream in, OutputStream out, long offset, long count) throws IOException {
            byte[] buf = new byte[8192];
            long done = 0;
            while (done < count) {
                // The min caps each read at 8192 bytes, so the int cast can't overflow, and the
                // read never goes past count.
                int r = in.read(buf, 0, (int) Math.min(buf.length, count - done));
                if (r < 0) {
                    // Input ended before count bytes; the return value then tells the caller how
                    // many were copied.
                    break;
                }
                apply(buf, r, offset + done);
                out.write(buf, 0, r);
                done += r;
            }
            return done;
        }
    }
}
