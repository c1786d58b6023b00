package app.qr.parse;

import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.decoder.Version;

/**
 * Turns a sampled symbol into codeword bytes. It first removes the one-module frame around each
 * data region, then walks the compacted matrix along diagonals in placement order.
 */
final class BitMatrixParser {

  private final BitMatrix dataMatrix;
  private final BitMatrix readMask;
  private final Version version;

  /**
   * Only even heights from 8 to 144 pass; only the height is checked here.
   */
  BitMatrixParser(BitMatrix bitMatrix) throws FormatException {
    int dimension = bitMatrix.getHeight();
    if (dimension < 8 || dimension > 144 || (dimension & 0x01) != 0) {
      throw FormatException.getFormatInstance();
    }

    // The version must be set first because compactDataRegions reads this.version. readMask is
    // sized from the compacted matrix, not the input.
    this.version = buildVersion(bitMatrix);
    this.dataMatrix = compactDataRegions(bitMatrix);
    this.readMask = new BitMatrix(dataMatrix.getWidth(), dataMatrix.getHeight());
  }

  /**
   * In the source, each region sits inside a one-module frame, so regions repeat every size + 2
   * modules and content starts one module in. The output packs regions edge to edge. Example with
   * 8-row regions: region row 1 is read from source rows 11..18 and written to rows 8..15.
   */
  private BitMatrix compactDataRegions(BitMatrix bitMatrix) {
    final int totalRegionRows = this.version.getSymbolSizeRows();
    final int totalRegionColumns = this.version.getSymbolSizeColumns();
    // Only the height is compared with the version.
    if (bitMatrix.getHeight() != totalRegionRows) {
      throw new IllegalArgumentException("Dimension of bitMatrix must match the version size");
    }

    final int dataRegionHeight = this.version.getDataRegionSizeRows();
    final int dataRegionWidth = this.version.getDataRegionSizeColumns();

    // Integer division drops the frame modules. A 10-row symbol with 8-row regions gives one
    // region row, and a 32-row symbol with 14-row regions gives two.
    final int rowDataRegionCount = totalRegionRows / dataRegionHeight;
    final int columnDataRegionCount = totalRegionColumns / dataRegionWidth;

    BitMatrix dataOutput =
        new BitMatrix(columnDataRegionCount * dataRegionWidth, rowDataRegionCount * dataRegionHeight);

    for (int i = 0; i < rowDataRegionCount; i++) {
      final int dataRegionTopBorderRowIndex = i * dataRegionHeight;
      final int alignmentPatternBandTopBorderRowIndex = (dataRegionHeight + 2) * i;
      final int alignmentPatternBandContentRowIndex = alignmentPatternBandTopBorderRowIndex + 1;

      for (int j = 0; j < columnDataRegionCount; j++) {
        final int dataRegionLeftBorderColumnIndex = j * dataRegionWidth;
        final int alignmentPatternBandLeftBorderColumnIndex = (dataRegionWidth + 2) * j;
        final int alignmentPatternBandContentColumnIndex = alignmentPatternBandLeftBorderColumnIndex + 1;

        for (int ii = 0; ii < dataRegionHeight; ii++) {
          final int sourceRowIndex = alignmentPatternBandContentRowIndex + ii;
          final int destinationRowIndex = dataRegionTopBorderRowIndex + ii;
          for (int jj = 0; jj < dataRegionWidth; jj++) {
            final int sourceColumnIndex = alignmentPatternBandContentColumnIndex + jj;
            // Only set modules are written; every other output module is left as the new matrix
            // created it.
            if (bitMatrix.get(sourceColumnIndex, sourceRowIndex)) {
              final int destinationColumnIndex = dataRegionLeftBorderColumnIndex + jj;
              dataOutput.set(destinationColumnIndex, destinationRowIndex);
            }
          }
        }
      }
    }

    return dataOutput;
  }

  /**
   * <p>Creates the version object based on the dimension of the original bit matrix.</p>
   *
   * @param bitMatrix Original {@link BitMatrix} including alignment patterns
   * @return {@link Version} matching the matrix dimensions
   * @throws FormatException if the dimensions of the matrix are not valid
   */
  private static Version buildVersion(BitMatrix bitMatrix) throws FormatException {
    final int numRows = bitMatrix.getHeight();
    final int numColumns = bitMatrix.getWidth();
    return Version.getVersionForDimensions(numRows, numColumns);
  }

  /**
   * <p>Reads the bits in the {@link BitMatrix} representing the mapping matrix (No alignment patterns)
   * in the correct order in order to reconstitute the codewords bytes contained within the code.</p>
   *
   * @return bytes encoded within the code
   * @throws FormatException if the exact number of bytes expected is not read
   */
  byte[] readCodewords() throws FormatException {

    // The array length is the version's codeword count, and the walk fills it in placement order.
    byte[] result = new byte[version.getTotalCodewords()];
    int resultOffset = 0;

    // The first anchor is row 4, column 0. Its byte reaches rows 2..4 and columns -2..0, and
    // readModuleBit wraps the negative columns.
    int row = 4;
    int column = 0;

    int numRows = dataMatrix.getHeight();
    int numColumns = dataMatrix.getWidth();

    // Each corner pattern is read at most once; the flag keeps a later pass over the same position
    // from reading it again.
    boolean corner1Read = false;
    boolean corner2Read = false;
    boolean corner3Read = false;
    boolean corner4Read = false;

    // Read all of the codewords
    do {
      // Check the four corner cases
      if ((row == numRows) && (column == 0) && !corner1Read) {
        // Corner 1 fires when a sweep reaches one row below the last row at column 0.
        result[resultOffset++] = (byte) readCornerBits1(numRows, numColumns);
        // After a corner byte, the position takes the same up-right step as a normal sweep.
        row -= 2;
        column += 2;
        corner1Read = true;
      } else if ((row == numRows - 2) && (column == 0) && ((numColumns & 0x03) != 0) && !corner2Read) {
        // Taken only when the column count is not a multiple of 4. Corner 4 needs a count of 4 mod
        // 8, so these two branches never both apply.
        result[resultOffset++] = (byte) readCornerBits2(numRows, numColumns);
        row -= 2;
        column += 2;
        corner2Read = true;
      } else if ((row == numRows + 4) && (column == 2) && ((numColumns & 0x07) == 0) && !corner3Read) {
        // Taken only when the column count is a multiple of 8, at four rows below the last row and
        // column 2.
        result[resultOffset++] = (byte) readCornerBits3(numRows, numColumns);
        row -= 2;
        column += 2;
        corner3Read = true;
      } else if ((row == numRows - 2) && (column == 0) && ((numColumns & 0x07) == 4) && !corner4Read) {
        // Taken only when the column count is 4 mod 8.
        result[resultOffset++] = (byte) readCornerBits4(numRows, numColumns);
        row -= 2;
        column += 2;
        corner4Read = true;
      } else {
        // Up-right sweep. A byte is read only where the anchor is inside the matrix and not yet
        // marked. Only the anchor is tested against readMask, so anchors already covered by a
        // corner or a wrapped read are skipped.
        do {
          if ((row < numRows) && (column >= 0) && !readMask.get(column, row)) {
            result[resultOffset++] = (byte) readModuleBits(row, column, numRows, numColumns);
          }
          row -= 2;
          column += 2;
        } while ((row >= 0) && (column < numColumns));
        // Moves to the start of the down-left sweep: one row down and three columns right of where
        // the up sweep stopped.
        row += 1;
        column += 3;

        do {
          if ((row >= 0) && (column < numColumns) && !readMask.get(column, row)) {
            result[resultOffset++] = (byte) readModuleBits(row, column, numRows, numColumns);
          }
          row += 2;
          column -= 2;
        } while ((row < numRows) && (column >= 0));
        // Moves to the start of the next up-right sweep. The outer loop ends once both row and
        // column are past the matrix.
        row += 3;
        column += 1;
      }
    } while ((row < numRows) || (column < numColumns));

    // A count that differs from the version total means the dimensions and the placement walk
    // disagree.
    if (resultOffset != version.getTotalCodewords()) {
      throw FormatException.getFormatInstance();
    }
    return result;
  }

  /**
   * <p>Reads a bit of the mapping matrix accounting for boundary wraparounds.</p>
   *
   * @param row Row to read in the mapping matrix
   * @param column Column to read in the mapping matrix
   * @param numRows Number of rows in the mapping matrix
   * @param numColumns Number of columns in the mapping matrix
   * @return value of the given bit in the mapping matrix
   */
  private boolean readModuleBit(int row, int column, int numRows, int numColumns) {
    // A negative row wraps to the bottom and shifts the column by 4 - ((numRows + 4) & 7). For 8
    // rows the shift is 0; for 10 rows it is -2. Rows are handled before columns because the row
    // shift can make the column negative, which the next check then wraps.
    if (row < 0) {
      row += numRows;
      column += 4 - ((numRows + 4) & 0x07);
    }
    if (column < 0) {
      column += numColumns;
      row += 4 - ((numColumns + 4) & 0x07);
    }
    // Every module read is marked, so a later sweep whose anchor lands on it is skipped.
    readMask.set(column, row);
    return dataMatrix.get(column, row);
  }

  /**
   * <p>Reads the 8 bits of the Utah-shaped pattern.</p>
   *
   * @param row Current row in the mapping matrix, anchored at the 8th bit (LSB) of the pattern
   * @param column Current column in the mapping matrix, anchored at the 8th bit (LSB) of the pattern
   * @param numRows Number of rows in the mapping matrix
   * @param numColumns Number of columns in the mapping matrix
   * @return byte from the utah shape
   */
  private int readModuleBits(int row, int column, int numRows, int numColumns) {
    // The eight modules are read MSB first. Two come from row-2 (columns -2 and -1), three from
    // row-1 and three from row (columns -2 to 0 each). The anchor itself is bit 0.
    int currentByte = 0;
    int i = row - 2;
    int j = column - 2;
    boolean bit00 = readModuleBit(i, j, numRows, numColumns);
    currentByte |= bit00 ? 1 << (8 - 1) : 0;
    j = column - 1;
    boolean bit01 = readModuleBit(i, j, numRows, numColumns);
    currentByte |= bit01 ? 1 << (8 - 2) : 0;
    i = row - 1;
    j = column - 2;
    boolean bit02 = readModuleBit(i, j, numRows, numColumns);
    currentByte |= bit02 ? 1 << (8 - 3) : 0;
    j = column - 1;
    boolean bit03 = readModuleBit(i, j, numRows, numColumns);
    currentByte |= bit03 ? 1 << (8 - 4) : 0;
    j = column;
    boolean bit04 = readModuleBit(i, j, numRows, numColumns);
    currentByte |= bit04 ? 1 << (8 - 5) : 0;
    i = row;
    j = column - 2;
    boolean bit05 = readModuleBit(i, j, numRows, numColumns);
    currentByte |= bit05 ? 1 << (8 - 6) : 0;
    j = column - 1;
    boolean bit06 = readModuleBit(i, j, numRows, numColumns);
    currentByte |= bit06 ? 1 << (8 - 7) : 0;
    j = column;
    boolean bit07 = readModuleBit(i, j, numRows, numColumns);
    currentByte |= bit07 ? 1 << (8 - 8) : 0;
    return currentByte;
  }

  /**
   * @param numRows Number of rows in the mapping matrix
   * @param numColumns Number of columns in the mapping matrix
   * @return byte from the corner symbol character box variation #1
   */
  private int readCornerBits1(int numRows, int numColumns) {

    // Bits MSB first: the first three columns of the last row, then the last two columns of row 0,
    // then rows 1 to 3 of the last column. All coordinates are in range, so none wrap.
    int currentByte = 0;

    int bitIndex = 0;
    int i = numRows - 1;
    int j = 0;
    boolean bit0 = readModuleBit(i, j, numRows, numColumns);
    currentByte |= bit0 ? 1 << (8 - bitIndex - 1) : 0;
    ++bitIndex;
    i = numRows - 1;
    j = 1;
    boolean bit1 = readModuleBit(i, j, numRows, numColumns);
    currentByte |= bit1 ? 1 << (8 - bitIndex - 1) : 0;
    ++bitIndex;
    i = numRows - 1;
    j = 2;
    boolean bit2 = readModuleBit(i, j, numRows, numColumns);
    currentByte |= bit2 ? 1 << (8 - bitIndex - 1) : 0;
    ++bitIndex;
    i = 0;
    j = numColumns - 2;
    boolean bit3 = readModuleBit(i, j, numRows, numColumns);
    currentByte |= bit3 ? 1 << (8 - bitIndex - 1) : 0;
    ++bitIndex;
    i = 0;
    j = numColumns - 1;
    boolean bit4 = readModuleBit(i, j, numRows, numColumns);
    currentByte |= bit4 ? 1 << (8 - bitIndex - 1) : 0;
    ++bitIndex;
    i = 1;
    j = numColumns - 1;
    boolean bit5 = readModuleBit(i, j, numRows, numColumns);
    currentByte |= bit5 ? 1 << (8 - bitIndex - 1) : 0;
    ++bitIndex;
    i = 2;
    j = numColumns - 1;
    boolean bit6 = readModuleBit(i, j, numRows, numColumns);
    currentByte |= bit6 ? 1 << (8 - bitIndex - 1) : 0;
    ++bitIndex;
    i = 3;
    j = numColumns - 1;
    boolean bit7 = readModuleBit(i, j, numRows, numColumns);
    currentByte |= bit7 ? 1 << (8 - bitIndex - 1) : 0;

    return currentByte;
  }

  /**
   * @param numRows Number of rows in the mapping matrix
   * @param numColumns Number of columns in the mapping matrix
   * @return byte from the corner symbol character box variation #2
   */
  private int readCornerBits2(int numRows, int numColumns) {

    // Bits: rows numRows-3 to numRows-1 of column 0, then the last four columns of row 0, then row
    // 1 of the last column.
    int currentByte = 0;

    int i;
    int j;
    int bitIndex = 0;
    i = numRows - 3;
    j = 0;
    boolean bit0 = readModuleBit(i, j, numRows, numColumns);
    currentByte |= bit0 ? 1 << (8 - bitIndex - 1) : 0;
    ++bitIndex;
    i = numRows - 2;
    j = 0;
    boolean bit1 = readModuleBit(i, j, numRows, numColumns);
    currentByte |= bit1 ? 1 << (8 - bitIndex - 1) : 0;
    ++bitIndex;
    i = numRows - 1;
    j = 0;
    boolean bit2 = readModuleBit(i, j, numRows, numColumns);
    currentByte |= bit2 ? 1 << (8 - bitIndex - 1) : 0;
    ++bitIndex;
    i = 0;
    j = numColumns - 4;
    boolean bit3 = readModuleBit(i, j, numRows, numColumns);
    currentByte |= bit3 ? 1 << (8 - bitIndex - 1) : 0;
    ++bitIndex;
    i = 0;
    j = numColumns - 3;
    boolean bit4 = readModuleBit(i, j, numRows, numColumns);
    currentByte |= bit4 ? 1 << (8 - bitIndex - 1) : 0;
    ++bitIndex;
    i = 0;
    j = numColumns - 2;
    boolean bit5 = readModuleBit(i, j, numRows, numColumns);
    currentByte |= bit5 ? 1 << (8 - bitIndex - 1) : 0;
    ++bitIndex;
    i = 0;
    j = numColumns - 1;
    boolean bit6 = readModuleBit(i, j, numRows, numColumns);
    currentByte |= bit6 ? 1 << (8 - bitIndex - 1) : 0;
    ++bitIndex;
    i = 1;
    j = numColumns - 1;
    boolean bit7 = readModuleBit(i, j, numRows, numColumns);
    currentByte |= bit7 ? 1 << (8 - bitIndex - 1) : 0;

    return currentByte;
  }

  /**
   * @param numRows Number of rows in the mapping matrix
   * @param numColumns Number of columns in the mapping matrix
   * @return byte from the corner symbol character box variation #3
   */
  private int readCornerBits3(int numRows, int numColumns) {

    // Bits: both ends of the last row, then the last three columns of row 0, then the last three
    // columns of row 1.
    int i;
    int j;
    int currentByte = 0;
    int bitIndex = 0;
    i = numRows - 1;
    j = 0;
    boolean bit0 = readModuleBit(i, j, numRows, numColumns);
    currentByte |= bit0 ? 1 << (8 - bitIndex - 1) : 0;
    ++bitIndex;
    i = numRows - 1;
    j = numColumns - 1;
    boolean bit1 = readModuleBit(i, j, numRows, numColumns);
    currentByte |= bit1 ? 1 << (8 - bitIndex - 1) : 0;
    ++bitIndex;
    i = 0;
    j = numColumns - 3;
    boolean bit2 = readModuleBit(i, j, numRows, numColumns);
    currentByte |= bit2 ? 1 << (8 - bitIndex - 1) : 0;
    ++bitIndex;
    i = 0;
    j = numColumns - 2;
    boolean bit3 = readModuleBit(i, j, numRows, numColumns);
    currentByte |= bit3 ? 1 << (8 - bitIndex - 1) : 0;
    ++bitIndex;
    i = 0;
    j = numColumns - 1;
    boolean bit4 = readModuleBit(i, j, numRows, numColumns);
    currentByte |= bit4 ? 1 << (8 - bitIndex - 1) : 0;
    ++bitIndex;
    i = 1;
    j = numColumns - 3;
    boolean bit5 = readModuleBit(i, j, numRows, numColumns);
    currentByte |= bit5 ? 1 << (8 - bitIndex - 1) : 0;
    ++bitIndex;
    i = 1;
    j = numColumns - 2;
    boolean bit6 = readModuleBit(i, j, numRows, numColumns);
    currentByte |= bit6 ? 1 << (8 - bitIndex - 1) : 0;
    ++bitIndex;
    i = 1;
    j = numColumns - 1;
    boolean bit7 = readModuleBit(i, j, numRows, numColumns);
    currentByte |= bit7 ? 1 << (8 - bitIndex - 1) : 0;

    return currentByte;
  }

  /**
   * @param numRows Number of rows in the mapping matrix
   * @param numColumns Number of columns in the mapping matrix
   * @return byte from the corner symbol character box variation #4
   */
  private int readCornerBits4(int numRows, int numColumns) {

    // Ends like variant 1, but begins with the bottom three rows of column 0 instead of the last
    // row's first three columns.
    int i;
    int j;
    int currentByte = 0;
    int bitIndex = 0;
    i = numRows - 3;
    j = 0;
    boolean bit0 = readModuleBit(i, j, numRows, numColumns);
    currentByte |= bit0 ? 1 << (8 - bitIndex - 1) : 0;
    ++bitIndex;
    i = numRows - 2;
    j = 0;
    boolean bit1 = readModuleBit(i, j, numRows, numColumns);
    currentByte |= bit1 ? 1 << (8 - bitIndex - 1) : 0;
    ++bitIndex;
    i = numRows - 1;
    j = 0;
    boolean bit2 = readModuleBit(i, j, numRows, numColumns);
    currentByte |= bit2 ? 1 << (8 - bitIndex - 1) : 0;
    ++bitIndex;
    i = 0;
    j = numColumns - 2;
    boolean bit3 = readModuleBit(i, j, numRows, numColumns);
    currentByte |= bit3 ? 1 << (8 - bitIndex - 1) : 0;
    ++bitIndex;
    i = 0;
    j = numColumns - 1;
    boolean bit4 = readModuleBit(i, j, numRows, numColumns);
    currentByte |= bit4 ? 1 << (8 - bitIndex - 1) : 0;
    ++bitIndex;
    i = 1;
    j = numColumns - 1;
    boolean bit5 = readModuleBit(i, j, numRows, numColumns);
    currentByte |= bit5 ? 1 << (8 - bitIndex - 1) : 0;
    ++bitIndex;
    i = 2;
    j = numColumns - 1;
    boolean bit6 = readModuleBit(i, j, numRows, numColumns);
    currentByte |= bit6 ? 1 << (8 - bitIndex - 1) : 0;
    ++bitIndex;
    i = 3;
    j = numColumns - 1;
    boolean bit7 = readModuleBit(i, j, numRows, numColumns);
    currentByte |= bit7 ? 1 << (8 - bitIndex - 1) : 0;

    return currentByte;
  }

  Version getVersion() {
    return version;
  }
}
