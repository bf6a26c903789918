package cern.fesa.model.instance.util;

public enum EventInstanceType
{
	/**
	 * Timing event type.
	 */
	TIMING("Timing"),

	/**
	 * Timer event type.
	 */
	TIMER("Timer"),

	/**
	 * On subscription event type.
	 */
	ON_SUBSCRIPTION("OnSubscription"),

	/**
	 * On demand event type.
	 */
	ON_DEMAND("OnDemand"),

	/**
	 * Custom event type.
	 */
	CUSTOM("Custom"),
	
	/**
	 * Generic event type.
	 */
	GENERIC("Generic");
	
	private String tag;
	

	/**
	 * The tag is the text form used by toString and getEnum, not the constant name: ON_DEMAND is
	 * "OnDemand".
	 */
	private EventInstanceType(String tag)
	{
		this.tag = tag;
	}
	
	@Override
	public String toString()
	{
		return tag;
	}
	
	/**
	 * Get event type from String
	 * @param value the String representing the event type
	 * @return the event type enum
	 */
	public static EventInstanceType getEnum(String value)
	{
		// Matching is exact and case-sensitive, so "timing" does not find TIMING. Null or unknown
		// input reaches the throw below.
		for (EventInstanceType v : values())
		{
			if (v.toString().equals(value))
			{
				return v;
			}
		}
		
		throw new IllegalArgumentException();
	}
}
