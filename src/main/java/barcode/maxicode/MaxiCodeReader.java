package barcode.maxicode;

import a3.e_2;
import a3.j_2;
import a3.l_2;
import a3.n_2;
import a3.o_2;
import a3.p_2;

import binarize.b_2;

import java.util.Map;

import o3.c_2;

/**
 * This implementation decodes a MaxiCode from a pure barcode image.
 */
public final class MaxiCodeReader implements l_2 {

    private static final p_2[] NO_POINTS = new p_2[0];

    private final c_2 decoder = new c_2();

    @Override
    public n_2 a(a3.c_2 image) {
        return b(image, null);
    }

    /**
     * Fails with j_2, rethrown unchecked, when hints lack PURE_BARCODE or the image has no
     * enclosing rectangle. A null hints map is rejected.
     */
    @Override
    public n_2 b(a3.c_2 image,
                 Map<e_2, ?> hints) {
        try {
            // Only images marked as pure barcodes are supported
            if (hints == null || !hints.containsKey(e_2.PURE_BARCODE)) {
                throw j_2.a();
            }
            b_2 bits = extractBitMatrix(image.a());
            h3.e_2 decoderResult = decoder.b(bits, hints);
            n_2 result = new n_2(decoderResult.h(),
                    decoderResult.e(),
                    NO_POINTS,
                    a3.a_2.MAXICODE);
            // The error correction level is attached only when the decoder reports one.
            String ecLevel = decoderResult.b();
            if (ecLevel != null) {
                result.h(o_2.ERROR_CORRECTION_LEVEL, ecLevel);
            }
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void reset() {
        // do nothing
    }

    /**
     * Samples the enclosing rectangle of a "pure" image -- that is, a pure monochrome image
     * which contains only an unrotated, unskewed image of a code -- into a 30 x 33 module grid.
     */
    private static b_2 extractBitMatrix(b_2 image) throws j_2 {
        int[] enclosingRectangle = image.i();
        if (enclosingRectangle == null) {
            throw j_2.a();
        }

        int left = enclosingRectangle[0];
        int top = enclosingRectangle[1];
        int width = enclosingRectangle[2];
        int height = enclosingRectangle[3];

        // Grid is 30 modules wide and 33 rows tall.
        b_2 bits = new b_2(30, 33);
        for (int y = 0; y < 33; y++) {
            // Samples each row's centre: with height 330, y=0 gives top+5 and y=1 gives top+15.
            int iy = top + (y * height + height / 2) / 33;
            for (int x = 0; x < 30; x++) {
                // Odd rows are shifted by half a module
                int ix = left + Math.min((x * width + width / 2 + (y & 0x01) * width / 2) / 30, width - 1);
                if (image.g(ix, iy)) {
                    bits.q(x, y);
                }
            }
        }
        return bits;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
