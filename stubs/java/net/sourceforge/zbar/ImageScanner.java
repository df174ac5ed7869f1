/*
 * Stand-in for ZBar's ImageScanner, written for this app: decodes the crop of a grey Image with zxing and keeps the
 * code it finds (at most one per frame) as a Symbol typed by ZBar's numbering.
 */
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public class ImageScanner {

	private static final Map<BarcodeFormat, Integer> TYPES = new EnumMap<BarcodeFormat, Integer>(BarcodeFormat.class);
	static {
		TYPES.put(BarcodeFormat.EAN_8, Symbol.EAN8);
		TYPES.put(BarcodeFormat.UPC_E, Symbol.UPCE);
		TYPES.put(BarcodeFormat.UPC_A, Symbol.UPCA);
		TYPES.put(BarcodeFormat.EAN_13, Symbol.EAN13);
		TYPES.put(BarcodeFormat.ITF, Symbol.I25);
		TYPES.put(BarcodeFormat.RSS_14, Symbol.DATABAR);
		TYPES.put(BarcodeFormat.RSS_EXPANDED, Symbol.DATABAR_EXP);
		TYPES.put(BarcodeFormat.CODABAR, Symbol.CODABAR);
		TYPES.put(BarcodeFormat.CODE_39, Symbol.CODE39);
		TYPES.put(BarcodeFormat.PDF_417, Symbol.PDF417);
		TYPES.put(BarcodeFormat.QR_CODE, Symbol.QRCODE);
		TYPES.put(BarcodeFormat.CODE_93, Symbol.CODE93);
		TYPES.put(BarcodeFormat.CODE_128, Symbol.CODE128);
	}

	private final MultiFormatReader mReader = new MultiFormatReader();
	private SymbolSet mResults = new SymbolSet();

	public ImageScanner() {
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, TYPES.keySet());
		mReader.setHints(hints);
	}

	/** zxing picks its own scan lines, so the density settings change nothing here. */
	public void setConfig(int symbol, int config, int value) {
	}

	/** Returns the number of codes found: 0 or 1. */
	public int scanImage(Image image) {
		mResults = new SymbolSet();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
				image.cropX, image.cropY, image.cropWidth, image.cropHeight, false);
		try {
			Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			mResults.put(new Symbol(TYPES.get(result.getBarcodeFormat()), result.getText()));
		} catch (NotFoundException e) {
			// no code in this frame
		} finally {
			mReader.reset();
		}
		return mResults.size();
	}

	public SymbolSet getResults() {
		return mResults;
	}
}
