package app.utils;

import java.math.BigDecimal;

/**
 * Number text for the JSON writers.
 */
public class NumberFormatting {

	/**
	 * The shortest decimal text of the float, without an exponent: 0.1f gives "0.1", 3f gives
	 * "3.0"; NaN and the infinities keep their names.
	 */
	public static String formatFloat(Float value) {
		if (value.isNaN() || value.isInfinite()) {
			return value.toString();
		}
		String text = new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
		return text.contains(".") ? text : text + ".0";
	}
}
