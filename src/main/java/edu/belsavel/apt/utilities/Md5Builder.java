/*
 * Accumulates integers and strings as one byte sequence and turns it into a lowercase hex digest,
 * MD5 by default, optionally cut to a requested length. Bytes are appended in call order, so the
 * same values in another order give another digest. get reads the buffer without clearing it, so
 * later adds extend the same input. randomUniqueId feeds one random int through a fresh builder to
 * make a short hex id.
 */
package edu.belsavel.apt.utilities;

import com.google.common.primitives.Bytes;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public class Md5Builder {
    public static final String MD5_ENCODING = "MD5";

    private final String fEncodingAlgorithm;
    private final List<Byte> fBytes = new ArrayList<>();

    /**
     * Creates a new Md5Builder that uses the MD5 algorithm for encoding.
     */
    public Md5Builder() {
        this(MD5_ENCODING);
    }

    /**
     * @see MessageDigest#getInstance(String)
     */
    protected Md5Builder(String iEncodingAlgorithm) {
        fEncodingAlgorithm = iEncodingAlgorithm;
    }

    public String get(int iEncodingLength) {
        String lFullMd5 = get();
        // An MD5 digest gives 32 hex characters, so get(8) returns the first 8 and any length
        // above 32 returns all 32.
        if (lFullMd5.length() >= iEncodingLength) {
            return lFullMd5.substring(0, iEncodingLength);
        } else {
            return lFullMd5;
        }
    }

    private String get() {
        return encode(fBytes, fEncodingAlgorithm);
    }

    public Md5Builder add(Integer... iInts) {
        int lIntBytes = Integer.SIZE / 8;
        // Each int takes four big-endian bytes, ByteBuffer's default order; add(1, 2) contributes
        // eight bytes.
        ByteBuffer lByteBuf = ByteBuffer.allocate(lIntBytes * iInts.length);
        for (Integer lObs : iInts) {
            lByteBuf.putInt(lObs);
        }
        byte[] lBytes = Md5Builder.getBytesFromBuffer(lByteBuf);
        return addBytes(lBytes);
    }

    public Md5Builder add(String... iStrings) {
        for (String lString : iStrings) {
            // Strings are joined with no separator, so add("ab", "c") and add("a", "bc") produce
            // the same digest.
            addBytes(lString.getBytes(StandardCharsets.UTF_8));
        }
        return this;
    }

    protected Md5Builder addBytes(byte... iBytes) {
        fBytes.addAll(Bytes.asList(iBytes));
        return this;
    }

    public static String randomUniqueId(int iEncodingLength) {
        int lSeed = ThreadLocalRandom.current().nextInt();
        return new Md5Builder().add(lSeed).get(iEncodingLength);
    }

    private static byte[] getBytesFromBuffer(ByteBuffer iByteBuf) {
        // After the puts the position sits at the end; rewinding makes remaining() cover the whole
        // buffer.
        iByteBuf.rewind();
        byte[] lByteArray = new byte[iByteBuf.remaining()];
        iByteBuf.get(lByteArray);
        return lByteArray;
    }

    private static String encode(List<Byte> iBytes, String iEncoding) {
        return encode(Bytes.toArray(iBytes), iEncoding);
    }

    private static String encode(byte[] iBytes, String iEncoding) {

        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance(iEncoding);

            byte[] thedigest = md.digest(iBytes);

            StringBuilder sb = new StringBuilder();
            for (byte aDigest : thedigest) {
                // %02x formats a byte as unsigned, so each byte becomes two hex digits and -1
                // gives "ff".
                sb.append(String.format("%02x", aDigest));
            }

            return sb.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw new RuntimeException("Invalid encoding algorithm: " + iEncoding.toString() + "\nSee documentation for MessageDigest.getInstance().");
        }
    }


}
