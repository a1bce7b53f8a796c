/*
 * Maps 1-based weekday numbers to names in a seven-slot table whose entries stay null until
 * assigned, and steps a weekday forward by one or two.
 */
package obvarex.p2pipcam.calendar;

public class WeekUtils {
	public static final String[] WEEK_NAMES = new String[7];

	public static String getWeekName(int i) {
		i--;
		if (i >= 0 && i < 7) {
			return WEEK_NAMES[i];
		}
		return "";
	}

	public static int nextWeekDay(int weekDay, int which) {
		int day1 = -1;
		if (which == 2) {
			day1 = weekDay + 2;
			if (day1 > 7) {
				day1 = 1;
			}
		}
		if (which == 1) {
			day1 = weekDay + 1;
		}
		return day1;
	}
}
