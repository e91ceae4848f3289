/*
 * Describes where a variable sits inside nested structures and arrays as an ordered path of
 * context elements, root first and leaf last. Each element records its kind (structure, array or
 * leaf) plus an application-level id and an implementation-level id, which is a name or an array
 * index. Paths are built either by walking a CVariable up through its containers or from AUTOSAR
 * instance and sub-element references. matches compares two paths step by step, and findLeaf
 * replays a path down from a root variable to select the matching sub-variable or its initial
 * value.
 */
package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CStructureUnion;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataTypeElement;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IApplicationArrayElement;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IApplicationCompositeElementDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IApplicationRecordElement;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IAutosarDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationArrayDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationRecordDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IAutosarDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IApplicationCompositeDataTypeSubElementRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IImplementationDataTypeSubElementRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.ISubElementMapping;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.ISubElementRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.instancerefs.IApplicationCompositeElementInPortInterfaceInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.IArVariableInImplementationDataInstanceRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.instancerefsusage.IVariableInAtomicSWCTypeInstanceRef;

import eb.tresos.swcutils.api.asr40.DataTypeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class VariableDescriptor {

    private static final String DEFAULT_ROOT = "parent";

    /**
     * This is a single-step path whose only entry is a leaf. Since no parent is selected from,
     * findLeaf on it returns the root variable itself.
     */
    public static final VariableDescriptor FLAT = new VariableDescriptor(Collections.singletonList(
            new ContextElement(ContextElement.TYPE.LEAF, null, DEFAULT_ROOT)));

    /**
     * One step of the path. type is the kind of the element at this step, which decides how the
     * next step is selected from it. applId and implId identify the element within its parent, and
     * either may be null.
     */
    protected static class ContextElement {
        public static enum TYPE {
            STRUCT, ARRAY, LEAF;

            /**
             * Implementation types are classified by their category string, application arrays and
             * records map directly, and any other type counts as a leaf.
             */
            public static TYPE parse(IAutosarDataType type) {
                if (type instanceof IImplementationDataType) {
                    return parse(DataTypeUtils
                            .resolveCategoryOfImplementationDataType((IImplementationDataType)type));
                }
                if (type instanceof IApplicationArrayDataType) {
                    return ARRAY;
                }
                if (type instanceof IApplicationRecordDataType) {
                    return STRUCT;
                }

                return LEAF;
            }

            /**
             * Only the exact strings STRUCTURE and ARRAY are recognised; any other category,
             * including null, gives LEAF.
             */
            public static TYPE parse(String category) {
                if ("STRUCTURE".equals(category)) {
                    return STRUCT;
                }

                else if ("ARRAY".equals(category)) {
                    return ARRAY;
                }

                return LEAF;
            }
        };

        public final TYPE type;

        public final Object applId;

        public final Object implId;

        protected ContextElement(TYPE type, Object applId, Object implId) {
            this.type = type;
            this.applId = applId;
            this.implId = implId;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();

            // Each step renders as (applId|implId) followed by [] for an array or . for a
            // structure. A path through structure s, array a and index 2 therefore reads
            // (s|s).(a|a)[](2|2).
            builder.append("(").append(this.applId).append("|").append(this.implId).append(")");

            if (type == ContextElement.TYPE.ARRAY) {
                builder.append("[]");
            } else if (type == ContextElement.TYPE.STRUCT) {
                builder.append(".");
            }

            return builder.toString();
        }
    }

    /**
     * Root-first list of steps, wrapped read-only by every constructor.
     */
    protected final List<ContextElement> m_context;

    public VariableDescriptor(CVariable leaf) {
        this(leaf, null);
    }

    /**
     * Walks upward from leaf through getReferencedBy, adding one step per variable. Each step's
     * ids come from how that variable sits in its own parent. The walk stops after adding base, or
     * once the next parent is neither a CStructureUnion nor a CArray, so with a null base the path
     * reaches the outermost such container. Example: leaf a[2] inside array a inside structure s
     * gives, after reversing, (STRUCT,s), (ARRAY,a), (LEAF,2).
     */
    public VariableDescriptor(CVariable leaf, CVariable base) {
       Assert.assertNotNull("leaf", leaf);

        final List<ContextElement> context = new ArrayList<ContextElement>();

        CVariable current = leaf;
        ContextElement.TYPE parentType = ContextElement.TYPE.LEAF;

        while (true) {
            // The kind for this step was decided in the previous iteration from how the child
            // below sits in this variable; the first step is LEAF.
            ContextElement.TYPE type = parentType;
            final CVariable parent = current.getReferencedBy();
            final Object applId;
            final Object implId;

            if (parent instanceof CStructureUnion) {
                parentType = ContextElement.TYPE.STRUCT;

                applId = ((CStructureUnion)parent).getApplElementName(current);
                implId = current.getName();
            }

            else if (parent instanceof CArray) {
                parentType = ContextElement.TYPE.ARRAY;

                // Array members are identified only by their index, stored in both id slots.
                applId = implId = current.getArrayIndexValue();
            }

            else {
                // A parent that is neither structure nor array ends the walk right below, so this
                // null is never read.
                parentType = null;

                applId = implId = current.getName();
            }

            context.add(new ContextElement(type, applId, implId));

            // base itself is added before stopping; if base is never met, the walk ends at the
            // outermost container instead.
            if (current == base) {
                break;
            }

            current = parent;

            if (!((current instanceof CStructureUnion) || (current instanceof CArray))) {
                break;
            }
        }

        // Steps were collected leaf first; reversing puts the root first, the order that matches
        // and findLeaf walk in.
        Collections.reverse(context);

        m_context = Collections.unmodifiableList(context);
    }

    /**
     * Produces one descriptor per element of the depth-first traversal. Each is built with no
     * base, so it spans up to the outermost container.
     */
    public static List<VariableDescriptor> getDepthFirstVariableDescriptors(IDataTypePair dtPair) {
        List<CVariable> elements = dtPair.getDataType().getElementsInDepthFirstTraversal(dtPair.getApplDataType());
        List<VariableDescriptor> result = new ArrayList<VariableDescriptor>(elements.size());
        
        for(CVariable element : elements) {
            result.add(new VariableDescriptor(element));
        }

        return result;
    }

    protected VariableDescriptor(List<ContextElement> context) {
       Assert.assertNotNull("context", context);

        // The caller's list is wrapped, not copied, so later changes to it show through this
        // descriptor.
        m_context = Collections.unmodifiableList(context);
    }

    public VariableDescriptor(IImplementationDataTypeSubElementRef elementRef) {
        this(elementRef.getImplementationDataTypeElement());
    }

    public VariableDescriptor(IApplicationCompositeDataTypeSubElementRef elementRef) {
        this(elementRef.getApplicationCompositeElement());
    }

    /**
     * Any reference of another kind yields null rather than a descriptor.
     */
    public static VariableDescriptor newInstance(ISubElementRef elementRef) {
        if (elementRef instanceof IImplementationDataTypeSubElementRef) {
            return new VariableDescriptor((IImplementationDataTypeSubElementRef)elementRef);
        }
        if (elementRef instanceof IApplicationCompositeDataTypeSubElementRef) {
            return new VariableDescriptor((IApplicationCompositeDataTypeSubElementRef)elementRef);
        }

        return null;
    }

    /**
     * Builds an implementation-side path: a root step, one step per context element, then the
     * target as LEAF. Every applId is null, so matching and lookup rely on the short names in
     * implId.
     */
    public VariableDescriptor(IArVariableInImplementationDataInstanceRef instanceRef) {
        Assert.assertNotNull("instanceRef", instanceRef);

        ArrayList<ContextElement> context = new ArrayList<ContextElement>(5);

        final IAutosarDataPrototype rootDataPrototype = getRootDataPrototype(instanceRef);

        ContextElement.TYPE type;
        // With a known root prototype, its type and short name form the root step. Otherwise the
        // root gets the default id and is typed by the implementation type owning the first
        // context element, or the target if there are no contexts.
        if (rootDataPrototype != null) {
            type = ContextElement.TYPE.parse(rootDataPrototype.getType());
            context.add(new ContextElement(type, null, rootDataPrototype.getShortName()));
        } else {
            final IImplementationDataTypeElement nextElement = instanceRef
                    .getContextDataPrototypes().size() > 0 ? instanceRef
                    .getContextDataPrototypes().iterator().next() : instanceRef
                    .getTargetDataPrototype();

            final IImplementationDataType rootType = nextElement.getImplementationDataType();

            type = ContextElement.TYPE.parse(DataTypeUtils
                    .resolveCategoryOfImplementationDataType(rootType));

            context.add(new ContextElement(type, null, DEFAULT_ROOT));
        }

        // Each context element's kind comes from its own category, so a STRUCTURE element makes
        // findLeaf select the next step by name.
        for (final IImplementationDataTypeElement c : instanceRef.getContextDataPrototypes()) {
            type = ContextElement.TYPE
                    .parse(DataTypeUtils.resolveCategoryOfImplementationDataType(c));

            context.add(new ContextElement(type, null, c.getShortName()));
        }

        context.add(new ContextElement(ContextElement.TYPE.LEAF, null, instanceRef
                .getTargetDataPrototype().getShortName()));

        m_context = Collections.unmodifiableList(context);
    }

    /**
     * Builds an application-side path from the target upward. Record elements add a step named in
     * applId, while an array element adds no step and only makes the step above it ARRAY. The
     * final reverse turns the target-first list into root-first. Example: record root R with
     * target record element x gives (STRUCT,R,null), (LEAF,x,null).
     */
    public VariableDescriptor(IApplicationCompositeElementInPortInterfaceInstanceRef instanceRef) {
        Assert.assertNotNull("instanceRef", instanceRef);

        ArrayList<ContextElement> context = new ArrayList<ContextElement>(5);

        List<IApplicationCompositeElementDataPrototype> contexts =
                new ArrayList<IApplicationCompositeElementDataPrototype>();

        contexts.addAll(instanceRef.getContextDataPrototypes());
        contexts.add(instanceRef.getTargetDataPrototype());

        Collections.reverse(contexts);

        ContextElement.TYPE parentType = ContextElement.TYPE.LEAF;

        for (IApplicationCompositeElementDataPrototype ce : contexts) {
            // The kind recorded here was set by the inner element handled just before: a record
            // element implies a STRUCT container, an array element an ARRAY.
            ContextElement.TYPE type = parentType;

            if (ce instanceof IApplicationRecordElement) {
                parentType = ContextElement.TYPE.STRUCT;

                context.add(new ContextElement(type, ce.getShortName(), null));
            }

            else if (ce instanceof IApplicationArrayElement) {
                parentType = ContextElement.TYPE.ARRAY;
            }
        }

        String rootName =
                (instanceRef.getRootDataPrototype() != null) ? instanceRef.getRootDataPrototype()
                        .getShortName() : DEFAULT_ROOT;

        // The root takes the kind implied by the outermost element processed. Its name falls back
        // to the default id when the reference has no root prototype.
        context.add(new ContextElement(parentType, rootName, null));

        Collections.reverse(context);

        m_context = Collections.unmodifiableList(context);
    }

    /**
     * Uses the same path construction as the port-interface variant. The target comes from the
     * composite element prototype and the root name from the root variable prototype.
     */
    public VariableDescriptor(IVariableInAtomicSWCTypeInstanceRef instanceRef) {
        Assert.assertNotNull("instanceRef", instanceRef);

        ArrayList<ContextElement> context = new ArrayList<ContextElement>(5);

        List<IApplicationCompositeElementDataPrototype> contexts =
                new ArrayList<IApplicationCompositeElementDataPrototype>();

        contexts.addAll(instanceRef.getContextDataPrototypes());
        contexts.add(instanceRef.getApplicationCompositeElementDataPrototype());

        Collections.reverse(contexts);

        ContextElement.TYPE parentType = ContextElement.TYPE.LEAF;

        for (IApplicationCompositeElementDataPrototype ce : contexts) {
            ContextElement.TYPE type = parentType;

            if (ce instanceof IApplicationRecordElement) {
                parentType = ContextElement.TYPE.STRUCT;

                context.add(new ContextElement(type, ce.getShortName(), null));
            }

            else if (ce instanceof IApplicationArrayElement) {
                parentType = ContextElement.TYPE.ARRAY;
            }
        }

        String rootName =
                (instanceRef.getRootVariableDataPrototype() != null) ? instanceRef
                        .getRootVariableDataPrototype().getShortName() : DEFAULT_ROOT;

        context.add(new ContextElement(parentType, rootName, null));

        Collections.reverse(context);

        m_context = Collections.unmodifiableList(context);
    }

    /**
     * The public form requires both paths to have the same length.
     */
    public boolean matches(VariableDescriptor other) {
        return matches(other, other.m_context.size());
    }

    /**
     * Compares this path with the first toSize steps of other. This path's length must equal
     * toSize, and other must have at least toSize steps or its iterator runs out. Every step's
     * type must agree. The root step's ids are ignored, so differently named roots still match,
     * and every later step must agree on implId or on applId.
     */
    protected boolean matches(VariableDescriptor other, int toSize) {
        if (m_context.size() == toSize) {
            boolean isFirst = true;
            Iterator<ContextElement> otherIter = other.m_context.iterator();

            for (ContextElement ce : m_context) {
                ContextElement ce2 = otherIter.next();

                if (ce.type == ce2.type) {
                    if (isFirst) {
                        isFirst = false;
                    }

                    else if (!areEqual(ce.implId, ce2.implId) && !areEqual(ce.applId, ce2.applId)) {
                        return false;
                    }
                }

                else {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * The variable's path runs up to its outermost container; a null variable never matches.
     */
    public boolean matches(final CVariable var) {
        if (var != null) {

            final VariableDescriptor other = new VariableDescriptor(var);
            return matches(other);
        }

        return false;
    }

    /**
     * Finds the CVariable leaf element with given root.
     *
     * @param root defines the root element of the associated data structure to search within.
     * @return the found leaf element if any, <code>null</code> otherwise.
     */
    public CVariable findLeaf(CVariable root) {
        // parent stays null for the root step, so that step's ids select nothing and the given
        // root is the starting variable.
        CVariable parent = null;
        CVariable current = root;

        for (final ContextElement ce : m_context) {

            if (parent instanceof CStructure) {
                final CStructure struct = (CStructure)parent;

                // Structure members are looked up by implementation name first, and by application
                // name when only that is a String; otherwise nothing is selected.
                if (ce.implId instanceof String) {
                    current = struct.getElement((String)ce.implId);
                }
                else if (ce.applId instanceof String) {
                    current = struct.getApplElement((String)ce.applId);
                }
                else {
                    current = null;
                }
            }

            else if (parent instanceof CArray) {
                final CArray array = (CArray)parent;

                // Array members need a numeric implId, converted with intValue.
                if (ce.implId instanceof Number) {
                    current = array.getElement(((Number)ce.implId).intValue());
                }
                else {
                    current = null;
                }
            }

            // A LEAF step ends the walk with whatever was selected, possibly null. A STRUCT or
            // ARRAY step continues only if the selected variable really has that kind. Example:
            // path (STRUCT,s), (ARRAY,a), (LEAF,2) on root s selects member a, then element 2, and
            // returns it.
            if (ce.type == ContextElement.TYPE.LEAF) {
                return current;
            }

            else if ((ce.type == ContextElement.TYPE.STRUCT) && (current instanceof CStructure)) {
                parent = current;
            }

            else if ((ce.type == ContextElement.TYPE.ARRAY) && (current instanceof CArray)) {
                parent = current;
            }

            else {
                break; // loop
            }
        }

        // Reached when a kind mismatch stopped the walk or the path had no LEAF step.
        return null;
    }

    /**
     * Finds the initial value of the leaf element within the given value.
     *
     * @param value the value of the associated data structure to search within.
     * @param dataType the data type of <code>value</code>.
     * @return the initial value of the found leaf element.
     */
    public ICValue findLeaf(CValue value, AbstractImplementationDataType dataType) {

        // A temporary variable of dataType carries value so the same path walk can be reused. The
        // selected leaf's initial value is the part of value at this path.
        CVariable cVariable = dataType.createCVariable("dummy", null, CScope.GLOBAL);
        cVariable.setInitValue(value);

        return findLeaf(cVariable).getInitValue();
    }

    public List<ContextElement> getContext() {
        return m_context;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        for (final ContextElement ce : m_context) {
            builder.append(ce);
        }

        return builder.toString();
    }

    /**
     * Numbers compare by long value, so an Integer index equals a Long index of the same value. A
     * null first id never equals anything, not even null.
     */
    protected static boolean areEqual(Object id1, Object id2) {
        if (id1 != null) {

            if ((id1 instanceof Number) && (id2 instanceof Number)) {
                return ((Number)id1).longValue() == ((Number)id2).longValue();
            }

            return id1.equals(id2);
        }

        return false;
    }

    /**
     * Prefers the explicit root variable prototype. Otherwise it takes the first prototype from
     * the first element's data prototype mapping, then the second prototype from the second
     * element's mapping, and returns null if neither applies.
     */
    private static IAutosarDataPrototype getRootDataPrototype(
            IArVariableInImplementationDataInstanceRef instanceRef) {
        if (instanceRef.getRootVariableDataPrototype() != null) {
            return instanceRef.getRootVariableDataPrototype();
        }

        IImplementationDataTypeSubElementRef parent = instanceRef.getImplementationDataTypeSubElementRef();
        if (parent != null) {
            ISubElementMapping seMappingOfFirst = parent.getSubElementMappingOfFirstElement();
            if (seMappingOfFirst != null && seMappingOfFirst.getDataPrototypeMapping() != null) {
                return seMappingOfFirst.getDataPrototypeMapping().getFirstDataPrototype();
            }

            ISubElementMapping seMappingOfSecond = parent.getSubElementMappingOfSecondElement();
            if (seMappingOfSecond != null && seMappingOfSecond.getDataPrototypeMapping() != null) {
                return seMappingOfSecond.getDataPrototypeMapping().getSecondDataPrototype();
            }
        }

        return null;
    }
}
