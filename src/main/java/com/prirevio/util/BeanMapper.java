package com.prirevio.util;

import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;

/**
 * Sets the properties of beans.
 */
public class BeanMapper {

	/**
	 * Sets each property of the bean that the map names to the map's value, converted to the property's type. Names
	 * that are no property of the bean are skipped.
	 */
	public static void populate(Object bean, Map properties) {
		try {
			BeanUtils.populate(bean, properties);
		} catch (ReflectiveOperationException ex) {
			throw new IllegalArgumentException(ex);
		}
	}

}
