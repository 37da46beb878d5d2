/*
 * Exposes the content slot that the models use to look up animation resources.
 */
package com.valreria.customitems.gecko;

public interface ValreriaGeoItem {
	String valreriaSlot();
}
