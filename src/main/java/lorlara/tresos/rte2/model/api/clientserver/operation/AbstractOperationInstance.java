/*
 * Models one client/server operation on a port instance. It holds the operation's name, its
 * possible application errors wrapped as ApplicationError, its argument instances, an optional BSW
 * return argument, and a second argument order built from a mapping to an outer operation. This
 * class never adds to m_arguments or sets m_bswRetValArg itself.
 * allocateArgumentsOrderedByMappings reads m_arguments by position and by search, so it needs that
 * list already filled. Readers of the mapped order fall back to the declared order until a mapped
 * order exists.
 */
package lorlara.tresos.rte2.model.api.clientserver.operation;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.clientserver.argument.AbstractArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.argument.PArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.argument.RArgumentInstance;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.DataTypePairImpl;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleClientServerEntry;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IReferrable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IApplicationError;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IArgumentDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperation;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IClientServerOperationMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IDataPrototypeMapping;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;

/**
 * Instance of ClientServerOperation.
 */
@XmlAccessorType(XmlAccessType.NONE)
public abstract class AbstractOperationInstance<TArgumentInstance extends AbstractArgumentInstance<?>, TPortInstance extends AbstractPortInstance> extends AbstractUUID {

	/**
	 * The possible errors are wrapped, in their declared order, into an unmodifiable list; with
	 * none, the empty list is used instead, so getApplicationErrors is never null and
	 * isStatusRequired answers false.
	 */
	public AbstractOperationInstance(TPortInstance parent, IClientServerOperation operation) {
		Assert.assertNotNull("parent", parent);
		this.m_portInstance = parent;
		Assert.assertNotNull("operation", operation);

		m_clientServerOperation = operation;

		int pErrSize = operation.getPossibleErrors().size();
		if (pErrSize > 0) {
			List<ApplicationError> applicationErrors = new ArrayList<ApplicationError>(pErrSize);
			for (IApplicationError applError : operation.getPossibleErrors()) {
				ApplicationError imApplError = new ApplicationError(applError);
				applicationErrors.add(imApplError);
			}
			this.m_applicationErrors = Collections.unmodifiableList(applicationErrors);
		} else {
			this.m_applicationErrors = Collections.emptyList();
		}

		this.m_name = m_clientServerOperation.getShortName();
	}

	/**
	 * BSW module entries supply no possible errors here, so operations built this way always have
	 * an empty error list and never require a status. csEntry is not checked by Assert; a null
	 * entry throws NullPointerException at getShortName.
	 */
	public AbstractOperationInstance(TPortInstance parent, IBswModuleClientServerEntry csEntry) {
		Assert.assertNotNull("parent", parent);
		this.m_portInstance = parent;
		m_clientServerOperation = csEntry;

		this.m_applicationErrors = Collections.emptyList();
		this.m_name = csEntry.getShortName();

	}

	public IReferrable getClientServerOperation() {
		return m_clientServerOperation;
	}

	private final IReferrable m_clientServerOperation;

	public abstract boolean isConnected();

	public abstract boolean isReturnValueArgForXfrmCallRequired(SendSignal sendSignal);

	public abstract boolean isReturnValueArgForInvXfrmCallRequired();

	/**
	 * name of the operation instance. ClientServerOperation element in BSW module description file
	 */
	@Override
	public String getName() {
		return m_name;
	}

	@XmlElement(name = "name")
	private final String m_name;

	public Collection<ApplicationError> getApplicationErrors() {
		return m_applicationErrors;
	}

	@XmlElementWrapper(name = "applicationErrors")
	@XmlElement(name = "applicationError")
	private final Collection<ApplicationError> m_applicationErrors;

	// ///////// for STATUS_TYPE
	public boolean isStatusRequired() {
		// A status is needed exactly when at least one application error is declared;
		// Std_ReturnType is then used as the server return type when there is no BSW return
		// argument (see getServerExeRetValDataType).
		return getApplicationErrors().size() > 0;
	}

	public TPortInstance getPortInstance() {
		return m_portInstance;
	}

	private final TPortInstance m_portInstance;

	public List<TArgumentInstance> getArguments() {
		return Collections.unmodifiableList(m_arguments);
	}

	/**
	 * Returns the arguments of the given direction(s), retaining the original order.
	 * 
	 * @param directions
	 *            the ArgumentDirectionType(s) to be filtered for
	 * @return filtered list of TArgumentInstance
	 */
	public List<TArgumentInstance> getArgInsts(EnumSet<ArgumentDirectionType> directions) {
		// Filters the declared argument order, so for directions {IN} and arguments (a:IN, b:OUT,
		// c:IN) the result is (a, c).
		return getArgInstsFilteredByDirection(getArguments(), directions);
	}

	/**
	 * Returns the arguments of the given direction(s) ordered by inner/outer port mapping.
	 * 
	 * @param directions
	 *            the ArgumentDirectionType(s) to be filtered for
	 * @return filtered list of TArgumentInstance ordered by inner/outer port mapping
	 */
	public List<TArgumentInstance> getArgInstsOrderedByMappings(EnumSet<ArgumentDirectionType> directions) {
		// Uses the mapped order once allocateArgumentsOrderedByMappings has added at least one
		// argument, else the declared order, and then applies the same direction filter.
		return getArgInstsFilteredByDirection(getArgtInstsOrderedByMappings(), directions);
	}

	private List<TArgumentInstance> getArgInstsFilteredByDirection(List<TArgumentInstance> unfilteredArguments,
			EnumSet<ArgumentDirectionType> directions) {
		// Each call collects into a new ArrayList, so callers may change the result without
		// touching the instance's lists.
		return unfilteredArguments.stream().filter(arg -> directions.contains(arg.getDirection())).collect(Collectors.toCollection(ArrayList::new));
	}

	/**
	 * Returns the api arguments as seen on surface of the bsw, i.e. Rte_Write(const argtype* value)
	 * 
	 * @param directions
	 *            the ArgumentDirectionType(s) to be filtered for
	 * 
	 * @param argumentsDir
	 *            the direction of the arguments, or the argument's own direction if null
	 */
	public Arguments getArguments(EnumSet<ArgumentDirectionType> directions, ArgumentDirectionType argumentsDir) {
		final Arguments arguments = new Arguments();

		for (final AbstractArgumentInstance<?> argument : getArgInsts(directions)) {
			// A null argumentsDir keeps each argument's own direction; a non-null one forces every
			// produced Argument to that direction, regardless of the instance's direction.
			arguments.add(new Argument(argument, argumentsDir == null ? argument.getDirection() : argumentsDir));
		}
		return arguments;
	}

	/**
	 * generates a unique identifier string: the unique identifier of the port instance followed by "_" and the operation name
	 */
	public String getUniqueIdentifier() {
		// For a port identifier "P1" and operation name "Op" this yields "P1_Op".
		return getPortInstance().getUniqueIdentifier() + "_" + getName();
	}

	public abstract void mapSignals(SignalContainer source, SignalContainer target) throws OperationStatusException;

	public abstract Arguments getXfrmFunctionArguments();

	public abstract Arguments getXfrmInvFunctionArguments();

	public Set<VariableDataIPChannel> getMappedIPChannels() {
		return Collections.unmodifiableSet(m_mappedIPChannels);
	}

	public void addMappedIPChannel(VariableDataIPChannel mappedIPChannel) {
		m_mappedIPChannels.add(mappedIPChannel);
	}

	@Override
	public String toString() {
		return getPortInstance().toString() + " " + getName();
	}

	/*****************************************************************
	 * Bsw Operations
	 *******************************************************************/

	public TArgumentInstance getBswRetValArg() {
		return this.m_bswRetValArg;
	}

	public AbstractImplementationDataType getServerExeRetValDataType() {
		// Order of choice: the BSW return argument's type first, then Std_ReturnType when
		// application errors exist, otherwise null, meaning the server executable returns nothing.
		if (m_bswRetValArg != null)
			return m_bswRetValArg.getImplementationDataType();
		else if (isStatusRequired())
			return ImplementationDataTypes.getInstance().getStdReturnType();
		else
			return null;
	}

	public CVariable getServerExeRetValVar(CBlock block) {
		// Returns null without declaring anything when there is no return type; otherwise it adds
		// a local "Rte_ServerRetVal" of that type to the given block, initialized with the type's
		// zero value.
		return getServerExeRetValDataType() == null ? null : block.addLocalVariable(getServerExeRetValDataType(), "Rte_ServerRetVal", getServerExeRetValDataType().getZeroInitializationValue());
	}

	public Partition getPartition() {
		return getPortInstance().getParent().getPartition();
	}

	/**
	 * Walks the outer operation's arguments in their order and records, for each one, the matching
	 * inner argument instance in m_argumentsOrderedByMappings after storing the outer port's data
	 * type on it. The list is only appended to, so entries from an earlier call remain.
	 */
	public void allocateArgumentsOrderedByMappings(IClientServerOperation outerOperation, Optional<? extends IClientServerOperationMapping> opMapping,
			AbstractSwcPortInstance portInstance) {

		int outerArgIndex = 0;
		for (IArgumentDataPrototype outerArgument : outerOperation.getArguments().values()) {

			Optional<TArgumentInstance> mappedInnerArgInst;
			if (opMapping.isPresent()) {
				// With a mapping, the outer argument is translated to its inner prototype, and the
				// first inner instance with an equal prototype is taken; an outer argument with no
				// match is skipped and leaves no entry.
				IAutosarDataPrototype mappedInnerArgument = getMappedInnerArgument(opMapping, outerArgument);
				mappedInnerArgInst = getArguments().stream().filter(innerArgInst -> innerArgInst.getArgumentDataPrototype().equals(mappedInnerArgument)).findFirst();
			} else {
				// Without a mapping, pairing is by position: outer (a, b) with inner (x, y) gives
				// x the type of a, then y the type of b. If the outer operation has more arguments
				// than this one, get throws IndexOutOfBoundsException.
				mappedInnerArgInst = Optional.of(new ArrayList<>(getArguments()).get(outerArgIndex));
			}

			if (mappedInnerArgInst.isPresent()) {
				mappedInnerArgInst.get().setDataTypesOfOuterPort(DataTypePairImpl.newInstance(outerArgument.getType(), portInstance));
				m_argumentsOrderedByMappings.add(mappedInnerArgInst.get());
			}

			outerArgIndex++;
		}
	}

	/**
	 * The mapping is searched in both directions because the outer argument may sit on either side
	 * of a pair; the first pair that matches wins. If no pair names it, the outer argument itself
	 * is returned, so the caller then looks for an inner instance with that same prototype.
	 */
	private IAutosarDataPrototype getMappedInnerArgument(Optional<? extends IClientServerOperationMapping> opMapping, IArgumentDataPrototype outerArgument) {
		for (IDataPrototypeMapping mapping : opMapping.get().getArgumentMappings()) {
			if (mapping.getFirstDataPrototype().equals(outerArgument)) {
				return mapping.getSecondDataPrototype();
			} else if (mapping.getSecondDataPrototype().equals(outerArgument)) {
				return mapping.getFirstDataPrototype();
			}
		}
		return outerArgument;
	}

	private List<TArgumentInstance> getArgtInstsOrderedByMappings() {
		if (m_argumentsOrderedByMappings.isEmpty()) {
			return this.getArguments();
		}
		return m_argumentsOrderedByMappings;
	}

	@XmlElementWrapper(name = "arguments")
	@XmlElements({
			@XmlElement(name = "pArgument", type = PArgumentInstance.class),
			@XmlElement(name = "rArgument", type = RArgumentInstance.class)
	})
	protected final List<TArgumentInstance> m_arguments = new ArrayList<TArgumentInstance>();

	/**
	 * Filled only by allocateArgumentsOrderedByMappings; empty means no mapped order exists yet.
	 */
	private final List<TArgumentInstance> m_argumentsOrderedByMappings = new ArrayList<TArgumentInstance>();

	/**
	 * Null means the operation has no BSW return argument; getServerExeRetValDataType then falls
	 * back to the status type or to no type.
	 */
	protected TArgumentInstance m_bswRetValArg;

	/**
	 * Insertion order is kept, and adding a channel that is already present leaves the set
	 * unchanged.
	 */
	private final Set<VariableDataIPChannel> m_mappedIPChannels = new LinkedHashSet<>();
}
