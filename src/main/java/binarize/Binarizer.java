/*
 * Declares the matrix transforms used in decoding, a four-point mapping and a crop, behind one
 * instance created at class load and returned by getInstance. clampPoints is a helper for
 * implementations: it edits an array of x, y pairs in place, pulling points exactly one unit
 * outside the matrix onto its edge and throwing DecodeException for points further out.
 */
package binarize;

import barcode.DecodeException;

/**
 * ビットマトリクスの座標変換処理の抽象クラス
 *
 */
public abstract class Binarizer {

    private static Binarizer instance = new DefaultBinarizer();

    /**
     * Points come in x, y pairs, so the array length must be even; with an odd length the last
     * pair reads past the array end.
     */
    protected static void clampPoints(BitMatrix matrix, float[] points) throws DecodeException
    {
        // 座標列を行列の範囲内に補正する処理（0<=x<width かつ 0<=y<height）
        // 補正された座標は行列の外形上の点となる。
        // 座標列が行列の範囲外にある場合はデコード失敗例外をスローする
        // 先頭側・末尾側とも、補正の要らない点に達したところで確認を終える

        final int width = matrix.getWidth();
        final int height = matrix.getHeight();

        // 先頭側から補正する
        boolean nudged = true;
        // The loop goes on only while the previous pair needed a nudge, so pairs between the first
        // unadjusted pair from each end are neither checked nor changed. Example with width 10,
        // height 8: pairs (10.4, 3), (5, 5), (7, 8.2) become (9, 3) and this pass stops at (5, 5);
        // the back pass turns the last into (7, 7) and also stops at (5, 5).
        for (int i = 0; i < points.length && nudged; i += 2)
        {
            // The cast truncates toward zero, so values in (-2, -1] count as -1 while -0.7 casts
            // to 0 and stays -0.7 in the array.
            final int x = (int) points[i];
            final int y = (int) points[i + 1];

            // A point more than one unit outside makes decoding fail through the instance from
            // DecodeException.getInstance.
            if (x < -1 || x > width || y < -1 || y > height) {
                throw DecodeException.getInstance();
            }

            nudged = false;
            if (x == -1)
            {
                points[i] = 0.0f;
                nudged = true;
            }
            else if (x == width)
            {
                points[i] = width - 1.0f;
                nudged = true;
            }

            if (y == -1)
            {
                points[i + 1] = 0.0f;
                nudged = true;
            } else if (y == height)
            {
                points[i + 1] = height - 1.0f;
                nudged = true;
            }
        }

        // 末尾側から補正する
        nudged = true;
        // Same rule from the last pair backward; if every pair needs a nudge, both passes cover
        // the whole array.
        for (int i = points.length - 2; i >= 0 && nudged; i -= 2)
        {
            final int x = (int) points[i];
            final int y = (int) points[i + 1];

            if (x < -1 || x > width || y < -1 || y > height) {
                throw DecodeException.getInstance();
            }

            nudged = false;
            if (x == -1)
            {
                points[i] = 0.0f;
                nudged = true;
            }
            else if (x == width) {
                points[i] = width - 1.0f;
                nudged = true;
            }

            if (y == -1)
            {
                points[i + 1] = 0.0f;
                nudged = true;
            } else if (y == height) {
                points[i + 1] = height - 1.0f;
                nudged = true;
            }
        }
    }

    /**
     * 4点の座標の対応に従って行列を変換する
     * @param matrix 元画像ビットマトリクス
     * @param width 幅
     * @param height 高さ
     * @return 出力ビットマトリクス
     */
    public abstract BitMatrix transformQuad(final BitMatrix matrix,
                                            final int width,
                                            final int height,
                                            final float p0x,
                                            final float p0y,
                                            final float p1x,
                                            final float p1y,
                                            final float p2x,
                                            final float p2y,
                                            final float p3x,
                                            final float p3y,
                                            final float q0x,
                                            final float q0y,
                                            final float q1x,
                                            final float q1y,
                                            final float q2x,
                                            final float q2y,
                                            final float q3x,
                                            final float q3y);

    /**
     * 変換情報に従って行列を変換する
     * @param image 元画像ビットマトリクス
     * @param width 幅
     * @param height 高さ
     * @param destRect 変換情報
     * @return 出力ビットマトリクス
     */
    public abstract BitMatrix cropMatrix(final BitMatrix image, final int width, final int height,
                                         final CropRect destRect);

    /**
     * Binarizerインスタンス取得
     * @return Binarizerインスタンス
     */
    public static Binarizer getInstance()
    {
        return instance;
    }
}
