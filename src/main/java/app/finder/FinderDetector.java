package app.finder;

import a3.BinaryBitmap;
import a3.DecodeHintType;
import a3.ResultPoint;
import binarize.BitMatrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Looks for start and stop patterns in a binary image.
 */
public final class FinderDetector {

  /**
   * Each pattern scan gives start and end on its first row, then start and end on its last row.
   * The first pattern's four go to slots 0, 4, 1, 5, so its starts are in 0 and 1 and its ends in
   * 4 and 5.
   */
  private static final int[] firstSlots=new int[]{0,4,1,5};
  /**
   * The second pattern's four go to slots 6, 2, 7, 3, so its starts are in 6 and 7 and its ends in
   * 2 and 3. Slots 0 to 3 thus hold the outer edges of both patterns.
   */
  private static final int[] secondSlots=new int[]{6,2,7,3};
  private static final int[] firstRatios=new int[]{8,1,1,1,1,1,1,3};
  private static final int[] secondRatios=new int[]{7,1,1,3,1,1,1,2,1};

  private static void scatter(ResultPoint[] out, ResultPoint[] in, int[] map) {
    for(int i=0;i<map.length;i++) {
      out[map[i]]=in[i];
    }
  }

  private static List<ResultPoint[]> collectPatterns(boolean tryHarder,BitMatrix matrix) {

    List<ResultPoint[]> patterns=new ArrayList<ResultPoint[]>();

    int toTop=0;
    int from=0;
    boolean foundPattern=false;
    while(toTop<matrix.k()) {

      ResultPoint[] pattern=scanPoints(matrix,toTop,from);
      // A pattern's four slots are either all set or all null, so null in slots 0 and 3 means
      // neither pattern was found.
      if(pattern[0]==null&&pattern[3]==null) {
        // A miss straight after a jump ends the search. A miss after a hit jumps down instead.
        if(!foundPattern) {
          break;
        }
        // continue below the lowest pattern found so far
        foundPattern=false;
        from=0;
        for(ResultPoint[] found:patterns) {
          if(found[1]!=null) {
            toTop=(int)Math.max(toTop,found[1].d());
          }
          if(found[3]!=null) {
            toTop=Math.max(toTop,(int)found[3].d());
          }
        }
        toTop+=5;
        continue;
      }

      foundPattern=true;
      patterns.add(pattern);
      if(!tryHarder) {
        break;
      }
      // Resume from the second pattern's first-row end, or from the first pattern's when the
      // second is missing. Slot 4 is then set, because at least one pattern was found.
      if(pattern[2]!=null) {
        from=(int)pattern[2].c();
        toTop=(int)pattern[2].d();
      } else {
        from=(int)pattern[4].c();
        toTop=(int)pattern[4].d();
      }
    }
    return patterns;
  }

  /**
   * @param image         image to detect in
   * @param hints         hints, not used
   * @param shouldTrace   if true, keep scanning for further patterns after the first one
   *
   * @return the matrix that was scanned and the points found in it
   */
  public static DetectorResult detect(BinaryBitmap image,
                                      Map<DecodeHintType,?> hints, boolean shouldTrace) {

    BitMatrix matrix=image.a();

    List<ResultPoint[]> patterns=collectPatterns(shouldTrace,matrix);
    // Retry only when nothing was found, on a clone after p(). The result carries the matrix that
    // produced the points, so their coordinates refer to it.
    if(patterns.isEmpty()) {
      matrix=matrix.clone();
      matrix.p();
      patterns=collectPatterns(shouldTrace,matrix);
    }

    return new DetectorResult(matrix,patterns);
  }

  private static int[] matchRun(BitMatrix matrix,int at,int top,
                                int max,boolean swapLightAndDark,
                                int[] targetRatios,int[] results) {

    // The counter array is shared across calls, so it must be cleared first.
    Arrays.fill(results,0,results.length,0);

    int to=at;

    // move left while the pixel is set, at most three steps
    int skipped=0;
    while(matrix.g(to,top)&&to>0) {
      if(skipped++>=3) {
        break;
      }
      to--;
    }

    int counterPosition=0;
    int from=to;
    boolean isWhite=swapLightAndDark;
    int mmax=targetRatios.length;

    while(to<max) {
      if(matrix.g(to,top)!=isWhite) {
        results[counterPosition]++;
      } else {
        // When a run ends after the last counter, accept if the average variance is under 0.42.
        // Otherwise drop the first two runs, shift the rest down and move the start past them, so
        // the first counter stays on a set run.
        if(counterPosition==mmax-1) {
          if(scoreRatios(results,targetRatios,0.8f)<0.42f) {
            // The end here is the first column after the pattern.
            return new int[]{from,to};
          }

          from+=results[0]+results[1];
          System.arraycopy(results,2,results,0,counterPosition-1);
          results[counterPosition-1]=0;
          results[counterPosition]=0;
          counterPosition--;
        } else {
          counterPosition++;
        }
        results[counterPosition]=1;
        isWhite=!isWhite;
      }
      to++;
    }

    // A pattern that reaches the bound ends at the last column scanned.
    if(counterPosition==mmax-1&&
        scoreRatios(results,targetRatios,0.8f)<0.42f) {
      return new int[]{from,to-1};
    }
    return null;
  }


  /**
   * @param matrix          source to scan
   * @param x0              number of rows, scanning stops at this row
   * @param x1              number of columns, runs end at this column
   * @param y0              row to start scanning at
   * @param y1              column to start scanning at
   * @param targetRatios    pattern to match
   *
   * @return start and end of the pattern on its first and on its last row,
   *         all null if it spans fewer than 10 rows
   */
  private static ResultPoint[] scanForPattern(BitMatrix matrix,int x0,int x1,int y0,int y1,int[] targetRatios) {

    ResultPoint[] points=new ResultPoint[4];
    boolean fnd=false;
    int[] counters=new int[targetRatios.length];

    int j;
    // Every fifth row is probed. A hit is then walked back up one row at a time, possibly above
    // y0, to the pattern's first row.
    for(j=y0;j<x0;j+=5) {
      int[] range=matchRun(matrix,y1,j,x1,false,targetRatios,counters);
      if(range!=null) {
        // move up as long as the pattern still matches
        while(j>0) {
          j--;
          int[] r=matchRun(matrix,y1,j,x1,false,targetRatios,counters);
          if(r==null) {
            j++;
            break;
          }
          range=r;
        }

        points[0]=new ResultPoint(range[0],j);
        points[1]=new ResultPoint(range[1],j);
        fnd=true;
        break;
      }
    }
    int k=j+1;

    if(fnd) {
      int stop=0;
      int[] range=new int[]{(int)points[0].c(),(int)points[1].c()};

      // Follow the pattern down, starting each row at the last start column. A row counts only if
      // both ends moved by less than 5 pixels, and up to 26 misses in a row are tolerated.
      for(;k<x0;k++) {
        int[] range2=matchRun(matrix,range[0],k,x1,false,targetRatios,counters);
        if(range2!=null&&Math.abs(range[0]-range2[0])<5&&
            Math.abs(range[1]-range2[1])<5) {

          range=range2;
          stop=0;
        } else {
          if(stop>25) {
            break;
          }
          stop++;
        }
      }

      // Puts k on the last matching row. For example, a last match on row 100 with misses on rows
      // 101 to 126 breaks on row 127, and 127 - 27 = 100.
      k-=stop+1;
      points[2]=new ResultPoint(range[0],k);
      points[3]=new ResultPoint(range[1],k);
    }

    // Without any match, j ends at or past x0 and k is j + 1, so the result is cleared here too.
    if(k-j<10) {
      Arrays.fill(points,null);
    }

    return points;
  }

  // scans for the first pattern, then for the second one from where the first ended
  private static ResultPoint[] scanPoints(BitMatrix matrix,int triggered,int leftSide) {

    int x1=matrix.k();
    int y1=matrix.o();

    ResultPoint[] points=new ResultPoint[8];

    ResultPoint[] pattern1Positions=scanForPattern(matrix,x1,y1,triggered,leftSide,firstRatios);

    scatter(points,pattern1Positions,firstSlots);

    // The second pattern is sought from the first pattern's end on its first row. The caller's
    // start is kept when the first pattern is missing.
    if(points[4]!=null) {
      leftSide=(int)points[4].c();
      triggered=(int)points[4].d();
    }

    ResultPoint[] pattern2Positions=scanForPattern(matrix,x1,y1,triggered,leftSide,secondRatios);

    scatter(points,pattern2Positions,secondSlots);

    return points;
  }

  /**
   * @param counters      observed counters
   * @param pattern           expected pattern
   * @param maxIndividualVariance The most any counter can differ before we give up
   * @return               average variance per pixel, or Float.POSITIVE_INFINITY if the counters do not fit
   */
  private static float scoreRatios(int[] counters, int[] pattern,
                                  float maxIndividualVariance) {
    int total=counters.length;
    int counterTotal=0;
    int patternTotal=0;
    for(int x=0;x<total;x++) {
      counterTotal+=counters[x];
      patternTotal+=pattern[x];
    }
    if(counterTotal<patternTotal) {
      // If we don't even have one pixel per unit of bar width, assume this is too small
      // to reliably match, so fail:
      return Float.POSITIVE_INFINITY;
    }
    // For example, firstRatios sums to 17, so counters totalling 34 give 2 pixels per unit and
    // each counter may be off by at most 1.6 pixels.
    float unitBarWidth=(float)counterTotal/patternTotal;
    maxIndividualVariance*=unitBarWidth;

    float totalVariance=0.0f;
    for(int x=0;x<total;x++) {
      int counter=counters[x];
      float pattScaled=pattern[x]*unitBarWidth;
      float variance=counter>pattScaled ? counter-pattScaled : pattScaled-counter;
      if(variance>maxIndividualVariance) {
        return Float.POSITIVE_INFINITY;
      }
      totalVariance+=variance;
    }
    return totalVariance/counterTotal;
  }
}
