package lorlara.tresos.rte2.model.swcbswinstance;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.ecuc.RipsContainer;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.jaxb.IXmlNames;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.exclusivearea.ExclusiveArea;
import lorlara.tresos.rte2.model.api.mode.ModeDeclarationDefineSet;
import lorlara.tresos.rte2.model.datatypes.AbstractApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.AbstractDataType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.DataTypePairImpl;
import lorlara.tresos.rte2.model.datatypes.Enumerations;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;
import lorlara.tresos.rte2.model.datatypes.Range;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.IPPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.IPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.IRPortInstance;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.serviceprocesstask.ISwServiceArg;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IConstantSpecificationMappingSet;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.globalconstraints.IDataConstrRule;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementation.IImplementation;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior.IIncludedDataTypeSet;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.modedeclaration.IModeDeclarationGroup;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.swcbswmapping.ISwcBswMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IAutosarDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IDataTypeMappingSet;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IModeRequestTypeMap;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.internalbehavior.IExclusiveArea;

import eb.tresos.swcutils.api.asr40.DataTypeUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

/**
 * Common base of software component instances and BSW module instances: the part of the ECU
 * software that is mapped to a partition, has ports, exclusive areas and uses data types whose
 * ranges, enumerations and mode declarations the generated type headers define.
 */
public abstract class AbstractSwcBswInstance extends AbstractUUID {

	/**
	 * Resolves the implementation (and application) data type of a data prototype in the context
	 * of an instance, using the instance's data type mappings.
	 */
	public static final class DataTypePair {

		private DataTypePair() {
		}

		/**
		 * An application data type is mapped to its implementation data type through the data
		 * type mapping sets of the instance; an implementation data type is used as it is. The
		 * type is recorded as used by the instance.
		 */
		public static IDataTypePair processDataType(IAutosarDataType dataType, AbstractSwcBswInstance inst)
				throws OperationStatusException {
			// Checked first, because a null type would fall into the implementation branch and
			// fail only later at getShortName.
			Assert.assertNotNull("dataType", dataType);
			final AbstractApplicationDataType applDataType;
			final IImplementationDataType implDataType;
			if (dataType instanceof IApplicationDataType) {
				// This is null when the model has no entry for the type, and the pair then carries
				// no application type.
				applDataType = IntermediateModel.getInstance().getApplicationDataTypes().get(dataType);
				// The mapping sets of the instance are used, so the same application type can map
				// to different implementation types in different instances.
				implDataType = DataTypeUtils.getImplementationDataType((IApplicationDataType) dataType, inst.getDataTypeMappings());
			} else {
				applDataType = null;
				implDataType = (IImplementationDataType) dataType;
			}
			// Both branches must yield an implementation type; an unmapped application type stops
			// here with the type and the instance in the message.
			Assert.assertNotNull("implementation data type of " + dataType.getShortName() + " in " + inst, implDataType);
			// Records the type as used, with an empty literal prefix, so its ranges and literals
			// are kept under their own names.
			inst.processDataType(dataType, implDataType);
			return new DataTypePairImpl(applDataType, ImplementationDataTypes.getInstance().get(implDataType));
		}

		/**
		 * The data type of a BSW service argument is the implementation data type of its data
		 * definition properties.
		 */
		public static IDataTypePair processDataType(ISwServiceArg swServiceArg, AbstractSwcBswInstance inst)
				throws OperationStatusException {
			// A null implementation type here fails the not-null assertion of the other overload.
			return processDataType(swServiceArg.getSwDataDefProps().getImplementationDataType(), inst);
		}
	}

	private final Partition m_partition;

	/**
	 * Keyed by model element, so each exclusive area gets one instance per SWC/BSW instance, in
	 * first-use order.
	 */
	private final Map<IExclusiveArea, ExclusiveArea> m_exclusiveAreas = new LinkedHashMap<>();

	/**
	 * The linked collections below keep first-seen order, so anything built from them comes out in
	 * the same order on every run.
	 */
	private final Set<AbstractDataType> m_processedDataTypes = new LinkedHashSet<>();

	/**
	 * Keyed by prefixed name; the first range recorded for a name is kept.
	 */
	private final Map<String, Range> m_ranges = new LinkedHashMap<>();

	private final Map<String, CDefine> m_enumerationLiterals = new LinkedHashMap<>();

	private final Map<String, ModeDeclarationDefineSet> m_externalModeDeclarationDefineSets = new LinkedHashMap<>();

	/**
	 * @param partition
	 *            the partition the instance is mapped to; null for instances that are not mapped
	 *            (parameter components)
	 */
	protected AbstractSwcBswInstance(Partition partition) {
		m_partition = partition;
	}

	public Partition getPartition() {
		return m_partition;
	}

	/** @return the name of the instance used in generated identifiers */
	public abstract String getName();

	/** @return the short name of the prototype or module description */
	public abstract String getSwcBswInstanceName();

	public abstract IImplementation getImplementation();

	public abstract Collection<? extends IPPortInstance> getProvidePortInstances();

	public abstract Collection<? extends IRPortInstance> getRequirePortInstances();

	public abstract Set<? extends IDataTypeMappingSet> getDataTypeMappings();

	public abstract Set<? extends IConstantSpecificationMappingSet> getConstantsMappings();

	public abstract boolean isSupportsMultipleInstantiation();

	/** Checks that a SWC/BSW mapping refers to the behavior of this instance. */
	public abstract void verifyRunnableToSchedulableMapping(ISwcBswMapping swcBswMapping, APIOperationStatus status);

	/** @return the identifier that makes names derived from this instance unique */
	public String getUniqueIdentifier() {
		return getName();
	}

	/**
	 * The implementation data type mapped to the mode declaration group in the mode request type
	 * maps of the instance, or null if there is none.
	 */
	public IImplementationDataType getImplementationDataTypeOfModeGroup(IModeDeclarationGroup modeDeclarationGroup)
			throws OperationStatusException {
		// The first map found over all mapping sets wins; mode groups are compared by identity.
		for (IDataTypeMappingSet mappingSet : getDataTypeMappings()) {
			for (IModeRequestTypeMap map : mappingSet.getModeRequestTypeMaps()) {
				if (map.getModeGroup() == modeDeclarationGroup) {
					return map.getImplementationDataType();
				}
			}
		}
		return null;
	}

	/** The exclusive area instance of the model element, created on first use. */
	public ExclusiveArea addOrGetExclusiveArea(IExclusiveArea exclusiveArea) {
		Assert.assertNotNull("exclusiveArea", exclusiveArea);
		// The first call creates the instance and later calls return that same instance.
		return m_exclusiveAreas.computeIfAbsent(exclusiveArea, ea -> new ExclusiveArea(ea, this));
	}

	@XmlElementWrapper(name = IXmlNames.EXCLUSIVE_AREAS)
	@XmlElement(name = IXmlNames.EXCLUSIVE_AREA)
	public Collection<ExclusiveArea> getExclusiveAreas() {
		return Collections.unmodifiableCollection(m_exclusiveAreas.values());
	}

	/**
	 * @return the headers Rte_Rips_&lt;plug-in&gt;.h of the RIPS plug-ins participating in the
	 *         communication of this instance, sorted by plug-in name
	 */
	public Set<String> getParticipatingRipsPluginInclusions() {
		// sorted() uses the natural order of RipsContainer, and the linked set keeps that order
		// and drops duplicate names. A plug-in named "Foo" gives "Rte_Rips_Foo.h".
		return getParticipatingRipsPlugins()
				.sorted()
				.map(rips -> "Rte_Rips_" + rips.getName() + ".h")
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}

	/** @return the RIPS plug-ins handling data of this instance's ports or exclusive areas */
	public Stream<RipsContainer> getParticipatingRipsPlugins() {
		// Data instances and exclusive areas without a RIPS container yield null, which is
		// filtered out, and distinct lists a plug-in reached through several of them once.
		return Stream.concat(
				Stream.concat(getProvidePortInstances().stream(), getRequirePortInstances().stream())
						.flatMap(port -> port.getVariableDataInstances().stream())
						.map(vdi -> vdi.getRipsContainer()),
				getExclusiveAreas().stream().map(ea -> ea.getRipsContainer()))
				.filter(Objects::nonNull)
				.distinct();
	}

	/** Records a data type used by the instance, without literal prefix. */
	public void processDataType(IAutosarDataType dataType, IImplementationDataType implDataType)
			throws OperationStatusException {
		processDataType(dataType, implDataType, "");
	}

	/**
	 * Records the data type and its implementation data type as used by the instance, together
	 * with the ranges of its data constraints and the enumeration literals of its compu method;
	 * the literal prefix is put before the names of both.
	 */
	protected void processDataType(IAutosarDataType dataType, IImplementationDataType implDataType, String prefix)
			throws OperationStatusException {
		// An application type is recorded only if the model knows it; the implementation type is
		// still handled below.
		if (dataType instanceof IApplicationDataType) {
			final AbstractApplicationDataType applDataType = IntermediateModel.getInstance().getApplicationDataTypes().get(dataType);
			if (applDataType != null) {
				m_processedDataTypes.add(applDataType);
			}
		}
		if (implDataType != null) {
			final AbstractImplementationDataType imImplDataType = ImplementationDataTypes.getInstance().get(implDataType);
			if (imImplDataType != null) {
				m_processedDataTypes.add(imImplDataType);
			}
		}
		// Without data definition properties there are no constraints or literals, but the types
		// above are already recorded.
		final ISwDataDefProps swDataDefProps = dataType.getSwDataDefProps();
		if (swDataDefProps == null) {
			return;
		}
		if (swDataDefProps.getDataConstr() != null) {
			// Application types are limited by their physical constraints, implementation types by
			// their internal ones.
			final boolean physical = dataType instanceof IApplicationDataType;
			for (IDataConstrRule rule : swDataDefProps.getDataConstr().getDataConstrRules()) {
				final Pair<BigInteger, BigInteger> limits = physical ? Range.parseLimits(rule.getPhysConstrs())
						: Range.parseLimits(rule.getInternalConstrs());
				// Only the first rule with parseable limits defines the range, and the rules after
				// it are ignored.
				if (limits != null) {
					// With prefix "P_" and type "Speed" the range is named "P_Speed".
					final String name = prefix + dataType.getShortName();
					// If a type is processed twice, or two types share a prefixed name, the first
					// range is kept.
					m_ranges.putIfAbsent(name, new Range(name, limits.getFirst().toString(), limits.getSecond().toString()));
					break;
				}
			}
		}
		final Enumerations enumerations = Enumerations.resolveEnumerations(swDataDefProps);
		if (enumerations != null) {
			for (CDefine literal : enumerations.getLiterals()) {
				final String name = prefix + literal.getName();
				// The literal is renamed with the prefix but keeps its value, and the first
				// literal of a name wins.
				m_enumerationLiterals.putIfAbsent(name, new CDefine(name, literal.getValue()));
			}
		}
	}

	/**
	 * Processes the data types of the included data type sets with their literal prefixes.
	 */
	protected void processIncludedDataTypeMappingSet(Collection<? extends IIncludedDataTypeSet> includedDataTypeSets)
			throws OperationStatusException {
		for (IIncludedDataTypeSet dataTypeSet : includedDataTypeSets) {
			// A set without literal prefix uses the empty prefix.
			final String prefix = dataTypeSet.getLiteralPrefix() != null ? dataTypeSet.getLiteralPrefix() : "";
			for (IAutosarDataType dataType : dataTypeSet.getDataTypes()) {
				// Any type that is not an implementation type is taken as an application type and
				// mapped through this instance's sets. A null result is accepted by
				// processDataType.
				final IImplementationDataType implDataType = dataType instanceof IImplementationDataType
						? (IImplementationDataType) dataType
						: DataTypeUtils.getImplementationDataType((IApplicationDataType) dataType, getDataTypeMappings());
				processDataType(dataType, implDataType, prefix);
			}
		}
	}

	/** @return the model implementation data types of the included data type sets */
	protected Collection<AbstractImplementationDataType> getIncludedDataTypeSets(
			Collection<? extends IIncludedDataTypeSet> includedDataTypeSets) {
		final List<AbstractImplementationDataType> result = new ArrayList<>();
		for (IIncludedDataTypeSet dataTypeSet : includedDataTypeSets) {
			for (IAutosarDataType dataType : dataTypeSet.getDataTypes()) {
				// Only implementation types are collected, and application types in the sets are
				// skipped.
				if (dataType instanceof IImplementationDataType) {
					final AbstractImplementationDataType idt = ImplementationDataTypes.getInstance().get((IImplementationDataType) dataType);
					// The contains check keeps each type once, in first-seen order.
					if (idt != null && !result.contains(idt)) {
						result.add(idt);
					}
				}
			}
		}
		return result;
	}

	/** @return the application and implementation data types used by the instance */
	public Set<AbstractDataType> getProcessedDataTypes() {
		return Collections.unmodifiableSet(m_processedDataTypes);
	}

	/** @return the ranges of the used data types by name */
	public Map<String, Range> getRanges() {
		return Collections.unmodifiableMap(m_ranges);
	}

	/** @return the enumeration literals of the used data types by name */
	public Map<String, CDefine> getEnumerationLiterals() {
		return Collections.unmodifiableMap(m_enumerationLiterals);
	}

	/** @return the mode declaration defines of the mode groups the instance uses, by group name */
	public Map<String, ModeDeclarationDefineSet> getExternalModeDeclarationDefineSets() {
		return Collections.unmodifiableMap(m_externalModeDeclarationDefineSets);
	}

	/** The mode declaration defines of the named mode group, created on first use. */
	public ModeDeclarationDefineSet addOrGetExternalModeDeclarationDefineSet(String name) {
		Assert.assertNotNull("name", name);
		// The new set is named after the group, since name and key are the same.
		return m_externalModeDeclarationDefineSets.computeIfAbsent(name, key -> new ModeDeclarationDefineSet(name));
	}
}
