/*
 * Describes an RTE buffer whose C variable, buffer type, partition, optional initial value and
 * optional initialization strategy the caller supplies. Every constructor chains to the
 * four-argument form. The RIPS global copy flag moves the declaration to RteBufferHeaderFile.
 */
package lorlara.tresos.rte2.model;

import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.generator.modules.rte.RteBufferHeaderFile;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

public class SimpleBuffer extends AbstractBuffer {
	private final BufferType m_bufferType;
	private boolean m_isRipsGlobalCopyBuffer = false;
	private final RteInitializationStrategy m_initializationStrategy;

	public SimpleBuffer(CVariable bufferVariable, Partition partition, BufferType bufferType) {
		this(bufferVariable, partition, bufferType, null);
	}

	public SimpleBuffer(CVariable bufferVariable, Partition partition, BufferType bufferType, RteInitializationStrategy initializationStrategy) {
		// The initial value is passed as null here; the constructors that take one set it
		// afterwards through setInitValue.
		super(bufferVariable, null, /*initValue*/ partition);
		m_bufferType = bufferType;
		m_initializationStrategy = initializationStrategy;
	}

	public SimpleBuffer(CVariable bufferVariable, ICValue initValue, Partition partition, BufferType bufferType, boolean isRipsGlobalCopyBuffer) {
		this(bufferVariable, partition, bufferType);
		setInitValue(initValue);
		m_isRipsGlobalCopyBuffer = isRipsGlobalCopyBuffer;
	}

	public SimpleBuffer(CVariable bufferVariable, ICValue initValue, Partition partition, BufferType bufferType, boolean isRipsGlobalCopyBuffer, RteInitializationStrategy initializationStrategy) {
		this(bufferVariable, partition, bufferType, initializationStrategy);
		setInitValue(initValue);
		m_isRipsGlobalCopyBuffer = isRipsGlobalCopyBuffer;
	}

	@Override
	protected boolean isVariableDataPrototype() {
		return false;
	}

	@Override
	public BufferType getBufferType() {
		return m_bufferType;
	}

	@Override
	public Class<?> getDeclaredFile() {
		// The flag is set only by the constructors that take an initial value; otherwise the
		// superclass chooses the file.
		return m_isRipsGlobalCopyBuffer ? RteBufferHeaderFile.class : super.getDeclaredFile();
	}

	@Override
	public RteInitializationStrategy getRteInitializationStrategy() {
		// A null strategy, the default for the shorter constructors, falls back to the inherited
		// default strategy.
		return (m_initializationStrategy != null) ? m_initializationStrategy : getDefaultRteInitializationStrategy();
	}
}
