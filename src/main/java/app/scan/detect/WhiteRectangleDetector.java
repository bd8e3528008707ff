package app.scan.detect;

import binarize.BitMatrix;
import app.scan.core.DecodeException;
import app.scan.core.ResultPoint;

/**
 * <p>Finds a candidate rectangular region around a search center by growing its borders
 * until each of them is white.</p>
 */
public final class WhiteRectangleDetector {

  private final BitMatrix image;
  private final int height;
  private final int width;
  private final int left;
  private final int right;
  private final int top;
  private final int bottom;

  public WhiteRectangleDetector(BitMatrix image) throws DecodeException {
    // Starts from a box of initSize 10 centred in the image; for a 100x80 image the box spans x
    // 45..55 and y 35..45.
    this(image, 10, image.getWidth()/2, image.getHeight()/2);
  }

  /**
   * @param image barcode image to find a rectangle in
   * @param initSize initial size of search area around center
   * @param x x position of search center
   * @param y y position of search center
   * @throws DecodeException if image is too small to accommodate {@code initSize}
   */
  public WhiteRectangleDetector(BitMatrix image, int initSize, int x, int y) throws DecodeException {
    this.image = image;
    height = image.getHeight();
    width = image.getWidth();
    // Integer division: initSize 10 and 11 both give halfsize 5, so the starting box is
    // 2*halfsize+1 pixels across (x=50 gives left 45, right 55).
    int halfsize = initSize / 2;
    left = x - halfsize;
    right = x + halfsize;
    top = y - halfsize;
    bottom = y + halfsize;
    // right and bottom are used as inclusive pixel indices, so they must stay below width and
    // height.
    if (top < 0 || left < 0 || bottom >= height || right >= width) {
      throw DecodeException.getInstance();
    }
  }

  /**
   * Moves each corner by one pixel; the direction depends on whether {@code br} lies in the
   * left half of the image.
   */
  private ResultPoint[] adjustCorners(ResultPoint br, ResultPoint bl, ResultPoint tr, ResultPoint tl) {
    float bX = br.getX();
    float br_Y = br.getY();

    float bl_X = bl.getX();
    float bl_Y = bl.getY();

    float tr_X = tr.getX();
    float tr_Y = tr.getY();

    float tl_X = tl.getX();
    float tl_Y = tl.getY();

    // Corners are returned as tl, bl, tr, br, so tl/br and bl/tr are the diagonally opposed pairs.
    if (bX < width / 2.0f) {
      return new ResultPoint[] {
              new ResultPoint(tl_X - 1, tl_Y + 1),
              new ResultPoint(bl_X + 1, bl_Y + 1),
              new ResultPoint(tr_X - 1, tr_Y - 1),
              new ResultPoint(bX + 1, br_Y - 1)
      };
    }

    return new ResultPoint[] {
            new ResultPoint(tl_X + 1, tl_Y + 1),
            new ResultPoint(bl_X + 1, bl_Y - 1),
            new ResultPoint(tr_X - 1, tr_Y + 1),
            new ResultPoint(bX - 1, br_Y - 1)
    };
  }

  /**
   * Determines whether a line segment contains a black pixel.
   *
   * @param start first value of the scanned coordinate
   * @param end last value of the scanned coordinate (inclusive)
   * @param fixed value of the coordinate that stays the same
   * @param horizontal true to scan along x, false to scan along y
   * @return true if a black pixel was found, false otherwise
   */
  private boolean hasBlackAlongLine(int start, int end, int fixed, boolean horizontal) {
    // Both ends are inclusive; start greater than end scans nothing and returns false.
    if (horizontal) {
      for (int x = start; x <= end; x++) {
        if (image.get(x, fixed)) {
          return true;
        }
      }
    } else {
      for (int y = start; y <= end; y++) {
        if (image.get(fixed, y)) {
          return true;
        }
      }
    }
    return false;
  }

  private ResultPoint findBlackPointOnSegment(float aX, float aY, float bX, float bY) {
    // Samples dist points from a toward b, excluding b itself. For a=(0,3), b=(3,0) the distance
    // 4.24 rounds to 4, with steps of 0.75. A distance that rounds to 0 runs no iterations and
    // returns null.
    int dist = MathUtils.round(MathUtils.distance(aX, aY, bX, bY));
    float xStep = (bX - aX) / dist;
    float yStep = (bY - aY) / dist;
    for (int i = 0; i < dist; i ++) {
      int x = MathUtils.round(aX + xStep * i);
      int y = MathUtils.round(aY + yStep * i);
      if (image.get(x, y)) {
        return new ResultPoint(x, y);
      }
    }
    return null;
  }

  /**
   * @return {@link ResultPoint}[] describing the corners of the rectangular region. The first and
   *  last points are opposed on the diagonal, as are the second and third.
   * @throws DecodeException if no such region could be found
   */
  public ResultPoint[] detect() throws DecodeException {
    // Local copies are grown, so the fields keep the initial box and each detect() call starts
    // from it.
    int left = this.left;
    int right = this.right;
    int top = this.top;
    int bottom = this.bottom;
    boolean sizeExceeded = false;
    boolean aBlackPointFoundOnBorder = true;
    boolean atLeastOneBlackPointFoundOnBorder = false;
    boolean atLeastOneBlackPointFoundOnRight = false;
    boolean atLeastOneBlackPointFoundOnBottom = false;
    boolean atLeastOneBlackPointFoundOnLeft = false;
    boolean atLeastOneBlackPointFoundOnTop = false;

    // Repeats the right, bottom, left, top passes until a whole round finds no black on any
    // border. Each pass uses the extents the earlier passes just widened.
    while (aBlackPointFoundOnBorder) {

      aBlackPointFoundOnBorder = false;

      // .....
      // .   |
      // .....
      boolean rightBorderNotWhite = true;
      // Until this side has seen black, the border keeps moving even over white lines. After that,
      // it stops at the first all-white line, so the final border is a white line just outside the
      // content.
      while ((rightBorderNotWhite || !atLeastOneBlackPointFoundOnRight) && right < width) {
        rightBorderNotWhite = hasBlackAlongLine(top, bottom, right, false);
        if (rightBorderNotWhite) {
          right++;
          aBlackPointFoundOnBorder = true;
          atLeastOneBlackPointFoundOnRight = true;
        } else if (!atLeastOneBlackPointFoundOnRight) {
          right++;
        }
      }

      // Reaching the image edge means no enclosing white border exists, so detection fails.
      if (right >= width) {
        sizeExceeded = true;
        break;
      }

      // .....
      // .   .
      // .___.
      boolean bottomBorderNotWhite = true;
      while ((bottomBorderNotWhite || !atLeastOneBlackPointFoundOnBottom) && bottom < height) {
        bottomBorderNotWhite = hasBlackAlongLine(left, right, bottom, true);
        if (bottomBorderNotWhite) {
          bottom++;
          aBlackPointFoundOnBorder = true;
          atLeastOneBlackPointFoundOnBottom = true;
        } else if (!atLeastOneBlackPointFoundOnBottom) {
          bottom++;
        }
      }

      if (bottom >= height) {
        sizeExceeded = true;
        break;
      }

      // .....
      // |   .
      // .....
      boolean leftBorderNotWhite = true;
      while ((leftBorderNotWhite || !atLeastOneBlackPointFoundOnLeft) && left >= 0) {
        leftBorderNotWhite = hasBlackAlongLine(top, bottom, left, false);
        if (leftBorderNotWhite) {
          left--;
          aBlackPointFoundOnBorder = true;
          atLeastOneBlackPointFoundOnLeft = true;
        } else if (!atLeastOneBlackPointFoundOnLeft) {
          left--;
        }
      }

      if (left < 0) {
        sizeExceeded = true;
        break;
      }

      // .___.
      // .   .
      // .....
      boolean topBorderNotWhite = true;
      while ((topBorderNotWhite || !atLeastOneBlackPointFoundOnTop) && top >= 0) {
        topBorderNotWhite = hasBlackAlongLine(left, right, top, true);
        if (topBorderNotWhite) {
          top--;
          aBlackPointFoundOnBorder = true;
          atLeastOneBlackPointFoundOnTop = true;
        } else if (!atLeastOneBlackPointFoundOnTop) {
          top--;
        }
      }

      if (top < 0) {
        sizeExceeded = true;
        break;
      }

      // Only set after a complete round. A break on an edge skips it.
      if (aBlackPointFoundOnBorder) {
        atLeastOneBlackPointFoundOnBorder = true;
      }

    }

    if (!sizeExceeded && atLeastOneBlackPointFoundOnBorder) {

      // The width bounds the diagonal offset for all four corner searches.
      int maxSize = right - left;

      ResultPoint bl = null;
      // Diagonals are tried from the corner inward, so the first black pixel found is the one
      // nearest this corner.
      for (int i = 1; i < maxSize; i++) {
        bl = findBlackPointOnSegment(left, bottom - i, left + i, bottom);
        if (bl != null) {
          break;
        }
      }
      if (bl == null) {
        throw DecodeException.getInstance();
      }

      ResultPoint tl = null;
      for (int i = 1; i < maxSize; i++) {
        tl = findBlackPointOnSegment(left, top + i, left + i, top);
        if (tl != null) {
          break;
        }
      }
      if (tl == null) {
        throw DecodeException.getInstance();
      }

      ResultPoint tr = null;
      for (int i = 1; i < maxSize; i++) {
        tr = findBlackPointOnSegment(right , top + i, right - i, top);
        if (tr != null) {
          break;
        }
      }
      if (tr == null) {
        throw DecodeException.getInstance();
      }

      ResultPoint br = null;
      for (int i = 1; i < maxSize; i++) {
        br = findBlackPointOnSegment(right, bottom - i, right - i, bottom);
        if (br != null) {
          break;
        }
      }
      if (br == null) {
        throw DecodeException.getInstance();
      }

      // Arguments go in as br, bl, tr, tl; the result order is tl, bl, tr, br.
      return adjustCorners(br, bl, tr, tl);
    } else {
      throw DecodeException.getInstance();
    }
  }
}
