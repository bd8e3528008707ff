package barcode;

import a3.d_2;
import a3.e_2;
import a3.f_2;
import a3.j_2;
import a3.l_2;
import a3.n_2;
import a3.o_2;
import a3.p_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import u3.k_2;

/**
 * This implementation can detect and decode PDF417 codes in an image.
 */
public final class Pdf417Reader implements l_2 {

    /**
     * Builds one result per detected symbol. points 4 to 7 bound the codeword area passed to the
     * decoder.
     */
    private static n_2[] decodeAll(a3.c_2 image,
                                                       Map<e_2,?> hints,
                                                       boolean multiple)
            throws d_2, f_2, j_2 {
        List<n_2> results = new ArrayList<>();
        w3.b_2 detectorResult = w3.a_2.c(image,hints,multiple);
        for (p_2[] point : detectorResult.b()) {
            h3.e_2 decoderResult = k_2.i(
                    detectorResult.a(), point[4], point[5],
                    point[6], point[7], minWidth(point), maxWidth(point));
            n_2 result = new n_2(decoderResult.h(),decoderResult.e(),
                    point, a3.a_2.PDF_417);
            result.h(o_2.ERROR_CORRECTION_LEVEL, decoderResult.b());
            t3.c_2 pdf417ResultMetadata = (t3.c_2)decoderResult.d();
            if (pdf417ResultMetadata != null) {
                result.h(o_2.PDF417_EXTRA_METADATA, pdf417ResultMetadata);
            }
            results.add(result);
        }
        return (n_2[])results.toArray(new n_2[results.size()]);
    }

    private static int maxWidth(p_2[] points) {
        // Widest span over the pairs 0-4, 1-5, 6-2 and 7-3. The 6-2 and 7-3 spans are scaled by
        // 17/18; for example, 180 becomes 170.
        return Math.max(Math.max(pairWidth(points[0],points[4]),pairWidth(points[6],points[2])*17/18),Math.max(pairWidth(points[1],points[5]),pairWidth(points[7],points[3])*17/18));
    }

    private static int pairWidth(p_2 first,p_2 second) {
        // A missing point gives 0, so that pair never wins the maximum.
        return first != null && second != null?(int)Math.abs(first.c()-second.c()):0;
    }

    private static int minWidth(p_2[] points) {
        return Math.min(Math.min(pairWidthOrMax(points[0],points[4]),pairWidthOrMax(points[6],points[2])*17/18),Math.min(pairWidthOrMax(points[1],points[5]),pairWidthOrMax(points[7],points[3])*17/18));
    }

    private static int pairWidthOrMax(p_2 first,p_2 second) {
        // A missing point gives Integer.MAX_VALUE, so an unscaled missing pair never wins the
        // minimum.
        return first != null && second != null?(int)Math.abs(first.c()-second.c()):Integer.MAX_VALUE;
    }

    @Override
    public n_2 a(a3.c_2 image)
            throws d_2, f_2, j_2 {
        return this.b(image,null);
    }

    @Override
    public n_2 b(a3.c_2 image, Map<e_2,?> hints)
            throws d_2, f_2, j_2 {
        n_2[] result = decodeAll(image,hints,false);
        // Only the first symbol is returned. An empty result becomes a not-found exception.
        if(result != null && result.length != 0 && result[0] != null) {
            return result[0];
        } else {
            throw j_2.a();
        }
    }

    @Override
    public void reset() {
    }

}
