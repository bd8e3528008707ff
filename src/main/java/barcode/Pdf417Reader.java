/*
 * Decodes PDF417 barcodes with ZXing. The Detector finds each symbol's points, each point set is
 * decoded by PDF417ScanningDecoder between estimated minimum and maximum widths, and every Result
 * carries the error-correction level plus any PDF417 metadata. The public decode methods ask for a
 * single symbol and return the first result. The reader keeps no state, so reset does nothing.
 */
package barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.pdf417.PDF417ResultMetadata;
import com.google.zxing.pdf417.decoder.PDF417ScanningDecoder;
import com.google.zxing.pdf417.detector.Detector;
import com.google.zxing.pdf417.detector.PDF417DetectorResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This implementation can detect and decode PDF417 codes in an image.
 */
public final class Pdf417Reader implements Reader {

    /**
     * Points 4 to 7 of each set go to the decoder, and the pairs (0,4), (6,2), (1,5) and (7,3)
     * give the widths. Any Detector or decoder exception leaves this method at once, so no partial
     * list is returned.
     */
    private static Result[] decodeAll(BinaryBitmap image,
                                                       Map<DecodeHintType,?> hints,
                                                       boolean multiple)
            throws ChecksumException, FormatException, NotFoundException {
        List<Result> results = new ArrayList<>();
        PDF417DetectorResult detectorResult = Detector.detect(image,hints,multiple);
        for (ResultPoint[] point : detectorResult.getPoints()) {
            DecoderResult decoderResult = PDF417ScanningDecoder.decode(
                    detectorResult.getBits(), point[4], point[5],
                    point[6], point[7], minWidth(point), maxWidth(point));
            Result result = new Result(decoderResult.getText(),decoderResult.getRawBytes(),
                    point, BarcodeFormat.PDF_417);
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, decoderResult.getECLevel());
            PDF417ResultMetadata pdf417ResultMetadata = (PDF417ResultMetadata)decoderResult.getOther();
            if (pdf417ResultMetadata != null) {
                result.putMetadata(ResultMetadataType.PDF417_EXTRA_METADATA, pdf417ResultMetadata);
            }
            results.add(result);
        }
        return results.toArray(new Result[results.size()]);
    }

    /**
     * Returns the largest horizontal distance among the four pairs. Two of the distances are
     * scaled by 17/18 using integer division, so 36 becomes 34. A pair with a null point counts as
     * 0 and so never raises the maximum.
     */
    private static int maxWidth(ResultPoint[] points) {
        return Math.max(Math.max(pairWidth(points[0],points[4]),pairWidth(points[6],points[2])*17/18),Math.max(pairWidth(points[1],points[5]),pairWidth(points[7],points[3])*17/18));
    }

    private static int pairWidth(ResultPoint first,ResultPoint second) {
        return first != null && second != null?(int)Math.abs(first.getX()-second.getX()):0;
    }

    /**
     * Returns the smallest of the same four distances, with the same 17/18 scaling. A pair with a
     * null point counts as Integer.MAX_VALUE through pairWidthOrMax.
     */
    private static int minWidth(ResultPoint[] points) {
        return Math.min(Math.min(pairWidthOrMax(points[0],points[4]),pairWidthOrMax(points[6],points[2])*17/18),Math.min(pairWidthOrMax(points[1],points[5]),pairWidthOrMax(points[7],points[3])*17/18));
    }

    private static int pairWidthOrMax(ResultPoint first,ResultPoint second) {
        return first != null && second != null?(int)Math.abs(first.getX()-second.getX()):Integer.MAX_VALUE;
    }

    @Override
    public Result decode(BinaryBitmap image)
            throws ChecksumException, FormatException, NotFoundException {
        return this.decode(image,null);
    }

    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints)
            throws ChecksumException, FormatException, NotFoundException {
        Result[] result = decodeAll(image,hints,false);
        // An empty result array is reported as NotFoundException rather than returning null.
        if(result != null && result.length != 0 && result[0] != null) {
            return result[0];
        } else {
            throw NotFoundException.getNotFoundInstance();
        }
    }

    @Override
    public void reset() {
    }

}
