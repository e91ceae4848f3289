/*
 * Models a C pointer type and what it points to, including the constness of both the pointer and
 * its target and any extra native qualifiers. Pointers built from model types, type elements or
 * service arguments all go through processDataReferenceElement, which reads the pointer-target
 * properties, resolves the target type through the allocator and recurses for pointers to
 * pointers. Type references, whether made from a model type or from a name, share the target type
 * and hand target and constness lookups to the referenced definition. JAXB annotations expose the
 * target, constness and qualifiers when the model is serialized.
 */
package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.datamodel2.data.node.classmodel.IClassEntity;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.CPointer;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CNullPtrDefine;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.preprocessor.DataTypesAllocator;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IAbstractRuleBasedValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwPointerTargetProps;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.SwImplPolicyEnum;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataTypeElement;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.serviceprocesstask.ISwServiceArg;

import java.util.EnumSet;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

public class PointerImplementationDataType extends AbstractImplementationDataType {
	/**
	 * This stays null when the source properties give no usable target.
	 */
	private final AbstractImplementationDataType m_targetType;
	/**
	 * Set only by the service-argument constructor, and used to report that argument's path as the
	 * source name.
	 */
	private ISwServiceArg m_srcSwServiceArg = null;
	private boolean m_isTargetConst = false;
	@XmlElement(name = "targetAdditionalNativeTypeQualifier")
	private String m_targetAdditionalNativeTypeQualifier = null;
	private boolean m_isConstPointer = false; // if true: const pointer (top level)
	@XmlElement(name = "additionalNativeTypeQualifier")
	private String m_additionalNativeTypeQualifier = null;

	/**
	 * The pointer built from the properties becomes the inner definition, and this instance
	 * becomes a reference to it that carries the model type's identity.
	 */
	public PointerImplementationDataType(IImplementationDataType dataType, DataTypesAllocator dta) throws OperationStatusException {
		this(dataType, new PointerImplementationDataType(processDataReferenceElement(dataType.getSwDataDefProps(), dta)));
	}

	public PointerImplementationDataType(IImplementationDataTypeElement dataTypeElement, DataTypesAllocator dta) throws OperationStatusException {
		this(processDataReferenceElement(dataTypeElement.getSwDataDefProps(), dta));
	}

	/**
	 * Copies everything extracted from the properties, so each public constructor that parses
	 * properties ends here.
	 */
	private PointerImplementationDataType(ProcessedDataReference processed) {
		this(processed.targetDataType, processed.isTargetConst);
		m_targetAdditionalNativeTypeQualifier = processed.targetAdditionalNativeTypeQualifier;
		m_additionalNativeTypeQualifier = processed.additionalNativeTypeQualifier;
		m_targetAdditionalNativeTypeQualifier = processed.targetAdditionalNativeTypeQualifier;
		m_isConstPointer = processed.isConstPointer;
	}

	public PointerImplementationDataType(AbstractImplementationDataType targetDataType, boolean isTargetConst) {
		// A null name makes this an anonymous pointer type.
		super(null, true, false, TYPE.POINTER);
		m_targetType = targetDataType;
		m_isTargetConst = isTargetConst;
	}

	public PointerImplementationDataType(AbstractImplementationDataType targetDataType, boolean isTargetConst, boolean isConstPointer) {
		this(targetDataType, isTargetConst);
		m_isConstPointer = isConstPointer;
	}

	public PointerImplementationDataType(ISwServiceArg arg, DataTypesAllocator dataTypeAllocator) throws OperationStatusException {
		this(processDataReferenceElement(arg.getSwDataDefProps(), dataTypeAllocator));
		m_srcSwServiceArg = arg;
	}

	/**
	 * Only the target is copied; target and pointer constness are read through getReferencedType
	 * at call time.
	 */
	private PointerImplementationDataType(IImplementationDataType typeRef, PointerImplementationDataType referencedType) {
		super(typeRef, referencedType);
		m_targetType = referencedType.m_targetType;
	}

	/**
	 * The true flag passed by createTypeReference(String) asks the base class for a separate type
	 * definition under the new name.
	 */
	private PointerImplementationDataType(String name, PointerImplementationDataType referencedType, boolean createTypeDefinition) {
		super(name, referencedType, createTypeDefinition);
		m_targetType = referencedType.m_targetType;
	}

	@XmlElement(name = "targetTypeRef")
	@XmlIDREF
	public AbstractImplementationDataType getTargetType() {
		// Walks the chain of references recursively, so a reference to a reference still yields
		// the target of the defining pointer.
		PointerImplementationDataType referencedType = getReferencedType();
		return referencedType != null ? referencedType.getTargetType() : m_targetType;
	}

	@Override
	public PointerImplementationDataType getReferencedType() {
		return (PointerImplementationDataType)super.getReferencedType();
	}

	@Override
	public String getSrcTypeQualifiedName() {
		// When the pointer came from a service argument, that argument's AUTOSAR path is returned
		// instead of the type's own qualified name.
		return m_srcSwServiceArg != null ? DataModelAccess.getASPath(m_srcSwServiceArg) : super.getSrcTypeQualifiedName();
	}

	private static class ProcessedDataReference {
		protected AbstractImplementationDataType targetDataType;
		protected boolean isTargetConst;
		protected String targetAdditionalNativeTypeQualifier;
		protected boolean isConstPointer;
		protected String additionalNativeTypeQualifier;
	}

	/**
	 * When either pointer-target properties or the target's data definition properties are absent,
	 * the result keeps its defaults: no target, no constness and no qualifiers.
	 */
	private static ProcessedDataReference processDataReferenceElement(ISwDataDefProps swDataDefProps, DataTypesAllocator dta) throws OperationStatusException {
		ProcessedDataReference result = new ProcessedDataReference();

		ISwPointerTargetProps swPointerTargetProps = swDataDefProps.getSwPointerTargetProps();
		if (swPointerTargetProps == null) {
			return result;
		}

		ISwDataDefProps targetDataDefProps = swPointerTargetProps.getSwDataDefProps();
		if (targetDataDefProps == null) {
			return result;
		}

		// The target category chooses how the target is resolved. VALUE builds a native C type
		// from the base type, with any enumerations resolved; TYPE_REFERENCE runs the referenced
		// implementation type through the allocator; DATA_REFERENCE recurses so the target is
		// itself a pointer, for example a pointer to a pointer to a byte type.
		if ("VALUE".equals(swPointerTargetProps.getTargetCategory())) {
			if (targetDataDefProps.getBaseType() != null) {
				PrimitiveImplementationDataType baseImplType = dta.addNativeCType(targetDataDefProps.getBaseType(), Enumerations.resolveEnumerations(targetDataDefProps), null);
				result.targetDataType = baseImplType;
			}
		} else if ("TYPE_REFERENCE".equals(swPointerTargetProps.getTargetCategory())) {
			if (targetDataDefProps.getImplementationDataType() != null) {
				result.targetDataType = dta.processImplementationDataType(targetDataDefProps.getImplementationDataType());
			}
		} else if ("DATA_REFERENCE".equals(swPointerTargetProps.getTargetCategory()) && targetDataDefProps.getSwPointerTargetProps() != null) {
			result.targetDataType = new PointerImplementationDataType(processDataReferenceElement(targetDataDefProps, dta));
		}
		// Target constness comes from the inner properties and pointer constness from the outer
		// ones: a const byte pointed to by a plain pointer gives isTargetConst true and
		// isConstPointer false.
		result.isTargetConst = SwImplPolicyEnum.CONST.equals(targetDataDefProps.getSwImplPolicy());
		result.targetAdditionalNativeTypeQualifier = targetDataDefProps.getAdditionalNativeTypeQualifier();
		result.isConstPointer = SwImplPolicyEnum.CONST.equals(swDataDefProps.getSwImplPolicy());
		result.additionalNativeTypeQualifier = swDataDefProps.getAdditionalNativeTypeQualifier();
		return result;
	}

	@Override
	public CValue getZeroInitializationValue() {
		return CNullPtrDefine.INSTANCE;
	}

	@Override
	public PointerImplementationDataType createTypeReference(IImplementationDataType typeRef) {
		PointerImplementationDataType clonedType = new PointerImplementationDataType(typeRef, this);
		return clonedType;
	}

	@Override
	public AbstractImplementationDataType createTypeReference(String name) {
		return new PointerImplementationDataType(name, this, true);
	}

	@XmlElement(name = "isTargetConst")
	public boolean isTargetConst() {
		// References take target constness from the definition; isConstPointer delegates the same way.
		if (getReferencedType() != null) { return getReferencedType().isTargetConst(); }
		return m_isTargetConst;
	}

	public String getTargetAdditionalNativeTypeQualifier() {
		return m_targetAdditionalNativeTypeQualifier;
	}

	@XmlElement(name = "isConstPointer")
	public boolean isConstPointer() {
		// Returns the top-level const of the pointer itself, as opposed to the constness of what
		// it points to.
		if (getReferencedType() != null) { return getReferencedType().isConstPointer(); }
		return m_isConstPointer;
	}

	public String getAdditionalNativeTypeQualifier() {
		return m_additionalNativeTypeQualifier;
	}

	@Override
	public CPointer createCVariable(CharSequence name, EnumSet<CVariable.Options> options, CScope scope) {
		return new CPointer(this, name, null, options, scope);
	}

	@Override
	protected CValue transformValueSpec(IValueSpecification valueSpec, APIOperationStatus status, StringBuilder errorContext) {
		return null;
	}

	@Override
	public boolean isCastToVoidRequired(PointerImplementationDataType targetType) {
		// No cast is needed when the base class rules it out or when this pointer points to void.
		if (!super.isCastToVoidRequired(targetType)) return false;
		if (getTargetType() instanceof VoidImplementationDataType) return false;
		// A pointer to an array whose element type equals this pointer's target is not cast
		// either, for example a byte pointer against a pointer to a byte array of four elements.
		if (targetType.getTargetType() instanceof ArrayImplementationDataType && ((ArrayImplementationDataType)targetType.getTargetType()).getBaseType().equals(getTargetType())) return false;
		// In every other case a cast is needed only when the two target types differ.
		return !targetType.getTargetType().equals(getTargetType());
	}

	@Override
	public int getSizeOfBits() {
		// we ignore the size of the memory model here - so pointer to far functions are not properly handled
		return IntermediateModel.getInstance().getDataTypeAllocator().getBaseTypePropertiesAccessor().getPointerSize() * 8;
	}

	@Override
	protected RuleArgValues getRuleArgVals(IAbstractRuleBasedValueSpecification ruleBasedValSpec, AbstractSwcBswInstance context, AbstractImplementationDataType imImplDataType,
			StringBuilder subErrorContext, APIOperationStatus status) {
		// Rule-based value specifications are not supported for pointers: the status records the
		// type name, the specification class and its origin, and the caller receives null.
		status.addStatus(RteOperationStatus.RULE_BASED_VALUE_SPECIFICATION_NOT_SUPPORTED_FOR_DATATYPE(getName(), ruleBasedValSpec.getClass().getSimpleName(), ((IClassEntity)ruleBasedValSpec).getOrigin()));
		return null;
	}
}
