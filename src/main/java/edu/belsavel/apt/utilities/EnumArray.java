/*
 * Packs a fixed-length sequence of enum values two per byte, storing each value's ordinal in a
 * 4-bit nibble through ByteUtil: even indexes use the high nibble and odd indexes the low one. get
 * turns a stored ordinal back into a value by indexing fLegalValues, which is sorted by ordinal.
 * That lookup is right only when position equals ordinal, as it is for E.values(). copy gives an
 * independent byte array but shares the value table.
 */
package edu.belsavel.apt.utilities;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public class EnumArray<E extends Enum<E>> {

  private final int fSize;

  private final byte[] fBytes;

  private final E[] fLegalValues;

  public EnumArray(int iSize, E iDefault, E[] iValues) {
    Preconditions.checkArgument(iSize > 0);

    // 4-bit nibble storage limits use to Enums with at most 16 values
    Preconditions.checkArgument(iValues.length <= 16);
    
    // sorted values in ordinal order gives us a fast lookup table via direct array access from a nibble
    ArrayList<E> lValues = new ArrayList<>(List.of(iValues));
    lValues.sort(Comparator.comparing(Enum::ordinal));

    // toArray fills the caller's array because it is exactly large enough, so that array is sorted
    // in place and becomes fLegalValues.
    fLegalValues = lValues.toArray(iValues);

    fSize = iSize;

    // two values per storage byte, one per nibble
    this.fBytes = new byte[Math.ceilDiv(fSize, 2)];

    byte empty = 0;
    for (int i = 0; i < Math.ceilDiv(fSize, 2); i++) {
      // Both nibbles get the default ordinal, for example 3 becomes 0x33, so a spare nibble also
      // holds it.
      fBytes[i] = ByteUtil.setLowNibble(ByteUtil.setHighNibble(empty, iDefault.ordinal()), iDefault.ordinal());
    }
  }

  private EnumArray(int iSize, byte[] iBits, E[] iValues) {
    fSize = iSize;
    this.fBytes = iBits;
    this.fLegalValues = iValues;
  }

  public synchronized void set(int index, E iValue) {
    // An ordinal above 15 fails ByteUtil's check with IllegalArgumentException.
    ByteUtil.setNibble(fBytes, index, (byte) iValue.ordinal());
  }

  public E get(int i) {
    return fLegalValues[ByteUtil.getNibble(fBytes, i)];
  }

  public EnumArray<E> copy() {
    return new EnumArray<E>(fSize, fBytes.clone(), fLegalValues);
  }

  @Override
  public int hashCode() {
    return Objects.hash(fSize, Arrays.hashCode(fLegalValues), Arrays.hashCode(fBytes));
  }

  @Override
  public boolean equals(Object that) {
    if (this == that) {
      return true;
    } else if (that instanceof EnumArray<?>) {
      var other = (EnumArray<?>) that;
      return fSize == other.fSize
          && Arrays.equals(fLegalValues, other.fLegalValues)
          && Arrays.equals(fBytes, other.fBytes);
    } else {
      return false;
    }
  }

  public int size() {
    return fSize;
  }

  public Stream<E> stream() {
    return IntStream.range(0, size()).mapToObj(this::get);
  }

}
