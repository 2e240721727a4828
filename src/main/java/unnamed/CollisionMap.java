package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Represents a cell based collision map.
 */
public final class CollisionMap {
  
  /*-------------------------------------------------------------------------*\
   * ** private section **
  \*-------------------------------------------------------------------------*/
  /**
   * The map file format is "qk-map<version>". Example is "qk-map1.0".
   */
  private static String FORMAT_ID;

  private static String FILE_PREFIX;

  //current only support one collision type
  private static  String COLLISION_TYPE;

  /**
   * Used internally. Cell values of the 2D map; 0 means free.
   */
  private byte[][] cells;

  private short width;
  private short height;

  private int cellCount;
  private int cellWidth;
  private int cellHeight;

  /**
   * ResourceLoader of this CollisionMap.
   */
  private ResourceLoader source;

  private Hashtable regions;

  static {

    Logger.log("mapCollision");

    FILE_PREFIX = "qk-map";

    FORMAT_ID = FILE_PREFIX + "1.0";

    COLLISION_TYPE = "cell";

  }

  /**
   * Constructor
   * 
   * @param source The ResourceLoader object to be used.
   */
  public CollisionMap(ResourceLoader source) {
    this.source = source;
    regions = new Hashtable();
  }
  
  /**
   * Returns true even when the stream is null or empty and nothing was read. Any exception,
   * including LoadException, yields false.
   */
  public final boolean load(String name) {

    //if passed in name is null, return false right away
    // the map might not separated by "." . So, this is not a reliable way to
    // chang the file extension

    if (name == null) return false;

    // A name with a dot that does not end in "bin" gets its last extension replaced: "level.map"
    // becomes "level.bin". Names with no dot are left unchanged.
    if (!name.endsWith("bin") && name.indexOf('.') != -1) {
      String n = name.substring(0, name.lastIndexOf('.') + 1);
      name = n + "bin";

    }

    InputStream strm = null;
    try {
      strm = source.openStream(name);
      if (strm != null && strm.available() > 0) {
        DataInputStream dis = new DataInputStream(strm);
        readFrom(dis);
      }
    } catch (Exception e) {
      return false;
    } finally {
      try {
        if (strm != null) strm.close();
      } catch (IOException e) {
      }
    }
    return true;
  }

  private void readFrom(DataInputStream dis) throws IOException, LoadException {
    String format = dis.readUTF();
    String collisionType = dis.readUTF();

    // The version is the text after the prefix, parsed as a double. "qk-map1.0" loads and
    // "qk-map1.5" is rejected. Text that will not parse throws, and load turns that into false.
    double supportedVersion = Double.parseDouble(FORMAT_ID.substring(FILE_PREFIX.length()));
    double fileVersion = Double.parseDouble(format.substring(FILE_PREFIX.length()));

    if (!(fileVersion <= supportedVersion))
      throw new LoadException("version not compatible.");

    if (!COLLISION_TYPE.equals(collisionType))
      throw new LoadException("collisionType:" + collisionType
          + " is not supported for now.");

    // Header order is width, height, cellWidth, cellHeight as shorts. After them come width rows
    // of height bytes each, so cells is indexed [r][c] with r below width and c below height.
    width = dis.readShort();
    height = dis.readShort();
    cellWidth = dis.readShort();
    cellHeight = dis.readShort();
    cellCount = width * height;
    cells = new byte[width][height];
    for (int i = 0; i < width; i++) {
      cells[i] = new byte[height];
      dis.readFully(cells[i]);
    }

  }

  /**
   * Inverse of toIndex, row i/height and column i%height. With height 10, index 23 is cells[2][3].
   * Indices out of range count as blocked.
   */
  public final boolean isFreeIndex(int i) {
    if(i<0||i>=cellCount)
      return false;
    int cellRow = i/height;
    int cellCol = i%height;
    return cells[cellRow][cellCol]==0;
  }

  private boolean inBounds(int r, int c) {
    if (r < 0 || r >= width)
      return false;
    if (c < 0 || c >= height)
      return false;
    return true;
  }

  /**
   * Out-of-bounds cells count as not free.
   */
  public final boolean isFree(int r, int c) {
    if (inBounds(r, c)) {
      return cells[r][c] == 0;
    }
    return false;
  }

  /**
   * Cells of the named region pass even though addRegion marked them 1 in the map.
   */
  public final boolean isPassable(String regionName, int r, int c) {
    PairCollector rinfo;

    rinfo = (PairCollector) regions.get(regionName);

    if (rinfo != null && rinfo.contains(r, c)) {
      return true;
    }

    if (inBounds(r, c))
      return cells[r][c] == 0;
    return false;
  }

  public final int toIndex(int r, int c) {
    return r * height + c;
  }

  /**
   * Pixel to row by cellWidth; toCol divides by cellHeight. With cellWidth 16, 40 gives 2.
   * Negative input gives -1.
   */
  public final int toRow(int i) {
    if (i >= 0)
      return i / cellWidth;
    return -1;
  }

  public final int toCol(int i) {
    if (i >= 0)
      return i / cellHeight;
    return -1;
  }

  /**
   * A region writes 1 into every free in-bounds cell it covers. Moving it first resets its
   * previously recorded cells to 0. If x and y are unchanged the call returns early and ignores
   * new rw and rh.
   */
  public final void addRegion(String regionName, int x, int y, int rw, int rh) {
    PairCollector region;

    region = (PairCollector) regions.get(regionName);
    if (region == null) {
      region = new PairCollector(regionName, x, y, rw, rh);
      regions.put(regionName, region);
    } else {
      // if the current location is the same as the new location, do
      // nothing

      if (region.x == x && region.y == y) {
        return;
      }

      // the region already exists, remove the previous registerted
      // region info first

      int[][] blocked = region.getCells();

      // resets the cells in a rectangle above according to the
      // recorded indices

      region.clear();

      // The cell list is taken from region.getCells() before region.clear(), so the old cells can
      // still be freed after clearing.
      for (int i = blocked.length - 1; i >= 0; i--) {
        int row = blocked[i][0];
        int col = blocked[i][1];
        cells[row][col] = 0;
      }
    }

    region.x = x;
    region.y = y;

    int startCol = x / cellWidth;
    int startRow = y / cellHeight;

    // The end is inclusive. With x=0, rw=32 and cellWidth 16, endCol is 2 and the region covers 3
    // columns.
    int endCol = (x + rw) / cellWidth;
    int endRow = (y + rh) / cellHeight;

    int rowOffset = 0;
    int colOffset = 0;

    int maxR = endRow - startRow + 1;
    int maxC = endCol - startCol + 1;

    // we need to check all the way to the maxR and maxC before
    // deciding whether the position is on the edge or not.

    for (int i = rowOffset; i < maxR; i++) {
      int row = startRow + i;

      for (int j = colOffset; j < maxC; j++) {
        int col = startCol + j;

        // Skipped cells still advance colOffset, so edge tests stay relative to the rectangle. A
        // blocked first column leaves that row without a left-edge entry.
        if (!inBounds(row, col)) {
          colOffset++;
          continue;
        }

        if (!isFree(row, col)) {
          colOffset++;
          continue;
        }

        int[] pos = new int[] { row, col };

        if (colOffset == 0) {

          // the first column inside the region, the pos is on
          // the left bound.
          region.leftEdge.addElement(pos);
        }

        if (colOffset + 1 >= maxC) {

          // the last column inside the region, the pos is on
          // the right bound.

          region.rightEdge.addElement(pos);
        }

        if (rowOffset == 0) {

          // the first row inside the region, the pos is on the
          // top bound.

          region.topEdge.addElement(pos);
        }

        if (rowOffset + 1 >= maxR) {

          // the last row inside the region, the pos is on the
          // bottom bound.

          region.bottomEdge.addElement(pos);
        }

        // every position that is in the region is also in the
        // collision map.

        region.cells.addElement(pos);

        cells[row][col] = 1;

        colOffset++;
      }

      colOffset = 0;
      rowOffset++;
    }

  }

  /**
   * True when the cell is free or belongs to this region. Out of bounds is false.
   */
  private boolean isOpenFor(PairCollector rinfo, int r, int c) {
    if (inBounds(r, c)) {
      return (cells[r][c] == 0) || rinfo.contains(r, c);
    }
    return false;
  }

  public final boolean canMoveUp(String regionName, int step) {
    PairCollector rinfo;
    int[][] edge;

    if ((rinfo = (PairCollector) regions.get(regionName)) == null) {
      return false;
    }

    // The move tests use leftEdge for up, rightEdge for down, topEdge for left and bottomEdge for
    // right. An unknown region gives false. An edge with no entries passes the loops and yields
    // true.
    edge = new int[rinfo.leftEdge.size()][];
    rinfo.leftEdge.copyInto(edge);

    int row = toRow(rinfo.x - step);
    int col = toCol(rinfo.y);

    if (row < 0) {

      // row == -1 one row before the first, then the region is
      // moving out of bound.

      return false;
    }

    // if up has the region position contains only the left most
    // position, that means any position above it is in the region

    for (int i = edge.length - 1; i >= 0; i--) {
      // A matching edge entry returns true before any neighbour is checked.
      if (edge[i][0] == col && edge[i][1] == row) {
        return true;
      }
    }

    // if region approaches another region is GOOD
    for (int i = edge.length - 1; i >= 0; i--) {
      if (!isOpenFor(rinfo, edge[i][0], edge[i][1] - 1)) {
        return false;
      }
    }

    return true;
  }

  public final boolean canMoveDown(String regionName, int step) {
    PairCollector rinfo;
    int[][] edge;

    if ((rinfo = (PairCollector) regions.get(regionName)) == null) {
      return false;
    }

    edge = new int[rinfo.rightEdge.size()][];
    rinfo.rightEdge.copyInto(edge);

    int row = toRow(rinfo.x + rinfo.width + step);
    int col = toCol(rinfo.y);

    if (row >= height) {
      return false;
    }

    for (int i = edge.length - 1; i >= 0; i--) {
      if (edge[i][0] == col && edge[i][1] == row) {
        return true;
      }
    }

    // if region approaches another region is GOOD
    for (int i = edge.length - 1; i >= 0; i--) {
      if (!isOpenFor(rinfo, edge[i][0], edge[i][1] + 1)) {
        return false;
      }
    }

    return true;
  }

  public final boolean canMoveLeft(String regionName, int step) {
    PairCollector rinfo;
    int[][] edge;

    if ((rinfo = (PairCollector) regions.get(regionName)) == null) {
      return false;
    }

    edge = new int[rinfo.topEdge.size()][];
    rinfo.topEdge.copyInto(edge);

    int row = toRow(rinfo.x);
    int col = toCol(rinfo.y - step);

    if (col < 0) {
      return false;
    }

    for (int i = edge.length - 1; i >= 0; i--) {
      if (edge[i][0] == col && edge[i][1] == row) {
        return true;
      }
    }

    // if region approaches another region is GOOD
    for (int i = edge.length - 1; i >= 0; i--) {
      if (!isOpenFor(rinfo, edge[i][0] - 1, edge[i][1])) {
        return false;
      }
    }

    return true;
  }

  public final boolean canMoveRight(String regionName, int step) {
    PairCollector rinfo;
    int[][] edge;

    if ((rinfo = (PairCollector) regions.get(regionName)) == null) {
      return false;
    }

    edge = new int[rinfo.bottomEdge.size()][];
    rinfo.bottomEdge.copyInto(edge);

    int row = toRow(rinfo.x);
    int col = toCol(rinfo.y + rinfo.height + step);

    if (col >= width) {
      return false;
    }

    for (int i = edge.length - 1; i >= 0; i--) {
      if (edge[i][0] == col && edge[i][1] == row) {
        return true;
      }
    }

    // if region approaches another region is GOOD
    for (int i = edge.length - 1; i >= 0; i--) {
      if (!isOpenFor(rinfo, edge[i][0] + 1, edge[i][1])) {
        return false;
      }
    }

    return true;
  }

  /**
   * Flattens each [row, col] with toIndex, so with height 10 the cell [2,3] becomes 23. An unknown
   * name gives null.
   */
  public final int[] getRegionIndices(String name) {
    PairCollector region = (PairCollector) regions.get(name);

    if (region == null) {
      return null;
    }

    int[][] cell = region.getCells();
    int[] flat = new int[cell.length];

    for (int i = flat.length - 1; i >= 0; i--) {
      flat[i] = toIndex(cell[i][0], cell[i][1]);
    }

    return flat;
  }

  public final int[][] getRegionCells(String name) {
    PairCollector region = (PairCollector) regions.get(name);

    if (region == null) {
      return null;
    }

    return region.getCells();
  }
}
