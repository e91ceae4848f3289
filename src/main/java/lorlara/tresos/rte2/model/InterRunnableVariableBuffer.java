/*
 * Models the RTE buffer that holds an inter-runnable variable's value: its type, data properties
 * and partition come from the variable's component instance, and the constructor links the
 * variable back to this buffer and copies its init value.
 */
package lorlara.tresos.rte2.model;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.model.api.irv.AbstractInterRunnableVariable;

/**
 * The buffer that holds the value of an inter-runnable variable of a component instance.
 */
public class InterRunnableVariableBuffer extends AbstractShareableBuffer {

	private final AbstractInterRunnableVariable m_interRunnableVariable;

	public InterRunnableVariableBuffer(String name, AbstractInterRunnableVariable irv) {
		super(name, irv.getImplementationDataType(), irv.getEffectiveSwDataDefProps(),
				irv.getAtomicSoftwareComponentInstance().getPartition());
		Assert.assertNotNull("irv", irv);
		m_interRunnableVariable = irv;
		// Links the variable back to this buffer, so code holding only the variable can reach the
		// buffer.
		irv.setInterRunnableVariableBuffer(this);
		setInitValue(irv.getInitValue());
	}

	public AbstractInterRunnableVariable getInterRunnableVariable() {
		return m_interRunnableVariable;
	}

	@Override
	public AbstractBuffer.BufferType getBufferType() {
		return AbstractBuffer.BufferType.RTE;
	}
}
