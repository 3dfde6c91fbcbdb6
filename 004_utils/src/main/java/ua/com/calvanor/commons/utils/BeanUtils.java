/*
 * Reflection helpers for setting a bean property with its value converted to the property type,
 * and for testing whether an object counts as empty.
 */
package ua.com.calvanor.commons.utils;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.ConvertUtils;

public final class BeanUtils {

	/**
	 * Значения по умолчанию для примитивных типов.
	 */
	public static final Map<Class<?>, Object> PRIMITIVE_DEFAULTS;

	static {
		// A null cannot be passed to a primitive setter through reflection, so these zero values
		// stand in when callSetterWithConvert receives null.
		Map<Class<?>, Object> defaults = new HashMap<Class<?>, Object>();
		defaults.put(boolean.class, Boolean.FALSE);
		defaults.put(byte.class, (byte) 0);
		defaults.put(short.class, (short) 0);
		defaults.put(char.class, '\0');
		defaults.put(int.class, 0);
		defaults.put(long.class, 0L);
		defaults.put(float.class, 0F);
		defaults.put(double.class, 0D);
		PRIMITIVE_DEFAULTS = Collections.unmodifiableMap(defaults);
	}

	private BeanUtils() { }

	/**
	 * Вызов сеттера свойства с преобразованием значения к типу свойства.
	 */
	public static void callSetterWithConvert(Object bean, PropertyDescriptor property, Object value) {
		Class<?> type = property.getPropertyType();
		Object converted = value;
		// Class.isInstance is always false for primitive types, so any non-null value for an int
		// property, even an Integer, goes through ConvertUtils, which turns "42" into 42.
		if (value == null && type.isPrimitive()) {
			converted = PRIMITIVE_DEFAULTS.get(type);
		} else if (value != null && !type.isInstance(value)) {
			converted = ConvertUtils.convert(value, type);
		}
		try {
			// A property with no write method also fails inside this try and is reported as
			// IllegalArgumentException with the original value.
			property.getWriteMethod().invoke(bean, converted);
		} catch (Exception ex) {
			throw new IllegalArgumentException("Cannot set property '" + property.getName() + "' to [" + value + "]", ex);
		}
	}

	/**
	 * Пустой объект: <code>null</code>, пустая коллекция, карта, массив или строка.
	 */
	public static boolean isEmptyObject(Object object) {
		if (object == null) {
			return true;
		} else if (object instanceof Collection) {
			return ((Collection<?>) object).isEmpty();
		} else if (object instanceof Map) {
			return ((Map<?, ?>) object).isEmpty();
		} else if (object instanceof CharSequence) {
			// Only length zero counts, so " " is not empty.
			return ((CharSequence) object).length() == 0;
		} else if (object.getClass().isArray()) {
			return Array.getLength(object) == 0;
		}
		// Any other object, such as 0 or Boolean.FALSE, is never empty.
		return false;
	}
}
