/*
 * Turns an elapsed time in seconds into a localized phrase by taking the first threshold the value
 * falls below, counting months as 30 days and years as 360 days.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;

import com.zalsavel.mangarock.android.app.R;

public class RelativeTimeFormatter {


	/**
	 * For example, 7,200 is not below two hours, so it gives the hours string with 7200/3600 = 2;
	 * 10,000,000 gives the months string with 10,000,000/2,592,000 = 3. A negative delta lands in
	 * the under-a-minute branch, and any exception from resources or formatting returns "".
	 */
	public static String getRelativeTimeString(Context context, long delta) {
		Resources res = context.getResources();

		String humanSpan = "";

		try{

			if (delta < 1L * 60) {
				return res.getString(R.string.humandate_LessThanAMinute);
			}
			if (delta < 2L * 60) {
				return res.getString(R.string.humandate_1Minute);
			}
			if (delta < 60L * 60) {
				return String.format(res.getString(R.string.humandate_XMinutes), delta / 60);
			}
			if (delta < 2 * 60L * 60) {
				return res.getString(R.string.humandate_About1Hour);
			}
			if (delta < 24L * 60 * 60) {
				return String.format(res.getString(R.string.humandate_AboutXHours), delta / 3600);
			}
			if (delta < 48L * 60 * 60) {
				return res.getString(R.string.humandate_1Day);
			}
			if (delta < 30L * 24 * 60 * 60) {
				return String.format(res.getString(R.string.humandate_XDays), delta / (24 * 60 * 60));
			}
			if (delta < 2 * 30L * 24 * 60 * 60) {
				return res.getString(R.string.humandate_About1Month);
			}
			if (delta < 360L * 24 * 60 * 60) {
				return String.format(res.getString(R.string.humandate_XMonths), delta / (30L * 24 * 60 * 60));
			}
			if (delta < 2 * 360L * 24 * 60 * 60) {
				return res.getString(R.string.humandate_About1Year);
			}
			return String.format(res.getString(R.string.humandate_OverXYears), delta / (360L * 24 * 60 * 60));
		}catch (Exception ex){}
		return humanSpan;
	}
}
