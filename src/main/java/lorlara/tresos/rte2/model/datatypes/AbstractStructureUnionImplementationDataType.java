package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CFunctionPointer;
import lorlara.tresos.rte2.cobjects.CPointer;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CStructureUnion;
import lorlara.tresos.rte2.cobjects.CUnion;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.helpers.comparators.CVariableAlignmentComparator;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.preprocessor.DataTypesAllocator;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IAbstractRuleBasedValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataTypeElement;

import eb.tresos.swcutils.api.asr40.DataTypeUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;

/**
 * Abstract base class for structure and union implementation data types
 * Implements the common parts of Structures and Unions
 */
public abstract class AbstractStructureUnionImplementationDataType
    extends AbstractImplementationDataType
{

    /***************************************************************************
     * Fields
     **************************************************************************/
    /**
     * source CObject
     */
    private final CStructureUnion prototype;

    /***************************************************************************
     * Constructors
     **************************************************************************/

    /**
     * Constructor if implementation data type is not instantiated as source from
     * Autosar Model
     * 
     * @param name
     *        implementation data type name
     * @param type
     *        implementation data type's class
     */
    protected AbstractStructureUnionImplementationDataType(
        String name,
        AbstractImplementationDataType.TYPE type)
    {
        // Name-built structures and unions are never atomic and always emit a type definition.
        super(name, false, true, type);
        // Only non-alias instances own a prototype; alias constructors leave it null and forward
        // to the referenced type.
        prototype = createPrototype(null);
    }

    /**
     * Constructor if implementation data type is not instantiated as an
     * referenced other implementation data type but rather as an reference to a
     * type
     * 
     * @param name
     *        implementation data type name
     * @param type
     *        implementation data type's class
     * @param comparator
     *        comparator for nested elements
     */
    protected AbstractStructureUnionImplementationDataType(
        String name,
        AbstractImplementationDataType.TYPE type,
        Comparator<CVariable> comparator)
    {
        super(name, false, true, type);
        prototype = createPrototype(comparator);
    }

    /**
     * Constructor
     * 
     * @param subElements
     *        list of nested elements for implementation data type
     * @param type
     *        implementation data type's class
     * @param dta
     *        instance of DataTypesAllocator for creating referenced
     *        implementation data type elements and detecting recursion
     *        improperly built Autosar Model.
     * @throws OperationStatusException
     */
    protected AbstractStructureUnionImplementationDataType(
        Map<String, ? extends IImplementationDataTypeElement> subElements,
        AbstractImplementationDataType.TYPE type,
        DataTypesAllocator dta)
        throws OperationStatusException
    {
        // A null name marks an anonymous type; getNameNotNull then falls back to the full
        // definition text.
        super(null, false, true, type);
        // The prototype must exist before the loop because addElement writes into it.
        prototype = createPrototype(null);
        // done on this level (not automatically done in the super class
        // constructor) because we need a fully constructed class in order to
        // call this.createCVariable. Moreover this is the same level as used by
        // addElement()
        for (IImplementationDataTypeElement structureSubElement : subElements
            .values())
        {
            // The allocator builds the element's type and detects recursive model references.
            AbstractImplementationDataType structureElementType =
                dta.processImplementationDataTypeElement(
                    structureSubElement);
            CVariable variable =
                addElement(structureSubElement.getShortName(),
                    structureElementType);
            // Invalid values are read only after the element variable exists, since they are
            // stored on it.
            initInvalidValues(
                structureSubElement, structureElementType, variable);
        }
    }

    /**
     * Invalid values are taken only for TYPE_REFERENCE and VALUE elements; others and failed
     * transforms leave the element without one.
     */
    private static void initInvalidValues(
        IImplementationDataTypeElement implDataTypeElement,
        AbstractImplementationDataType type, CVariable content)
    {
        String category =
                DataTypeUtils.getCategoryOfImplementationDataType(
                        implDataTypeElement);
            if ("TYPE_REFERENCE".equals(category) //$NON-NLS-1$
                || "VALUE".equals(category)) //$NON-NLS-1$
            {
                ISwDataDefProps swDataDefProps =
                    implDataTypeElement.getSwDataDefProps();
                if (swDataDefProps != null)
                {
                    IValueSpecification invalidValueSpec =
                        swDataDefProps.getInvalidValue();
                    if (invalidValueSpec != null)
                    {
                        // An OK status object is passed, so transform errors here are not reported
                        // to the caller.
                        CValue value = type.transformValueSpec(
                            invalidValueSpec,
                            APIOperationStatus.getOkStatus());
                        if (value != null)
                        {
                            content.setInvalidValue(value);
                        }
                    }
                }
            }
    }

    /**
     * Constructor if implementation data type is subtype of another
     * implementation data type
     * 
     * @param typeRef
     *        Autosar Model reference to referencing implementation data type
     * @param referencedType
     *        referenced implementation data type
     */
    protected AbstractStructureUnionImplementationDataType(
        IImplementationDataType typeRef,
        AbstractStructureUnionImplementationDataType referencedType)
    {
        super(typeRef, referencedType);
        // Aliases hold no prototype; element methods forward to the referenced type, which must be
        // a non-alias or another forwarding alias.
        prototype = null;
    }

    /**
     * Constructor
     * 
     * @param typeName
     *        name of implementation data type
     * @param referencedType
     *        additional type reference
     * @param createTypeDefinition
     *        flag to indicate whether the reference may be used on RTE
     *        interfaces
     */
    protected AbstractStructureUnionImplementationDataType(
        String typeName,
        AbstractStructureUnionImplementationDataType referencedType,
        final boolean createTypeDefinition)
    {
        super(typeName, referencedType, createTypeDefinition);
        prototype = null;
    }

    /***************************************************************************
     * Methods
     **************************************************************************/

    /**
     * add new structure implement data type member element (alias component)
     * named <tt>name</tt> with type described by <tt>ImplementationDataType</tt>
     * <tt>type</tt>
     * 
     * @param name
     *        element name
     * @param type
     *        implementation data type
     * @return created, internally registered and returned element of
     *         implementation data type
     */
    public final CVariable addElement(String name,
        AbstractImplementationDataType type)
    {
        return this.addElement(name, type, (EnumSet<CVariable.Options>) null);
    }

    /**
     * add new structure implement data type member element (alias component)
     * named <tt>name</tt> with type described by <tt>ImplementationDataType</tt>
     * <tt>type</tt>
     * 
     * @param name
     *        element name
     * @param type
     *        implementation data type
     * @param options
     *        variable creation options
     * @return created, internally registered and returned element of
     *         implementation data type
     */
    public CVariable addElement(
        String name,
        final AbstractImplementationDataType type,
        final EnumSet<CVariable.Options> options)
    {
        Assert.assertNotNull("name", name); //$NON-NLS-1$
        Assert.assertNotNull("type", type); //$NON-NLS-1$
        // Adding to an alias changes the shared referenced type, so every alias of it sees the new
        // element.
        if (getReferencedType() != null)
        {
            return getReferencedType()
                .addElement(name, type, options);
        }

        // Element variables are created in TYPEDEF scope because they become member declarations.
        final CVariable elem =
            type.createCVariable(
                name, options, CScope.TYPEDEF);

        prototype.internalAddElement(elem);
        // The cached declaration text is cleared because it no longer matches the member list.
        m_variableDeclarationType = null;
        return elem;
    }

    /**
     * add new structure implement data type element using already instantiated
     * implementation data type element and by taking over responsibility for
     * the instantiated element including eventual later destruction
     * 
     * @param element
     *        implementation data type element
     */
    public final void addElement(final CVariable element)
    {
        Assert.assertNotNull("element", element); //$NON-NLS-1$
        if (getReferencedType() != null)
        {
            // Ownership passes to the referenced type's prototype.
            getReferencedType().addElement(element);
        }
        else
        {
            prototype.internalAddElement(element);
            m_variableDeclarationType = null;
        }
    }

    @Override
    public int getAlignment()
    {
        if (!getElements().isEmpty())
        {
            // The element ranked highest by the alignment comparator sets the alignment; no
            // elements gives 0, shown as "UNSPECIFIED".
            return Collections
                .max(getElements(),
                    new CVariableAlignmentComparator())
                .getDataType()
                .getAlignment();
        }
        else
        {
            return 0;
        }
    }

    /**
     * get members of this structure
     * 
     * @return set of nested elements
     */
    public Collection<CVariable> getElements()
    {
        if (getReferencedType() != null)
        {
            return getReferencedType().getElements();
        }
        return prototype.getElements();
    }

    /**
     * Note that the tag of the elements is not deterministic here.
     * 
     * See XmlElements abstracts.
     */
    @XmlElementWrapper(name = "elements")
    @XmlElements({
        @XmlElement(name = "arrayElement", type = CArray.class),
        @XmlElement(name = "functionPointerElement", type = CFunctionPointer.class),
        @XmlElement(name = "pointerElement", type = CPointer.class),
        @XmlElement(name = "primitiveElement", type = CPrimitiveVariable.class),
        @XmlElement(name = "structureElement", type = CStructure.class),
        @XmlElement(name = "unionElement", type = CUnion.class)
        })
    public Collection<CVariable> getSubElementList()
    {
        // Serialization lists only elements this instance owns; aliases serialize an empty list
        // and refer to their target instead.
        if (prototype != null)
        {
            return prototype.getElements();
        }
        return Collections.emptySet();
    }

    /**
     * get element with name <tt>name</tt>
     * 
     * @param name
     *        element name
     * @return implementation data type element or null if there is no element
     *         with name <tt>name</tt>
     */
    public CVariable getElement(String name)
    {
        if (getReferencedType() != null)
        {
            return getReferencedType().getElement(name);
        }
        // For a non-alias, a missing name gives null.
        return prototype.getElement(name);
    }

    /**
     * helper method of getElement(String)
     * 
     * @see AbstractStructureUnionImplementationDataType#getElement(String)
     * 
     * @param name
     *        element name
     * @return implementation data type of member element or null if no element
     *         named <tt>name</tt>
     */
    public AbstractImplementationDataType getElementType(String name)
    {
        CVariable element = getElement(name);
        return element != null ? element.getDataType() : null;
    }

    /**
     * @return the referenced type or null if no such reference exists
     */
    @Override
    public AbstractStructureUnionImplementationDataType getReferencedType()
    {
        // The cast holds because structure and union constructors accept only structure or union
        // referenced types.
        return (AbstractStructureUnionImplementationDataType)super.getReferencedType();
    }

    /**
     * Construct the prototype CStructure or CUnion for this instance
     * 
     * @param comparator
     *        comparator for nested elements
     * 
     * @return the prototype
     */
    protected abstract CStructureUnion createPrototype(
        Comparator<CVariable> comparator);
    
    @Override
    protected RuleArgValues getRuleArgVals(
            IAbstractRuleBasedValueSpecification ruleBasedValSpec,
            AbstractSwcBswInstance context,
            AbstractImplementationDataType imImplDataType,
            StringBuilder subErrorContext,
            APIOperationStatus status)
    {
        // Rule arguments are handled the composite way for both structures and unions.
        return getCompositeRuleArgVals(ruleBasedValSpec, context, imImplDataType, subErrorContext, status);
    }
}
