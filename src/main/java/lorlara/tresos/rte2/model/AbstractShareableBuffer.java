package lorlara.tresos.rte2.model;

import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.generator.modules.rte.RteInternHeaderFile;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.os.OsResource;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;

/**
 * A buffer that can be shared with other users (e.g. as replacement of an unconnected receiver),
 * which may widen who needs to access it and with that where it is declared.
 */
public abstract class AbstractShareableBuffer extends AbstractBuffer implements IAccessibleBuffer {

	/**
	 * Starts at Local. setAccessibility can only move it to later constants of the enum.
	 */
	private IAccessibleBuffer.Accessibility m_accessibility = IAccessibleBuffer.Accessibility.Local;

	private DataConsistencyMechanismType m_dataConsistencyMechanism;

	private OsResource m_osResource;

	public AbstractShareableBuffer(String name, AbstractImplementationDataType implDataType,
			ISwDataDefProps swDataDefProps, Partition partition) {
		super(name, implDataType, swDataDefProps, partition);
	}

	public AbstractShareableBuffer(CVariable bufferVariable, ISwDataDefProps swDataDefProps, Partition partition) {
		super(bufferVariable, swDataDefProps, partition);
	}

	@Override
	public IAccessibleBuffer.Accessibility getAccessibility() {
		return m_accessibility;
	}

	/**
	 * Accessibility only rises in enum order; a lower value passed in is ignored.
	 */
	@Override
	public void setAccessibility(IAccessibleBuffer.Accessibility accessibility) {
		// The widest accessibility any user requests is kept. A null argument throws
		// NullPointerException from Enum.compareTo.
		if (m_accessibility.compareTo(accessibility) < 0) {
			m_accessibility = accessibility;
		}
	}

	/** @return the protection of the accesses to the buffer, or null if not yet decided */
	public DataConsistencyMechanismType getDataConsistencyMechanism() {
		return m_dataConsistencyMechanism;
	}

	/**
	 * Unlike accessibility, there is no ordering rule here: the last call wins.
	 */
	public void setDataConsistencyMechanism(DataConsistencyMechanismType dataConsistencyMechanism) {
		m_dataConsistencyMechanism = dataConsistencyMechanism;
	}

	/** @return the OS resource protecting the buffer, or null */
	public OsResource getOsResource() {
		return m_osResource;
	}

	public void setOsResource(OsResource osResource) {
		m_osResource = osResource;
	}

	/** Shared buffers hold the data of software-component communication, so they are RTE buffers. */
	@Override
	public AbstractBuffer.BufferType getBufferType() {
		return AbstractBuffer.BufferType.RTE;
	}

	@Override
	protected boolean isVariableDataPrototype() {
		return true;
	}

	/**
	 * A non-static buffer accessed from other partitions is declared in the RTE internal header.
	 */
	@Override
	public Class<?> getDeclaredFile() {
		// Both conditions are needed. A static variable has internal linkage and cannot be
		// declared in a header for other files. Buffers that are not inter-partition keep the
		// superclass's declaring file.
		if (m_accessibility == IAccessibleBuffer.Accessibility.InterPartition && !getVariable().isStatic()) {
			return RteInternHeaderFile.class;
		}
		return super.getDeclaredFile();
	}
}
