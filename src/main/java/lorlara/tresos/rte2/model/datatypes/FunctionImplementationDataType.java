/*
 * Models a C function-pointer type for code generation. An instance is built either directly from
 * a name, a return type and an argument list, or from a model type whose pointer-target properties
 * carry a function pointer signature; in that case the return and argument types are resolved
 * through the data types allocator. The result is wrapped as a type reference to an inner
 * definition and shares its return type and arguments. Non-typedef definitions are emitted through
 * a function-pointer definition macro, the size is the platform pointer size, and zero
 * initialization uses the null pointer define.
 */
package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CFunctionPointer;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.compilerabstraction.FuncPointerDefinitionMacro;
import lorlara.tresos.rte2.cobjects.values.CNullPtrDefine;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.preprocessor.DataTypesAllocator;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IAbstractRuleBasedValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;

import java.util.EnumSet;

public class FunctionImplementationDataType extends AbstractImplementationDataType {
	private final AbstractImplementationDataType m_returnType;	// void functions use the void type instead of null
	private final Arguments m_arguments;

	public FunctionImplementationDataType(String functionName, AbstractImplementationDataType returnType, Arguments arguments) {
		super(functionName, false, false, TYPE.POINTER);
		m_returnType = returnType;
		// The argument list must be non-null, even for a function without parameters; the return
		// type is not checked here.
		Assert.assertNotNull("arguments", arguments);
		m_arguments = arguments;
	}

	/**
	 * Used by createTypeReference: the reference carries the model type's identity but takes the
	 * return type and arguments from the referenced definition.
	 */
	private FunctionImplementationDataType(IImplementationDataType typeRef, FunctionImplementationDataType referencedType) {
		super(typeRef, referencedType);
		m_returnType = referencedType.getReturnType();
		m_arguments = referencedType.getArguments();
	}

	/**
	 * Builds an inner definition named after the model type's short name, then wraps it as a
	 * reference through the private constructor. When the signature has no return type, VOID is
	 * used, so m_returnType is not null on this path.
	 */
	public FunctionImplementationDataType(IImplementationDataType dataType, DataTypesAllocator dta) throws OperationStatusException {
		this(dataType, new FunctionImplementationDataType(dataType.getShortName(), dataType.getSwDataDefProps().getSwPointerTargetProps().getFunctionPointerSignature().getReturnType() != null ? dta
				.processImplementationDataType(dataType.getSwDataDefProps().getSwPointerTargetProps().getFunctionPointerSignature().getReturnType().getSwDataDefProps().getImplementationDataType())
				: VoidImplementationDataType.VOID, new Arguments(dataType.getSwDataDefProps().getSwPointerTargetProps().getFunctionPointerSignature(), dta)));
	}

	@Override
	public String generateTypeDefinition() {
		// Typedef instances are rendered by the base class; only the remaining instances take the
		// macro path below.
		if (isTypedef()) return super.generateTypeDefinition();

		// The macro receives the return type as it would appear in a variable declaration, the
		// comma-joined argument types and this type's name.
		return new FuncPointerDefinitionMacro(false, m_returnType.generateVariableDeclarationType(), getArgumentTypeList(), getName()).toString();
	}

	public AbstractImplementationDataType getReturnType() {
		return m_returnType;
	}

	public Arguments getArguments() {
		return m_arguments;
	}

	public String getArgumentTypeList() {
		return m_arguments.generateArgumentTypes();
	}

	@Override
	public CValue getZeroInitializationValue() {
		return CNullPtrDefine.INSTANCE;
	}

	@Override
	public AbstractImplementationDataType createTypeReference(IImplementationDataType typeRef) {
		FunctionImplementationDataType clonedType = new FunctionImplementationDataType(typeRef, this);
		return clonedType;
	}

	@Override
	public AbstractImplementationDataType createTypeReference(String name) {
		return null;
	}

	@Override
	public int getSizeOfBits() {
		// The allocator reports the pointer size in bytes, so a 4-byte pointer gives 32 bits.
		return IntermediateModel.getInstance().getDataTypeAllocator().getBaseTypePropertiesAccessor().getPointerSize() * 8;
	}

	@Override
	public CFunctionPointer createCVariable(CharSequence name, EnumSet<CVariable.Options> options, CScope scope) {
		// The variable is a function pointer object bound to this type, so code generated for it
		// uses the stored signature.
		return new CFunctionPointer(this, name, null, options, scope);
	}

	@Override
	protected CValue transformValueSpec(IValueSpecification valueSpec, APIOperationStatus status, StringBuilder errorContext) {
		return null;
	}

	@Override
	public String getAlignmentPostfix() {
		return "";
	}

	@Override
	protected RuleArgValues getRuleArgVals(IAbstractRuleBasedValueSpecification ruleBasedValSpec, AbstractSwcBswInstance context, AbstractImplementationDataType imImplDataType,
			StringBuilder subErrorContext, APIOperationStatus status) {
		return null;
	}
}
