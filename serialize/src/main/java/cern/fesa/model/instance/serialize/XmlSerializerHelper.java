/*
 * Builds the XML text of an instantiation unit by appending to a StringBuilder the caller
 * supplies. serializeInstance is the only public entry point. It writes the root header, the
 * information block, a priority section and a class section. Each private method appends one
 * element subtree, descending from classes to devices to fields, and from events to their
 * configurations. The two values fixed at construction are the device attribute order and the
 * schema location. The schema location feeds the root's schema reference and the decision whether
 * empty setting or acquisition elements must still be written.
 */
package cern.fesa.model.instance.serialize;

import cern.fesa.model.instance.CustomEventConfig;
import cern.fesa.model.instance.CustomEventElement;
import cern.fesa.model.instance.DeviceFieldInstance;
import cern.fesa.model.instance.DeviceInstance;
import cern.fesa.model.instance.Dimension;
import cern.fesa.model.instance.EventConfig;
import cern.fesa.model.instance.EventInstance;
import cern.fesa.model.instance.FesaClassInstance;
import cern.fesa.model.instance.FieldInstance;
import cern.fesa.model.instance.ForwardingEvent;
import cern.fesa.model.instance.GlobalDeviceInstance;
import cern.fesa.model.instance.Information;
import cern.fesa.model.instance.InstantiationUnit;
import cern.fesa.model.instance.MultiDimFieldInstance;
import cern.fesa.model.instance.OnDemandEventConfig;
import cern.fesa.model.instance.OnDemandEventElement;
import cern.fesa.model.instance.OnSubscriptionEventConfig;
import cern.fesa.model.instance.OnSubscriptionEventElement;
import cern.fesa.model.instance.PrioManagement;
import cern.fesa.model.instance.StructuredDeviceField;
import cern.fesa.model.instance.Thread;
import cern.fesa.model.instance.TimerEventConfig;
import cern.fesa.model.instance.TimerEventElement;
import cern.fesa.model.instance.TimingDomainDataInstance;
import cern.fesa.model.instance.TimingEventConfig;
import cern.fesa.model.instance.TimingEventElement;
import cern.fesa.model.instance.serialize.util.DeviceAttribute;
import cern.fesa.model.instance.serialize.util.XmlSerializerUtils;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

/**
 * Holds no per-call state, so one instance can serialize several units into separate builders;
 * everything written depends only on the model passed in and the two constructor values.
 */
public class XmlSerializerHelper {

  /**
   * Order in which device attribute elements are written inside each device's configuration
   * element; every entry is written except CYCLE_BOUND when the device has no cycle bound.
   */
  private DeviceAttribute[] deviceDefaultAttributesOrder;

  /**
   * Used twice: prefixed with "file:" in the root element, and passed to XmlSerializerUtils to
   * decide whether empty setting/acquisition tags are mandatory. With the one-argument constructor
   * it is null, and string concatenation then writes file:null.
   */
  private String schemaLocation;

  public XmlSerializerHelper(DeviceAttribute[] deviceDefaultAttributesOrder) {
    this(deviceDefaultAttributesOrder, null);
  }

  public XmlSerializerHelper(DeviceAttribute[] deviceDefaultAttributesOrder, String schemaLocation) {
    this.deviceDefaultAttributesOrder = deviceDefaultAttributesOrder;
    this.schemaLocation = schemaLocation;
  }

  /**
   * Nothing is returned; the result is only what is appended to sb. The class list is walked
   * twice, once for priorities and once for content, so both sections list classes in the same
   * order.
   */
  public void serializeInstance(StringBuilder sb, InstantiationUnit instance) {

    // The %s becomes "file:" followed by the schema location, e.g. a location of /opt/schema.xsd
    // gives xsi:noNamespaceSchemaLocation="file:/opt/schema.xsd".
    sb.append(String.format(
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
            "<instantiation-unit " +
            "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"%s\">",
        "file:" + schemaLocation));
    serializeInstanceInformation(sb, instance.getInformation());
    sb.append("<prio-management>");
    sb.append("<classes>");
    for (FesaClassInstance classInstance : instance.getFesaClassInstances()) {
      serializeClassPrio(sb, classInstance);
    }
    sb.append("</classes>");
    // The deploy-unit priorities come after the per-class priority block, still inside
    // prio-management.
    serializeInstancePrio(sb, instance.getPrioManagement());
    sb.append("</prio-management>");
    sb.append("<classes>");
    for (FesaClassInstance classInstance : instance.getFesaClassInstances()) {
      serializeClass(sb, classInstance);
    }
    sb.append("</classes>");
    sb.append("</instantiation-unit>");

  }

  /**
   * Serialize information of the deploy unit
   */
  private void serializeInstanceInformation(StringBuilder sb, Information information) {
    sb.append("<information>");

    // Apart from fec-name, every element here is written unconditionally; String.format renders a
    // null getter result as the text null.
    sb.append(String.format("<deploy-unit-name>%s</deploy-unit-name>", information.getDeployUnitName()));
    sb.append(String.format("<deploy-unit-version>%s</deploy-unit-version>", information.getDeployUnitVersion()));
    if (information.getFecName() != null) {
      sb.append(String.format("<fec-name>%s</fec-name>", information.getFecName()));
    }
    sb.append(String.format("<server-name>%s</server-name>", information.getServerName()));
    // The stored timestamp is epoch milliseconds and is written in minute precision, not as a
    // number.
    sb.append(String.format("<timestamp>%s</timestamp>", longToTimestampString(information.getTimestamp())));
    sb.append(String.format("<fesa-version>%s</fesa-version>", information.getFesaVersion()));

    sb.append("</information>");
  }

  /**
   * Formats in the JVM default time zone, e.g. 0 ms with a UTC default gives 01/01/1970 00:00. A
   * new SimpleDateFormat per call keeps the non-thread-safe formatter out of shared state.
   */
  private String longToTimestampString(long timestamp) {
    Date date = new Date(timestamp);
    Format format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    return format.format(date);

  }

  /**
   * Serialize priorities of instances in the deploy unit
   */
  private void serializeInstancePrio(StringBuilder sb, PrioManagement prioManagement) {
    // When all three thread lists are empty a self-closing deploy-unit is written; otherwise only
    // the non-empty lists get wrapper elements, always in the order concurrency layers, common
    // event sources, common management threads.
    if (prioManagement.getCommonEventSourceThreads().isEmpty() &&
        prioManagement.getCommonManagementThreads().isEmpty() &&
        prioManagement.getConcurrencyLayerThreads().isEmpty()) {
      sb.append("<deploy-unit/>");
    } else {
      sb.append("<deploy-unit>");
      if (!prioManagement.getConcurrencyLayerThreads().isEmpty()) {
        sb.append("<concurrency-layers>");
        for (Thread t : prioManagement.getConcurrencyLayerThreads()) {
          serializeThread(sb, t);
        }
        sb.append("</concurrency-layers>");
      }
      if (!prioManagement.getCommonEventSourceThreads().isEmpty()) {
        sb.append("<common-event-sources>");
        for (Thread t : prioManagement.getCommonEventSourceThreads()) {
          serializeThread(sb, t);
        }
        sb.append("</common-event-sources>");
      }
      if (!prioManagement.getCommonManagementThreads().isEmpty()) {
        sb.append("<common-management-threads>");
        for (Thread t : prioManagement.getCommonManagementThreads()) {
          serializeThread(sb, t);
        }
        sb.append("</common-management-threads>");
      }
      sb.append("</deploy-unit>");
    }
  }

  /**
   * Serialize priorities of instances classes
   */
  private void serializeClassPrio(StringBuilder sb, FesaClassInstance classInstance) {
    // The element is named after the class itself and is opened and closed even when all three
    // thread lists are empty, giving an empty element.
    sb.append(String.format("<%s>", classInstance.getName()));
    if (!classInstance.getClientNotificationThreads().isEmpty()) {
      sb.append("<client-notification-threads>");
      for (Thread thread : classInstance.getClientNotificationThreads()) {
        serializeThread(sb, thread);
      }
      sb.append("</client-notification-threads>");
    }
    if (!classInstance.getCustomEventSourceThreads().isEmpty()) {
      sb.append("<custom-event-sources>");
      for (Thread thread : classInstance.getCustomEventSourceThreads()) {
        serializeThread(sb, thread);
      }
      sb.append("</custom-event-sources>");
    }
    if (!classInstance.getOnDemandEventSourceThreads().isEmpty()) {
      sb.append("<on-demand-event-sources>");
      for (Thread thread : classInstance.getOnDemandEventSourceThreads()) {
        serializeThread(sb, thread);
      }
      sb.append("</on-demand-event-sources>");
    }
    sb.append(String.format("</%s>", classInstance.getName()));

  }

  /**
   * Writes each thread as one empty element named after the thread, with each attribute left out
   * entirely when its value is null.
   */
  private void serializeThread(StringBuilder sb, Thread thread) {

    String priority;
    if (thread.getPriority() == null) {
      priority = "";
    } else {
      priority = " prio=\"" + thread.getPriority() + "\"";
    }

    String affinity;
    if (thread.getAffinity() == null) {
      affinity = "";
    } else {
      // Affinity is written as uppercase hexadecimal with a 0x prefix, e.g. an affinity of 10
      // gives affinity="0xA" and 255 gives affinity="0xFF".
      affinity = " affinity=\"0x" + Long.toHexString(thread.getAffinity()).toUpperCase() + "\"";
    }

    String id;
    if (thread.getIdRef() == null) {
      id = "";
    }else{
      id = " idref=\"" + thread.getIdRef() + "\"";
    }

    // Attribute order is fixed as idref, prio, affinity, e.g. <worker idref="w1" prio="50"/> when
    // affinity is null.
    sb.append(String.format("<%s%s%s%s/>",thread.getName(),id, priority, affinity));

  }

  /**
   * Serialize classes of the instance
   */
  private void serializeClass(StringBuilder sb, FesaClassInstance classInstance) {

    sb.append(String.format("<%s>", classInstance.getName()));
    // Serializes rolling buffer if necessary
    if (classInstance.getRollingBuffer() != null) {
      // Only the depth is written; the rolling buffer element is left out when the class has none.
      sb.append(String.format("<rolling-buffer depth=\"%d\"/>", classInstance.getRollingBuffer().getDepth()));
    }
    // Class event mappings come before any device, so the order is rolling buffer, events,
    // devices, global device, timing domain data.
    serializeClassEventMappings(sb, classInstance);

    // whether the <acquisition/> or <setting/> tags must be written even when
    // the device has no such fields
    boolean isAcquisitionRequired = XmlSerializerUtils.isDeviceTagMandatory(schemaLocation, "acquisition",
        classInstance, false);
    // The last argument false asks about ordinary devices; both flags are computed once per class
    // and reused for every device in the loop.
    boolean isSettingRequired = XmlSerializerUtils.isDeviceTagMandatory(schemaLocation, "setting", classInstance, false);

    for (DeviceInstance device : classInstance.getDeviceInstances()) {
      serializeDevice(sb, device, isAcquisitionRequired, isSettingRequired);
    }
    // used for the global device
    isAcquisitionRequired = XmlSerializerUtils.isDeviceTagMandatory(schemaLocation, "acquisition", classInstance, true);
    // Recomputed with true because the global device may have different mandatory-tag rules than
    // ordinary devices.
    isSettingRequired = XmlSerializerUtils.isDeviceTagMandatory(schemaLocation, "setting", classInstance, true);
    // The global device is always written, after all ordinary devices, so the class must have one.
    serializeDevice(sb, classInstance.getGlobalDeviceInstance(), isAcquisitionRequired, isSettingRequired);

    for (TimingDomainDataInstance timingData : classInstance.getTimingDomainData()) {
      serializeTimingDomainData(sb, timingData);
    }

    sb.append(String.format("</%s>", classInstance.getName()));
  }

  /**
   * Serialize timing domain data
   */
  private void serializeTimingDomainData(StringBuilder sb, TimingDomainDataInstance timingData) {
    sb.append(String.format("<timing-domain-data name=\"%s\">", timingData.getName()));
    sb.append("<configuration>");
    // Plain fields and timing fields share one configuration element; false means dimension
    // references to global-device fields get the global- prefix.
    serializeFields(sb, timingData.getFields(), false);
    serializeFields(sb, timingData.getTimingFields(), false);
    sb.append("</configuration>");
    sb.append("</timing-domain-data>");
  }

  /**
   * Serialize attributes of the device
   */
  private void serializeDeviceInformation(StringBuilder sb, DeviceInstance device) {
    // Each attribute becomes <NAME value="..."/> with the enum's string form as the element name;
    // an attribute with no case below still gets an element, with an empty value.
    for (DeviceAttribute deviceConfigurationField : deviceDefaultAttributesOrder) {

      if (deviceConfigurationField == DeviceAttribute.CYCLE_BOUND && device.getCycleBound() == null) {
        // the cycle bound is not always present, so we skip it
        continue;
      }

      sb.append("<" + deviceConfigurationField + " value=\"");
      switch (deviceConfigurationField) {
        case CYCLE_BOUND:
          sb.append(device.getCycleBound());
          break;
        case TIMING_DOMAIN:
          // These four branches dereference the device's object before calling getValue, so a
          // device must have timing domain, mux criterion, accelerator zone and accelerator set
          // whenever they appear in the order array.
          sb.append(device.getTimingDomain().getValue());
          break;
        case MAIN_MUX_CRITERION:
          sb.append(device.getMuxCriterion().getValue());
          break;
        case ACCELERATOR_ZONE:
          sb.append(device.getAcceleratorZone().getValue());
          break;
        case ACCELERATOR:
          sb.append(device.getAccelerator().getValue());
          break;
        case DESCRIPTION:
          sb.append(device.getDescription());
          break;
        default:
          break;
      }
      sb.append("\"/>");
    }
  }

  /**
   * Serialize devices
   */
  private void serializeDevice(StringBuilder sb, DeviceInstance device, boolean isAcquisitionRequired,
      boolean isSettingRequired) {

    // Decided by runtime type, so a GlobalDeviceInstance gets global-instance even when passed
    // through the ordinary device path.
    String deviceType = device instanceof GlobalDeviceInstance ? "global-instance" : "device-instance";

    // ID and state attributes are omitted when null, e.g. a device named dev1 with neither gives
    // <device-instance name="dev1">.
    sb.append(String.format("<%s%s name=\"%s\"%s>",
        deviceType,
        (device.getId() == null) ? "" : " ID=\"" + device.getId().getId() + "\"",
        device.getName(),
        (device.getState() == null) ? "" : " state=\"" + device.getState().toString() + "\""));
    sb.append("<configuration>");
    // Device attributes are written before the configuration fields within the same configuration
    // element.
    serializeDeviceInformation(sb, device);

    boolean isGlobalDevice = device instanceof GlobalDeviceInstance;
    serializeFields(sb, device.getConfigurationFields(), isGlobalDevice);
    sb.append("</configuration>");

    // Written when the device has setting fields or the schema makes the element mandatory; in the
    // latter case an empty <setting></setting> results. Setting always precedes acquisition.
    if (!device.getSettingFields().isEmpty() || isSettingRequired) {
      sb.append("<setting>");
      serializeFields(sb, device.getSettingFields(), isGlobalDevice);
      sb.append("</setting>");
    }

    if (!device.getAcquisitionFields().isEmpty() || isAcquisitionRequired) {
      sb.append("<acquisition>");
      serializeFields(sb, device.getAcquisitionFields(), isGlobalDevice);
      sb.append("</acquisition>");
    }

    // Ordinary and global devices both get their own events-mapping only when they have at least
    // one mapping.
    if (!device.getEventMappings().isEmpty()) {
      serializeDeviceEventMappings(sb, device);
    }
    sb.append(String.format("</%s>", deviceType));
  }

  private void serializeDeviceEventMappings(StringBuilder sb, DeviceInstance device) {
    sb.append("<events-mapping>");

    // Iterates the class's events, not the device's map, so once any mapping exists every class
    // event gets an entry in class order; events the device does not map fall back to the event's
    // unused configuration name.
    for (EventInstance event : device.getFesaClassInstance().getEventInstances()) {

      EventConfig<?> config = device.getEventMappings().get(event);
      sb.append(String.format("<%s%s><event-configuration-ref name=\"%s\"/></%s>",
          event.getName(),
          (event.getIdRef() == null) ? "" : " idref=\"" + event.getIdRef() + "\"",
          (config == null) ? event.getUnusedEventConfigName() : config.getName(),
          event.getName()));
    }
    sb.append("</events-mapping>");
  }

  /**
   * Serialize Fields of the instance
   */
  private void serializeFields(StringBuilder sb, Collection<? extends FieldInstance> fields, boolean isGlobalDevice) {
    // MultiDimFieldInstance is tested before StructuredDeviceField; any other field type is
    // written as a plain single-value field.
    for (FieldInstance field : fields) {
      if (field instanceof MultiDimFieldInstance) {
        serializeMultidimField(sb, (MultiDimFieldInstance) field, isGlobalDevice);
      } else if (field instanceof StructuredDeviceField) {
        serializeStructuredField(sb, (StructuredDeviceField) field);
      } else {
        serializeFieldInstance(sb, field);
      }
    }

  }

  /**
   * Appends only an attribute fragment; callers write the element start and the closing "/>". An
   * empty dimension appends nothing, giving e.g. "<dim />". A referenced field takes priority over
   * a numeric size.
   */
  private void serializeDimension(StringBuilder sb, Dimension dimension, boolean isGlobalDevice) {
    if (!dimension.isEmpty()) {
      if (dimension.getField().isPresent()) {
        String fieldNameRef = String.format("config-field-name-ref=\"%s\"", dimension.getField().get().getName());
        if (!isGlobalDevice && dimension.getField().get() instanceof DeviceFieldInstance
            && ((DeviceFieldInstance) dimension.getField().get())
            .getDeviceInstance() instanceof GlobalDeviceInstance) {
          // Marks references from a non-global context to a field owned by the global device, e.g.
          // a field named size gives global-config-field-name-ref="size".
          fieldNameRef = "global-" + fieldNameRef;
        }
        sb.append(fieldNameRef);
      } else {
        sb.append(String.format("value=\"%d\"", dimension.getDimension()));
      }
    }
  }

  /**
   * Serialize multidimensional Fields of the instance
   */
  private void serializeMultidimField(StringBuilder sb, MultiDimFieldInstance field, boolean isGlobalDevice) {
    sb.append(String.format("<%s%s>", field.getName(),
        (field.getIdRef() == null) ? "" : " idref=\"" + field.getIdRef() + "\""));

    switch (field.getFieldType()) {
      //@formatter:off
      case  ARRAY:
        // A single dimension is written as dim and must be present, since get() is called without
        // a check.
        if (field.getDimensions().size() == 1) {
          sb.append("<dim ");
          serializeDimension(sb, field.getDimensions().get(0).get(), isGlobalDevice);
          sb.append("/>");
        } else {
          // With several dimensions the elements are numbered by position and absent ones are
          // skipped, so a missing first dimension still yields dim2 for the second.
          for (int i = 0; i < field.getDimensions().size(); i++) {
            int dimension = i + 1;
            if (field.getDimensions().get(i).isPresent()) {
              sb.append(String.format("<dim%d ", dimension));
              serializeDimension(sb, field.getDimensions().get(i).get(), isGlobalDevice);
              sb.append("/>");
            }
          }
        }
        break;

      case FUNCTION:
        // One dimension is the point count; two mean functions then points, with the second
        // optional. With any other count no dimension element is written.
        if (field.getDimensions().size() == 1) {
          sb.append("<number-of-points ");
          serializeDimension(sb, field.getDimensions().get(0).get(), isGlobalDevice);
          sb.append("/>");
        } else {
          if (field.getDimensions().size() == 2) {
            sb.append("<number-of-functions ");
            serializeDimension(sb, field.getDimensions().get(0).get(), isGlobalDevice);
            sb.append("/>");
            if (field.getDimensions().get(1).isPresent()) {
              sb.append("<number-of-points ");
              serializeDimension(sb, field.getDimensions().get(1).get(), isGlobalDevice);
              sb.append("/>");
            }
          }
        }
        break;
      //@formatter:on
      default:
        break;

    }

    // The value element is optional here, unlike plain fields.
    if (field.getValueAsString() != null) {
      sb.append(String.format("<value>%s</value>", field.getValueAsString()));
    }
    sb.append(String.format("</%s>", field.getName()));
  }

  /**
   * Serialize monodimensional Fields of the instance
   */
  private void serializeFieldInstance(StringBuilder sb, FieldInstance field) {
    // Plain fields always get a value element; a null value is formatted as the text null.
    sb.append(String.format("<%s%s><value>%s</value></%s>", field.getName(),
        (field.getIdRef() == null) ? "" : " idref=\"" + field.getIdRef() + "\"",
        field.getValueAsString(), field.getName()));
  }

  /**
   * Serialize Structured field instances
   */
  private void serializeStructuredField(StringBuilder sb, StructuredDeviceField field) {

    // A structured field is a single empty element with one attribute per entry of getAttributes,
    // in that collection's iteration order, and no child elements.
    sb.append("<" + field.getName());

    if (field.getIdRef() != null) {
      sb.append(" idref=\"" + field.getIdRef() + "\"");
    }
    for (String attribute : field.getAttributes()) {
      sb.append(" " + attribute + "=" + "\"" + field.getValue(attribute) + "\"");
    }

    sb.append("/>");
  }

  /**
   * Serialize class events
   */
  private void serializeClassEventMappings(StringBuilder sb, FesaClassInstance classInstance) {
    // The class-level events-mapping element is omitted entirely when the class has no events.
    if (!classInstance.getEventInstances().isEmpty()) {
      sb.append("<events-mapping>");
      for (EventInstance event : classInstance.getEventInstances()) {
        serializeEvent(sb, event);
      }
      sb.append("</events-mapping>");
    }
  }

  /**
   * Serialize class instance events
   */
  private void serializeEvent(StringBuilder sb, EventInstance event) {
    sb.append(String.format("<%s%s>", event.getName(),
        (event.getIdRef() == null) ? "" : " idref=\"" + event.getIdRef() + "\""));

    // serialise class instance events running configurations
    for (EventConfig<?> eventConfig : event.getEventConfigs()) {
      sb.append(String.format("<event-configuration name=\"%s\">", eventConfig.getName()));

      if (eventConfig instanceof TimerEventConfig) {
        serializeTimerEventConfig(sb, (TimerEventConfig) eventConfig);
      } else if (eventConfig instanceof TimingEventConfig) {
        serializeTimingEventConfig(sb, (TimingEventConfig) eventConfig);
      } else if (eventConfig instanceof CustomEventConfig) {
        serializeCustomEventConfig(sb, (CustomEventConfig) eventConfig);
      } else if (eventConfig instanceof OnDemandEventConfig) {
        serializeOnDemandEventConfig(sb, (OnDemandEventConfig) eventConfig);
      } else if (eventConfig instanceof OnSubscriptionEventConfig) {
        serializeOnSubscriptionEventConfig(sb, (OnSubscriptionEventConfig) eventConfig);
      } else {
        // The dispatch covers five configuration types; any other subtype aborts the whole
        // serialization, leaving sb partly written.
        throw new RuntimeException("Unknown event configuration type");
      }

      sb.append("</event-configuration>");
    }
    sb.append("<unused-event-configuration name=\"" + event.getUnusedEventConfigName() + "\"/>");
    sb.append(String.format("</%s>", event.getName()));
  }

  /**
   * Shared by all five configuration writers; each writes its own elements first and its
   * forwarding events after them.
   */
  private void serializeForwardingEvent(StringBuilder sb, ForwardingEvent forwardingEvent) {
    sb.append(String.format("<forward-event event-class-name=\"%s\" event-configuration=\"%s\"/>",
        forwardingEvent.getClassName(),
        forwardingEvent.getEventConfigurationName()));
  }

  private void serializeTimerEventConfig(StringBuilder sb, TimerEventConfig<TimerEventElement> eventConfig) {
    sb.append("<Timer>");
    for (TimerEventElement timerElement : eventConfig.getElements()) {
      Integer period = timerElement.getPeriod();
      // The period is written as a decimal integer attribute, one timer-event element per timer
      // element.
      sb.append(String.format("<timer-event period=\"%d\"/>", period));
    }
    for (ForwardingEvent forwardingEvent : eventConfig.getForwardingEvents()) {
      serializeForwardingEvent(sb, forwardingEvent);
    }

    sb.append("</Timer>");
  }

  private void serializeTimingEventConfig(StringBuilder sb, TimingEventConfig<TimingEventElement> eventConfig) {
    sb.append("<Timing>");
    for (TimingEventElement timingElement : eventConfig.getElements()) {
      // Each timing element contributes only its event name.
      sb.append(String.format("<hardware-event name=\"%s\"/>",
          timingElement.getEventName()));
    }
    for (ForwardingEvent forwardingEvent : eventConfig.getForwardingEvents()) {
      serializeForwardingEvent(sb, forwardingEvent);
    }
    sb.append("</Timing>");
  }

  private void serializeCustomEventConfig(StringBuilder sb, CustomEventConfig<CustomEventElement> eventConfig) {
    sb.append("<Custom>");
    for (CustomEventElement customElement : eventConfig.getElements()) {
      // The element is named after the custom event source, with the event name as an attribute,
      // e.g. <mySource custom-event="tick"/>.
      sb.append(String.format("<%s custom-event=\"%s\"/>",
          customElement.getCustomEventSourceName(),
          customElement.getCustomEventName()));
    }
    for (ForwardingEvent forwardingEvent : eventConfig.getForwardingEvents()) {
      serializeForwardingEvent(sb, forwardingEvent);
    }
    sb.append("</Custom>");
  }

  private void serializeOnDemandEventConfig(StringBuilder sb, OnDemandEventConfig<OnDemandEventElement> eventConfig) {
    sb.append("<OnDemand>");
    for (OnDemandEventElement onDemandElement : eventConfig.getElements()) {
      String evtName = onDemandElement.getEventRef();
      // Each on-demand element is written as a reference by name only.
      sb.append(String.format("<on-demand-event-source-ref name=\"%s\"/>", evtName));
    }
    for (ForwardingEvent forwardingEvent : eventConfig.getForwardingEvents()) {
      serializeForwardingEvent(sb, forwardingEvent);
    }
    sb.append("</OnDemand>");
  }

  private void serializeOnSubscriptionEventConfig(StringBuilder sb,
      OnSubscriptionEventConfig<OnSubscriptionEventElement> eventConfig) {
    sb.append("<OnSubscription>");
    for (OnSubscriptionEventElement onSubscriptionElement : eventConfig.getElements()) {
      // Context, device and property are written as three attributes of one element per
      // subscription.
      sb.append(String.format("<on-subscription-event context=\"%s\" device=\"%s\" property=\"%s\"/>",
          onSubscriptionElement.getContext(),
          onSubscriptionElement.getDeviceName(),
          onSubscriptionElement.getProperty()));
    }
    for (ForwardingEvent forwardingEvent : eventConfig.getForwardingEvents()) {
      serializeForwardingEvent(sb, forwardingEvent);
    }
    sb.append("</OnSubscription>");
  }
}
