/*
 * Pairs an implementation data type with an optional application data type, and provides a
 * presence check and an equality check for the pair.
 */
package lorlara.tresos.rte2.model.datatypes;

import eb.tresos.swcutils.helpers.GeneralHelpers;

public interface IDataTypePair {
	AbstractImplementationDataType getDataType();

	AbstractApplicationDataType getApplDataType();

	default boolean hasApplDataType() {
		return getApplDataType() != null;
	}

	default boolean areDataTypesEqualTo(IDataTypePair other) {
		if (this == other) return true;
		// The implementation types are compared with equals and must be non-null on this side; the
		// application types are compared null-safely, so two pairs without one are equal.
		return other != null && (getDataType().equals(other.getDataType()) && GeneralHelpers.nullSafeEquals(getApplDataType(), other.getApplDataType()));
	}
}
