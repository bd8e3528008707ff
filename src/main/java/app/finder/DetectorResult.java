package app.finder;

import a3.ResultPoint;
import binarize.BitMatrix;

import java.util.List;

/**
 * The matrix that was scanned and the points found in it.
 */
public final class DetectorResult {

  private final BitMatrix matrix;
  /**
   * One eight-slot array per match, laid out by the FinderDetector slot maps; a missing pattern
   * leaves its slots null.
   */
  private final List<ResultPoint[]> points;

  public DetectorResult(BitMatrix matrix, List<ResultPoint[]> points) {
    this.matrix = matrix;
    this.points = points;
  }

  public BitMatrix getMatrix() {
    return matrix;
  }

  public List<ResultPoint[]> getPoints() {
    return points;
  }
}
