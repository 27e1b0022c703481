/*
 * Builds a Bundle from alternating keys and values, turning each key into a string with
 * toString(); ("id", 5, "name", "x") gives two entries, and an odd count throws.
 */
package unnamed;

import android.os.Bundle;

import java.io.Serializable;

public class BundleUtils {
	public static Bundle createBundle(Serializable... args) {
		if (args == null || args.length == 0) {
			return new Bundle();
		}
		if (args.length % 2 == 1)
			throw new IllegalArgumentException("keyValuePairs must contains 2x elements");

		Bundle b = new Bundle();
		for (int i = 0; i < args.length - 1; i += 2) {

			b.putSerializable(args[i].toString(), args[i + 1]);

		}
		return b;
	}

}
