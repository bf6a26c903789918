/*
 * Builds copies of mutable device instances, their fields and timing fields, and finds a device in
 * a class instance by name. cloneDevice copies the device's own properties, then hands each field
 * to cloneDeviceField, which makes a copy of the matching kind attached to the new device.
 * Dimensions pointing at fields of a non-global device are only recorded by field name in a shared
 * map during that pass, and cloneDevice binds them afterwards. Event mapping keys and values are
 * passed to the new device as the same objects.
 */
package cern.fesa.model.instance.util;

import cern.fesa.model.instance.DeviceFieldInstance;
import cern.fesa.model.instance.DeviceInstance;
import cern.fesa.model.instance.FesaClassInstance;
import cern.fesa.model.instance.GlobalDeviceInstance;
import cern.fesa.model.instance.MultiDimFieldInstance;
import cern.fesa.model.instance.StructuredDeviceField;
import cern.fesa.model.instance.mutable.MutableDeviceFieldInstance;
import cern.fesa.model.instance.mutable.MutableDeviceInstance;
import cern.fesa.model.instance.mutable.MutableDimension;
import cern.fesa.model.instance.mutable.MutableEventConfig;
import cern.fesa.model.instance.mutable.MutableEventInstance;
import cern.fesa.model.instance.mutable.MutableMultiDimFieldInstance;
import cern.fesa.model.instance.mutable.MutableStructuredDeviceField;
import cern.fesa.model.instance.mutable.MutableTimingDomainDataInstance;
import cern.fesa.model.instance.mutable.MutableTimingFieldInstance;
import cern.fesa.model.instance.mutable.impl.MutableAcceleratorImpl;
import cern.fesa.model.instance.mutable.impl.MutableAcceleratorZoneImpl;
import cern.fesa.model.instance.mutable.impl.MutableDeviceFieldInstanceImpl;
import cern.fesa.model.instance.mutable.impl.MutableDeviceInstanceImpl;
import cern.fesa.model.instance.mutable.impl.MutableDimensionImpl;
import cern.fesa.model.instance.mutable.impl.MutableMultiDimFieldInstanceImpl;
import cern.fesa.model.instance.mutable.impl.MutableMuxCriterionImpl;
import cern.fesa.model.instance.mutable.impl.MutableStructuredDeviceFieldImpl;
import cern.fesa.model.instance.mutable.impl.MutableTimingDomainImpl;
import cern.fesa.model.instance.mutable.impl.MutableTimingFieldInstanceImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class InstanceUtils
{
	public static String FESA_INSTANCE = "FESA Instance";
	
	@SuppressWarnings("unchecked")
	public static MutableDeviceInstance cloneDevice(MutableDeviceInstance dev)
	{
		// The copy keeps the same class instance reference as the source device.
		MutableDeviceInstance d = new MutableDeviceInstanceImpl(dev.getName(), dev.getFesaClassInstance());
		d.setDescription(dev.getDescription());
		// Timing domain, accelerator, zone and mux criterion are rebuilt from their values, so the
		// source device must have all four set.
		d.setTimingDomain(new MutableTimingDomainImpl(dev.getTimingDomain().getValue()));
		d.setAccelerator(new MutableAcceleratorImpl(dev.getAccelerator().getValue()));
		d.setAcceleratorZone(new MutableAcceleratorZoneImpl(dev.getAcceleratorZone().getValue()));
		d.setMainMuxCriterion(new MutableMuxCriterionImpl(dev.getMuxCriterion().getValue()));
		// Without a cycle bound on the source, the new device keeps whatever default its
		// constructor gives.
		if (dev.getCycleBound() != null)
		{
			d.setCycleBound(dev.getCycleBound());
		}
		
		for (Map.Entry<MutableEventInstance, MutableEventConfig<?>> e : dev.getEventMappings().entrySet())
		{
			d.setEventMapping(e.getKey(), e.getValue());
		}
		
		// dimensions referring to fields of this device are resolved once all fields are cloned
		Map<MutableDimension, String> dimFieldRefs = new HashMap<>();
		// The raw cast lets the field list be walked as mutable fields, which cloneDeviceField
		// requires.
		for (MutableDeviceFieldInstance field : (List<MutableDeviceFieldInstance>) (List) dev.getFields())
		{
			d.addField(cloneDeviceField(field, d, dimFieldRefs));
		}
		// This runs only after every field is added, because a dimension may name a field that
		// comes later in the list; d.getField looks it up by that name on the new device.
		for (Map.Entry<MutableDimension, String> entry : dimFieldRefs.entrySet())
		{
			entry.getKey().setField(d.getField(entry.getValue()));
		}
		d.setState(dev.getState());
		return d;
	}
	
	
	/**
	 * Copies name, value text and idRef, and attaches the copy to the timing domain data passed
	 * in.
	 */
	public static MutableTimingFieldInstance cloneTimingField(MutableTimingFieldInstance field, MutableTimingDomainDataInstance newTimingDomainInstance)
	{
		MutableTimingFieldInstance f = new MutableTimingFieldInstanceImpl(field.getName(), field.getValueAsString());
		f.setIdRef(field.getIdRef());
		f.setTimingDomainData(newTimingDomainInstance);
		return f;
	}
	
	
	@SuppressWarnings("unchecked")
	public static MutableDeviceFieldInstance cloneDeviceField(MutableDeviceFieldInstance field, MutableDeviceInstance newDev, Map<MutableDimension, String> dimFieldRefs)
	{
		MutableDeviceFieldInstance f;
		// The multi-dimensional check comes first, so a field matching both interfaces is cloned
		// as multi-dimensional.
		if (field instanceof MultiDimFieldInstance)
		{
			MutableMultiDimFieldInstanceImpl f2 = new MutableMultiDimFieldInstanceImpl(field.getName(), field.getValueAsString(), field.getCategory(), newDev, ((MultiDimFieldInstance) field).getFieldType());
			f2.setIdRef(field.getIdRef());
			for (Optional<MutableDimension> o : ((MutableMultiDimFieldInstance) field).getDimensions())
			{
				if (!o.isPresent())
				{
					// Empty slots are kept so each dimension stays at its original position.
					f2.addDimension(Optional.empty());
				}
				else
				{
					MutableDimension d = o.get();
					MutableDimension d2;
					if (d.getField().isPresent())
					{
						// A field of the global device is shared as is, since the global device is
						// not part of what is being cloned.
						if ((d.getField().get() instanceof DeviceFieldInstance) && ((DeviceFieldInstance) d.getField().get()).getDeviceInstance() instanceof GlobalDeviceInstance)
						{
							d2 = new MutableDimensionImpl(d.getField().get());
						}
						else
						{
							// Created without a field; cloneDevice sets it later from the name
							// stored here.
							d2 = new MutableDimensionImpl();
							dimFieldRefs.put(d2, d.getField().get().getName());
						}
					}
					else
					{
						// A dimension without a field reference keeps only its size value.
						d2 = new MutableDimensionImpl(d.getDimension());
					}
					f2.addDimension(Optional.of(d2));
				}
			}
			f = f2;
		}
		else if (field instanceof StructuredDeviceField)
		{
			// Structured fields take no value text or idRef; their content is copied attribute by
			// attribute.
			MutableStructuredDeviceField f2 = new MutableStructuredDeviceFieldImpl(field.getName(), field.getCategory(), newDev);
			for (String attr : ((StructuredDeviceField) field).getAttributes())
			{
				f2.setAttribute(attr, ((StructuredDeviceField) field).getValue(attr));
			}
			f = f2;
		}
		else
		{
			MutableDeviceFieldInstance f2 = new MutableDeviceFieldInstanceImpl(field.getName(), field.getValueAsString(), field.getCategory(), newDev);
			f2.setIdRef(field.getIdRef());
			f = f2;
		}
		return f;
	}

	/**
	 * Getter from device from class for a given device name
	 * 
	 * @param classInstance
	 *            reference of the class
	 * @param deviceName
	 *            the required device name
	 * @return the matching device, or null if none has that name
	 **/
	public static DeviceInstance getDeviceFromClass(FesaClassInstance classInstance, String deviceName)
	{
		// The global device is tested first, so it wins over a regular device with the same name.
		if (classInstance.getGlobalDeviceInstance().getName().equals(deviceName))
		{
			return classInstance.getGlobalDeviceInstance();
		}
		for (DeviceInstance dev : classInstance.getDeviceInstances())
		{
			if (dev.getName().equals(deviceName))
			{
				return dev;
			}
		}
		// Reached when neither the global device nor any listed device matches the name.
		return null;
	}
	
	

	

}
