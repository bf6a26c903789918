package cern.fesa.model.instance.util;

/**
 * Each constant carries its lowercase text form, which toString returns and getEnum parses back.
 */
public enum DeviceState
{
    DEVELOPMENT("development"), 
    OPERATIONAL("operational"), 
    EXPERT("expert"), 
    OBSOLETE("obsolete");
	
	private String state;
	

	private DeviceState(String state)
	{
		this.state = state;
	}
	
	@Override
	public String toString()
	{
		return state;
	}
	
	/**
	 * Get DeviceState from String
	 * @param value the String representing the state value
	 * @return the DeviceState enum
	 */
	public static DeviceState getEnum(String value)
	{
		// Matches on the lowercase text, not the constant name: "operational" works, "OPERATIONAL"
		// throws. Null or unknown text also throws.
		for (DeviceState v : values())
		{
			if (v.toString().equals(value))
			{
				return v;
			}
		}
		
		throw new IllegalArgumentException();
	}
}
