package lorlara.tresos.rte2.model.datatypes.internal;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.flatmap.IFlatInstanceDescriptor;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

/**
 * The buffer through which an MC tool measures or calibrates a measurable: its variable, the flat
 * instance descriptor naming it in the ECU extract, its data type and properties.
 */
public class MeasurementBufferInstance {

	private final CVariable m_variable;
	private final IFlatInstanceDescriptor m_flatInstanceDescriptor;
	private final IIdentifiable m_type;
	private final ISwDataDefProps m_effectiveSwDataDefProps;
	private final String m_qualifiedName;
	private final boolean m_legacy;

	/**
	 * @param type
	 *            the application or implementation data type of the measured data
	 * @param qualifiedName
	 *            the symbol of a legacy buffer, which is not a plain variable
	 * @param legacy
	 *            true if the buffer is addressed by its qualified name instead of its variable
	 */
	public MeasurementBufferInstance(CVariable variable, IFlatInstanceDescriptor flatInstanceDescriptor, IIdentifiable type,
			ISwDataDefProps effectiveSwDataDefProps, String qualifiedName, boolean legacy) {
		// Only the variable is checked; descriptor, type, properties and qualified name are stored
		// as given.
		Assert.assertNotNull("variable", variable);
		m_variable = variable;
		m_flatInstanceDescriptor = flatInstanceDescriptor;
		m_type = type;
		m_effectiveSwDataDefProps = effectiveSwDataDefProps;
		m_qualifiedName = qualifiedName;
		// A legacy buffer is addressed through the qualified name rather than the variable.
		m_legacy = legacy;
	}

	public CVariable getVariable() {
		return m_variable;
	}

	/** @return the flat instance descriptor of the measured data, or null */
	public IFlatInstanceDescriptor getFlatInstanceDescriptor() {
		return m_flatInstanceDescriptor;
	}

	public IIdentifiable getType() {
		return m_type;
	}

	public ISwDataDefProps getEffectiveSwDataDefProps() {
		return m_effectiveSwDataDefProps;
	}

	public String getQualifiedName() {
		return m_qualifiedName;
	}

	public boolean isLegacy() {
		return m_legacy;
	}
}
