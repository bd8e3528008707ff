/*
 * Holds a matched pattern's value, its run-length counts, and the two points on row y at leftPos
 * and rightPos.
 */
package vision.qrcode;

import com.google.zxing.ResultPoint;

public final class PatternInfo {
   private final int count;
   private final int[] counts;
   private final ResultPoint[] points;

   public PatternInfo(int count, int[] allCounts, int leftPos, int rightPos, int y) {
      this.count = count;
      // The counts array is kept by reference, so later writes by the caller show through
      // getCounts.
      this.counts = allCounts;
      this.points = new ResultPoint[]{new ResultPoint(leftPos, y), new ResultPoint(rightPos, y)};
   }

   public final ResultPoint[] getPoints() {
      return this.points;
   }

   public final int[] getCounts() {
      return this.counts;
   }

   public final int getCount() {
      return this.count;
   }

   @Override
   public final boolean equals(Object other) {
      boolean result;
      // Equality and hash depend on count alone, so two results at different positions with the
      // same value are equal.
      if (!(other instanceof PatternInfo)) {
         result = false;
      } else {
         result = this.count == ((PatternInfo)other).count;
      }

      return result;
   }

   @Override
   public final int hashCode() {
      return this.count;
   }
}
