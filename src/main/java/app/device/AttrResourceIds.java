/*
 * Holds three int arrays of attribute resource ids and, for each array, named positions into it.
 * The static block sets every index before building the arrays, so STYLEABLE_A[INDEX_A_THIRD]
 * reads 2130969785.
 */
package app.device;

public final class AttrResourceIds {
  // Indices into STYLEABLE_A
  public static final int INDEX_A_FIRST;
  public static final int INDEX_A_SECOND;
  public static final int INDEX_A_THIRD;
  public static final int INDEX_A_FOURTH;

  // Indices into STYLEABLE_F
  public static final int INDEX_F_FIRST;
  public static final int INDEX_F_SECOND;
  public static final int INDEX_F_THIRD;
  public static final int INDEX_F_FOURTH;

  // Index into STYLEABLE_K
  public static final int INDEX_K_FIRST;


  public static final int[] STYLEABLE_A;
  public static final int[] STYLEABLE_F;
  public static final int[] STYLEABLE_K;

  static {
    INDEX_A_FIRST = 0;
    INDEX_A_SECOND = 1;
    INDEX_A_THIRD = 2;
    INDEX_A_FOURTH = 3;
    INDEX_K_FIRST = 0;
    INDEX_F_FIRST = 0;
    INDEX_F_SECOND = 1;
    INDEX_F_THIRD = 2;
    INDEX_F_FOURTH = 3;

    // The index constants cover positions 0 to 3 for A and F and 0 for K; any larger index throws
    // ArrayIndexOutOfBoundsException.
    STYLEABLE_A = new int[]{2130969782, 2130969783, 2130969785, 2130969788};
    STYLEABLE_F = new int[]{2130969784, 2130969786, 2130969789, 2130969790};
    STYLEABLE_K = new int[]{2130969787};
  }
}
