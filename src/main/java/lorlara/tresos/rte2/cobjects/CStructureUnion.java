/*
 * Models a C struct or union variable whose members are themselves CVariable objects. The members
 * are kept both in an ordered set and in a name-keyed map, and the two must hold the same members.
 * The public constructor clones the data type's elements and makes this object their referencing
 * parent. The comparator constructor starts empty at TYPEDEF scope and is filled later through
 * internalAddElement. Application record lookups pair record sub-elements with members purely by
 * their position in the set. Declarations are rendered as a compiler-abstraction macro, a typedef
 * name or an inline body, and member access picks "->" or "." from how the aggregate itself is
 * reached.
 */
package lorlara.tresos.rte2.cobjects;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.compilerabstraction.VarDefinitionMacro;
import lorlara.tresos.rte2.cobjects.review.ReviewComment;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICComplex;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.operations.CDereferenceOperation;
import lorlara.tresos.rte2.model.datatypes.AbstractApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.AbstractApplicationRecordSubElement;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.AbstractStructureUnionImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.RecordApplicationDataType;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

public abstract class CStructureUnion extends CVariable {

	/**
	 * Name index used by getElement and to reject duplicate names on insertion.
	 */
	private final Map<String, CVariable> m_elementNames;
	/**
	 * Member order as emitted in declarations and as used for positional matching with record
	 * sub-elements: insertion order for a LinkedHashSet, comparator order for a TreeSet.
	 */
	private final Set<CVariable> m_elements;

	@SuppressWarnings("boxing")
	public CStructureUnion(AbstractStructureUnionImplementationDataType dataType,
	                       CharSequence name,
	                       ICComplex initialValue,
	                       EnumSet<Options> options,
	                       CScope scope) {
		super(dataType, name, initialValue, options, scope);
		m_elementNames = new LinkedHashMap<>();
		m_elements = new LinkedHashSet<>();

		// The members are clones, so this variable does not share member instances with the data
		// type's elements; the clone's application data type is then set from its source element.
		for (CVariable element : dataType.getElements()) {
			CVariable clonedElement = element.clone();
			clonedElement.setReferencedBy(this);
			clonedElement.setApplDataType(element.getApplDataType());
			m_elementNames.put(clonedElement.getName(), clonedElement);
			m_elements.add(clonedElement);
		}
	}

	protected CStructureUnion(AbstractStructureUnionImplementationDataType dataType,
	                          CharSequence name,
	                          ICComplex initialValue,
	                          EnumSet<Options> options,
	                          CScope scope,
	                          String string) {
		this(dataType, name, initialValue, options, scope);
		setComment(string);
	}

	protected CStructureUnion(AbstractStructureUnionImplementationDataType dataType, Comparator<CVariable> comparator) {
		// Empty name, no initial value, no options and TYPEDEF scope; no elements are copied from
		// the data type here.
		super(dataType, "", null, null, CScope.TYPEDEF); //$NON-NLS-1$
		m_elementNames = new LinkedHashMap<>();
		// With a comparator, iteration order (and so declaration order and record matching)
		// follows the comparator rather than insertion.
		m_elements = comparator != null ? new TreeSet<>(comparator) : new LinkedHashSet<>();
	}

	@Deprecated
	public void addElement(CVariable element) {
		internalAddElement(element);
		// Also adds a TYPEDEF-scope variable built from the element's own data type to this
		// variable's data type, so the type definition gains the same member.
		getDataType().addElement(element.getDataType().createCVariable(element.getName(), element.options, CScope.TYPEDEF));
	}

	public void internalAddElement(CVariable element) {
		String name = element.getName();
		// An element whose name is already present is ignored, so the first element with a given
		// name is the one kept.
		if (!m_elementNames.containsKey(name)) {
			element.setReferencedBy(this);
			m_elementNames.put(name, element);
			m_elements.add(element);
			// The map and set sizes diverge if the set rejects a new name, for example when a
			// TreeSet comparator rates it equal to an existing member.
			Assert.assertEquals("Corrupt element cache", m_elementNames.size(), m_elements.size());
		}
	}

	@Override
	public Collection<CVariable> getElements() {
		// Read-only view; members are added only through internalAddElement or addElement.
		return Collections.unmodifiableSet(m_elements);
	}

	@Override
	public List<CVariable> getElementsInDepthFirstTraversal() {
		List<CVariable> allElements = new ArrayList<>();
		for (CVariable element : m_elements) {
			// Each member contributes its own depth-first list, so the leaf order follows the
			// member order of this set.
			allElements.addAll(element.getElementsInDepthFirstTraversal());
		}
		return allElements;
	}

	@SuppressWarnings({"unchecked", "boxing"})
	public <T extends CVariable> T getElement(String name) {
		// The cast is unchecked, so a wrong expected type fails as ClassCastException at the
		// caller; an unknown name returns null.
		return (T) m_elementNames.get(name);
	}

	public String getApplElementName(CVariable element) {
		// The n-th record sub-element is paired with the n-th member. For example, with members
		// [a, b, c] and sub-elements [x, y], asking for c gives null because the loop stops after
		// two steps.
		String result = null;
		if (getApplDataType() instanceof RecordApplicationDataType) {
			RecordApplicationDataType recApplType = (RecordApplicationDataType) getApplDataType();
			Iterator<AbstractApplicationRecordSubElement> applElements = recApplType.getElements().iterator();
			Iterator<CVariable> elements = m_elements.iterator();
			while (applElements.hasNext() && elements.hasNext()) {
				AbstractApplicationRecordSubElement applElement = applElements.next();
				if (Objects.equals(element, elements.next())) {
					result = applElement.getName();
					break;
				}
			}
		}
		return result;
	}

	public CVariable getApplElement(String adtElemName) {
		CVariable elem = null;
		if (getApplDataType() instanceof RecordApplicationDataType) {
			RecordApplicationDataType adt = (RecordApplicationDataType) getApplDataType();
			Iterator<AbstractApplicationRecordSubElement> applElements = adt.getElements().iterator();
			Iterator<CVariable> elements = m_elements.iterator();
			while (applElements.hasNext() && elements.hasNext()) {
				// Both iterators advance once per step so their positions stay aligned.
				CVariable element = elements.next();
				if (Objects.equals(adtElemName, applElements.next().getName())) {
					elem = element;
					break;
				}
			}
		}
		return elem;
	}

	@Override
	public AbstractStructureUnionImplementationDataType getDataType() {
		return (AbstractStructureUnionImplementationDataType) super.getDataType();
	}

	@Override
	protected CVariableTypeDeclarationExpression generateVariableDeclarationExpression(
			CVariableTypeDeclarationExpression expression) {
		ICValue variableExpression = expression.getVariableNameExpression();
		CharSequence typeExpression;
		// The macro receives static, const and scope itself, so none of the keywords below are
		// added in this branch.
		if (useCompilerAbstraction() && getDataType().isTypedef()) {
			typeExpression = new VarDefinitionMacro(isStatic(), isConst(), scope, getDataType().getName());
		} else {
			StringBuilder typeName = new StringBuilder();

			if (isStatic()) {
				typeName.append("static "); //$NON-NLS-1$
			}
			if (isConst()) {
				typeName.append("const "); //$NON-NLS-1$
			}

			// A typedef is referenced by name; otherwise the whole struct or union body is written
			// inline.
			if (getDataType().isTypedef()) {
				typeName.append(getDataType().getName());
			} else {
				typeName.append(getDataType().getType() == AbstractImplementationDataType.TYPE.STRUCT ? "struct " : //$NON-NLS-1$
				                "union "); //$NON-NLS-1$
				// The tag name is appended only when non-null, so an anonymous type yields just
				// "struct " or "union " before the body.
				GeneralHelpers.appendIf(typeName, getDataType().getName() != null, getDataType().getName());

				typeName.append("\n"); //$NON-NLS-1$
				typeName.append("{"); //$NON-NLS-1$
				typeName.append("\n"); //$NON-NLS-1$

				for (CVariable element : m_elements) {
					// Each member is emitted as its comment followed by its declaration and a
					// semicolon, in set order.
					typeName.append(element.getComment());
					typeName.append(element.generateVariableDeclaration()).append(";"); //$NON-NLS-1$
					typeName.append("\n"); //$NON-NLS-1$
				}
				typeName.append("}"); //$NON-NLS-1$
			}
			typeExpression = typeName;
		}

		return new CVariableTypeDeclarationExpression(typeExpression, variableExpression);
	}

	@Override
	public void setInitValue(ICValue initialValue) {
		// Only complex values or null are accepted, matching the ICComplex initial value taken by
		// the constructors.
		Assert.assertTrue("initialValue must be of instance CComplexValue", //$NON-NLS-1$
		                  initialValue instanceof ICComplex || initialValue == null);
		super.setInitValue(initialValue);
	}

	/**
	 * Sets the application data type and, if it is a record, updates the application
	 * data types of the elements.
	 * <p>
	 * For a record with N elements, every element gets the data type of the
	 * corresponding record sub-element, based on the order of the elements. If the
	 * number of implementation elements and record sub-elements differs, no element
	 * is updated.
	 * 
	 * @param applDataType the application data type to set
	 */
	@Override
	public void setApplDataType(AbstractApplicationDataType applDataType) {
		super.setApplDataType(applDataType);
		if (applDataType instanceof RecordApplicationDataType) {
			RecordApplicationDataType recordApplType = (RecordApplicationDataType) applDataType;
			Collection<AbstractApplicationRecordSubElement> applElements = recordApplType.getElements();
			if (applElements.size() == m_elements.size()) {
				Iterator<CVariable> elemIter = m_elements.iterator();
				for (AbstractApplicationRecordSubElement applElement : applElements) {
					// The counts were checked equal, so next() cannot run past the last member
					// here.
					elemIter.next().setApplDataType(applElement.getDataType());
				}
			}
		}
	}

	@Override
	protected ICValue getExpressionTo(CVariable variable) {
		// When a pointer references this aggregate, the member is reached through the pointer's
		// access expression, as in p->m.
		if (getReferencedBy() instanceof CPointer) {
			/* the structure or union is referenced by a pointer */
			return new CMemberAccessOperation(getReferencedBy().getAccessTo(), variable, "->"); //$NON-NLS-1$
		} else if (getAccessTo() instanceof CDereferenceOperation) {
			/* use the short form with the -> operator */
			return new CMemberAccessOperation(((CDereferenceOperation) getAccessTo()).getValue(), variable, "->"); //$NON-NLS-1$
		} else {
			// Plain value access, as in s.m.
			return new CMemberAccessOperation(getAccessTo(), variable, "."); //$NON-NLS-1$
		}
	}

	/**
	 * Renders a member access as left operand, symbol, right operand; toString passes both
	 * operands through parenthesiser, and the precedence and associativity returned here are this
	 * operation's own.
	 */
	private class CMemberAccessOperation extends CValue {

		private final ICValue left;
		private final ICValue right;
		private final String symbol;

		public CMemberAccessOperation(ICValue left, CVariable right, String symbol) {
			this.left = left;
			// Stores the member's expression rather than the variable itself.
			this.right = right.getExpression();
			this.symbol = symbol;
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
			return parenthesiser(left) + symbol + parenthesiser(right);
		}

		@Override
		public void traverseCValues(Set<ICValue> cValues, Predicate<ICValue> predicate) {
			// Visits both operands so traversals reach the base expression as well as the member.
			left.traverseCValues(cValues, predicate);
			right.traverseCValues(cValues, predicate);
		}
	}

	@Override
	protected void addReviewInstructionsForReferencedElement(List<ReviewComment> reviewInstructions,
	                                                         CVariable referencedElement) {

		// The given referenced element is not used; review instructions come from this aggregate's
		// own reference chain.
		traverseReferencesForReviewInstructions(reviewInstructions);
	}
}
