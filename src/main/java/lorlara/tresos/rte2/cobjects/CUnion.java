/*
 * Represents a C union variable on top of the shared struct/union handling. It adds a default
 * initial value taken from the first member, a narrowed data type and a clone that carries
 * options, scope and comment.
 */
package lorlara.tresos.rte2.cobjects;

import lorlara.tresos.rte2.cobjects.values.CComplexValue;
import lorlara.tresos.rte2.cobjects.values.ICComplex;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.datatypes.UnionImplementationDataType;

import java.util.Comparator;
import java.util.EnumSet;

public class CUnion extends CStructureUnion {
	public CUnion(UnionImplementationDataType dataType,
	              CharSequence name,
	              ICComplex initialValue,
	              EnumSet<Options> options,
	              CScope scope) {
		super(dataType, name, initialValue, options, scope);
	}

	private CUnion(UnionImplementationDataType dataType,
	               CharSequence name,
	               ICComplex initialValue,
	               EnumSet<Options> options,
	               CScope scope,
	               String comment) {
		super(dataType, name, initialValue, options, scope, comment);
	}

	public CUnion(UnionImplementationDataType dataType, Comparator<CVariable> comparator) {
		super(dataType, comparator);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * If no complex initial value has been set explicitly, the initial value of the
	 * first element is returned, wrapped in a complex value.
	 */
	@Override
	public ICComplex getInitValue() {
		// An explicitly set complex initial value takes priority over the derived one.
		if (super.getInitValue() instanceof ICComplex) {
			return (ICComplex) super.getInitValue();
		}

		// C applies a brace initializer to a union's first member, so that member's value is
		// wrapped; a union with no elements throws NoSuchElementException here.
		CVariable firstElement = getElements().iterator().next();
		ICValue initValue = firstElement.getInitValue();
		if (initValue != null) {
			return new CComplexValue(initValue);
		}
		return null;
	}

	@Override
	public UnionImplementationDataType getDataType() {
		return (UnionImplementationDataType) super.getDataType();
	}

	@Override
	public CUnion clone(CharSequence nameExpression) {
		// Passes getInitValue, so a value derived from the first member becomes an explicit
		// initial value in the copy.
		return new CUnion(getDataType(), nameExpression, getInitValue(), options, scope, getComment());
	}
}
