package cern.fesa.utils.time;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Time helpers.
 */
public class TimeUtils
{
	private TimeUtils()
	{
	}

	/**
	 * @return the current time in the {@link SimpleDateFormat} format
	 */
	public static String getTime(String format)
	{
		return new SimpleDateFormat(format).format(new Date());
	}
}
