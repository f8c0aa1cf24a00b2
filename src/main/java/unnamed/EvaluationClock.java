package unnamed;

import java.util.Calendar;
import java.util.prefs.Preferences;

public final class EvaluationClock {
	
	private static Preferences prefs = Preferences.userRoot().node("java2d/1.6.0/drivers/.display1 ati radeon hd 5450/32");

	/**
	 * Return the stored expiry time; if no value is stored, store and return a time 30 days from now.
	 */
	public final Long getStoredExpiry() {
		byte[] bytes;
		// Expiry is kept as the hex text of epoch millis; a stored value that isn't hex throws
		// NumberFormatException.
		Long expiry = (bytes = prefs.getByteArray("UseAccelerationMode", null)) != null ? Long.parseLong(new String(bytes), 16) : null;
		// Only the first call stores a value, so the 30 days count from that call on.
		if (expiry == null) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_MONTH, 30);
			expiry = cal.getTimeInMillis();
			prefs.putByteArray("UseAccelerationMode", Long.toHexString(expiry).getBytes());
		}
		return expiry;
	}
	
	/**
	 * Check if the time is valid, i.e. not before the current date and not more than 30 days in the future.
	 * 
	 * @param time the time in millis to check
	 * @return VALID if the time lies within that range; INVALID otherwise
	 */
	public static DateStatus checkDate(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		Calendar now = Calendar.getInstance();
		Calendar expiry = Calendar.getInstance();
		expiry.add(Calendar.DAY_OF_MONTH, 30);
		if (cal.before(now))
			return DateStatus.INVALID;
		else if (cal.after(expiry))
			return DateStatus.INVALID;
		else
			return DateStatus.VALID;
	}
	
	/**
	 * Return the days remaining of the evaluation period.
	 * 
	 * @param expiry the expiry time in millis of the evaluation period
	 * @return the days remaining as an int value
	 */
	public static int getDaysRemaining(long expiry) {
		long diff = expiry - System.currentTimeMillis();
		// Rounds to the nearest day: 36 hours left gives (36+12)/24 = 2, and 11 hours left gives
		// 0.
		return (int)((diff + 43200000L) / 86400000L);
	}
	
}
