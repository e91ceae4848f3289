/*
 * Models one software component instance by pairing a component prototype with its component type,
 * and keeps the provide port instances, parameter data instances and PRM data group instances
 * attached to it. The display name is fixed in the constructor. Subclasses trigger
 * addPortInstances, which passes each port of the type through createPortInstance. That method
 * records only provided ports here, and require ports come from the subclass's
 * getRequirePortInstances. Lookups by port prototype assert that the instance exists. Init values
 * are converted through the application data type when one is given, otherwise through the
 * implementation data type, and a failed conversion raises an OperationStatusException.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.jaxb.IdentifiableAdapter;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.prm.PrmDataGroupInstance;
import lorlara.tresos.rte2.model.datatypes.AbstractApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IAbstractProvidedPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.IPortPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.components.ISwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Base class for software component instances. These can have
 * provide ports and require ports.
 */
public abstract class AbstractSoftwareComponentInstance<T extends ISwComponentType>
		extends AbstractSwcBswInstance 
	{

	/**
	 * Chosen once by getSoftwareComponentInstanceName: either the ECUC instance name or the type
	 * short name plus a counter suffix, so it can differ from the prototype's short name.
	 */
	private final String m_name;

	/**
	 * Serialized to XML through IdentifiableAdapter as the swComponentPrototype element; the
	 * string path below is kept alongside it.
	 */
	@XmlJavaTypeAdapter(IdentifiableAdapter.class)
	@XmlElement(name = "swComponentPrototype")
	private final ISwComponentPrototype m_softwareComponentInstance;

	/**
	 * AUTOSAR path of the prototype, computed once at construction and used by toString and by
	 * LocalParameterDataInstance's NV ROM lookup.
	 */
	private final String m_softwareComponentInstanceRef;

	private final T m_componentType;
	
	/**
	 * The partition may be null, because the second constructor passes null. swciNames is a
	 * caller-owned counter map shared by the instances being built, and this constructor may
	 * update it.
	 */
	public AbstractSoftwareComponentInstance(Partition partition,
			ISwComponentPrototype swComponentPrototype,
			T swComponentType,
			Map<String, Integer> swciNames) {
		super(partition);
		// Both assertions run before the path and name are derived, so getASPath and getShortName
		// are never reached with a null argument.
		Assert.assertNotNull("swComponentPrototype", swComponentPrototype);
		Assert.assertNotNull("swComponentType", swComponentType);

        m_componentType = swComponentType;
        m_softwareComponentInstance = swComponentPrototype;
        m_softwareComponentInstanceRef = DataModelAccess.getASPath(m_softwareComponentInstance);
        
        // Naming runs last; on the fallback path it writes the next suffix for this type into
        // swciNames.
        m_name = getSoftwareComponentInstanceName(swComponentPrototype, swComponentType, swciNames);
	}
	
	/**
	 * Builds an instance with no partition; everything else matches the first constructor.
	 */
	public AbstractSoftwareComponentInstance(ISwComponentPrototype swComponentPrototype,
			T swComponentType,
			Map<String, Integer> swciNames) {
		this(null, swComponentPrototype, swComponentType, swciNames);
	}
	
	public abstract boolean isObjectCode();
	
	/**
	 * Provided port instances keyed by their prototype, in insertion order; only
	 * createPortInstance fills this map.
	 */
	private final Map<IAbstractProvidedPortPrototype, SwcPPortInstance> m_providePortInstances = new LinkedHashMap<IAbstractProvidedPortPrototype, SwcPPortInstance>();
	private final Set<PrmDataGroupInstance> m_prmDataGroupInstances = new LinkedHashSet<PrmDataGroupInstance>();
	private final Set<AbstractParameterDataInstance> m_parameterDataInstances = new LinkedHashSet<AbstractParameterDataInstance>();
	
	/**
	 * True when the instance is object code or the generation phase is RTE_CONTRACT, whatever the
	 * subclass reports otherwise.
	 */
	public boolean isCompatibilityMode() {
		return isObjectCode() || (IntermediateModel.getInstance().getGenerationPhase() == GenerationPhase.RTE_CONTRACT);
	}

	public void addParameterDataInstance(AbstractParameterDataInstance parameterDataInstance) {
		m_parameterDataInstances.add(parameterDataInstance);
	}
	
	/**
	 * Returns the backing set itself, so callers' changes act on this instance, unlike the
	 * read-only view from getPrmDataGroupInstances.
	 */
	public Set<AbstractParameterDataInstance> getParameterDataInstances() {
		return m_parameterDataInstances;
	}

	@Override
	public String getName() {
		return m_name;
	}

	@Override
	public String getSwcBswInstanceName() {
		// Always the prototype's short name, whereas getName may return an ECUC name or a suffixed
		// type name.
		return getSoftwareComponentInstance().getShortName();
	}

	/**
	 * @return the softwareComponentInstanceRef
	 */
	public String getSoftwareComponentInstanceRef() {
		return m_softwareComponentInstanceRef;
	}
	
	public ISwComponentPrototype getSoftwareComponentInstance() {
		return m_softwareComponentInstance;
	}

	@XmlElement(name = "componentTypeName")
	public String getComponentTypeName() {
		return m_componentType.getShortName();
	}
	
	public String getComponentTypeRef() {
		return DataModelAccess.getASPath(m_componentType);
	}

	public T getComponentType() {
		return m_componentType;
	}

	public Set<PrmDataGroupInstance> getPrmDataGroupInstances() {
		return Collections.unmodifiableSet(m_prmDataGroupInstances);
	}

	/**
	 * Links both directions. A group already in the set is not added twice, but it is still told
	 * about this instance again.
	 */
	public void addPrmDataGroupInstance(PrmDataGroupInstance prmDataGroupInstance) {
		m_prmDataGroupInstances.add(prmDataGroupInstance);
		prmDataGroupInstance.addSoftwareComponentInstance(this);
	}

	@XmlElementWrapper(name = "providePorts")
	@XmlElement(name = "port")
	@Override
	public Collection<SwcPPortInstance> getProvidePortInstances() {
		// Read-only view over the map values, so ports added later by createPortInstance show up
		// in it.
		return Collections.unmodifiableCollection(m_providePortInstances.values());
	}
	
	@XmlElementWrapper(name = "requirePorts")
	@XmlElement(name = "port")
	@Override
	public abstract Collection<SwcRPortInstance> getRequirePortInstances();

	/**
	 * Like {@link #getProvidePortInstance(IPortPrototype)} for require ports: asking for a provide
	 * port or an unknown port fails the assertion.
	 */
	public SwcRPortInstance getRequirePortInstance(IPortPrototype portPrototype) {
		// Linear search by object identity over the subclass's collection; the first match wins.
		final SwcRPortInstance rpi = getRequirePortInstances().stream()
				.filter(port -> port.getPort() == portPrototype)
				.findFirst()
				.orElse(null);
		Assert.assertNotNull("Require port instance does not exist", rpi);
		return rpi;
	}
	
	public SwcPPortInstance getProvidePortInstance(IPortPrototype portPrototype) {
		// A require port prototype is never a key here, so it yields null and fails the assertion
		// just like an unknown port.
		SwcPPortInstance ppi = this.m_providePortInstances
				.get(portPrototype);
		Assert.assertNotNull("Provide port instance does not exist", ppi);
		return ppi;
	}
	
    /**
     * With an application type, conversion goes only through it, with this instance and the
     * implementation type passed along. Otherwise the implementation type converts alone. If both
     * types are null, or the conversion returns null, the method throws with a status naming the
     * prototype's path, the value specification's class, and the type's path and category.
     */
    public CValue getImplInitValueOfDataPrototype(IValueSpecification valueSpecification,
            IAutosarDataPrototype autosarDataPrototype,
            AbstractApplicationDataType applDataType,
            AbstractImplementationDataType implDataType)
            throws OperationStatusException {
        APIOperationStatus status;
        CValue value = null;
        if (applDataType != null) {
            // A fresh status collects whatever the transform reports, so those messages travel
            // inside the thrown exception together with the added error.
            status = APIOperationStatus.getOkStatus();
            value = applDataType.transformValueSpec(valueSpecification, this, implDataType, status);
            if (value != null) {
                return value;
            }
            status.addStatus(RteOperationStatus.VALUE_SPECIFICATION_CANNOT_BE_ASSIGNED_INIT_VALUE(DataModelAccess.getASPath(autosarDataPrototype),
                    valueSpecification.getClass().getSimpleName(),
                    DataModelAccess.getASPath(autosarDataPrototype.getType()),
                    autosarDataPrototype.getType().getCategory()));
            // Once an application type is present there is no retry through the implementation
            // type alone.
            throw new OperationStatusException(status);
        }
        status = APIOperationStatus.getOkStatus();
        if (implDataType != null) {
            value = implDataType.transformValueSpec(valueSpecification, status);
            if (value != null) {
                return value;
            }
        }
        status.addStatus(RteOperationStatus.VALUE_SPECIFICATION_CANNOT_BE_ASSIGNED_INIT_VALUE(DataModelAccess.getASPath(autosarDataPrototype),
                valueSpecification.getClass().getSimpleName(),
                DataModelAccess.getASPath(autosarDataPrototype.getType()),
                autosarDataPrototype.getType().getCategory()));
        throw new OperationStatusException(status);
    }

	/**
	 * Example: with no ECUC entry, the first instance of type Foo gets Foo_0 and stores 0, and the
	 * next gets Foo_1 and stores 1. An ECUC name leaves the counter untouched.
	 */
	private static String getSoftwareComponentInstanceName(
			ISwComponentPrototype swComponentPrototype,
			ISwComponentType swComponentType,
			Map<String, Integer> swciNames) {
		if (IntermediateModel.getInstance().getEcucAccessor().isRteConfigured()) {
			String swComponentInstanceRef = DataModelAccess.getASPath(swComponentPrototype);
			List<DCtxt> ecucSwcis = IntermediateModel.getInstance().getEcucAccessor().rte.getSoftwareComponentInstances(swComponentInstanceRef);
			// Only the first ECUC instance referring to this prototype path counts; a null name
			// there falls through to the counter scheme.
			if (ecucSwcis.size() > 0) {
				String ecucSwciName = ecucSwcis.get(0).getName();
				if (ecucSwciName != null)
					return ecucSwciName;
			}
		}

		String swComponentTypeName = swComponentType.getShortName();
		int suffix = 0;
		// A missing entry starts at 0; otherwise the stored value plus one is used.
		if (swciNames.get(swComponentTypeName) != null)
			suffix = swciNames.get(swComponentTypeName) + 1;
		swciNames.put(swComponentTypeName, suffix);
		return swComponentTypeName + "_" + suffix;
	}
	
    /**
     * Errors from each port are collected so one bad port does not stop the rest, and all of them
     * are raised together as one exception at the end.
     */
    protected final void addPortInstances() throws OperationStatusException {
        APIOperationStatus status = APIOperationStatus.getOkStatus();
        for (IPortPrototype port : getComponentType().getPorts().values()) {
        	try {
        		createPortInstance(port);
        	} catch (OperationStatusException ose) {
        		status.addStatus(ose.getStatus());
        	}
        }
        if (!status.isOk()) {
        	throw new OperationStatusException(status);
        }
    }
    
    /**
     * Non-provided ports return null and are not recorded here. Adding the same provided prototype
     * again replaces the earlier instance in the map.
     */
    protected SwcPPortInstance createPortInstance(IPortPrototype port)
            throws OperationStatusException {
        SwcPPortInstance ppi = null;
        if (port instanceof IAbstractProvidedPortPrototype) {
            IAbstractProvidedPortPrototype pport = (IAbstractProvidedPortPrototype) port;
        	ppi = new SwcPPortInstance(this, pport);
        	m_providePortInstances.put(pport, ppi);
        }
        return ppi;
    }

    @Override
	public String toString() {
		return "software component instance "
				+ getSoftwareComponentInstanceRef();
	}

    /**
     * A CDS entry can be omitted only when CDS optimization is on, the instance is not in
     * compatibility mode, and it does not support multiple instantiation.
     */
    public boolean isCdsEntryRequired() {
    	return (!IntermediateModel.getInstance().getEcucAccessor().rte.isOptimizeCdsGeneration() ||
    			isCompatibilityMode() ||
    			isSupportsMultipleInstantiation());
    }
}
