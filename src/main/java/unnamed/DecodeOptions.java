package unnamed;

import android.graphics.BitmapFactory;

/**
 * Options for decoding a region of the current image.
 */
public class DecodeOptions extends BitmapFactory.Options {
}
