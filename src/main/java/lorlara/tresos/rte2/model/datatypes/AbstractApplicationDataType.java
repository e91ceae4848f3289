/*
 * Wraps an application data type from the model and pairs it with its internal-to-physical scale
 * semantics, either derived from the type's data definition properties or handed in. An invalid
 * value is found by walking array and record types down to a primitive leaf, whose invalid value
 * comes from the intermediate model's registry. Value specifications are turned into C values. A
 * constant reference is first resolved through the context's mappings to an implementation
 * constant, which the implementation data type converts; otherwise the application constant's own
 * specification is converted here. Errors gather in one shared buffer and are reported once, with
 * the type's name in front.
 */
package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.jaxb.IdentifiableAdapter;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.conversion.CompuScaleSemantics;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IAbstractRuleBasedValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.ICompositeRuleBasedValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IConstantReference;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IConstantSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IConstantSpecificationMapping;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IConstantSpecificationMappingSet;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IApplicationRecordElement;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationArrayDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationPrimitiveDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationRecordDataType;

import eb.tresos.swcutils.api.asr40.DataTypeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

public abstract class AbstractApplicationDataType extends AbstractDataType {

	@XmlJavaTypeAdapter(value = IdentifiableAdapter.class)
	@XmlElement(name = "applicationDataType")
	private final IApplicationDataType m_applicationDataType;

	/**
	 * Held in iteration order; hasEqualSemantics compares entries position by position, so order
	 * matters.
	 */
	private final Collection<CompuScaleSemantics> m_internalToPhysSemantics;

	public AbstractApplicationDataType(IApplicationDataType _applicationDataType) {
		super(_applicationDataType.getShortName());
		m_applicationDataType = _applicationDataType;
		// Derived once at construction from the wrapped type's data definition properties.
		m_internalToPhysSemantics = CompuScaleSemantics.from(
				m_applicationDataType.getSwDataDefProps());
	}

	protected AbstractApplicationDataType(
			IApplicationDataType _applicationDataType,
			Collection<CompuScaleSemantics> _internalToPhysSemantics) {
		super(_applicationDataType.getShortName());
		m_applicationDataType = _applicationDataType;
		// Only a null collection is rejected. An empty one is allowed and matches any other empty
		// one in hasEqualSemantics.
		Assert.assertNotNull("internalToPhysSemantics", _internalToPhysSemantics);
		m_internalToPhysSemantics = _internalToPhysSemantics;
	}

	public IApplicationDataType getApplicationDataType() {
		return m_applicationDataType;
	}

	/**
	 * Matches only when both collections have the same size and agree element by element in
	 * iteration order. A null entry counts as the default semantics, so [A, null] matches [A,
	 * DEFAULT]. Two empty collections match, and collections of different sizes never do.
	 */
	public boolean hasEqualSemantics(AbstractApplicationDataType _other) {
		Collection<CompuScaleSemantics> i2pList = getInternalToPhysSemantics();
		Collection<CompuScaleSemantics> i2pOtherList = _other.getInternalToPhysSemantics();
		boolean match = false;

		if (i2pList.isEmpty() && i2pOtherList.isEmpty()) {
			match = true;
		} else if (i2pList.size() == i2pOtherList.size()) {
			Iterator<CompuScaleSemantics> iter1 = i2pList.iterator();
			Iterator<CompuScaleSemantics> iter2 = i2pOtherList.iterator();

			while (iter1.hasNext()) {
				CompuScaleSemantics i2p = iter1.next();
				CompuScaleSemantics i2pOther = iter2.next();

				if (i2p == null) {
					i2p = CompuScaleSemantics.DEFAULT;
				}

				if (i2pOther == null) {
					i2pOther = CompuScaleSemantics.DEFAULT;
				}
				// The assignment inside the test keeps the latest comparison result, so the loop
				// stops at the first mismatch with match left false.
				if ((match = i2p.equals(i2pOther)) == false) {
					break;
				}
			}
		}
		return match;
	}


	public Collection<CompuScaleSemantics> getInternalToPhysSemantics() {
		return m_internalToPhysSemantics;
	}

	public LeafValue getInvalid(CVariable info, AbstractSwcBswInstance context, APIOperationStatus status) {
		return getInvalid(getApplicationDataType(), info, context, status);
	}

	/**
	 * Recurses through the type structure in step with the variable's structure. It returns the
	 * first invalid value found at a primitive leaf, or null when none of the leaves it reaches
	 * has one.
	 */
	protected static LeafValue getInvalid(
			IApplicationDataType datatype, CVariable variable,
			AbstractSwcBswInstance context, APIOperationStatus status) {
		if (datatype instanceof IApplicationArrayDataType) {
			IApplicationArrayDataType iApplicationArrayDataType = (IApplicationArrayDataType) datatype;
			IApplicationDataType applicationArrayElementType = iApplicationArrayDataType.getElement().getType();

			// Only the first payload element is examined, so an array's invalid value is that of
			// its element type. next is called without hasNext, so this needs at least one
			// element, or two for a square array.
			Iterator<CVariable> iterator = variable.getPayload().getElements().iterator();

			// skip the availablity element if this is a square array
			if (DataTypeUtils.isVSASquare(iApplicationArrayDataType)) {
				iterator.next();
			}

			return getInvalid(applicationArrayElementType, iterator.next(), context, status);

		} else if (datatype instanceof IApplicationRecordDataType) {
			IApplicationRecordDataType applicationRecordDt = (IApplicationRecordDataType) datatype;
			Collection<CVariable> variableSubVars =
					getRecordApplicationDataTypeElementsWithoutAvailabilityBitField(variable, applicationRecordDt);
			// Sub-variables are consumed in the same order as the type's elements. Fewer
			// sub-variables than elements makes next throw.
			Iterator<CVariable> subvar = variableSubVars.iterator();

			for (IApplicationRecordElement element : applicationRecordDt.getElements().values()) {
				IApplicationDataType applicationSubType = element.getType();
				LeafValue invalid = getInvalid(applicationSubType, subvar.next(), context, status);
				if (invalid != null) {
					return invalid;
				}
			}
		} else if (datatype instanceof IApplicationPrimitiveDataType) {
			// find IM
			AbstractApplicationDataType applDataType =
					IntermediateModel.getInstance().getApplicationDataTypes().get(datatype);

			// The primitive is looked up in the intermediate model's map by its model type. An
			// unregistered type, or one without an invalid value, yields null.
			if (applDataType != null) {
				CValue value = applDataType.getInvalidValue(context, status);
				if (value != null) {
					// Binds the invalid value to a descriptor of this leaf variable.
					VariableDescriptor vd = new VariableDescriptor(variable);
					return new LeafValue(vd, value);
				}
			}
		}
		return null;
	}

	private static Collection<CVariable>
			getRecordApplicationDataTypeElementsWithoutAvailabilityBitField(CVariable variable,
					IApplicationRecordDataType applicationRecordDt) {
		// remove availablity bit field
		// as it is already set but must be dropped for calculation
		// of invalid value
		Collection<CVariable> subVars = variable.getElements();
		// When the type has an optional element and its first element is named
		// availabilityBitfield, the sub-variables are returned unchanged. In every other case, any
		// sub-variable of that name is left out of a new list.
		boolean hasAvailabilityBitField = hasOptionalElement(applicationRecordDt)
				&& isFirstElementAvailabilityBitField(applicationRecordDt);
		return hasAvailabilityBitField ? subVars
				: subVars.stream()
						.filter(e -> !e.getName().equals("availabilityBitfield"))
						.collect(Collectors.toCollection(() -> new ArrayList<CVariable>()));

	}

	private static boolean hasOptionalElement(IApplicationRecordDataType datatype) {
		for (IApplicationRecordElement element : datatype.getElements().values()) {
			if (element.getIsOptional()) {
				return true;
			}
		}
		return false;
	}

	private static boolean isFirstElementAvailabilityBitField(IApplicationRecordDataType datatype) {
		// True only when the element map is non-empty and its first element, in the map's
		// iteration order, has that short name.
		return datatype.getElements().values().stream().findFirst().isPresent()
				&& datatype.getElements().values().stream().findFirst().get().getShortName()
						.equals("availabilityBitfield");
	}

	protected CValue transformConstantReference(IConstantReference _constantRef,
			AbstractSwcBswInstance _context,
			AbstractImplementationDataType _imImplDataType,
			APIOperationStatus _status,
			StringBuilder _errorContext) {

		// forward to implementation specified or transform for appl. constant
		// specified
		Assert.assertNotNull("imImplDataType", _imImplDataType);

		IConstantSpecification applConstantSpec = _constantRef.getConstant();

		IConstantSpecification implConstantSpec = null;

		// get implementation constant specified
		FOUND: for (IConstantSpecificationMappingSet constantMappings : _context.getConstantsMappings()) {
			for (IConstantSpecificationMapping mapping : constantMappings.getMappings()) {
				if (applConstantSpec.equals(mapping.getApplConstant())) {
					if (mapping.getImplConstant() != null) {
						implConstantSpec = mapping.getImplConstant();
						break FOUND;
					}
				}
			}
		}

		// An implementation constant is converted by the implementation data type directly.
		// Without one, the application constant's own specification goes through
		// transformValueSpec again, so a chain of constant references is followed.
		if (implConstantSpec != null) {
			return _imImplDataType.transformValueSpec(implConstantSpec.getValueSpec(),
					_status,
					_errorContext);
		}

		return transformValueSpec(applConstantSpec.getValueSpec(), _context, _imImplDataType, _status, _errorContext);
	}

	public CValue transformValueSpec(IValueSpecification _valueSpec,
			AbstractSwcBswInstance _context,
			AbstractImplementationDataType _imImplDataType,
			APIOperationStatus _status) {

		StringBuilder errorContext = new StringBuilder();

		CValue retValue = transformValueSpec(_valueSpec,
				_context,
				_imImplDataType,
				_status,
				errorContext);
		// The error is reported once as a single status, with the type's name placed before the
		// collected text. An empty buffer means no error was recorded, and no status is added.
		if (errorContext.length() > 0) {
			errorContext.insert(0, getName());
			_status.addStatus(RteOperationStatus.VALUE_SPECIFICATION_DOES_NOT_MATCH_DATATYPE(errorContext.toString()));
		}
		return retValue;
	}

	protected CValue transformValueSpec(IValueSpecification _valueSpec,
			AbstractSwcBswInstance _context,
			AbstractImplementationDataType _imImplDataType,
			APIOperationStatus _status,
			StringBuilder _errorContext) {

		// Only constant references are handled here; any other specification yields null.
		if (_valueSpec instanceof IConstantReference) {
			IConstantReference applConstantSpec = (IConstantReference) _valueSpec;
			return transformConstantReference(applConstantSpec,
					_context,
					_imImplDataType,
					_status,
					_errorContext);
		}
		return null;
	}

	public abstract AbstractApplicationDataType clone(Collection<CompuScaleSemantics> _internalToPhysSemantics);

	protected List<CValue> transformValueSpec(IValueSpecification _valueSpec,
			AbstractSwcBswInstance _context,
			AbstractImplementationDataType _implDt,
			APIOperationStatus _status,
			StringBuilder _errorContext,
			int _arrayIndex, long _arraySize) {

		// A rule-based specification receives the number of elements left from the index onward:
		// index 2 of size 5 leaves 3.
		if (_valueSpec instanceof IAbstractRuleBasedValueSpecification) {
			return transformRuleBasedValueSpec(
					(IAbstractRuleBasedValueSpecification) _valueSpec, _context,
					_implDt, _arraySize - _arrayIndex, _errorContext, _status);
		}

		// Any other specification gives a fixed-size list of one element, which may be null.
		return Arrays.asList(transformValueSpec(_valueSpec, _context, _implDt, _status, _errorContext));
	}

	@Override
	@SuppressWarnings("nullness")
	protected List<CValue> getCompositeRuleArgCValues(
			ICompositeRuleBasedValueSpecification compRBVS,
			AbstractSwcBswInstance _context, AbstractImplementationDataType _implDt,
			StringBuilder _subErrorContext, APIOperationStatus _status) {

		// Each argument is converted separately into the shared error buffer, keeping argument
		// order; an argument that cannot be converted stays as a null entry.
		return compRBVS.getArguments().stream()
				.map(vs -> transformValueSpec(vs, _context, _implDt, _status, _subErrorContext))
				.collect(Collectors.toList());
	}

	@XmlElement(name = "category")
	public String getCategory() {
		return m_applicationDataType.getCategory();
	}

}
