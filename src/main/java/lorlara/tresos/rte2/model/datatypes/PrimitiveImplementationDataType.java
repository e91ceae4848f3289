package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.datamodel2.data.node.classmodel.IClassEntity;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.basetypes.ISwBaseType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IAbstractRuleBasedValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.INumericalValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.ITextValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

import eb.tresos.swcutils.api.asr40.DataTypeUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.EnumSet;

import javax.xml.bind.annotation.XmlElement;

/**
 * A primitive (integer or floating point) implementation data type. Its size comes from its AUTOSAR
 * base type, its C declaration from the base type's native declaration; an alias (type reference)
 * takes both from the referenced type.
 */
public class PrimitiveImplementationDataType extends AbstractImplementationDataType {

	private final ISwBaseType m_baseType;

	@XmlElement(name = "cType")
	private final CTypesEnum m_cType;

	@XmlElement(name = "nativeDeclaration")
	private final String m_nativeDeclaration;

	@XmlElement(name = "unsigned")
	private final boolean m_unsigned;

	private final Enumerations m_enumerations;

	/** The invalid value of the declaring type's SW-DATA-DEF-PROPS, else of the referenced type; may be null. */
	private CValue m_invalidValue;

	/**
	 * A primitive type for an AUTOSAR base type, named by its native declaration.
	 */
	public PrimitiveImplementationDataType(ISwBaseType baseType, CTypesEnum cType, String nativeDeclaration, boolean atomicAccess,
			boolean unsigned, Enumerations enumerations) {
		// The type is named by its native declaration. Its category follows the C type, so float,
		// double and long double are FLOAT.
		super(nativeDeclaration, atomicAccess, false, cType.isFloatingPoint() ? TYPE.FLOAT : TYPE.INTEGER);
		m_baseType = baseType;
		m_cType = cType;
		m_nativeDeclaration = nativeDeclaration;
		m_unsigned = unsigned;
		m_enumerations = enumerations;
	}

	/** A primitive type without enumerations. */
	public PrimitiveImplementationDataType(ISwBaseType baseType, CTypesEnum cType, String name, boolean atomicAccess, boolean unsigned) {
		this(baseType, cType, name, atomicAccess, unsigned, null);
	}

	/** A standalone primitive type that only has a name (e.g. an OS type). */
	protected PrimitiveImplementationDataType(String typeName, boolean atomicAccess, boolean createTypeDefinition,
			AbstractImplementationDataType.TYPE type) {
		super(typeName, atomicAccess, createTypeDefinition, type);
		// Without a base type getSizeOfBits gives 0, which turns off the range check in
		// toIntegerValue. Such types also count as unsigned.
		m_baseType = null;
		m_cType = null;
		m_nativeDeclaration = typeName;
		m_unsigned = true;
		m_enumerations = null;
	}

	/** An alias of a primitive type declared by an AUTOSAR implementation data type. */
	protected PrimitiveImplementationDataType(IImplementationDataType typeRef, PrimitiveImplementationDataType referencedType) {
		super(typeRef, referencedType);
		// An alias copies every field from the referenced type.
		m_baseType = referencedType.m_baseType;
		m_cType = referencedType.m_cType;
		m_nativeDeclaration = referencedType.m_nativeDeclaration;
		m_unsigned = referencedType.m_unsigned;
		m_enumerations = referencedType.m_enumerations;
		final ISwDataDefProps props = typeRef.getSwDataDefProps();
		// The alias's own invalid value takes precedence. It is converted using the copied fields,
		// so those must be set before this line.
		if (props != null && props.getInvalidValue() != null) {
			m_invalidValue = transformValueSpec(props.getInvalidValue(), APIOperationStatus.getOkStatus(), new StringBuilder());
		}
		// If the alias has no invalid value or it does not convert, the referenced type's invalid
		// value is inherited.
		if (m_invalidValue == null) {
			m_invalidValue = referencedType.m_invalidValue;
		}
	}

	/** A named alias of a primitive type, e.g. Std_ReturnType for uint8. */
	public PrimitiveImplementationDataType(String typeName, PrimitiveImplementationDataType referencedType, boolean createTypeDefinition) {
		super(typeName, referencedType, createTypeDefinition);
		m_baseType = referencedType.m_baseType;
		m_cType = referencedType.m_cType;
		m_nativeDeclaration = referencedType.m_nativeDeclaration;
		m_unsigned = referencedType.m_unsigned;
		m_enumerations = referencedType.m_enumerations;
		m_invalidValue = referencedType.m_invalidValue;
	}

	public ISwBaseType getBaseType() {
		return m_baseType;
	}

	/** The source of a type built from a base type (not an alias) is that base type. */
	@Override
	public IIdentifiable getSrcType() {
		// An alias takes its source from the superclass even though it shares the base type.
		return m_baseType != null && !isTypedef() ? m_baseType : super.getSrcType();
	}

	public boolean isUnsigned() {
		return m_unsigned;
	}

	public boolean isFloatingPoint() {
		return getType() == TYPE.FLOAT;
	}

	/**
	 * @return the largest value of the integer type, derived from its size and signedness (e.g.
	 *         255 for an unsigned 8 bit type, 127 for a signed one); null for floating point types
	 *         and types of unknown size
	 */
	public BigInteger getUpperLimit() {
		final int bits = getSizeOfBits();
		// A size of 0 means no base type size is known.
		if (isFloatingPoint() || bits <= 0) {
			return null;
		}
		// The limit is 2^bits - 1 for unsigned and 2^(bits-1) - 1 for signed types, so 8 bits give
		// 255 or 127.
		return BigInteger.ONE.shiftLeft(isUnsigned() ? bits : bits - 1).subtract(BigInteger.ONE);
	}

	@Override
	public PrimitiveImplementationDataType getReferencedType() {
		return (PrimitiveImplementationDataType) super.getReferencedType();
	}

	/** The size of an alias is that of the referenced type, otherwise that of the base type. */
	@Override
	public int getSizeOfBits() {
		if (isTypedef()) {
			// The size follows the chain of aliases down to the type that has the base type.
			return getReferencedType().getSizeOfBits();
		}
		return (m_baseType != null && m_baseType.getBaseTypeSize() != null) ? m_baseType.getBaseTypeSize().intValue() : 0;
	}

	@Override
	public CPrimitiveValue getZeroInitializationValue() {
		if (isFloatingPoint()) {
			// More than 32 bits is taken as double, otherwise float, the same split as in
			// transformNumber.
			return getSizeOfBits() > 32 ? CPrimitiveValue.doubleValue(BigDecimal.ZERO) : CPrimitiveValue.floatValue(BigDecimal.ZERO);
		}
		return m_unsigned ? CPrimitiveValue.unsignedValue(0L) : CPrimitiveValue.signedValue(0L);
	}

	@Override
	public PrimitiveImplementationDataType createTypeReference(IImplementationDataType typeRef) {
		return new PrimitiveImplementationDataType(typeRef, this);
	}

	@Override
	public PrimitiveImplementationDataType createTypeReference(String typeName) {
		return new PrimitiveImplementationDataType(typeName, this, true);
	}

	@Override
	public CPrimitiveVariable createCVariable(CharSequence name, EnumSet<CVariable.Options> options, CScope scope) {
		final CPrimitiveVariable variable = new CPrimitiveVariable(this, name, null, options, scope);
		// The invalid value may be null.
		variable.setInvalidValue(m_invalidValue);
		return variable;
	}

	@Override
	public CPrimitiveValue transformValueSpec(IValueSpecification valueSpec, APIOperationStatus status) {
		return (CPrimitiveValue) super.transformValueSpec(valueSpec, status);
	}

	/**
	 * A numerical value must fit the size and signedness of the type; a text value must be an
	 * enumeration literal of the type. Constant references are resolved first.
	 */
	@Override
	protected CPrimitiveValue transformValueSpec(IValueSpecification valueSpec, APIOperationStatus status, StringBuilder rteStatusCtx) {
		// Constant references are resolved before the kind of specification is checked.
		final IValueSpecification resolved = DataTypeUtils.resolveValueSpecification(valueSpec);
		if (resolved instanceof INumericalValueSpecification) {
			final CPrimitiveValue value = parse(((INumericalValueSpecification) resolved).getValue());
			if (value == null) {
				rteStatusCtx.append(" (value ").append(((INumericalValueSpecification) resolved).getValue()).append(" out of range)");
			}
			return value;
		}
		if (resolved instanceof ITextValueSpecification && m_enumerations != null) {
			// Literals are looked up with surrounding blanks removed, but the message shows the
			// text as given.
			final CDefine literal = m_enumerations.getLiteral(((ITextValueSpecification) resolved).getValue().trim());
			if (literal == null) {
				rteStatusCtx.append(" (unknown literal ").append(((ITextValueSpecification) resolved).getValue()).append(")");
			}
			return literal != null ? literal.getValue() : null;
		}
		// Text values for a type without enumerations also end here. A null resolved specification
		// gives an empty name and origin.
		status.addStatus(RteOperationStatus.VALUE_SPECIFICATION_TYPE_DOES_NOT_MATCH_DATATYPE(getNameNotNull(),
				resolved != null ? resolved.getClass().getSimpleName() : "", "NUMERICAL-VALUE-SPECIFICATION",
				resolved != null ? ((IClassEntity) resolved).getOrigin() : ""));
		return null;
	}

	/**
	 * Parses a numerical value (decimal, 0x hex, 0b binary, leading-0 octal or floating point)
	 * into a value of this type; null if it is no number or does not fit the type.
	 */
	private CPrimitiveValue parse(String text) {
		if (text == null) {
			return null;
		}
		final String value = text.trim();
		try {
			// Floating point types accept only decimal notation, while integer types also take
			// hex, binary and octal. Parse errors and inexact values give null.
			return isFloatingPoint() ? transformNumber(new BigDecimal(value)) : toIntegerValue(parseInteger(value));
		} catch (NumberFormatException | ArithmeticException e) {
			return null;
		}
	}

	/**
	 * The value of this type for a number: rounded to an integer for integer types; null if it
	 * does not fit the size and signedness of the type.
	 */
	public CPrimitiveValue transformNumber(BigDecimal number) {
		if (isFloatingPoint()) {
			return getSizeOfBits() > 32 ? CPrimitiveValue.doubleValue(number) : CPrimitiveValue.floatValue(number);
		}
		// HALF_UP rounds ties away from zero, so 2.5 becomes 3 and -2.5 becomes -3.
		return toIntegerValue(number.setScale(0, java.math.RoundingMode.HALF_UP).toBigInteger());
	}

	private CPrimitiveValue toIntegerValue(BigInteger number) {
		final int bits = getSizeOfBits();
		if (m_unsigned) {
			// bitLength excludes the sign, so 255 fits 8 bits and 256 does not. Negative numbers
			// never fit, and a size of 0 skips the check.
			return number.signum() >= 0 && (bits == 0 || number.bitLength() <= bits) ? CPrimitiveValue.unsignedValue(number) : null;
		}
		// One bit is reserved for the sign. With 8 bits, 127 and -128 (bitLength 7) fit, but 128
		// and -129 do not.
		return (bits == 0 || number.bitLength() < bits) ? CPrimitiveValue.signedValue(number) : null;
	}

	private static BigInteger parseInteger(String text) {
		// The sign is removed first so the prefixes also work on negative numbers; for example,
		// "-0x10" is -16.
		final boolean negative = text.startsWith("-");
		final String digits = (negative || text.startsWith("+")) ? text.substring(1) : text;
		final BigInteger magnitude;
		// The hex and binary prefixes are checked before the leading-zero octal rule, which would
		// otherwise treat "0x1F" as octal.
		if (digits.startsWith("0x") || digits.startsWith("0X")) {
			magnitude = new BigInteger(digits.substring(2), 16);
		} else if (digits.startsWith("0b") || digits.startsWith("0B")) {
			magnitude = new BigInteger(digits.substring(2), 2);
		} else if (digits.length() > 1 && digits.startsWith("0") && !digits.contains(".") && !digits.contains("e") && !digits.contains("E")) {
			magnitude = new BigInteger(digits.substring(1), 8);
		} else if (digits.contains(".") || digits.contains("e") || digits.contains("E")) {
			// The number must be whole: "1e3" gives 1000, while "1.5" throws ArithmeticException
			// and gives null.
			magnitude = new BigDecimal(digits).toBigIntegerExact();
		} else {
			magnitude = new BigInteger(digits);
		}
		return negative ? magnitude.negate() : magnitude;
	}

	/** Rule based values of primitive elements come from a composite specification of values. */
	@Override
	protected RuleArgValues getRuleArgVals(IAbstractRuleBasedValueSpecification ruleBasedValSpec, AbstractSwcBswInstance context,
			AbstractImplementationDataType imImplDataType, StringBuilder subErrorContext, APIOperationStatus status) {
		return getCompositeRuleArgVals(ruleBasedValSpec, context, imImplDataType, subErrorContext, status);
	}
}
