package edu.belsavel.libmpt.instrument;

/**
 * The shutter array of a multi-object instrument: shutters numbered 0..shutterCount()-1, also laid
 * out as a grid of getColumns() (dispersion) by getRows() shutters.
 */
public interface InstrumentModel {

  /** One shutter of the array. */
  interface ShutterIndex {
    int index();
  }

  /** A shift of the array in whole shutters. */
  interface ShutterOffset {
    int getDispersionOffset();

    int getSpatialOffset();

    default boolean isZero() {
      return getDispersionOffset() == 0 && getSpatialOffset() == 0;
    }
  }

  int shutterCount();

  ShutterIndex getShutter(int iIndex);

  int getColumns();

  int getRows();

  /**
   * iColumn 1..getColumns(), iRow 1..getRows().
   */
  ShutterIndex getShutter(int iColumn, int iRow);
}
