// Stand-in for the maker's swcutils module API: eb.tresos.swcutils.api.asr40.HybridImplementationDataType.
package eb.tresos.swcutils.api.asr40;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataTypeElement;

/**
 * One node of the element tree of an implementation data type: the type itself or one of its
 * (nested) elements, seen alike. TYPE_REFERENCE categories are followed, so the category and the
 * sub-elements are those of the referenced type.
 */
public class HybridImplementationDataType {
    private final IImplementationDataType m_type;
    private final IImplementationDataTypeElement m_element;

    /** @param type the implementation data type at the root of the tree */
    public HybridImplementationDataType(final IImplementationDataType type) {
        m_type = type;
        m_element = null;
    }

    /** @param element an element of an implementation data type */
    public HybridImplementationDataType(final IImplementationDataTypeElement element) {
        m_type = null;
        m_element = element;
    }

    /** @return the wrapped type, or null for an element */
    public IImplementationDataType getImplementationDataType() {
        return m_type;
    }

    /** @return the wrapped element, or null for a type */
    public IImplementationDataTypeElement getImplementationDataTypeElement() {
        return m_element;
    }

    /** @return the short name of the type or element */
    public String getShortName() {
        return m_type != null ? m_type.getShortName() : m_element.getShortName();
    }

    /** @return the category, with type references followed */
    public String getCategory() {
        return m_type != null ? DataTypeUtils.resolveCategoryOfImplementationDataType(m_type)
            : DataTypeUtils.resolveCategoryOfImplementationDataType(m_element);
    }

    /** @return true for an ARRAY */
    public boolean isArray() {
        return "ARRAY".equals(getCategory());
    }

    /** @return true for a STRUCTURE, UNION or ARRAY */
    public boolean isStructureUnionOrArray() {
        final String category = getCategory();
        return "STRUCTURE".equals(category) || "UNION".equals(category) || "ARRAY".equals(category);
    }

    /** @return for an ARRAY the number of its elements (held by its element), else null */
    public Long getArraySize() {
        if (!isArray()) {
            return null;
        }
        final List<HybridImplementationDataType> elements = getHybridSubElements();
        return elements.isEmpty() || elements.get(0).m_element == null ? null : elements.get(0).m_element.getArraySize();
    }

    /** @return the sub-elements (of the referenced type for a type reference), in order */
    public List<HybridImplementationDataType> getHybridSubElements() {
        final List<HybridImplementationDataType> result = new ArrayList<>();
        final Collection<?> elements = m_type != null ? subElementsOf(resolve(m_type)) : subElementsOf(m_element);
        for (final Object element : elements) {
            result.add(new HybridImplementationDataType((IImplementationDataTypeElement) element));
        }
        return result;
    }

    private static IImplementationDataType resolve(final IImplementationDataType type) {
        IImplementationDataType resolved = type;
        for (int depth = 0; DataTypeUtils.TYPE_REFERENCE.equals(resolved.getCategory()) && depth < 100; depth++) {
            final IImplementationDataType referenced = DataTypeUtils.referencedType(resolved.getSwDataDefProps());
            if (referenced == null) {
                break;
            }
            resolved = referenced;
        }
        return resolved;
    }

    /** @return the sub-elements of the type, in order */
    static Collection<?> subElementsOf(final IImplementationDataType type) {
        return type.getSubElements() != null ? type.getSubElements().values() : Collections.emptyList();
    }

    /** @return the sub-elements of the element, or those of the type it refers to, in order */
    static Collection<?> subElementsOf(final IImplementationDataTypeElement element) {
        if (DataTypeUtils.TYPE_REFERENCE.equals(element.getCategory())) {
            final IImplementationDataType referenced = DataTypeUtils.referencedType(element.getSwDataDefProps());
            return referenced != null ? subElementsOf(resolve(referenced)) : Collections.emptyList();
        }
        return element.getSubElements() != null ? element.getSubElements().values() : Collections.emptyList();
    }
}
