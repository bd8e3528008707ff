package barcode.maxicode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.maxicode.decoder.Decoder;

import java.util.Map;

/**
 * This implementation decodes a MaxiCode from a pure barcode image.
 */
public final class MaxiCodeReader implements Reader {

    private static final ResultPoint[] NO_POINTS = new ResultPoint[0];

    private final Decoder decoder = new Decoder();

    @Override
    public Result decode(BinaryBitmap image) {
        return decode(image, null);
    }

    /**
     * Fails with NotFoundException, rethrown unchecked, when hints lack PURE_BARCODE or the image has no
     * enclosing rectangle. A null hints map is rejected.
     */
    @Override
    public Result decode(BinaryBitmap image,
                 Map<DecodeHintType, ?> hints) {
        try {
            // Only images marked as pure barcodes are supported
            if (hints == null || !hints.containsKey(DecodeHintType.PURE_BARCODE)) {
                throw NotFoundException.getNotFoundInstance();
            }
            BitMatrix bits = extractBitMatrix(image.getBlackMatrix());
            DecoderResult decoderResult = decoder.decode(bits, hints);
            Result result = new Result(decoderResult.getText(),
                    decoderResult.getRawBytes(),
                    NO_POINTS,
                    BarcodeFormat.MAXICODE);
            // The error correction level is attached only when the decoder reports one.
            String ecLevel = decoderResult.getECLevel();
            if (ecLevel != null) {
                result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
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
    private static BitMatrix extractBitMatrix(BitMatrix image) throws NotFoundException {
        int[] enclosingRectangle = image.getEnclosingRectangle();
        if (enclosingRectangle == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        int left = enclosingRectangle[0];
        int top = enclosingRectangle[1];
        int width = enclosingRectangle[2];
        int height = enclosingRectangle[3];

        // Grid is 30 modules wide and 33 rows tall.
        BitMatrix bits = new BitMatrix(30, 33);
        for (int y = 0; y < 33; y++) {
            // Samples each row's centre: with height 330, y=0 gives top+5 and y=1 gives top+15.
            int iy = top + (y * height + height / 2) / 33;
            for (int x = 0; x < 30; x++) {
                // Odd rows are shifted by half a module
                int ix = left + Math.min((x * width + width / 2 + (y & 0x01) * width / 2) / 30, width - 1);
                if (image.get(ix, iy)) {
                    bits.set(x, y);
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
