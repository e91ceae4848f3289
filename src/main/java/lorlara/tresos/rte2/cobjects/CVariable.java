package lorlara.tresos.rte2.cobjects;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.api.BaseAPI;
import lorlara.tresos.rte2.cobjects.compilerabstraction.VarDefinitionMacro;
import lorlara.tresos.rte2.cobjects.files.IMemSection;
import lorlara.tresos.rte2.cobjects.review.ReviewComment;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICAddress;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.operations.CAddressOfOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CDereferenceOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CPointerTypeCastOperation;
import lorlara.tresos.rte2.cobjects.values.operations.CSimpleAssignment;
import lorlara.tresos.rte2.cobjects.values.operations.CSizeOfOperation;
import lorlara.tresos.rte2.cobjects.values.operations.ICComparable;
import lorlara.tresos.rte2.model.datatypes.AbstractApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.memorysection.MemorySection;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.auxillaryobjects.ISwAddrMethod;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Defines a C variable.
 */
public abstract class CVariable extends CValue implements Comparable<CVariable>, ICComparable, IMemSection, IDataTypePair{

	/**
	 * Constructor for a C-Variable
	 * @param dataType The dataType of this CVariable
	 * @param nameExpression Name of the variable
	 * @param initialValue value used to initialize this variable, may be null
	 * @param options to specify static or const
	 * @param scope to specify global or local or null
	 */
	public CVariable(AbstractImplementationDataType dataType, CharSequence nameExpression, ICValue initialValue, EnumSet<Options> options, CScope scope) {
		// Both name and data type are required; initialValue and scope may be null, and a null
		// options set becomes an empty set so the is* queries never see null.
		Assert.assertNotNull("dataType", dataType);
		Assert.assertNotNull("name", nameExpression);
		this.dataType = dataType;
		this.m_nameExpression = nameExpression;
		this.initialValue = initialValue;
		// The caller's EnumSet is kept, not copied, so later changes to it change this variable's
		// CONST/STATIC/VOLATILE flags.
		this.options = options==null ? EnumSet.noneOf(Options.class) : options;
		this.scope = scope;
	}


	protected final CharSequence m_nameExpression;
	
	public enum Options {CONST, STATIC, VOLATILE};
	protected final EnumSet<Options> options;
	protected final CScope scope;

	public CScope getScope() {
		return scope;
	}

	public boolean isConst() {
		return options.contains(Options.CONST);
	}

	public boolean isStatic() {
		return options.contains(Options.STATIC);
	}

	public boolean isVolatile() {
		return options.contains(Options.VOLATILE);
	}


	/**
	 * Initial variable value. May be <code>null</code>, if there shall be no initialization of this variable.
	 */
	private ICValue initialValue = null;

	/**
	 * Invalid value of this variable
	 */
	private CValue invalidValue = null;

	public ICValue getInitValue() {
		return initialValue;
	}

	/**
	 * Sets the initial variable value for initialization.
	 * @param initialValue May be <code>null</code>, if there shall be no initialization of this variable.
	 */
	public void setInitValue(ICValue initialValue) {
		this.initialValue = initialValue;
	}

	public CValue getInvalidValue() {
		return invalidValue;
	}

	public void setInvalidValue(CValue invalidValue) {
		this.invalidValue = invalidValue;
	}


	@Override
	public CVariable clone(){
		// Clones keep the same name; subclasses decide which state the copy carries.
		return clone(m_nameExpression);
	}

	/**
	 * Factory method to be overridden
	 * @param name
	 * @return
	 */
	protected abstract CVariable clone(CharSequence name);
	
	/**
	 * Global or TypeDef variables use the compiler abstraction, other variables don't.
	 * @return Whether to use the compiler abstraction for variable declarations or not
	 */
	public boolean useCompilerAbstraction() {
		// A null scope is treated like LOCAL here: the plain C keywords are used instead of the
		// definition macro.
		return CScope.GLOBAL.equals(scope) || CScope.TYPEDEF.equals(scope);
	}


	/** Name of the variable */
	@XmlElement
	@Override
	public String getName() {
		return m_nameExpression.toString();
	}


	@XmlElement(name="dataTypeRef")
	@XmlIDREF
	private final AbstractImplementationDataType dataType;
	
	@Override
	public AbstractImplementationDataType getDataType() {
		return dataType;
	}
	
	private AbstractApplicationDataType m_applDataType = null;
	
	public void setApplDataType(AbstractApplicationDataType applDataType) {
		m_applDataType = applDataType;
	}
	
	@Override
	public AbstractApplicationDataType getApplDataType() {
		return m_applDataType;
	}

	/** Partition MemorySection name */
	private String m_partitionMemorySectionName = "";
	
	public void setPartitionMemorySectionName(String partitionMemorySectionName) {
		m_partitionMemorySectionName = partitionMemorySectionName;
	}

	/** Get Partition MemorySection name */
	public String getPartitionMemorySectionName() {
		return m_partitionMemorySectionName;
	}

	/**
	 * Get the calculated primitive value for the current variable, in case it is an Array and indexInArray is an instance
	 * of CPrimitiveValue.
	 * In any other case, or if the variable is not an Array or indexInArray is not an instance of CPrimitiveValue null is 
	 * returned.
	 * @return calculated array index or null in case the index is no constant
	 */
	public Number getArrayIndexValue() {
		// Only a constant index inside an array yields a number; an index given by an expression
		// yields null.
		if(getReferencedBy() instanceof CArray && indexInArray instanceof CPrimitiveValue)
			return ((CPrimitiveValue)indexInArray).getNumericalValue();
		return null;
	}

	public ICPrimitive getArrayIndex() {
		return indexInArray;
	}

	/** Index into array, in case this is an array access */
	private ICPrimitive indexInArray;
	private CVariable referencedBy = null;

	private ISwDataDefProps m_swDataDefProps;


	private final String m_prefix = "RTE";

	private String m_interCorePrefix = "";
	private String m_CoreScopeLocal = "";

	/**
	 * Marker class for variable expressions
	 */
	public interface ICVariableNameValue extends CharSequence {
	}

	public static class CVariableExpression extends CValue implements ICVariableNameValue {
		private final CharSequence name;
		public CVariableExpression(CharSequence name) {
			this.name = name;
		}

		@Override
		public int getPrecedence() {
			return 0;
		}

		@Override
		public ICValue.Associativity getAssociativity() {
			return ICValue.Associativity.NONE;
		}

		@Override
		public int length() {
			return name.length();
		}

		@Override
		public char charAt(int index) {
			return name.charAt(index);
		}

		@Override
		public CharSequence subSequence(int start, int end) {
			return name.subSequence(start, end);
		}

		@Override
		public String toString() {
			return name.toString();
		}
		
		@Override
		public void traverseCValues(Set<ICValue> cValues, Predicate<ICValue> predicate) {
			if (predicate.test(this)) {
				cValues.add(this);
			}
		}
	}

	/**
	 * Helper class to create a type declaration expression from its components
	 */
	public static class CVariableTypeDeclarationExpression extends CValue {

		protected final CharSequence type;
		protected final ICValue variableNameExpression;

		public CVariableTypeDeclarationExpression(CharSequence type, ICValue variableNameExpression) {
			this.variableNameExpression = variableNameExpression;
			this.type =  type;
		}

		public CVariableTypeDeclarationExpression(ICValue variableNameExpression) {
			this("", variableNameExpression);
		}

		public CharSequence getType() {
			return type;
		}

		public ICValue getVariableNameExpression() {
			return variableNameExpression;
		}

		@Override
		public int getPrecedence() {
			return 1;
		}

		@Override
		public Associativity getAssociativity() {
			return Associativity.LEFT_TO_RIGHT;
		}

		@Override
		public String toString() {
			return getType() + " " + getVariableNameExpression();
		}

		@Override
		public void traverseCValues(Set<ICValue> cValues, Predicate<ICValue> predicate) {
		}
	}

	/**
	 * Override this method to generate a specific CVariable.
	 * @param declarationExpression
	 * @return
	 */
	protected abstract CVariableTypeDeclarationExpression generateVariableDeclarationExpression(CVariableTypeDeclarationExpression declarationExpression);

	/**
	 * Generate a variable definition.
	 * The generated expression consists of the type string and the variable expression.
	 */
	protected CVariableTypeDeclarationExpression generateVariableDeclarationExpression(ICValue variableExpression) {
		final CharSequence typeExpression;
		if(useCompilerAbstraction()) {
			// The macro receives static, const and scope so it can pick the matching compiler
			// abstraction form.
			typeExpression = new VarDefinitionMacro(isStatic(), isConst(), scope, getDataType().getName());
		}
		else {
			// Without the compiler abstraction the qualifiers are written out, e.g. "static const
			// uint8" for a static const uint8.
			typeExpression = (isStatic()?"static ":"")+(isConst()?"const ":"")+getDataType().getName();
		}
		final CVariableTypeDeclarationExpression result;
		final CharSequence volatileTypeExpression;
		// volatile is always put in front of the whole type, including the macro form.
		if (isVolatile())
			volatileTypeExpression = "volatile " + typeExpression;
		else
			volatileTypeExpression = typeExpression;
		result = new CVariableTypeDeclarationExpression(volatileTypeExpression, variableExpression);
		return result;
	}

	/**
	 * Use for component internal files only.
	 * Note that the variable initialization must be a constant (static) expression, in order to be OK for static or file-scoping variables at all.
	 */
	public String generateVariableDeclarationWithInitialization() {
		String variableDeclaration = generateVariableDeclaration().toString();
		// Typedef declarations never get an initializer, even when an init value is set.
		if (getInitValue() != null && !CScope.TYPEDEF.equals(scope)) {
			variableDeclaration += " = " + getInitValue();
		}
		return variableDeclaration;
	}


	/**
	 * Use for component internal files only
	 */
	public CVariableTypeDeclarationExpression generateVariableDeclaration() {
		CVariableTypeDeclarationExpression typeExpression = new CVariableTypeDeclarationExpression("", this.getExpression());
		return generateVariableDeclarationExpression(typeExpression);
	}

	/**
	 * Returns the elements of this variable, if there are any.
	 * 
	 * One element of a variable is every value encapsulated by it.
	 * 
	 * A simple variable (like boolean, int, short, etc.) has no elements, hence an empty collection is returned.
	 * An Array returns all Array elements but not the children of them.
	 * @return Collection of variables, never null
	 */
	public Collection<CVariable> getElements() {
		return Collections.emptyList();
	}

	/**
	 * Returns a list of child elements and their children.
	 * 
	 * A simple variable (like boolean, int, short, etc.) has no elements and hence returns an empty list.
	 * An Array returns all Array elements and all their children.
	 * 
	 * @return List of variables, never null
	 */
	public abstract List<CVariable> getElementsInDepthFirstTraversal();

	@Override
	public String toString() {
		return getAccessTo().toString();
	}

	@Override
	public int hashCode() {
		// Kept consistent with equals: the name plus the referencing variable, with null counting
		// as 0.
		return getName().hashCode() + (referencedBy!= null ? referencedBy.hashCode() :0);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so two subclasses with the same name and parent are never equal.
		if (getClass() != obj.getClass())
			return false;
		CVariable other = (CVariable) obj;
		if (!getName().equals(other.getName()))
			return false;
		if (!GeneralHelpers.nullSafeEquals(referencedBy, other.referencedBy))
			return false;
		return true;
	}

	protected void setIndexInArray(ICPrimitive index) {
		indexInArray = index;
	}

	/**
	 * Returns the CPrimitive expression of the Array index.
	 * @return null, if variable is no array element, else array index
	 */
	protected ICPrimitive getIndexInArray() {
		return indexInArray;
	}

	/**
	 * Returns the expression to use "this" element in the Compiled Code.
	 * @return
	 */
	protected ICValue getAccessTo() {
		CVariable referencedByVariable = getReferencedBy();
		if(referencedByVariable == null) {
			return getExpression();
		}
		// For an element of an array, pointer or other splitting variable, the parent builds the
		// access expression, e.g. an indexed element.
		return referencedByVariable.getExpressionTo(this);
	}

	protected abstract ICValue getExpressionTo(CVariable variable);

	/**
	 * get an address operator to reference this CVariable.
	 * 
	 * In case the CVariable is an array with an index of 0, it returns the array itself.
	 * 
	 * @return address operator, to be used immediately
	 */
	public ICAddress getAddress() {
		return getAddress(false);
	}

	/**
	 * get an address operator to reference this CVariable.
	 * 
	 * In case the CVariable is an array with an index of 0, it returns the array itself.
	 * 
	 * @return address operator, to be used immediately
	 */
	public ICAddress getAddress(boolean usePointerToArrayType) {
		// An element reached through a pointer is addressed by that pointer itself, so no "&" is
		// generated.
		if (getReferencedBy() instanceof CPointer) {
			return (CPointer)getReferencedBy() ;
		} 
		else if (getReferencedBy() instanceof CArray && CPrimitiveValue.unsignedValue(0L).equals(indexInArray)) {
			return (CArray) getReferencedBy();
		} else {
			return new CAddressOfOperation(this);
		}
	}

	/**
	 * Get a pointer operation to this CVariable fitting the targetPointerType.
	 * 
	 * In case the types of the pointer do not fit, this function will insert a cast operation.
	 */
	public ICAddress getPointerTo(PointerImplementationDataType targetPointerType) {
		ICAddress result = getAddress(); 
		// Dropping const from the target needs an explicit cast.
		boolean currentConstTargetNot = isConst() && !targetPointerType.isTargetConst();
		boolean dataTypesDifferent = targetPointerType.getTargetType() == null || !GeneralHelpers.nullSafeEquals(getDataType().getName(), targetPointerType.getTargetType().getName());
		boolean targetNotVoid = !(targetPointerType.getTargetType() instanceof VoidImplementationDataType);
		// A pointer to an array's base type already fits the array's address, so no cast is added
		// for it.
		boolean targetNotEqualsArrayBaseType = targetPointerType.getTargetType() == null || !(getDataType() instanceof ArrayImplementationDataType) || !GeneralHelpers.nullSafeEquals(((ArrayImplementationDataType)getDataType()).getBaseType().getName(), targetPointerType.getTargetType().getName());
		// A cast is added on a type mismatch unless the target is void or the array base type, and
		// always when const would be dropped.
		if ((dataTypesDifferent && targetNotVoid && targetNotEqualsArrayBaseType) || currentConstTargetNot) {
			result = result.castTo(targetPointerType);
		}
		return result;
	}

	/**
	 * Get a void pointer expression for the target object.
	 */
	public ICAddress getVoidPointerTo() {
		return new CPointerTypeCastOperation(getAddress(), new PointerImplementationDataType(VoidImplementationDataType.VOID, false));
	}

	/**
	 * Generate an assignment *this = value; expression.
	 * If this variable (or value if this variable is typed to void) is of type void, memcpy is called in order
	 * to copy the payload. In that case one must ensure that both variables have the same size.
	 * 
	 * @param value
	 * @return assignment to this value
	 */
	public ICValue assignValue(ICValue value) {
		ICValue assignStatement;
		if (value instanceof CVariable) {
			final CVariable var = (CVariable)value;
			// Void cannot be assigned directly, so memcpy is used, sized by whichever side has a
			// real type.
			if(getDataType() instanceof VoidImplementationDataType) {
				assignStatement =  BaseAPI.TS_MemCpy(this, var, var.getSizeOfExpression());
			} else if(var.getDataType() instanceof VoidImplementationDataType) {
				assignStatement =  BaseAPI.TS_MemCpy(this, var, this.getSizeOfExpression());
			} else {
				assignStatement = new CSimpleAssignment(this, value);
			}
		} else {
			assignStatement = new CSimpleAssignment(this, value);
		}
		return assignStatement;
	}

	/**
	 * Generate an assignment *this = value; expression.
	 * The size is not used; the assignment is generated by {@link #assignValue(ICValue)}.
	 * 
	 * @param value
	 * @return assignment to this value
	 */
	public ICValue assignValue(CVariable value, ICPrimitive size) {
			return assignValue(value);
	}

	/** Define another variable that splits up this variable */
	public void setReferencedBy(CVariable variable) {
		this.referencedBy = variable;
	}

	/** Defines another variable that splits up this variable */
	public CVariable getReferencedBy() {
		return referencedBy;
	}

	@Override
	public int compareTo(CVariable o) {
		// A null argument sorts after this variable; otherwise the order is by name only.
		if (o==null)
			return -1;
		else
			return getName().compareTo(o.getName());
	}

	@Override
	public int getPrecedence() {
		return getAccessTo().getPrecedence();
	}

	@Override
	public ICValue.Associativity getAssociativity() {
		return getAccessTo().getAssociativity();
	}

	/**
	 * The expression representing dereferencing this variable.
	 * @return
	 */
	protected ICValue getExpression() {
		// A name that is already an expression, such as a dereference, is used as it is; a plain
		// name is wrapped.
		return m_nameExpression instanceof ICValue ? (ICValue) m_nameExpression : new CVariableExpression(m_nameExpression);
	}

	public CVariable createInitConstVar(ICValue initValue) {
		final CVariable result;
		// The copy is always a static const global named "Init_" plus this name, e.g. "Init_Speed"
		// for Speed.
		result = getDataType().createCVariable("Init_"+getName(), EnumSet.of(Options.CONST, Options.STATIC), CScope.GLOBAL);
		result.setInitValue(initValue);
		result.setApplDataType(m_applDataType);
		return result;
	}

	@Override
	public String getPrefix() {
		return m_prefix;
	}

	@Override
	public String getIncludePrefix() {
		return "Rte_";
	}

	public void setEffectiveSwDataDefProps(ISwDataDefProps swDataDefProps) {
		m_swDataDefProps = swDataDefProps;
	}

	public ISwDataDefProps getEffectiveSwDataDefProps() {
		return m_swDataDefProps;
	}

	/**
	 * Returns the memory section name derived from the type qualifier and the alignment of the data type.
	 * @return memory section name
	 */
	public String getDataTypeMemorySection() {
		// Only these alignments map to their own section; any other postfix gives "UNSPECIFIED".
		Set<String> possibleAlignmentValues = Stream.of("8", "16", "32", "64").collect(Collectors.toCollection(LinkedHashSet::new));
		
		String postfix = possibleAlignmentValues.contains(getDataType().getAlignmentPostfix())?getDataType().getAlignmentPostfix():"UNSPECIFIED";
		// E.g. an initialized non-const 32-bit variable with no core scope gives "VAR_INIT_32".
		return getTypeQualifierWithCoreScopeLocal()+"_"+postfix;
	}

	@Override
	public String getMemorySection() {
		return new MemorySection(this).toString();
	}

	public ISwAddrMethod getSwAddrMethod() {
		return getEffectiveSwDataDefProps() != null ? getEffectiveSwDataDefProps().getSwAddrMethod() : null;
	}

	/**
	 * Returns the prefix to be added to any inter-core RTE-variable when used in tmv tables.
	 * @return The prefix for the variable or an empty string, if none is set
	 */
	@Override
	public String getInterCorePrefix() {
		return m_interCorePrefix;
	}

	/**
	 * Sets the prefix to be added to inter-core variables when referencing in the tmv tables 
	 * @param interCorePrefix The inter-core prefix to set
	 */
	public void setInterCorePrefix(String interCorePrefix) {
		this.m_interCorePrefix = interCorePrefix;
	}

	@Override
	public String getCoreScopeLocal() {
		return m_CoreScopeLocal;
	}

	public void setCoreScopeLocal(String CoreScopeLocal) {
		this.m_CoreScopeLocal = CoreScopeLocal;
	}

	public String getTypeQualifier() {
		if (isConst()) {
			return "CONST";
		} else {
			// Variables with no init value go to the cleared section and those with one go to the
			// init section.
			return "VAR_" + (getInitValue() == null ? "CLEARED" : "INIT");
		}
	}

	public String getTypeQualifierWithCoreScopeLocal() {
		String internCoreScope = getCoreScopeLocal();
		if (isConst()) {
			return "CONST"+internCoreScope;
		} else {
			return "VAR_" + (getInitValue() == null ? "CLEARED" : "INIT") + internCoreScope;
		}
	}

	/**
	 * Generate a null safe assignment
	 * 
	 * @param statements
	 * @param assignee
	 * @param valueToAssign
	 */
	public static void generateAssignValueNullSafe(CStatements statements, CVariable assignee, ICValue valueToAssign) {
		if (assignee != null) {
			statements.appendsn(assignee.assignValue(valueToAssign));
		}
	}

	/**
	 * Generates a local, temporary variable to copy "this" variable into.
	 * You have to get the correct type of variable using the generics parameter on usage.
	 * 
	 * @param block A block to assign the local variable with.
	 * @param name The name of the local generated variable.
	 * 
	 * @return The generated local variable.
	 */
	public <T extends CVariable> T generateLocalCopy(CBlock block, String name) {
		return block.addLocalVariable(this.getDataType(), name, this);
	}


	public ICPrimitive getSizeOfExpression() {
		return new CSizeOfOperation(this);
	}


	/**
	 * Creates a ICValue for : TS_MemBZero(<this>);
	 * @return
	 */
	public ICValue callMemBZero(){
		return BaseAPI.TS_MemBZero(this);
	}

	/**
	 * Obtains the size indicator for the given data length; by default the data length itself.
	 * @return
	 */
	public ICPrimitive getSizeIndicator(ICPrimitive dataLength){
		return dataLength;
	}


	public CVariable getPayload() {
		return this;
	}


	@Override
	public boolean isReadOnly() {
		return isConst();
	}
	
	
	protected abstract void addReviewInstructionsForReferencedElement(List<ReviewComment> reviewInstructions, CVariable referencedElement);
	
	/**
	* Traverses through elements referencing and referenced by this CVariable to find review instructions
	* @param reviewInstructions
	*/
	public void traverseReferencesForReviewInstructions(List<ReviewComment> reviewInstructions) {
		// For a dereferenced name, the review instructions of the pointer being dereferenced are
		// collected as well.
		if(m_nameExpression instanceof CDereferenceOperation)
			((CDereferenceOperation) m_nameExpression).getValue().addReviewInstructions(reviewInstructions, null);
		if (getReferencedBy() != null) {
			getReferencedBy().addReviewInstructionsForReferencedElement(reviewInstructions, this);
		}
	}

	/** Computes the maximum number of writable bytes for this variable
	 *  Return Values:<br>
	 *  sizeof(Msg1); e.g., when not accessing arrays<br>
	 *  sizeof(Msg1[1]); e.g., when accessing arrays with a constant index<br> 
	 *  sizeof(Msg1[3 - i]); e.g., when accessing arrays with a non-constant index<br>*/
	public String getMaximumNumberOfWritableBytes() {
		String expectedSize;
		if(getArrayIndex() != null) {
			// An array index is only ever set on elements whose referencing variable is a CArray,
			// so this cast depends on that.
			final CArray array = (CArray)getReferencedBy();
			String arrayIndex;
			if(getArrayIndexValue() != null) {
				// A constant index gives the bytes from this element to the end, e.g. a length of
				// 4 with index 1 gives "sizeof(uint8[3])".
				arrayIndex = Long.toString(array.getDataType().getLengthOfAllDimensions() - getArrayIndexValue().longValue());
			}
			else {
				// A non-constant index leaves the subtraction to the C compiler, e.g.
				// "sizeof(uint8[4 - i])".
				arrayIndex = array.getDataType().getLengthOfAllDimensions() + " - " + getArrayIndex().toString();
			}

			expectedSize = "sizeof(" + array.getDataType().getBaseType().getName() + "["+arrayIndex+"])";
		}
		else {
			expectedSize = "sizeof(" + getDataType().getName() + ")";
		}

		return expectedSize;
	}


	@Override
	public void traverseCValues(Set<ICValue> cValues, Predicate<ICValue> predicate) {
		// Elements are reported through the variable that splits them up, so the whole aggregate
		// is what gets collected.
		if (getReferencedBy() != null) {
			getReferencedBy().traverseCValues(cValues, predicate);
		} 
		// if the m_nameExpression is a dereference, the dereferenced value is traversed instead
		else if(m_nameExpression instanceof CDereferenceOperation){
			((CDereferenceOperation)m_nameExpression).getValue().traverseCValues(cValues, predicate);
		} else {
			if (predicate.test(this)) {
			cValues.add(this);
			}
		}
	}
}
