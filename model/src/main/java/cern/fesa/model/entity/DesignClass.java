package cern.fesa.model.entity;

import cern.fesa.model.entity.header.DesignClassHeader;
import cern.fesa.model.entity.header.Header;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.exception.FesaXmlException;
import cern.fesa.model.xml.XmlUtils;
import cern.fesa.utils.string.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.stream.Collectors;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Class DesignClass.
 */
public class DesignClass extends FesaEntity {

	public static final String ROOT_TAG = "equipment-model";
	public static final String PRIO_ORDER_ATTR = "prio-order";
	public static final String VALUE_ITEM_TAG = "value-item";
	public static final String CONSTANT_TAG = "constant";
	public static final String CONSTANT_REF_TAG = "constant-ref";
	public static final String MIN_VALUE_ITEM_TAG = "min-value-item";
	public static final String MAX_VALUE_ITEM_TAG = "max-value-item";
	public static final String UNITS_VALUE_ITEM_TAG = "units-value-item";
	public static final String FILTER_ITEM_TAG = "filter-item";
	public static final String SCALAR_TAG = "scalar";
	public static final String ARRAY_TAG = "array";
	public static final String ARRAY2D_TAG = "array2D";
	public static final String BUILTIN_TYPE_ARRAY_TAG = "builtin-type-array";
	public static final String BUILTIN_TYPE_SCALAR_TAG = "builtin-type-scalar";
	public static final String CUSTOM_TYPE_SCALAR_TAG = "custom-type-scalar";
	public static final String CUSTOM_TYPE_ARRAY_TAG = "custom-type-array";
	public static final String CUSTOM_TYPE_ARRAY2D_TAG = "custom-type-array2D";
	public static final String CONSTANT_NAME_REF_ATTR = "constant-name-ref";
	public static final String DATA_TYPE_NAME_REF_ATTR = "data-type-name-ref";
	public static final String ITEM_TAG = "item";
	public static final String SYMBOL_ATTR = "symbol";
	public static final String UNKNOWN_TAG = "UNKNOWN";
	public static final String ON_TAG = "ON";
	public static final String OFF_TAG = "OFF";
	public static final String STANDBY_TAG = "STANDBY";
	public static final String LOCAL_TAG = "LOCAL";
	public static final String CUSTOM_STATE_TAG = "custom-state";
	public static final String FAULT_SEVERITY_BUILTIN_TYPE = "FaultSeverity";
	public static final String INFO_TAG = "INFO";
	public static final String WARNING_TAG = "WARNING";
	public static final String ERROR_TAG = "ERROR";
	public static final String CRITICAL_TAG = "CRITICAL";
	public static final String ENUM_TAG = "enum";
	public static final String STATE_ENUM_TAG = "state-enum";
	public static final String BIT_ENUM_16BITS_TAG = "bit-enum-16bits";
	public static final String BIT_ENUM_32BITS_TAG = "bit-enum-32bits";
	public static final String STRUCT_TAG = "struct";
	public static final String STRUCT_ITEM_TAG = "struct-item";
	public static final String FUNCTION_TAG = "function";
	public static final String FUNCTION_LIST_TAG = "function-list";
	public static final String MIN_TAG = "min";
	public static final String MAX_TAG = "max";
	public static final String DEFAULT_TAG = "default";
	public static final String VARIABLE_NUMBER_OF_POINTS_TAG = "variable-number-of-points";
	public static final String VARIABLE_NUMBER_OF_FUNCTIONS_TAG = "variable-number-of-functions";
	public static final String VARIABLE_DIM_TAG = "variable-dim";
	public static final String VARIABLE_DIM1_TAG = "variable-dim1";
	public static final String VARIABLE_DIM2_TAG = "variable-dim2";
	public static final String DIM_TAG = "dim";
	public static final String DIM1_TAG = "dim1";
	public static final String DIM2_TAG = "dim2";

	/**
	 * number of point defined in design class, and when it is not marked as a
	 * constant, it will result in corresponding element to be variable and of
	 * type specified in element
	 */
	public static final String NUMBER_OF_POINTS_TAG = "number-of-points";
	/**
	 * custom number of points defined in design class, and when it is marked as
	 * a constant, it will result in corresponding element to be variable and of
	 * type specified in element and the number of point is defined as reference
	 * to constant element
	 */
	public static final String CUSTOM_CONSTANT_NUMBER_OF_POINTS_TAG = "custom-constant-number-of-points";

	/**
	 * custom number of functions defined in design class, and when it is marked
	 * as a constant, it will result in corresponding element to be variable and
	 * of type specified in element and the number of functions is defined as
	 * reference to constant element
	 */
	public static final String CUSTOM_CONSTANT_NUMBER_OF_FUNCTIONS_TAG = "custom-constant-number-of-functions";

	/**
	 * number of functions defined in design class, and when it is not marked as
	 * a constant, it will result in corresponding element to be variable and of
	 * type specified in element
	 */
	public static final String NUMBER_OF_FUNCTIONS_TAG = "number-of-functions";

	public static final String MEANING_TAG = "meaning";
	public static final String ASSOCIATION_TAG = "association";
	public static final String COMPOSITION_TAG = "composition";
	public static final String INHERITANCE_TAG = "inheritance";
	public static final String INFORMATION_TAG = "information";
	public static final String IMPLEMENTATION_TAG = "implementation";
	public static final String MULTITHREADED_TAG = "multi-threading";
	public static final String CLASS_TAG = "class";
	public static final String CONFIGURATION_TAG = "configuration";
	public static final String SETTING_TAG = "setting";
	public static final String ACQUISITION_TAG = "acquisition";
	public static final String INTERFACE_TAG = "interface";
	public static final String DEVICE_INTERFACE_TAG = "device-interface";
	public static final String GLOBAL_DEVICE_INTERFACE_TAG = "global-interface";
	public static final String ACQUISITION_PROPERTY_TAG = "acquisition-property";
	public static final String COMMAND_PROPERTY_TAG = "command-property";
	public static final String SETTING_PROPERTY_TAG = "setting-property";
	public static final String STATUS_PROPERTY_TAG = "GSI-Status-Property";
	public static final String STATUS_PROPERTY_NAME = "Status";
	public static final String ALARM_DETAILS_PROPERTY_TAG = "alarm-details-property";
	public static final String ALARM_DETAILS_PROPERTY_NAME = "AlarmDetails";
	public static final String ALARM_EVENT_PROPERTY_TAG = "alarm-event-property";
	public static final String ALARM_EVENT_PROPERTY_NAME = "Alarm";
	public static final String GSI_ACQUISITION_PROPERTY_TAG = "GSI-Acquisition-Property";
	public static final String GSI_SETTING_PROPERTY_TAG = "GSI-Setting-Property";
	public static final String GET_ACTION_TAG = "get-action";
	public static final String SET_ACTION_TAG = "set-action";
	public static final String ON_DEMAND_TAG = "on-demand";
	public static final String ON_DEMAND_EVENT_TAG = "on-demand-event";
	public static final String ON_DEMAND_EVENT_SOURCE_TAG = "on-demand-event-source";
	public static final String ON_DEMAND_EVENT_SOURCE_REF_TAG = "on-demand-event-source-ref";
	public static final String SUBSCRIBABLE_TAG = "subscribable";
	public static final String ON_SUBSCRIPTION_TAG = "on-subscription";
	public static final String SUBSCRIBED_PROPERTY_REF_TAG = "subscribed-property-ref";
	public static final String NOTIFIED_PROPERTY_TAG = "notified-property";
	public static final String PROPERTY_NAME_REF_TAG = "property-name-ref";
	public static final String ON_SUBSCRIPTION_EVENT_TAG = "on-subscription-event";
	public static final String ON_SUBSCRIPTION_EVENT_SOURCE_TAG = "on-subscription-event-source";
	public static final String ON_SUBSCRIPTION_EVENT_SOURCE_NAME = "OnSubscription";
	public static final String SCHEDULING_UNIT_TAG = "scheduling-unit";
	public static final String EVENTS_TAG = "events";
	public static final String LOGICAL_EVENTS_TAG = "logical-events";
	public static final String LOGICAL_EVENT_TAG = "logical-event";
	public static final String SOURCES_TAG = "sources";
	public static final String TIMING_EVENT_SOURCE_TAG = "timing-event-source";
	public static final String TIMING_EVENT_SOURCE_NAME = "Timing";
	public static final String TIMER_EVENT_SOURCE_TAG = "timer-event-source";
	public static final String TIMER_EVENT_SOURCE_NAME = "Timer";
	public static final String CUSTOM_TAG = "custom";
	/**
	 * This evaluates to "custom-types".
	 */
	public static final String CUSTOM_TYPES_TAG = CUSTOM_TAG + "-types";
	/**
	 * This evaluates to "custom-event-source".
	 */
	public static final String CUSTOM_EVENT_SOURCE_TAG = CUSTOM_TAG + "-event-source";
	public static final String CUSTOM_EVENT_SOURCE_NAME = "Custom";
	public static final String ACTIONS_TAG = "actions";
	public static final String RT_ACTION_TAG = "rt-action";
	public static final String ABSTRACT_RT_ACTION_TAG = "abstract-rt-action";
	public static final String GET_SERVER_ACTION_TAG = "get-server-action";
	public static final String SET_SERVER_ACTION_TAG = "set-server-action";

	public static final String DATA_FIELD_REF_TAG = "data-field-ref";
	public static final String DATA_FIELD_BIT_REF_TAG = "data-field-bit-ref";
	public static final String VALUE_ITEM_REF_TAG = "value-item-ref";
	public static final String RT_ACTION_REF_TAG = "rt-action-ref";
	public static final String SERVER_ACTION_REF_TAG = "server-action-ref";
	public static final String LOGICAL_EVENT_REF_TAG = "logical-event-ref";
	/**
	 * This gives "custom-constant-dim", and the next two give "custom-constant-dim1" and
	 * "custom-constant-dim2".
	 */
	public static final String CUSTOM_CONSTANT_DIM_TAG = CUSTOM_TAG + "-constant-" + DIM_TAG;
	public static final String CUSTOM_CONSTANT_DIM1_TAG = CUSTOM_TAG + "-constant-" + DIM1_TAG;
	public static final String CUSTOM_CONSTANT_DIM2_TAG = CUSTOM_TAG + "-constant-" + DIM2_TAG;
	public static final String STATE_FIELD_TAG = "state-field";
	public static final String STATE_ITEM_TAG = "state-item";
	public static final String STATE_FIELD_REF_TAG = "state-field-ref";
	public static final String FIELD_TAG = "field";
	public static final String TRIGGERED_EVENT_SOURCE_TAG = "triggered-event-source";
	public static final String AUTOMATIC_TAG = "automatic";
	public static final String DATA_TAG = "data";
	public static final String DEVICE_DATA_TAG = "device-data";
	public static final String GLOBAL_DEVICE_DATA_TAG = "global-data";
	public static final String MULTIPLEXED_TAG = "multiplexed";
	public static final String CYCLE_BOUND_TAG = "cycle-bound";

	public static final String VISIBILITY_ATTR = "visibility";
	public static final String DIRECTION_ATTR = "direction";
	public static final String FIELD_REF_ATTR = "field-name-ref";
	public static final String VALUE_ITEM_REF_ATTR = "value-item-name-ref";
	public static final String SERVER_ACTION_REF_ATTR = "server-action-name-ref";
	public static final String RT_ACTION_REF_ATTR = "rt-action-name-ref";
	public static final String LOGICAL_EVENT_REF_ATTR = "logical-event-name-ref";
	public static final String TYPE_ATTR = "type";
	public static final String VALUES_CHECK_ATTR = "values-check";
	public static final String INCONSISTENT_MULTIPLEXING_ATTR= "inconsistent-multiplexing";

	/**
	 * This evaluates to "GetStatus".
	 */
	public static final String STATUS_PROPERTY_GET_ACTION_NAME = "Get" + STATUS_PROPERTY_NAME;
	/**
	 * These suffixes are appended to a value item's name, so "current" gives "current_min",
	 * "current_max" and "current_units".
	 */
	public static final String MIN_VALUE_ITEM_NAME_SUFFIX = "_min";
	public static final String MAX_VALUE_ITEM_NAME_SUFFIX = "_max";
	public static final String UNITS_VALUE_ITEM_NAME_SUFFIX = "_units";

	public static final int CLASS_NAME_MAX_LENGTH = 20;
	public static final int ACTION_NAME_LENGTH = 64;
	public static final int PROPERTY_NAME_LENGTH = 30;
	public static final int EVENT_NAME_LENGTH = 100;

	/* package */ static final String XPATH_ROOT_TAG = "/" + ROOT_TAG + "/*";
	/* package */ static final String XPATH_INFORMATION = "/" + ROOT_TAG + "/" + INFORMATION_TAG;
	/* package */ static final String XPATH_RELATIONSHIP = "/" + ROOT_TAG + "/" + "relationship" + "/*";
	/* package */ static final String XPATH_ASSOCIATION = "/" + ROOT_TAG + "/" + "relationship" + "/"
			+ ASSOCIATION_TAG;
	/* package */ static final String XPATH_COMPOSITION = "/" + ROOT_TAG + "/" + "relationship" + "/"
			+ COMPOSITION_TAG;
	/* package */ static final String XPATH_INHERITANCE = "/" + ROOT_TAG + "/" + "relationship" + "/"
			+ INHERITANCE_TAG;
	/* package */ static final String XPATH_ACTION = "/" + ROOT_TAG + "/" + ACTIONS_TAG + "/*";
	/* package */ static final String XPATH_RT_ACTION = "/" + ROOT_TAG + "/" + ACTIONS_TAG + "/" + RT_ACTION_TAG;
	/* package */ static final String XPATH_SET_SERVER_ACTION = "/" + ROOT_TAG + "/" + ACTIONS_TAG + "/"
			+ SET_SERVER_ACTION_TAG;
	/* package */ static final String XPATH_GET_SERVER_ACTION = "/" + ROOT_TAG + "/" + ACTIONS_TAG + "/"
			+ GET_SERVER_ACTION_TAG;
	/* package */ static final String XPATH_EVENT_SOURCE = "/" + ROOT_TAG + "/" + EVENTS_TAG + "/" + SOURCES_TAG
			+ "/*[contains(name(), '" + "event-source" + "')]";
	/* package */ static final String XPATH_CUSTOM_EVENT_SOURCE = "/" + ROOT_TAG + "/" + EVENTS_TAG + "/"
			+ SOURCES_TAG + "/" + CUSTOM_EVENT_SOURCE_TAG;
	/* package */ static final String XPATH_CUSTOM_EVENT = "/" + ROOT_TAG + "/" + EVENTS_TAG + "/" + SOURCES_TAG + "/"
			+ CUSTOM_EVENT_SOURCE_TAG + "/" + CUSTOM_TAG + "-" + "event";
	/* package */ static final String XPATH_PROPERTY = "/" + ROOT_TAG + "/" + INTERFACE_TAG + "/*" + "/*" + "/*";
	/* package */ static final String XPATH_SETTING_PROPERTY = "/" + ROOT_TAG + "/" + INTERFACE_TAG + "/*" + "/"
			+ SETTING_TAG + "/" + SETTING_PROPERTY_TAG;
	/* package */ static final String XPATH_COMMAND_PROPERTY = "/" + ROOT_TAG + "/" + INTERFACE_TAG + "/*" + "/"
			+ SETTING_TAG + "/" + COMMAND_PROPERTY_TAG;
	/* package */ static final String XPATH_ACQUISITION_PROPERTY = "/" + ROOT_TAG + "/" + INTERFACE_TAG + "/*" + "/"
			+ ACQUISITION_TAG + "/" + ACQUISITION_PROPERTY_TAG;
	/* package */ static final String XPATH_USER_PROPERTY = XPATH_SETTING_PROPERTY + " | " + XPATH_COMMAND_PROPERTY
			+ " | " + XPATH_ACQUISITION_PROPERTY;
	/* package */ static final String XPATH_GSI_SETTING_PROPERTY = "/" + ROOT_TAG + "/" + INTERFACE_TAG + "/*" + "/"
			+ SETTING_TAG + "/" + GSI_SETTING_PROPERTY_TAG;
	/* package */ static final String XPATH_GSI_ACQUISITION_PROPERTY = "/" + ROOT_TAG + "/" + INTERFACE_TAG + "/*"
			+ "/" + ACQUISITION_TAG + "/" + GSI_ACQUISITION_PROPERTY_TAG;
	/* package */ static final String XPATH_ITEM = "/" + ROOT_TAG + "/" + INTERFACE_TAG + "/*" + "/*" + "/*"
			+ "/*[contains(name(), '" + ITEM_TAG + "')]";
	/* package */ static final String XPATH_VALUE_ITEM = "/" + ROOT_TAG + "/" + INTERFACE_TAG + "/*" + "/*" + "/*"
			+ "/" + VALUE_ITEM_TAG;
	/* package */ static final String XPATH_CUSTOM_TYPE = "/" + ROOT_TAG + "/" + CUSTOM_TYPES_TAG + "/*";
	/* package */ static final String XPATH_CUSTOM_CONSTANTS = "/" + ROOT_TAG + "/" + CUSTOM_TYPES_TAG + "/"
			+ CONSTANT_TAG;
	/* package */ static final String XPATH_FIELD = "/" + ROOT_TAG + "/" + DATA_TAG + "/*" + "/*" + "/*"
			+ "[contains(name(), '" + FIELD_TAG + "')]";
	/* package */ static final String XPATH_HWD_ADDRESS_FIELD = "/" + ROOT_TAG + "/" + DATA_TAG + "/" + DEVICE_DATA_TAG
			+ "/" + CONFIGURATION_TAG + "/" + "hw-address" + "/*";
	/* package */ static final String XPATH_LOGICAL_EVENT = "/" + ROOT_TAG + "/" + EVENTS_TAG + "/" + LOGICAL_EVENTS_TAG
			+ "/" + LOGICAL_EVENT_TAG;
	/* package */ static final String XPATH_ON_DEMAND_EVENT = "/" + ROOT_TAG + "/" + EVENTS_TAG + "/" + SOURCES_TAG
			+ "/" + ON_DEMAND_EVENT_SOURCE_TAG;
	/* package */ static final String XPATH_SCHEDULING_UNIT = "/" + ROOT_TAG + "/" + SCHEDULING_UNIT_TAG + "s" + "/"
			+ SCHEDULING_UNIT_TAG;
	/* package */ static final String XPATH_ENUM = "/" + ROOT_TAG + "/" + CUSTOM_TYPES_TAG + "/" + ENUM_TAG + " | "
			+ "/" + ROOT_TAG + "/" + CUSTOM_TYPES_TAG + "/" + STATE_ENUM_TAG;
	/* package */ static final String XPATH_ENUM_ITEM = "/" + ROOT_TAG + "/" + CUSTOM_TYPES_TAG + "/" + ENUM_TAG + "/"
			+ ITEM_TAG;
	/* package */ static final String XPATH_STATE_ENUM_CUSTOM_STATE = "/" + ROOT_TAG + "/" + CUSTOM_TYPES_TAG + "/"
			+ STATE_ENUM_TAG + "/" + CUSTOM_STATE_TAG;
	/* package */ static final String XPATH_STRUCT = "/" + ROOT_TAG + "/" + CUSTOM_TYPES_TAG + "/" + STRUCT_TAG;
	/* package */ static final String XPATH_STRUCT_ITEM = "/" + ROOT_TAG + "/" + CUSTOM_TYPES_TAG + "/" + STRUCT_TAG
			+ "/" + STRUCT_ITEM_TAG;
	/* package */ static final String XPATH_STATE_ENUM = "/" + ROOT_TAG + "/" + CUSTOM_TYPES_TAG + "/" + STATE_ENUM_TAG;
	/* package */ static final String XPATH_BIT_ENUM = "/" + ROOT_TAG + "/" + CUSTOM_TYPES_TAG + "/"
			+ BIT_ENUM_16BITS_TAG + " | " + "/" + ROOT_TAG + "/" + CUSTOM_TYPES_TAG + "/" + BIT_ENUM_32BITS_TAG;
	/* package */ static final String XPATH_REFERENCED_SERVER_ACTION = "//*[@" + SERVER_ACTION_REF_ATTR + "='${"
			+ "serverActionName" + "}']";
	/* package */ static final String XPATH_REFERENCED_RT_ACTION = "//*[@" + RT_ACTION_REF_ATTR + "='${"
			+ "rtActionName" + "}']";
	/**
	 * Unlike most paths here, this one is public. It matches subset elements under
	 * interface/subset-interfaces.
	 */
	public static final String XPATH_SUBSETS = "/" + ROOT_TAG + "/" + INTERFACE_TAG + "/" + "subset-interfaces/subset";
	public static final String SUBSET_TAG = "subset";
	/* package */ static final String XPATH_DEVICEINTERFACE_PROPERTY = "/" + ROOT_TAG + "/" + INTERFACE_TAG + "/"
			+ DEVICE_INTERFACE_TAG + "/*" + "/*";
	/* package */ static final String XPATH_NOTIFIED_PROPERTIES = "/" + ROOT_TAG + "/" + ACTIONS_TAG + "/*" + "/"
			+ NOTIFIED_PROPERTY_TAG;

	/**
	 * Constant for UINT
	 */
	public static final String UINT_PREFIX = "uint";
	public static final String UINT8_TAG = "uint8_t";
	public static final String UINT16_TAG = "uint16_t";
	public static final String UINT32_TAG = "uint32_t";
	public static final String UINT64_TAG = "uint64_t";
	public static final String INT16_TAG = "int16_t";
	public static final String INT32_TAG = "int32_t";
	public static final String INT64_TAG = "int64_t";
	public static final String GET_PREFIX = "Get";
	public static final String SET_PREFIX = "Set";
	public static final String PROPERTY_EXTENSION = "-property";

	/* package */ static final String XPATH_CUSTOM_TYPE_SCALAR_ITEM_REF = "/" + ROOT_TAG + "/" + INTERFACE_TAG
			+ "/*" + "/*" + "/*" + "/*[not(contains(name(), 'custom-topic-item')) and contains(name(), '" + ITEM_TAG
			+ "')]" + "/" + CUSTOM_TYPE_SCALAR_TAG;
	/* package */ static final String XPATH_CUSTOM_TYPE_ARRAY_ITEM_REF = XPATH_ITEM + "/" + CUSTOM_TYPE_ARRAY_TAG;
	/* package */ static final String XPATH_CUSTOM_TYPE_ARRAY2D_ITEM_REF = XPATH_ITEM + "/" + CUSTOM_TYPE_ARRAY2D_TAG;
	/* package */ static final String XPATH_CUSTOM_TYPE_SCALAR_FIELD_REF = XPATH_FIELD + "/" + CUSTOM_TYPE_SCALAR_TAG;
	/* package */ static final String XPATH_CUSTOM_TYPE_ARRAY_FIELD_REF = "/" + ROOT_TAG + "/" + DATA_TAG + "/*"
			+ "/*" + "/" + FIELD_TAG + "/" + CUSTOM_TYPE_ARRAY_TAG;
	/* package */ static final String XPATH_CUSTOM_TYPE_ARRAY2D_FIELD_REF = "/" + ROOT_TAG + "/" + DATA_TAG + "/*"
			+ "/*" + "/" + FIELD_TAG + "/" + CUSTOM_TYPE_ARRAY2D_TAG;
	/* package */ static final String XPATH_CONSTANT_DIM_ITEM_REF = XPATH_ITEM + "/*" + "/" + CUSTOM_CONSTANT_DIM_TAG;
	/* package */ static final String XPATH_CONSTANT_DIM1_ITEM_REF = XPATH_ITEM + "/*" + "/" + CUSTOM_CONSTANT_DIM1_TAG;
	/* package */ static final String XPATH_CONSTANT_DIM2_ITEM_REF = XPATH_ITEM + "/*" + "/" + CUSTOM_CONSTANT_DIM2_TAG;
	/* package */ static final String XPATH_CONSTANT_NUMBER_OF_POINTS_ITEM_REF = XPATH_ITEM + "/*" + "/"
			+ CUSTOM_CONSTANT_NUMBER_OF_POINTS_TAG;
	/* package */ static final String XPATH_CONSTANT_NUMBER_OF_FUNCTIONS_ITEM_REF = XPATH_ITEM + "/*" + "/"
			+ CUSTOM_CONSTANT_NUMBER_OF_FUNCTIONS_TAG;
	/* package */ static final String XPATH_CONSTANT_ITEM_REF = XPATH_ITEM + "/" + CONSTANT_REF_TAG;
	/* package */ static final String XPATH_CONSTANT_DIM_FIELD_REF = "/" + ROOT_TAG + "/" + DATA_TAG + "/*" + "/*"
			+ "/" + FIELD_TAG + "/*" + "/" + CUSTOM_CONSTANT_DIM_TAG;
	/* package */ static final String XPATH_CONSTANT_DIM1_FIELD_REF = "/" + ROOT_TAG + "/" + DATA_TAG + "/*" + "/*"
			+ "/" + FIELD_TAG + "/*" + "/" + CUSTOM_CONSTANT_DIM1_TAG;
	/* package */ static final String XPATH_CONSTANT_DIM2_FIELD_REF = "/" + ROOT_TAG + "/" + DATA_TAG + "/*" + "/*"
			+ "/" + FIELD_TAG + "/*" + "/" + CUSTOM_CONSTANT_DIM2_TAG;
	/* package */ static final String XPATH_CONSTANT_NUMBER_OF_POINTS_FIELD_REF = "/" + ROOT_TAG + "/" + DATA_TAG
			+ "/*" + "/*" + "/" + FIELD_TAG + "/*" + "/" + CUSTOM_CONSTANT_NUMBER_OF_POINTS_TAG;
	/* package */ static final String XPATH_CONSTANT_NUMBER_OF_FUNCTIONS_FIELD_REF = "/" + ROOT_TAG + "/" + DATA_TAG
			+ "/*" + "/*" + "/" + FIELD_TAG + "/*" + "/" + CUSTOM_CONSTANT_NUMBER_OF_FUNCTIONS_TAG;
	/* package */ static final String XPATH_CONSTANT_STRUCT_ITEM_DIM_REF = XPATH_STRUCT_ITEM + "/*" + "/"
			+ CUSTOM_CONSTANT_DIM_TAG;
	/* package */ static final String XPATH_CONSTANT_STRUCT_ITEM_DIM1_REF = XPATH_STRUCT_ITEM + "/*" + "/"
			+ CUSTOM_CONSTANT_DIM1_TAG;
	/* package */ static final String XPATH_CONSTANT_STRUCT_ITEM_DIM2_REF = XPATH_STRUCT_ITEM + "/*" + "/"
			+ CUSTOM_CONSTANT_DIM2_TAG;

	/**
	 * The Enum ConstantType.
	 */
	public enum ConstantType implements AttributeValue {

		/**
		 * These are the allowed constant types. Unlike ScalarType, this list includes "string" and
		 * has no "char".
		 */
		BOOL("bool"), STRING("string"), INT8_T("int8_t"), INT16_T("int16_t"), INT32_T("int32_t"), INT64_T(
				"int64_t"), UINT8_T("uint8_t"), UINT16_T("uint16_t"), UINT32_T("uint32_t"), UINT64_T(
						"uint64_t"), FLOAT("float"), DOUBLE("double");

		private final String type;

		private ConstantType(String value) {
			this.type = value;
		}

		@Override
		public boolean equalsValue(String otherType) {
			// The comparison is exact and case-sensitive, and null never matches. The other
			// equalsValue implementations follow the same rule.
			return (otherType == null) ? false : type.equals(otherType);
		}

		@Override
		public String toString() {
			return type;
		}
	}

	/**
	 * The Enum Direction.
	 */
	public enum Direction implements AttributeValue {

		/** The in. */
		IN("IN", true, false),
		/** The out. */
		OUT("OUT", false, true),
		/** The inout. */
		INOUT("INOUT", true, true);

		private final String direction;
		private final boolean input;
		private final boolean output;

		/**
		 * Instantiates a new direction.
		 *
		 * @param value
		 *            the value
		 * @param isInput
		 *            is this property direction and input
		 * @param isOutput
		 *            is this property direction an output
		 */
		private Direction(String value, boolean isInput, boolean isOutput) {
			this.direction = value;
			this.input = isInput;
			this.output = isOutput;
		}

		@Override
		public boolean equalsValue(String otherDirection) {
			return (otherDirection == null) ? false : direction.equals(otherDirection);
		}

		@Override
		public String toString() {
			return direction;
		}

		/**
		 * Returns true if this property is an input (direction is IN or INOUT)
		 *
		 * @return true if this property is an input
		 */
		public boolean isInput() {
			return input;
		}

		/**
		 * Returns true if this property is an output (direction is OUT or INOUT)
		 *
		 * @return true if this property is an output
		 */
		public boolean isOutput() {
			return output;
		}
	}

	/**
	 * This enum does not implement AttributeValue, so it has no equalsValue. Only toString gives
	 * access to its text.
	 */
	public enum FaultSeverityValue {

		INFO("INFO"), WARNING("WARNING"), ERROR("ERROR"), CRITICAL("CRITICAL");

		private final String value;

		/**
		 * Instantiates a new FaultSeverityValue.
		 *
		 * @param value
		 *            the value
		 */
		private FaultSeverityValue(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return value;
		}
	}

	/**
	 * The Enum FieldCategory.
	 */
	public enum FieldCategory implements AttributeValue {
		AQUISITION_FIELD("acquisition"), SETTING_FIELD("setting"), CONFIGURATION_FIELD("configuration");

		private final String category;

		/**
		 * Instantiates a new field category.
		 *
		 * @param c
		 *            the category
		 */
		private FieldCategory(String c) {
			this.category = c;
		}

		/**
		 * Gets the value of this enumeration.
		 *
		 * @param inputCategory
		 *            the input category
		 * @return the value
		 */
		public static FieldCategory getValue(String inputCategory) {
			for (FieldCategory f : values()) {
				// The match uses the lower-case category text, such as "setting", not the constant
				// name.
				if (f.toString().equals(inputCategory)) {
					return f;
				}
			}
			// Unknown input, null included, throws here. PropertyCategory.getValue returns null
			// instead.
			throw new IllegalArgumentException("Unknown field category '" + inputCategory + "'");
		}

		@Override
		public boolean equalsValue(String otherCategory) {
			return (otherCategory == null) ? false : category.equals(otherCategory);
		}

		@Override
		public String toString() {
			return category;
		}
	}

	/**
	 * The Enum FieldType.
	 */
	public enum FieldType {

		/** The SCALAR */
		SCALAR(SCALAR_TAG),

		/** The ARRAY. */
		ARRAY(ARRAY_TAG),
		ARRAY2D(ARRAY2D_TAG),
		BUILTIN_ARRAY(BUILTIN_TYPE_ARRAY_TAG),
		BUILTIN_SCALAR(BUILTIN_TYPE_SCALAR_TAG),
		CUSTOM_ARRAY(CUSTOM_TYPE_ARRAY_TAG),
		CUSTOM_ARRAY2D(CUSTOM_TYPE_ARRAY2D_TAG),
		CUSTOM_SCALAR(CUSTOM_TYPE_SCALAR_TAG),
		FUNCTION(DesignClass.FUNCTION_TAG),
		FUNCTION_LIST(DesignClass.FUNCTION_LIST_TAG);

		private final String fieldType;

		private FieldType(String value) {
			this.fieldType = value;
		}

		@Override
		public String toString() {
			return fieldType;
		}

		/**
		 * Returns the XML tag text of the given type. A null argument throws NullPointerException.
		 */
		public static String getFieldType(FieldType fieldType) {
			return fieldType.toString();
		}
	}

	/**
	 * The Enum ImplementationType.
	 */
	public enum ImplementationType implements AttributeValue {

		/** The default implementation. */
		DEFAULT("default"),
		/** The custom implementation. */
		CUSTOM("custom");

		private final String implementation;

		private ImplementationType(String value) {
			this.implementation = value;
		}

		@Override
		public boolean equalsValue(String otherType) {
			return (otherType == null) ? false : implementation.equals(otherType);
		}

		@Override
		public String toString() {
			return implementation;
		}

		/**
		 * The array keeps the declaration order: "default", then "custom".
		 */
		public static String[] stringList() {
			return new String[] { DEFAULT.toString(), CUSTOM.toString() };
		}
	}

	/**
	 * The Enum LogicalEventType.
	 */
	public enum LogicalEventType implements AttributeValue {

		GENERIC("generic"), TIMING("timing"), TIMER("timer"), ON_DEMAND("on-demand"), ON_SUBSCRIPTION(
				"on-subscription"), CUSTOM("custom");

		private final String type;

		private LogicalEventType(String value) {
			this.type = value;
		}

		@Override
		public boolean equalsValue(String otherType) {
			return (otherType == null) ? false : type.equals(otherType);
		}

		@Override
		public String toString() {
			return type;
		}

		/**
		 * The order follows the declaration order of the constants. A new constant must also be
		 * added here, or it is missing from the list.
		 */
		public static String[] stringList() {
			return new String[] { GENERIC.toString(), TIMING.toString(), TIMER.toString(), ON_DEMAND.toString(),
					ON_SUBSCRIPTION.toString(), CUSTOM.toString() };
		}
	}

	/**
	 * The Enum PropertyCategory, refer to ACQUISITION_PROPERTY_TAG,
	 * SETTING_PROPERTY_TAG, GSI_ACQUISITION_PROPERTY_TAG and
	 * GSI_SETTING_PROPERTY_TAG
	 */
	public enum PropertyCategory implements AttributeValue {
		ACQUISITION(ACQUISITION_PROPERTY_TAG), SETTING(SETTING_PROPERTY_TAG), GSI_ACQUISITION(
				GSI_ACQUISITION_PROPERTY_TAG), GSI_SETTING(GSI_SETTING_PROPERTY_TAG);

		private final String type;

		private PropertyCategory(String category) {
			this.type = category;
		}

		public static PropertyCategory getValue(String inputType) {
			for (PropertyCategory category : values()) {
				if (category.equalsValue(inputType)) {
					return category;
				}
			}
			try {
				// Any other input: only the text before the first hyphen is upper-cased and matched
				// against the constant names. For example, "ACQUISITION" gives ACQUISITION. Any
				// input whose first segment names no constant returns null: "command-property"
				// gives "COMMAND". A null input fails on toUpperCase, because only
				// IllegalArgumentException is caught.
				return valueOf(inputType.toUpperCase().split("-")[0]);
			} catch (IllegalArgumentException e) {
				return null;
			}
		}

		@Override
		public boolean equalsValue(String otherType) {
			return (otherType == null) ? false : type.equals(otherType);
		}

		@Override
		public String toString() {
			return type;
		}
	}

	/**
	 * The Enum ScalarType.
	 */
	public enum ScalarType implements AttributeValue {

		BOOL("bool"),
		CHAR("char"),
		INT8_T("int8_t"),
		INT16_T("int16_t"),
		INT32_T("int32_t"),
		INT64_T("int64_t"),
		UINT8_T("uint8_t"),
		UINT16_T("uint16_t"),
		UINT32_T("uint32_t"),
		UINT64_T("uint64_t"),
		FLOAT("float"),
		DOUBLE("double");

		private final String type;

		private ScalarType(String value) {
			this.type = value;
		}

		@Override
		public boolean equalsValue(String otherType) {
			return (otherType == null) ? false : type.equals(otherType);
		}

		@Override
		public String toString() {
			return type;
		}

		/**
		 * Every value other than "bool" or "char" counts as numeric. This includes null, and
		 * strings that are no ScalarType such as "string".
		 */
		public static boolean isNumeric(String value) {
			if (BOOL.equalsValue(value) || CHAR.equalsValue(value)) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Each constant maps to the tag text of a state-enum child. CUSTOM_STATE gives "custom-state".
	 */
	public enum StateEnumTag {

		UNKNOWN(UNKNOWN_TAG),
		ON(ON_TAG),
		OFF(OFF_TAG),
		STANDBY(STANDBY_TAG),
		LOCAL(LOCAL_TAG),
		CUSTOM_STATE(CUSTOM_STATE_TAG);

		private final String tag;

		private StateEnumTag(String value) {
			this.tag = value;
		}

		@Override
		public String toString() {
			return tag;
		}
	}

	/**
	 * The Enum Visibility.
	 */
	public enum Visibility implements AttributeValue {

		/** The deprecated. */
		DEPRECATED("deprecated"),
		/** The development. */
		DEVELOPMENT("development"),
		/** The expert. */
		EXPERT("expert"),
		/** The operational. */
		OPERATIONAL("operational");

		private final String visibility;

		private Visibility(String value) {
			this.visibility = value;
		}

		@Override
		public boolean equalsValue(String otherVisibility) {
			return (otherVisibility == null) ? false : visibility.equals(otherVisibility);
		}

		@Override
		public String toString() {
			return visibility;
		}
	}

	/**
	 * Instantiates a new design class.
	 *
	 * @param xmlDocument
	 *            the xml document
	 */
	public DesignClass(Document xmlDocument) {
		super(xmlDocument);
	}

	/**
	 * Gets all nodes.
	 *
	 * @return all nodes
	 * @throws FesaException
	 */
	public List<Element> getAllNodes() throws FesaException {
		// Only direct children of the root element are returned, not deeper descendants.
		return getElements(XPATH_ROOT_TAG);
	}

	/**
	 * Gets the attributes of the class's information tag.
	 *
	 * @return the attributes of the class's information tag.
	 * @throws FesaException
	 */
	@Override
	public Header getHeader() throws FesaException {
		Element headerRoot = getSingleElement(XPATH_INFORMATION);
		if (headerRoot != null) {
			return new DesignClassHeader(headerRoot);
		} else {
			// A missing information element is an error here. getInheritance, by contrast, returns
			// null when its element is absent.
			throw new FesaXmlException("Could not extract class information", xmlDocument);
		}
	}

	/**
	 * Gets the relationship nodes of the class.
	 *
	 * @return the relationship nodes of the class.
	 * @throws FesaException
	 */
	public List<DesignClassHeader> getRelationships() throws FesaException {
		List<Element> relationshipNodes = getElements(XPATH_RELATIONSHIP);
		List<DesignClassHeader> relations = new ArrayList<DesignClassHeader>(relationshipNodes.size());
		for (Element e : relationshipNodes) {
			relations.add(new DesignClassHeader(e));
		}
		return relations;
	}

	/**
	 * Gets the inheritance nodes of the class.
	 *
	 * @return the inheritance nodes of the class.
	 * @throws FesaException
	 */
	public DesignClassHeader getInheritance() throws FesaException {
		Element inheritance = getSingleElement(XPATH_INHERITANCE);
		if (inheritance != null) {
			return new DesignClassHeader(inheritance);
		} else {
			return null;
		}
	}

	/**
	 * Gets the association nodes of the class.
	 *
	 * @return the association nodes of the class.
	 * @throws FesaException
	 */
	public List<DesignClassHeader> getAssociations() throws FesaException {
		List<Element> associationNodes = getElements(XPATH_ASSOCIATION);
		List<DesignClassHeader> associations = new ArrayList<DesignClassHeader>(associationNodes.size());
		for (Element e : associationNodes) {
			associations.add(new DesignClassHeader(e));
		}
		return associations;
	}

	/**
	 * Gets the composition nodes of the class.
	 *
	 * @return the composition nodes of the class.
	 * @throws FesaException
	 */
	public List<DesignClassHeader> getCompositions() throws FesaException {
		List<Element> compositionNodes = getElements(XPATH_COMPOSITION);
		List<DesignClassHeader> compositions = new ArrayList<DesignClassHeader>(compositionNodes.size());
		for (Element e : compositionNodes) {
			compositions.add(new DesignClassHeader(e));
		}
		return compositions;
	}

	@Override
	public List<DesignClassHeader> getClassDependencies() throws FesaException {
		// Only compositions count as class dependencies. Associations and inheritance are not
		// returned.
		return getCompositions();
	}

	/**
	 * Gets the action names of the class.
	 *
	 * @return the action names of the class.
	 * @throws FesaException
	 */
	public SortedSet<String> getActionNames() throws FesaException {
		// The result is a sorted set, so duplicate action names collapse into one entry.
		return getNameAttributes(XPATH_ACTION);
	}

	/**
	 * Gets all actions - real time, get server and set server actions.
	 *
	 * @return the action elements
	 * @throws FesaException
	 */
	public List<Element> getActionElements() throws FesaException {
		return getElements(XPATH_ACTION);
	}

	/**
	 * Gets the set action names of the class.
	 *
	 * @return the set action names of the class.
	 * @throws FesaException
	 */
	public SortedSet<String> getSetActionNames() throws FesaException {
		return getNameAttributes(XPATH_SET_SERVER_ACTION);
	}

	public List<Element> getCustomServerActionElements() throws FesaException {
		List<Element> customServerActions = new ArrayList<Element>();
		for (Element action : getElements(XPATH_SET_SERVER_ACTION + " | " + XPATH_GET_SERVER_ACTION)) {
			// getAttribute returns an empty string when the attribute is absent, so actions without
			// an implementation attribute are left out.
			if (action.getAttribute(IMPLEMENTATION_TAG).equals(ImplementationType.CUSTOM.toString())) {
				customServerActions.add(action);
			}
		}

		return customServerActions;
	}

	/**
	 * Gets the action node by action name
	 *
	 * @return the action node by action name.
	 * @throws FesaException
	 */
	public Element getActionByName(String name) throws FesaException {
		// The name is compared exactly. A null name never matches, so null is returned.
		for (Element e : getActionElements()) {
			if (e.getAttribute("name").equals(name)) {
				return e;
			}
		}
		return null;
	}
	/**
	 * Gets the real-time action names of the class.
	 *
	 * @return the real-time action names of the class.
	 * @throws FesaException
	 */
	public SortedSet<String> getRTActionNames() throws FesaException {
		return getNameAttributes(XPATH_RT_ACTION);
	}

	/**
	 * Gets the real-time actions of the class.
	 *
	 * @return the real-time actions of the class.
	 * @throws FesaException
	 */
	public List<Element> getRTActionElements() throws FesaException {
		return getElements(XPATH_RT_ACTION);
	}

	/**
	 * Gets the event source nodes of the class.
	 *
	 * @return the event source nodes of the class.
	 * @throws FesaException
	 */
	public List<Element> getEventSourceElements() throws FesaException {
		// This matches every child of sources whose tag name contains "event-source". Timing,
		// timer, custom, on-demand and similar source tags are therefore returned together, in one
		// list.
		return getElements(XPATH_EVENT_SOURCE);
	}

	/**
	 * The search covers every event-source kind, and the first match in list order wins.
	 */
	public Element getEventSourceByName(String name) throws FesaException {
		for (Element e : getEventSourceElements()) {
			if (e.getAttribute("name").equals(name)) {
				return e;
			}
		}
		return null;
	}

	/**
	 * Get the custom-event source nodes of the class.
	 *
	 * @return the custom-event source nodes
	 * @throws FesaException
	 */
	public List<Element> getCustomEventSourceElements() throws FesaException {
		return getElements(XPATH_CUSTOM_EVENT_SOURCE);
	}

	/**
	 * Get the custom-event source names of the class.
	 *
	 * @return the custom-event source names
	 * @throws FesaException
	 */
	public SortedSet<String> getCustomEventSourceNames() throws FesaException {
		return getNameAttributes(XPATH_CUSTOM_EVENT_SOURCE);
	}

	/**
	 * Get whether custom event-source is multi-threaded or not.
	 *
	 * @return true if the event source has a multi-threading child element
	 * @throws FesaException
	 */
	public boolean isMultiThreadedEventSource(Element event) throws FesaException {
		// Presence of the multi-threading element alone decides the result. Its content is not
		// read.
		Element multiThreaded = XmlUtils.getFirstChildElement(event, MULTITHREADED_TAG);
		if (multiThreaded != null)
			return true;

		return false;
	}

	/**
	 * Get the custom-event nodes of the class.
	 *
	 * @return the custom-event nodes
	 * @throws FesaException
	 */
	public List<Element> getCustomEventElements() throws FesaException {
		return getElements(XPATH_CUSTOM_EVENT);
	}

	/**
	 * Gets all custom type names of the class.
	 *
	 * @return the custom type names of the class.
	 * @throws FesaException
	 */
	public SortedSet<String> getCustomTypeNames() throws FesaException {
		return getNameAttributes(XPATH_CUSTOM_TYPE);
	}

	/**
	 * Gets the custom server action names.
	 *
	 * @return the custom server action names
	 * @throws FesaException
	 *             the FESA exception
	 */
	public SortedSet<String> getCustomServerActionNames() throws FesaException {
		// The same predicate is appended to both the set-server-action path and the
		// get-server-action path. For example, it gives
		// .../set-server-action[@implementation='custom'].
		String customFilter = "[@" + IMPLEMENTATION_TAG + "='" + ImplementationType.CUSTOM.toString() + "']";
		SortedSet<String> actions = getNameAttributes(XPATH_SET_SERVER_ACTION + customFilter);
		// The get-action names are merged into the sorted set. A name used by both a set and a get
		// action appears only once.
		actions.addAll(getNameAttributes(XPATH_GET_SERVER_ACTION + customFilter));
		return actions;
	}

	/**
	 * Gets the field elements.
	 *
	 * @return the field nodes of the class.
	 * @throws FesaException
	 */
	public List<Element> getFieldElements() throws FesaException {
		return getElements(XPATH_FIELD);
	}

	/**
	 * Gets the field under hardware address
	 *
	 * @return the field under hardware address.
	 * @throws FesaException
	 */
	public List<Element> getHwdAddressFieldElements() throws FesaException {
		return getElements(XPATH_HWD_ADDRESS_FIELD);
	}

	/**
	 * Gets the custom type elements.
	 *
	 * @return the custom type nodes of the class.
	 * @throws FesaException
	 */
	public List<Element> getCustomTypeElements() throws FesaException {
		return getElements(XPATH_CUSTOM_TYPE);
	}

	/**
	 * Get constant elements in custom types
	 *
	 * @return the constant elements
	 * @throws FesaException
	 */
	public List<Element> getCustomConstants() throws FesaException {
		return getElements(XPATH_CUSTOM_CONSTANTS);
	}

	/**
	 * Get constant names of the class custom-types
	 *
	 * @return constant names
	 * @throws FesaException
	 */
	public List<String> getCustomConstantNames() throws FesaException {
		// A constant without a name attribute contributes an empty string. Duplicates are kept, in
		// list order.
		return getCustomConstants().stream().map(p -> p.getAttribute("name")).collect(Collectors.toList());
	}

	/**
	 * Gets the logical event nodes.
	 *
	 * @return the logical event nodes of the class.
	 * @throws FesaException
	 */
	public List<Element> getLogicalEventElements() throws FesaException {
		return getElements(XPATH_LOGICAL_EVENT);
	}

	/**
	 * Gets the logical event names.
	 *
	 * @return the logical event names of the class.
	 * @throws FesaException
	 */
	public SortedSet<String> getLogicalEventNames() throws FesaException {
		return getNameAttributes(XPATH_LOGICAL_EVENT);
	}

	/**
	 * Gets the on demand event names.
	 *
	 * @return the on demand event names of the class.
	 */
	public SortedSet<String> getOnDemandEventNames() {
		try {
			return getNameAttributes(XPATH_ON_DEMAND_EVENT);
		} catch (FesaException e) {
			// Any FesaException from the lookup is swallowed. The caller then gets an empty,
			// immutable sorted set instead of an error.
			return Collections.emptySortedSet();
		}
	}

	/**
	 * Gets the scheduling units.
	 *
	 * @return the scheduling unit nodes of the class.
	 * @throws FesaException
	 */
	public List<Element> getSchedulingUnits() throws FesaException {
		return getElements(XPATH_SCHEDULING_UNIT);
	}

	/**
	 * Gets the scheduling unit names.
	 *
	 * @return the scheduling unit names of the class.
	 * @throws FesaException
	 */
	public SortedSet<String> getSchedulingUnitNames() throws FesaException {
		return getNameAttributes(XPATH_SCHEDULING_UNIT);
	}

	/**
	 * Gets the enum item nodes of the enumerations of the class.
	 *
	 * @return the enum item nodes of the enumerations of the class.
	 * @throws FesaException
	 */
	public List<Element> getEnumItemElements() throws FesaException {
		// Only items of plain enums are returned. State-enum entries come from
		// getStateEnumCustomStateElements.
		return getElements(XPATH_ENUM_ITEM);
	}

	/**
	 * Gets the state enum custom state elements.
	 *
	 * @return the state enum custom state nodes of the class.
	 * @throws FesaException
	 */
	public List<Element> getStateEnumCustomStateElements() throws FesaException {
		return getElements(XPATH_STATE_ENUM_CUSTOM_STATE);
	}

	/**
	 * Gets the struct item elements.
	 *
	 * @return the struct item nodes of the class.
	 * @throws FesaException
	 */
	public List<Element> getStructItemElements() throws FesaException {
		return getElements(XPATH_STRUCT_ITEM);
	}

	/**
	 * Get struct names
	 *
	 * @return the struct names
	 * @throws FesaException
	 */
	public List<String> getStructNames() throws FesaException {
		// As with constant names, a missing name gives an empty string, and duplicates are kept.
		return getElements(XPATH_STRUCT).stream().map(p -> p.getAttribute("name")).collect(Collectors.toList());
	}

	/**
	 * Gets the property elements.
	 *
	 * @return the property nodes of the class.
	 * @throws FesaException
	 */
	public List<Element> getPropertyElements() throws FesaException {
		// This matches any element three levels below interface, under device-interface and
		// global-interface alike, whatever its category.
		return getElements(XPATH_PROPERTY);
	}

	/**
	 * Gets the property names.
	 *
	 * @return the property names of the class.
	 * @throws FesaException
	 */
	public SortedSet<String> getPropertyNames() throws FesaException {
		return getNameAttributes(XPATH_PROPERTY);
	}

	/**
	 * Get the property node by property name
	 *
	 * @param name
	 *            name of property
	 * @return the property node, or {@code null}
	 * @throws FesaException
	 */
	public Element getPropertyByName(String name) throws FesaException {
		// The name is compared exactly and case-sensitively, and the first match in the list wins.
		// A null name matches nothing, so the method returns null.
		for (Element e : getPropertyElements()) {
			if (e.getAttribute("name").equals(name)) {
				return e;
			}
		}
		return null;
	}

	/**
	 * Get the names of all setting, command and acquisition properties of the
	 * class.
	 *
	 * @return the user property names
	 * @throws FesaException
	 */
	public SortedSet<String> getUserPropertyNames() throws FesaException {
		// This is the union of setting, command and acquisition properties. GSI setting and GSI
		// acquisition properties are not included.
		return getNameAttributes(XPATH_USER_PROPERTY);
	}

	/**
	 * Gets the setting property elements.
	 *
	 * @return the setting property nodes of the class.
	 * @throws FesaException
	 */
	public List<Element> getSettingPropertyElements() throws FesaException {
		return getElements(XPATH_SETTING_PROPERTY);
	}

	/**
	 * Gets the GSISetting property elements.
	 *
	 * @return the GSISetting property nodes of the class.
	 * @throws FesaException
	 */
	public List<Element> getGSISettingPropertyElements() throws FesaException {
		return getElements(XPATH_GSI_SETTING_PROPERTY);
	}

	/**
	 * Gets the command property elements.
	 *
	 * @return the command property nodes of the class.
	 * @throws FesaException
	 */
	public List<Element> getCommandPropertyElements() throws FesaException {
		return getElements(XPATH_COMMAND_PROPERTY);
	}

	/**
	 * Gets the acquisition property elements.
	 *
	 * @return the acquisition property nodes of the class.
	 * @throws FesaException
	 */
	public List<Element> getAcquisitionPropertyElements() throws FesaException {
		return getElements(XPATH_ACQUISITION_PROPERTY);
	}

	/**
	 * Gets the GSI acquisition property elements.
	 *
	 * @return the GSI acquisition property nodes of the class.
	 * @throws FesaException
	 */
	public List<Element> getGSIAcquisitionPropertyElements() throws FesaException {
		return getElements(XPATH_GSI_ACQUISITION_PROPERTY);
	}

	/**
	 * Get the acquisition properties marked as "subscribable" and all setting
	 * properties of the current class. Pattern: "ClassName::PropertyName".
	 *
	 * @return the subscribable property names
	 * @throws FesaException
	 */
	public List<String> getSubscribableProperties() throws FesaException {
		List<String> properties = new ArrayList<String>();

		for (Element e : getAcquisitionPropertyElements()) {
			// Only the exact attribute value "true" counts. A missing attribute reads as an empty
			// string, so such a property is not subscribable. Setting properties are added below
			// without any such check.
			if (e.getAttribute(SUBSCRIBABLE_TAG).equals("true")) {
				// An entry has the form class name, "::", property name. For a class named A and a
				// property named B, this gives "A::B".
				properties.add(getName() + "::" + e.getAttribute("name"));
			}
		}

		for (Element e : getSettingPropertyElements()) {
			properties.add(getName() + "::" + e.getAttribute("name"));
		}

		return properties;
	}

	/**
	 * Gets all item elements.
	 *
	 * @return all item nodes of the properties of the class.
	 * @throws FesaException
	 */
	public List<Element> getItemElements() throws FesaException {
		return getElements(XPATH_ITEM);
	}

	public List<Element> getValueItemElements() throws FesaException {
		return getElements(XPATH_VALUE_ITEM);
	}

	/**
	 * Gets the enum names.
	 *
	 * @return the enum and state enum names of the class.
	 * @throws FesaException
	 */
	public SortedSet<String> getEnumNames() throws FesaException {
		// The path is a union, so state-enum names are returned together with enum names. Bit
		// enums are listed separately by getBitEnumNames.
		return getNameAttributes(XPATH_ENUM);
	}

	/**
	 * Gets the state enum names.
	 *
	 * @return the state enum names of the class.
	 * @throws FesaException
	 */
	public SortedSet<String> getStateEnumNames() throws FesaException {
		return getNameAttributes(XPATH_STATE_ENUM);
	}

	/**
	 * Gets the bit enum names.
	 *
	 * @return the bit enum names of the class.
	 * @throws FesaException
	 */
	public SortedSet<String> getBitEnumNames() throws FesaException {
		return getNameAttributes(XPATH_BIT_ENUM);
	}

	/**
	 * Gets the name of the property that uses the server action while being
	 * filtered.
	 *
	 * @param serverActionName
	 *            the name of the server action
	 * @return the name of the property
	 * @throws FesaException
	 *             the FESA exception
	 */
	public String getFilteredPropertyNameReferencingServerAction(String serverActionName) throws FesaException {
		Map<String, String> serverAction = Collections.singletonMap("serverActionName", serverActionName);
		// The name replaces the placeholder between single quotes in the XPath. It must not itself
		// contain a single quote, or the expression changes.
		String xPath = StringUtils.replaceParameters(XPATH_REFERENCED_SERVER_ACTION, serverAction);
		// Only the one node returned here is examined. Other references to the same server action
		// are not considered.
		Node ref = getSingleNode(xPath);
		if (ref != null) {
			// The element carrying the reference attribute is expected to sit two levels below the
			// property element. The grandparent is taken as the property without checking its tag.
			Node n = ref.getParentNode().getParentNode();
			// If the reference is the root element, its grandparent is null, or the Document when
			// one level lower. Both fail this test, and the method then returns null.
			if (n instanceof Element) {
				Element property = (Element) n;
				// getElementsByTagName searches all descendants, not only direct children. A
				// filter-item nested anywhere under the property therefore counts.
				if (property.getElementsByTagName(FILTER_ITEM_TAG).getLength() > 0) {
					return property.getAttribute("name");
				}
			}
		}
		return null;
	}

	/**
	 * Replaces all references to the provided server action by the new name.
	 *
	 * @param oldActionName
	 *            the old action name
	 * @param newActionName
	 *            the new action name
	 * @throws FesaException
	 *             the FESA exception
	 */
	public void renameServerActionRefs(String oldActionName, String newActionName) throws FesaException {
		Map<String, String> serverAction = Collections.singletonMap("serverActionName", oldActionName);
		String xPath = StringUtils.replaceParameters(XPATH_REFERENCED_SERVER_ACTION, serverAction);
		List<Element> refs = getElements(xPath);
		for (Element ref : refs) {
			// The path starts with "//", so every element anywhere in the document whose attribute
			// equals the old name is rewritten. Only that one attribute is changed. The action's
			// own name attribute is left as it is.
			ref.setAttribute(SERVER_ACTION_REF_ATTR, newActionName);
		}
	}

	/**
	 * Replaces all references to the provided rt action by the new name.
	 *
	 * @param oldActionName
	 *            the old action name
	 * @param newActionName
	 *            the new action name
	 * @throws FesaException
	 *             the FESA exception
	 */
	public void renameRtActionRefs(String oldActionName, String newActionName) throws FesaException {
		Map<String, String> rtAction = Collections.singletonMap("rtActionName", oldActionName);
		String xPath = StringUtils.replaceParameters(XPATH_REFERENCED_RT_ACTION, rtAction);
		List<Element> refs = getElements(xPath);
		for (Element ref : refs) {
			// Same rule as renameServerActionRefs, applied to the rt-action reference attribute.
			ref.setAttribute(RT_ACTION_REF_ATTR, newActionName);
		}
	}

	/**
	 * Get subset names
	 *
	 * @return the subset names
	 * @throws FesaException
	 */
	public SortedSet<String> getSubsetNames() throws FesaException {
		return getNameAttributes(XPATH_SUBSETS);
	}

	/**
	 * Gets the property elements of the device interface.
	 *
	 * @return the device interface property nodes
	 * @throws FesaException
	 */
	public List<Element> getDeviceInterfacePropertyElements() throws FesaException {
		return getElements(XPATH_DEVICEINTERFACE_PROPERTY);
	}

	/**
	 * Get all notified-property element nodes which are child nodes of the
	 * action nodes
	 *
	 * @return the notified-property nodes
	 * @throws FesaException
	 */
	public List<Element> getNotifiedPropertyElements() throws FesaException {
		return getElements(XPATH_NOTIFIED_PROPERTIES);
	}

	/**
	 * Gets all Items referencing for a constant.
	 *
	 * @return all Items nodes of the class.
	 * @throws FesaException
	 */
	public List<Element> getConstantRefItemElements() throws FesaException {
		List<Element> constantRefItemElements = new ArrayList<Element>();
		// XPATH_ITEM accepts any element whose name contains "item", so value-item, filter-item
		// and similar tags all qualify. constant-ref is matched as a direct child of the item. The
		// dimension and count references below are matched one level deeper, under the type
		// element. The result is grouped by reference kind, not in document order.
		constantRefItemElements.addAll(getElements(XPATH_CONSTANT_ITEM_REF));
		constantRefItemElements.addAll(getElements(XPATH_CONSTANT_DIM_ITEM_REF));
		constantRefItemElements.addAll(getElements(XPATH_CONSTANT_DIM1_ITEM_REF));
		constantRefItemElements.addAll(getElements(XPATH_CONSTANT_DIM2_ITEM_REF));
		constantRefItemElements.addAll(getElements(XPATH_CONSTANT_NUMBER_OF_POINTS_ITEM_REF));
		constantRefItemElements.addAll(getElements(XPATH_CONSTANT_NUMBER_OF_FUNCTIONS_ITEM_REF));
		return constantRefItemElements;
	}

	/**
	 * Gets all Fields referencing for a constant.
	 *
	 * @return all Field node elements of the class.
	 * @throws FesaException
	 */
	public List<Element> getConstantRefFieldElements() throws FesaException {
		List<Element> constantRefFieldElements = new ArrayList<Element>();
		// Each reference tag is matched under a type element that is a direct child of a field tag
		// named exactly "field". Field tags that only contain "field" in their name are not
		// searched here.
		constantRefFieldElements.addAll(getElements(XPATH_CONSTANT_DIM_FIELD_REF));
		constantRefFieldElements.addAll(getElements(XPATH_CONSTANT_DIM1_FIELD_REF));
		constantRefFieldElements.addAll(getElements(XPATH_CONSTANT_DIM2_FIELD_REF));
		constantRefFieldElements.addAll(getElements(XPATH_CONSTANT_NUMBER_OF_POINTS_FIELD_REF));
		constantRefFieldElements.addAll(getElements(XPATH_CONSTANT_NUMBER_OF_FUNCTIONS_FIELD_REF));
		return constantRefFieldElements;
	}

	/**
	 * Gets constant references in struct items.
	 *
	 * @return the constant references in struct items [dim, dim1,dim2] nodes.
	 * @throws FesaException
	 */
	public List<Element> getConstantRefCustomTypeElements() throws FesaException {
		List<Element> constantRefCustomTypeElements = new ArrayList<Element>();
		// Only struct items are searched. Constants referenced elsewhere inside custom types are
		// not collected.
		constantRefCustomTypeElements.addAll(getElements(XPATH_CONSTANT_STRUCT_ITEM_DIM_REF));
		constantRefCustomTypeElements.addAll(getElements(XPATH_CONSTANT_STRUCT_ITEM_DIM1_REF));
		constantRefCustomTypeElements.addAll(getElements(XPATH_CONSTANT_STRUCT_ITEM_DIM2_REF));
		return constantRefCustomTypeElements;
	}

	/**
	 * Gets custom type used for scalar,array and array2d in all items.
	 *
	 * @return custom types used in items of all the properties
	 *
	 * @throws FesaException
	 */
	public List<Element> getCustomTypeRefItemElements() throws FesaException {
		List<Element> customTypeRefItemElements = new ArrayList<Element>();
		// The scalar path skips items whose tag name contains "custom-topic-item". The array and
		// array2D paths use XPATH_ITEM and do not skip them.
		customTypeRefItemElements.addAll(getElements(XPATH_CUSTOM_TYPE_SCALAR_ITEM_REF));
		customTypeRefItemElements.addAll(getElements(XPATH_CUSTOM_TYPE_ARRAY_ITEM_REF));
		customTypeRefItemElements.addAll(getElements(XPATH_CUSTOM_TYPE_ARRAY2D_ITEM_REF));
		return customTypeRefItemElements;
	}

	/**
	 * Gets custom types used in Fields for scalar,array and array2D.
	 *
	 * @return custom types used in scalar,array and array2D field node.
	 * @throws FesaException
	 */
	public List<Element> getCustomTypeRefFieldElements() throws FesaException {
		List<Element> customTypeRefFieldElements = new ArrayList<Element>();
		// The scalar path builds on XPATH_FIELD, which accepts any tag containing "field", such as
		// state-field. The array and array2D paths accept only tags named exactly "field".
		customTypeRefFieldElements.addAll(getElements(XPATH_CUSTOM_TYPE_SCALAR_FIELD_REF));
		customTypeRefFieldElements.addAll(getElements(XPATH_CUSTOM_TYPE_ARRAY_FIELD_REF));
		customTypeRefFieldElements.addAll(getElements(XPATH_CUSTOM_TYPE_ARRAY2D_FIELD_REF));
		return customTypeRefFieldElements;
	}

	/**
	 * Get custom type element
	 *
	 * @param element
	 *            the field or item element
	 * @return custom type element
	 */
	public Element getCustomTypeElement(Element element) {
		NodeList childNodes = element.getChildNodes();
		// Only direct children are scanned. A custom type element nested deeper is not found, and
		// null is returned.
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node node = childNodes.item(i);
			if (node instanceof Element) {
				String fieldTag = ((Element) node).getTagName();
				// The checks use contains, not equals. "custom-type-array" is a substring of
				// "custom-type-array2D", so the first test already accepts both array kinds. The
				// first direct child element that matches, in document order, is returned.
				if (fieldTag.contains(DesignClass.CUSTOM_TYPE_ARRAY_TAG)
						|| fieldTag.contains(DesignClass.CUSTOM_TYPE_ARRAY2D_TAG)
						|| fieldTag.contains(DesignClass.CUSTOM_TYPE_SCALAR_TAG)) {
					return (Element) node;
				}
			}
		}
		return null;
	}

	/**
	 * Get struct items element of struct custom type
	 *
	 * @return struct items element
	 * @throws FesaException
	 */
	public List<Element> getStructItems(String customTypeFieldRef) throws FesaException {
		List<Element> structItems = new ArrayList<Element>();

		List<Element> customTypeElements = getCustomTypeElements();
		for (Element e : customTypeElements) {
			String nodeName = e.getAttribute("name");
			if (nodeName.equals(customTypeFieldRef)) {
				// Descendants at any depth are collected. A custom type without struct-item
				// children, such as an enum, adds nothing. If several custom types share the
				// requested name, the items of all of them are appended in list order.
				NodeList nodeList = e.getElementsByTagName(STRUCT_ITEM_TAG);
				for (int i = 0; i < nodeList.getLength(); i++) {
					// The cast holds because getElementsByTagName only returns elements.
					structItems.add((Element) nodeList.item(i));
				}
			}
		}

		return structItems;
	}

	/**
	 * Checks whether a setting property with the given name exists.
	 *
	 * @param propertyName
	 *            name of the property
	 * @return true if the property is a setting property
	 * @throws FesaException
	 */
	public boolean isSettingProperty(String propertyName) throws FesaException {
		// Only setting-property elements are checked. Command properties and GSI setting
		// properties with this name give false.
		for (Element e : getSettingPropertyElements()) {
			if (e.getAttribute("name").equals(propertyName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gets the field with the given name, {@code null} if there is no such
	 * field.
	 *
	 * @param fieldName
	 *            name of the field
	 * @return the field, or {@code null}
	 * @throws FesaException
	 *             if the XML search fails
	 */
	public Element getField(String fieldName) throws FesaException {
		List<Element> fields = getFieldElements();
		for (Element e : fields) {
			// The comparison is exact. If several fields share the name, the first in list order
			// is returned.
			if (e.getAttribute("name").equals(fieldName)) {
				return e;
			}
		}
		return null;
	}
}
