package com.obdera.lib.crypto;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 下载视频文件(videofile.dat)的加解密，与设备绑定。
 * <p>
 * 格式：8字节标识"OBDDAT01"，16字节IV，其后为AES/CBC/PKCS5Padding密文；
 * 明文前16字节是密钥校验块 SHA-256(key)的前16字节，之后才是视频数据。
 * AES密钥 = SHA-256("OBDDAT01" || key的UTF-8)的前16字节，key即设备号。
 */
public class FileCrypto {

    private static final byte[] MAGIC = {'O', 'B', 'D', 'D', 'A', 'T', '0', '1'};

    /**
     * 解密in，写入out（先清空），完成后关闭out
     *
     * @return 解密成功返回true
     * @throws BadPaddingException 文件不是此格式，或密钥（设备）不符
     */
    public static boolean decrypt(File in, RandomAccessFile out, String key)
            throws BadPaddingException, IOException {
        DataInputStream input = new DataInputStream(new BufferedInputStream(new FileInputStream(in)));
        try {
            byte[] magic = new byte[MAGIC.length];
            byte[] iv = new byte[16];
            input.readFully(magic);
            input.readFully(iv);
            if (!Arrays.equals(magic, MAGIC)) {
                throw new BadPaddingException("not a video data file");
            }
            Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, iv);
            out.setLength(0);
            byte[] check = check(key);
            byte[] pending = new byte[0];
            boolean checked = false;
            byte[] buf = new byte[8192];
            int r;
            while ((r = input.read(buf)) > 0) {
                byte[] plain = cipher.update(buf, 0, r);
                if (plain != null && plain.length > 0) {
                    if (!checked) {
                        pending = concat(pending, plain);
                        if (pending.length >= 16) {
                            verify(pending, check);
                            out.write(pending, 16, pending.length - 16);
                            checked = true;
                        }
                    } else {
                        out.write(plain);
                    }
                }
            }
            byte[] last = cipher.doFinal();
            if (!checked) {
                pending = concat(pending, last);
                verify(pending, check);
                out.write(pending, 16, pending.length - 16);
            } else {
                out.write(last);
            }
            return true;
        } catch (BadPaddingException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new BadPaddingException(e.toString());
        } catch (java.io.EOFException e) {
            throw new BadPaddingException("truncated video data file");
        } finally {
            input.close();
            out.close();
        }
    }

    /**
     * 把in加密成此格式写入out（先清空），完成后关闭out
     */
    public static boolean encrypt(File in, RandomAccessFile out, String key) throws IOException {
        InputStream input = new BufferedInputStream(new FileInputStream(in));
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key, iv);
            out.setLength(0);
            out.write(MAGIC);
            out.write(iv);
            out.write(cipher.update(check(key)));
            byte[] buf = new byte[8192];
            int r;
            while ((r = input.read(buf)) > 0) {
                byte[] enc = cipher.update(buf, 0, r);
                if (enc != null) {
                    out.write(enc);
                }
            }
            out.write(cipher.doFinal());
            return true;
        } catch (GeneralSecurityException e) {
            throw new IOException(e.toString());
        } finally {
            input.close();
            out.close();
        }
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws GeneralSecurityException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(MAGIC);
        byte[] k = Arrays.copyOf(digest.digest(String.valueOf(key).getBytes(java.nio.charset.Charset.forName("UTF-8"))), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    private static byte[] check(String key) throws IOException {
        try {
            return Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                    .digest(String.valueOf(key).getBytes("UTF-8")), 16);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e.toString());
        }
    }

    private static void verify(byte[] plain, byte[] check) throws BadPaddingException {
        if (plain.length < 16 || !Arrays.equals(Arrays.copyOf(plain, 16), check)) {
            throw new BadPaddingException("key does not match");
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }
}
