/*
 * Turns a luminance image into a black and white BitMatrix with thresholds that follow local
 * brightness, extending ZXing's global histogram binarizer. getBlackMatrix splits the image into
 * 8x8 blocks, calculateBlackPoints gives each block a black point, and thresholdBlocks marks a
 * pixel black when its luminance is at or below the average black point of the 5x5 blocks around
 * its block. Images under 40 pixels on either side go to the superclass. The matrix is cached in
 * the instance, so later calls return the same object.
 */
package binarize;

import com.google.zxing.Binarizer;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GlobalHistogramBinarizer;

/**
 * 8x8ピクセルのブロックごとに局所的な黒閾値を求めて二値化するクラス。
 * 画像が小さい場合は {@link GlobalHistogramBinarizer} の処理を使用する。
 */
public final class HybridBinarizer extends GlobalHistogramBinarizer
{
    private static final int BLOCK_SIZE_POWER = 3;
    /**
     * Blocks are 8 pixels per side; the mask gives a coordinate's position inside its block.
     */
    private static final int BLOCK_SIZE = 1 << BLOCK_SIZE_POWER;
    private static final int BLOCK_SIZE_MASK = BLOCK_SIZE - 1;
    // This class uses 5x5 blocks to compute local luminance, where each block is 8x8 pixels.
    // So this is the smallest dimension in each axis we can accept.
    private static final int BORDER_MIN_SIZE = BLOCK_SIZE * 5;

    /**
     * Filled by the first getBlackMatrix call and returned unchanged afterwards.
     */
    private BitMatrix cachedMatrix;

    public HybridBinarizer(LuminanceSource source) {
        super(source);
    }

    /**
     * フレーム画像の各ブロックの黒点を計算します、これは周囲のピクセルに依存して黒閾値として使用されます。
     * 入力    : フレーム画像データ byte[], 画像幅 width, 画像高さ height
     * 出力    : ブロックの黒点リスト int[][]
     */
    private static int[][] calculateBlackPoints(byte[] luminances, int subWidth, int subHeight, int width, int height) {
        // A block with range above 24 gets its average; a flatter block gets half its minimum
        // unless neighbours already computed give a higher value. Example: a flat block from 100
        // to 110 gets 50, but with neighbours above 120, left 130 and upper-left 110 it gets
        // (120+260+110)/4 = 122, since 122 > 100.
        final int minDynamicRange = 24;

        // The last block row or column may extend past the image; its offset is pulled back to
        // height-8 or width-8 so it overlaps the previous block. Example: width 100 gives 13 block
        // columns, and the last starts at 92, not 96.
        int maxYOffset = height - BLOCK_SIZE;
        int maxXOffset = width - BLOCK_SIZE;
        int[][] blackPoints = new int[subHeight][subWidth];
        for (int y = 0; y < subHeight; y++) {
            int yoffset = y << BLOCK_SIZE_POWER;
            if (yoffset > maxYOffset) {
                yoffset = maxYOffset;
            }
            for (int x = 0; x < subWidth; x++) {
                int xoffset = x << BLOCK_SIZE_POWER;
                if (xoffset > maxXOffset) {
                    xoffset = maxXOffset;
                }
                int sum = 0;
                int min = 0xFF;
                int max = 0;
                for (int yy = 0, offset = yoffset * width + xoffset; yy < BLOCK_SIZE; yy++, offset += width) {
                    for (int xx = 0; xx < BLOCK_SIZE; xx++) {
                        int pixel = luminances[offset + xx] & 0xFF;
                        sum += pixel;
                        // still looking for good contrast
                        if (pixel < min) {
                            min = pixel;
                        }
                        if (pixel > max) {
                            max = pixel;
                        }
                    }
                    // コントラストが十分なら、残りの行は合計のみ計算する
                    if ((max - min) > minDynamicRange) {
                        // Once a row pushes the range over 24 the remaining rows are only summed;
                        // this loop leaves yy at 8, which also ends the outer row loop.
                        for (yy++, offset += width; yy < BLOCK_SIZE; yy++, offset += width) {
                            for (int xx = 0; xx < BLOCK_SIZE; xx++) {
                                sum += luminances[offset + xx] & 0xFF;
                            }
                        }
                    }
                }

                // 既定はブロック内の平均値
                int average = sum >> (BLOCK_SIZE_POWER * 2);
                if ((max - min) <= minDynamicRange) {
                    // コントラストが小さいブロックは最小値の半分を黒点とする
                    average = min / 2;

                    // 近傍ブロックの黒点の平均が最小値より大きければそちらを使う
                    if (y > 0 && x > 0) {
                        // Only blocks with both an upper and a left neighbour can borrow; the left
                        // neighbour counts twice.
                        int averageNeighborBlackPoint =
                                (blackPoints[y - 1][x] + (2 * blackPoints[y][x - 1]) + blackPoints[y - 1][x - 1]) / 4;

                        if (min < averageNeighborBlackPoint) {
                            average = averageNeighborBlackPoint;
                        }
                    }
                }

                blackPoints[y][x] = average;
            }
        }
        return blackPoints;
    }

    /**
     * 計算されたブロック黒点を使ってビットマトリックスを作成します。
     * 入力：フレーム画像のデータbyte[]、画像の幅width、画像の高さheight、ブロック黒点の配列int[][]、行列bits BitMatrix
     * 出力：周囲5x5ブロックの黒点の平均以下のピクセルに対応するビットがtrueに設定されます。
     */
    private static void thresholdBlocks(byte[] luminances,
                                        int subWidth,
                                        int subHeight,
                                        int width,
                                        int height,
                                        int[][] blackPoints,
                                        BitMatrix matrix) {
        final int maxYOffset = height - BLOCK_SIZE;
        final int maxXOffset = width - BLOCK_SIZE;

        for (int y = 0; y < subHeight; y++) {
            int yoffset = y << BLOCK_SIZE_POWER;
            if (yoffset > maxYOffset) {
                yoffset = maxYOffset;
            }
            // The 5x5 window centre is clamped so the window stays inside the block grid, e.g.
            // block row 0 uses rows 0 to 4; this needs at least five blocks per axis, which the
            // 40-pixel minimum ensures.
            int top = clamp(y, 2, subHeight - 3);
            for (int x = 0; x < subWidth; x++) {
                int xoffset = x << BLOCK_SIZE_POWER;
                if (xoffset > maxXOffset) {
                    xoffset = maxXOffset;
                }
                int left = clamp(x, 2, subWidth - 3);
                int sum = 0;
                for (int z = -2; z <= 2; z++) {
                    int[] blackRow = blackPoints[top + z];
                    sum += blackRow[left - 2] + blackRow[left - 1] + blackRow[left] + blackRow[left + 1] + blackRow[left + 2];
                }
                // 25 is the number of blocks in the window.
                int average = sum / 25;
                setBlackBlock(luminances, xoffset, yoffset, average, width, matrix);
            }
        }
    }

    private static int clamp(int value, int min, int max) {
        if (value < min) return min;
        if (value > max) return max;
        return value;
    }

    /**
     * Only sets bits and never clears them, so a pixel in two overlapping edge blocks ends black
     * if either threshold marks it.
     */
    private static void setBlackBlock(byte[] luminances, int xoffset, int yoffset, int threshold, int stride, BitMatrix matrix) {
        for (int y = 0, offset = yoffset * stride + xoffset; y < BLOCK_SIZE; y++, offset += stride) {
            for (int x = 0; x < BLOCK_SIZE; x++) {
                // Comparison needs to be <= so that black == 0 pixels are black even if the threshold is 0.
                if ((luminances[offset + x] & 0xFF) <= threshold) {
                    matrix.set(xoffset + x, yoffset + y);
                }
            }
        }
    }

    @Override
    public Binarizer createBinarizer(LuminanceSource source) {
        // A new instance starts with an empty cache for the new source.
        return new HybridBinarizer(source);
    }
    /**
     * ブロックごとの局所的な閾値で二値化したビットマトリクスを返します。結果はキャッシュされます。
     */
    @Override
    public BitMatrix getBlackMatrix() throws NotFoundException {

        if (cachedMatrix != null) {
            return cachedMatrix;
        }

        LuminanceSource source = getLuminanceSource();
        int width = source.getWidth();
        int height = source.getHeight();
        BitMatrix matrix ;
        if (width >= BORDER_MIN_SIZE && height >= BORDER_MIN_SIZE) {
            byte[] luminances = source.getMatrix();

            // 各ブロックの黒点値を取得するには、8*8ピクセルブロックとしてフレーム画像を分割する必要があります
            int subWidth = width >> BLOCK_SIZE_POWER;
            // Block counts round up so partial blocks at the right and bottom edges are covered,
            // e.g. height 45 gives 5 + 1 = 6 block rows.
            if ((width & BLOCK_SIZE_MASK) != 0) {
                subWidth++;
            }
            int subHeight = height >> BLOCK_SIZE_POWER;
            if ((height & BLOCK_SIZE_MASK) != 0) {
                subHeight++;
            }
            int[][] blackPoints = calculateBlackPoints(luminances, subWidth, subHeight, width, height);

            matrix = new BitMatrix(width, height);
            thresholdBlocks(luminances, subWidth, subHeight, width, height, blackPoints, matrix);
        } else {
            // フレーム画像のサイズが小さすぎる場合、親クラスの処理を使用します
            matrix = super.getBlackMatrix();
        }
        // The superclass result is cached as well, so every later call skips both paths.
        cachedMatrix = matrix;
        return cachedMatrix;
    }
}
