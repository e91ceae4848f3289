/*
 * Models a parameter data prototype instantiated on one port of a software component instance. The
 * constructor registers the instance with the port's parent component, then computes the flat-map
 * descriptor, the RIPS data instance, the effective SwDataDefProps and the calibration flag, and
 * the getters return those results unchanged. Subclasses supply the connected parameter instances,
 * and the RIPS queries borrow from the connected side only when exactly one instance is connected.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.helpers.swdatadefpropsresolver.SwDataDefPropsResolver;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractParameterDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AbstractSoftwareComponentInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.flatmap.IFlatInstanceDescriptor;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IParameterDataPrototype;

import java.util.Set;

public abstract class AbstractPortParameterDataInstance<T extends AbstractSwcPortInstance>
		extends
		AbstractParameterDataInstance
		implements RipsDataInstance.IRipsDataInstance {

	private final RipsDataInstance ripsConnectionInstance;
	private final IFlatInstanceDescriptor m_flatInstanceDescriptor;
	private final ISwDataDefProps m_effectiveSwDataDefProps;
	private final boolean m_isCalibrationEnabled;
	private final T m_portInstance;

	public AbstractPortParameterDataInstance(
			final T port,
			final IParameterDataPrototype parameter, final String nameInDataGroup)
			throws OperationStatusException {
		super(port.getParent(), parameter, nameInDataGroup, true);
		m_portInstance = port;
		final AbstractSoftwareComponentInstance<?> swci = port.getParent();
		// Registration happens inside the constructor, before the descriptor, RIPS instance and
		// props fields below are assigned, so the component holds this instance while it is still
		// only partly built.
		swci.addParameterDataInstance(this);
		// The descriptor is found from this prototype and this port, and it feeds both the RIPS
		// data instance and the SwDataDefProps resolver, so it must be computed first.
		m_flatInstanceDescriptor = IntermediateModel.getInstance().getFlatMap()
				.find(getParameterDataPrototype(), getPortInstance());
		ripsConnectionInstance = RipsDataInstance
				.newInstance(m_flatInstanceDescriptor);
		m_effectiveSwDataDefProps = new SwDataDefPropsResolver(
				m_flatInstanceDescriptor, parameter,
				port.getParent()).getEffectiveSwDataDefProps();
		// Derived from the props resolved just above, so this assignment has to stay after that
		// step.
		m_isCalibrationEnabled = calculateIsCalibrationEnabled(
				m_effectiveSwDataDefProps);
	}

	/**
	 * Is this Parameter connected to any other Parameter of the opposite role
	 * (e.g. Parameter on a PPort or Parameter on an RPort)?
	 * 
	 */
	public abstract boolean isConnected();

	public T getPortInstance() {
		return this.m_portInstance;
	}

	@Override
	public boolean isCalibrationEnabled() {
		return m_isCalibrationEnabled;
	}

	@Override
	public ISwDataDefProps getEffectiveSwDataDefProps() {
		return m_effectiveSwDataDefProps;
	}

	@Override
	public RipsDataInstance getRipsDataInstance() {
		return ripsConnectionInstance;
	}

	@Override
	public Partition getRipsDataInstancePartition() {
		// If this side has its own RIPS data instance, its own partition is used; otherwise the
		// partition of the connected instance is used, and zero or several connected instances
		// give null.
		if (getRipsDataInstance() != null) {
			return getPartition();
		}
		return getConnectedParameterDataInstances().size() == 1
				? ((AbstractPortParameterDataInstance<?>) getConnectedParameterDataInstances().iterator().next()).getPartition()
				: null;
	}

	@Override
	public RipsDataInstance getConnectedRipsDataInstance() {
		// Follows the same rule: null unless exactly one parameter instance is connected.
		return getConnectedParameterDataInstances().size() == 1
				? ((AbstractPortParameterDataInstance<?>) getConnectedParameterDataInstances().iterator().next()).getRipsDataInstance()
				: null;
	}

	protected abstract Set<? extends AbstractPortParameterDataInstance<?>> getConnectedParameterDataInstances();

	public boolean isHandledByRipsPlugin() {
		// True only when RTE calibration support is NONE, a RIPS container exists, the parameter
		// is accessed and the container's instantiation policy is by plugin; short-circuiting
		// ensures the container is non-null before its policy is read.
		return EcuCDataModelAccessor.CalibrationSupportType.NONE
				.equals(IntermediateModel.getInstance().getEcucAccessor().rte.getCalibrationSupport())
				&& getRipsContainer() != null
				&& isAccessed()
				&& getRipsContainer().isInstantiationPolicyByPlugin();
	}

}
