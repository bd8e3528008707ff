/*
 * Base for one-dimensional readers built on the ZXing OneDReader. It gives subclasses reusable
 * count, weight and distance arrays, plus static helpers that match run-length counts against
 * known patterns, check the ratio within a set of four counts, and move single counts up or down
 * by distance. The getters return the arrays themselves, so every caller reads and writes the same
 * buffers of each instance.
 */
package vision.qrcode;

import com.google.zxing.NotFoundException;

import com.google.zxing.oned.OneDReader;

public abstract class FinderPatternDetector extends OneDReader {
   private final int[] stateCounts = new int[4];
   private final int[] countBuffer = new int[8];
   private final float[] weights = new float[4];
   private final float[] distances = new float[4];
   private final int[] leftCounts;
   private final int[] rightCounts;

   protected FinderPatternDetector() {
      int bufferLength = this.countBuffer.length;
      // Each half holds 8 / 2 = 4 counts, tied to the length of countBuffer.
      this.leftCounts = new int[bufferLength / 2];
      this.rightCounts = new int[bufferLength / 2];
   }

   protected final int[] getCountBuffer() {
      return this.countBuffer;
   }

   protected final int[] getStateCounts() {
      return this.stateCounts;
   }

   protected final int[] getRightCounts() {
      return this.rightCounts;
   }

   protected final float[] getDistances() {
      return this.distances;
   }

   protected final int[] getLeftCounts() {
      return this.leftCounts;
   }

   protected final float[] getWeights() {
      return this.weights;
   }

   /**
    * Returns the first pattern, not the best one, whose variance is under 0.2 with a per-element
    * limit of 0.45. Throws NotFoundException when none matches, including when allCounts is empty.
    */
   protected static int findBestMatch(int[] counts, int[][] allCounts) throws NotFoundException {
      int i = 0;

      while(true) {
         if (i >= allCounts.length) {
            throw NotFoundException.getNotFoundInstance();
         }

         float variance = OneDReader.patternMatchVariance(counts, allCounts[i], 0.45F);
         if (variance < 0.2F) {
            break;
         }

         ++i;
      }

      return i;
   }

   protected static boolean isValidRatio(int[] counts) {
      // Only the first four entries form the ratio, while the min and max loop below covers every
      // entry.
      int firstPairSum = counts[0] + counts[1];
      float ratio = (float)firstPairSum / (float)(firstPairSum + counts[2] + counts[3]);
      // Counts {8, 8, 2, 2} give 16 / 20 = 0.8 and pass; {10, 10, 1, 1} give 20 / 22, about 0.91,
      // and fail. A zero total gives NaN, which fails both comparisons.
      if (!(ratio >= 0.7916667F) || !(ratio <= 0.89285713F)) {
         return false;
      } else {
         int minCount = Integer.MAX_VALUE;
         int maxCount = Integer.MIN_VALUE;

         for(int count : counts) {
            if (count > maxCount) {
               maxCount = count;
            }

            if (count < minCount) {
               minCount = count;
            }
         }

         // Rejects sets whose largest count reaches ten times the smallest; for {8, 8, 2, 2}, 8 <
         // 20 passes, and any zero count fails.
         if (maxCount < minCount * 10) {
            return true;
         } else {
            return false;
         }
      }
   }

   protected static void decrementLowest(int[] counts, float[] distances) {
      int lowestIndex = 0;
      float lowest = distances[0];
      int length = counts.length;

      // The strict comparison keeps the earliest index on ties; for example, distances {0.3, -0.2,
      // 0.1, -0.2} pick index 1. distances must be at least as long as counts.
      for(int i = 1; i < length; ++i) {
         float distance = distances[i];
         if (distance < lowest) {
            lowestIndex = i;
            lowest = distance;
         }
      }

      --counts[lowestIndex];
   }

   protected static void incrementHighest(int[] counts, float[] distances) {
      int highestIndex = 0;
      float highest = distances[0];
      int length = counts.length;

      // Mirror of decrementLowest: the first largest distance wins, and that count grows by one.
      for(int i = 1; i < length; ++i) {
         float distance = distances[i];
         if (distance > highest) {
            highestIndex = i;
            highest = distance;
         }
      }

      ++counts[highestIndex];
   }
}
