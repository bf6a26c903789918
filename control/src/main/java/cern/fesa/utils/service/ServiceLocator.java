package cern.fesa.utils.service;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one instance of each service: the one the application registered, or one made with the service's no-argument constructor on
 * first use.
 */
public class ServiceLocator
{
	private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

	private ServiceLocator()
	{
	}

	public static synchronized <T> T getService(Class<T> type)
	{
		Object service = SERVICES.get(type);
		if (service == null)
		{
			try
			{
				service = type.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e)
			{
				throw new IllegalStateException("Could not create service " + type.getName(), e);
			}
			SERVICES.put(type, service);
		}
		return type.cast(service);
	}

	/**
	 * Makes the given, configured instance the one that {@link #getService(Class)} returns.
	 */
	public static synchronized <T> void registerService(Class<T> type, T service)
	{
		SERVICES.put(type, service);
	}
}
