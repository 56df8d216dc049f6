package edu.belsavel.apt.utilities;

import com.google.common.base.Preconditions;

public class ByteUtil {

  /**
   * Get the high nibble (i.e. more-significant four bits) of the input byte.
   * <p>
   * (The right-most bit is considered to be the least-significant bit.)
   */
  public static byte getHighNibble(byte b) {
    // The mask is needed because >> sign-extends a negative byte: 0xA5 shifted gives 0xFA, masked
    // to 0x0A.
    return (byte) ((b >> 4) & 0x0F);
  }

  /** Get the low nibble of the input byte. */
  public static byte getLowNibble(byte b) {
    return (byte) (b & 0x0F);
  }

  /**
   * Set the high nibble (i.e. more-significant four bits) of the input byte.
   * <p>
   * (The right-most bit is considered to be the least-significant bit.)
   */
  public static byte setHighNibble(byte b, int pattern) {
    // pattern must be at most 15.
    Preconditions.checkArgument(pattern <= 0b00001111);
    byte hBits = (byte)(pattern << 4);
    byte lBits = getLowNibble(b);
    // The high and low bits never overlap, so adding them equals OR: pattern 0xA with b 0x35 gives
    // 0xA0 + 0x05 = 0xA5.
    return (byte) (hBits + lBits);
  }

  /** Set the low nibble of the input byte */
  public static byte setLowNibble(byte b, int pattern) {
    Preconditions.checkArgument(pattern <= 0b00001111);
    // Keeps b's high nibble and replaces the low one.
    byte hBits = (byte)(b & 0b11110000);
    byte lBits = (byte) pattern;
    return (byte) (hBits + lBits);
  }

  public static String toBinaryString(byte b) {
    // Each nibble is left-padded to four digits by turning spaces into zeros, e.g. 0x05 gives
    // "0b0000_0101".
    return String.format("0b%4s_%4s", Integer.toBinaryString((b >> 4) & 0x0F), Integer.toBinaryString(b & 0x0F)).replace(' ', '0');
  }

  /**
   * Get the value of the i-th 4-bit nibble encoded in the input bytes. Bounds checks are <em>not</em>
   * performed on <tt>i</tt>.
   * <p>
   * <em>NB</em> Parameter ordering of <tt>(bytes, i)</tt> is designed to match the syntactic sugar
   * for array indexing, i.e.
   * 
   * <pre>
   * <tt>
   *
   * bytes[i/2]
   *
   * </tt>
   * </pre>
   *
   * Both ordering and magic-letter naming <em>intentionally</em> imply the effect of array indexing!
   */
  static byte getNibble(byte[] bytes, int i) {
    // An even i selects the high nibble and an odd i the low one: i = 5 reads the low nibble of
    // bytes[2].
    int byteIndex = Math.floorDiv(i, 2);
    byte bValue = bytes[byteIndex];
    return (i % 2 == 0) ? getHighNibble(bValue) : getLowNibble(bValue);
  }

  /**
   * Set the value of the i-th 4-bit nibble encoded in the input bytes. Bounds checks are <em>not</em>
   * performed on <tt>i</tt>.
   * <p>
   * <em>NB</em> Parameter ordering of <tt>(bytes, i)</tt> is designed to match the syntactic sugar
   * for array indexing, i.e.
   * 
   * <pre>
   * <tt>
   *
   * bytes[i/2]
   *
   * </tt>
   * </pre>
   *
   * Both ordering and magic-letter naming <em>intentionally</em> imply the effect of array indexing!
   */
  static void setNibble(byte[] bytes, int i, byte v) {
    // v must be at most 15.
    Preconditions.checkArgument(v <= 0b1111);
    int byteIndex = Math.floorDiv(i, 2);
    byte bValue = bytes[byteIndex];
    byte storageByte = (i % 2 == 0) ? setHighNibble(bValue, v) : setLowNibble(bValue, v);
    bytes[byteIndex] = storageByte;
  }

}
