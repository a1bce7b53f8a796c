package obvarex.p2pipcam.util;

import android.content.Context;

import java.util.Locale;

public class LocaleUtil {

	/** True when the app's current language is Chinese. */
	public static boolean isChinese(Context context) {
		Locale locale = context.getResources().getConfiguration().getLocales().get(0);
		// Only the language is compared, so every Chinese region matches.
		return "zh".equals(locale.getLanguage());
	}
}
