// Stand-in for the maker's swcutils module API: eb.tresos.swcutils.api.asr40.DataTypeUtils.
package eb.tresos.swcutils.api.asr40;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lorlara.tresos.tresosdb.api.model.v2.commonstructure.basetypes.ISwBaseType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IConstantReference;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IConstantSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataTypeElement;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IApplicationArrayElement;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IParameterDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.ArraySizeHandlingEnum;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.ArraySizeSemanticsEnum;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationArrayDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IDataTypeMap;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IDataTypeMappingSet;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.IAutosarParameterRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.dataelements.IAutosarVariableRef;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.perinstancememory.IPerInstanceMemory;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servicemapping.IRoleBasedDataAssignment;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servicemapping.ISwcServiceDependency;

/**
 * Helpers on AUTOSAR 4 data types: categories, variable size arrays, type mappings, value
 * specifications and the data assigned to NvM service dependencies.
 */
public final class DataTypeUtils {
    /** Category of an implementation data type referring to another one. */
    static final String TYPE_REFERENCE = "TYPE_REFERENCE";
    /** Role of the RAM block in an NvM block service dependency. */
    private static final String ROLE_RAM_BLOCK = "ramBlock";
    /** Role of the ROM block (default value) in an NvM block service dependency. */
    private static final String ROLE_DEFAULT_VALUE = "defaultValue";
    /** Base type encodings of signed and floating point numbers. */
    private static final Set<String> SIGNED_ENCODINGS = Set.of("2C", "1C", "SM", "IEEE754");

    private DataTypeUtils() {
    }

    /** @return the value specification itself, or for a constant reference the (resolved) value of the constant */
    public static IValueSpecification resolveValueSpecification(final IValueSpecification valueSpec) {
        final Map<Object, Boolean> visited = new IdentityHashMap<>();
        IValueSpecification resolved = valueSpec;
        while (resolved instanceof IConstantReference && visited.put(resolved, Boolean.TRUE) == null) {
            final IConstantSpecification constant = ((IConstantReference) resolved).getConstant();
            resolved = constant != null ? constant.getValueSpec() : null;
        }
        return resolved;
    }

    /** @return the category of the implementation data type */
    public static String getCategoryOfImplementationDataType(final IImplementationDataType dataType) {
        return dataType.getCategory();
    }

    /** @return the category of the implementation data type element */
    public static String getCategoryOfImplementationDataType(final IImplementationDataTypeElement element) {
        return element.getCategory();
    }

    /** @return the category of the type, following TYPE_REFERENCE categories to the referenced type */
    public static String resolveCategoryOfImplementationDataType(final IImplementationDataType dataType) {
        return TYPE_REFERENCE.equals(dataType.getCategory())
            ? resolveReferencedCategory(dataType.getSwDataDefProps(), dataType.getCategory())
            : dataType.getCategory();
    }

    /** @return the category of the element, following TYPE_REFERENCE categories to the referenced type */
    public static String resolveCategoryOfImplementationDataType(final IImplementationDataTypeElement element) {
        return TYPE_REFERENCE.equals(element.getCategory())
            ? resolveReferencedCategory(element.getSwDataDefProps(), element.getCategory())
            : element.getCategory();
    }

    private static String resolveReferencedCategory(final ISwDataDefProps props, final String category) {
        final IImplementationDataType referenced = referencedType(props);
        return referenced == null ? category : resolveCategoryOfImplementationDataType(referenced);
    }

    /** @return the implementation data type the props refer to, or null */
    static IImplementationDataType referencedType(final ISwDataDefProps props) {
        return props == null ? null : props.getImplementationDataType();
    }

    /** @return true for a one-dimensional application array of variable size */
    public static boolean isVSALinear(final IApplicationArrayDataType dataType) {
        final IApplicationArrayElement element = dataType.getElement();
        return element != null && element.getArraySizeSemantics() == ArraySizeSemanticsEnum.VARIABLESIZE
            && !(element.getType() instanceof IApplicationArrayDataType);
    }

    /** @return true for a multi-dimensional application array of variable size whose dimensions share one size */
    public static boolean isVSASquare(final IApplicationArrayDataType dataType) {
        final IApplicationArrayElement element = dataType.getElement();
        return element != null && element.getArraySizeSemantics() == ArraySizeSemanticsEnum.VARIABLESIZE
            && element.getType() instanceof IApplicationArrayDataType
            && element.getArraySizeHandling() == ArraySizeHandlingEnum.ALLINDICESSAMEARRAYSIZE;
    }

    /**
     * @return true for the implementation of a one-dimensional variable size array: a STRUCTURE of
     *         a size indicator followed by an ARRAY whose element is of variable size and no array
     */
    public static boolean isVSALinear(final IImplementationDataType dataType) {
        if (!"STRUCTURE".equals(resolveCategoryOfImplementationDataType(dataType))) {
            return false;
        }
        final Collection<?> elements = HybridImplementationDataType.subElementsOf(dataType);
        if (elements.size() != 2) {
            return false;
        }
        final IImplementationDataTypeElement payload =
            (IImplementationDataTypeElement) elements.toArray()[1];
        final Collection<?> arrayElements = HybridImplementationDataType.subElementsOf(payload);
        if (!"ARRAY".equals(resolveCategoryOfImplementationDataType(payload)) || arrayElements.isEmpty()
            || ((IImplementationDataTypeElement) arrayElements.iterator().next()).getArraySizeSemantics() != ArraySizeSemanticsEnum.VARIABLESIZE) {
            return false;
        }
        for (final Object arrayElement : arrayElements) {
            if ("ARRAY".equals(resolveCategoryOfImplementationDataType((IImplementationDataTypeElement) arrayElement))) {
                return false;
            }
        }
        return true;
    }

    /** @return the implementation data type that the first matching data type map of the sets gives the application type, or null */
    public static IImplementationDataType getImplementationDataType(final IApplicationDataType applicationType,
                                                                    final Set<? extends IDataTypeMappingSet> mappingSets) {
        for (final IDataTypeMappingSet mappingSet : mappingSets) {
            for (final IDataTypeMap map : mappingSet.getDataTypeMaps()) {
                if (map.getApplicationDataType() == applicationType) {
                    return map.getImplementationDataType();
                }
            }
        }
        return null;
    }

    /** @return true when both props convert alike: same compu method and same unit (null props have neither) */
    public static boolean haveEqualConversionProps(final ISwDataDefProps first, final ISwDataDefProps second) {
        return Objects.equals(first != null ? first.getCompuMethod() : null, second != null ? second.getCompuMethod() : null)
            && Objects.equals(first != null ? first.getUnit() : null, second != null ? second.getUnit() : null);
    }

    /** @return true unless the base type encoding is a signed or floating point one (2C, 1C, SM, IEEE754) */
    public static boolean isUnsigned(final ISwBaseType baseType) {
        final String encoding = baseType.getBaseTypeEncoding();
        return encoding == null || !SIGNED_ENCODINGS.contains(encoding.trim().toUpperCase());
    }

    /** @return the parameter (ROM block) assigned as default value of the NvM block, or null */
    public static IParameterDataPrototype resolvePDPForRAMBlock(final ISwcServiceDependency serviceDependency) {
        for (final IRoleBasedDataAssignment assignment : assignedDatas(serviceDependency)) {
            final IAutosarParameterRef parameter = assignment.getUsedParameterElement();
            if (ROLE_DEFAULT_VALUE.equals(assignment.getRole()) && parameter != null) {
                return parameter.getLocalParameter();
            }
        }
        return null;
    }

    /** @return the per-instance memory assigned as RAM block of the NvM block, or null */
    public static IPerInstanceMemory resolvePerInstMemForPermanentRAMBlock(final ISwcServiceDependency serviceDependency) {
        for (final IRoleBasedDataAssignment assignment : assignedDatas(serviceDependency)) {
            if (ROLE_RAM_BLOCK.equals(assignment.getRole()) && assignment.getUsedPim() != null) {
                return assignment.getUsedPim();
            }
        }
        return null;
    }

    /** @return the variable (AUTOSAR typed per-instance memory) assigned as RAM block of the NvM block, or null */
    public static IVariableDataPrototype resolveVDPForPermanentRAMBlock(final ISwcServiceDependency serviceDependency) {
        for (final IRoleBasedDataAssignment assignment : assignedDatas(serviceDependency)) {
            final IAutosarVariableRef variable = assignment.getUsedDataElement();
            if (ROLE_RAM_BLOCK.equals(assignment.getRole()) && variable != null && variable.getLocalVariable() != null) {
                return variable.getLocalVariable();
            }
        }
        return null;
    }

    private static Collection<? extends IRoleBasedDataAssignment> assignedDatas(final ISwcServiceDependency serviceDependency) {
        final Collection<? extends IRoleBasedDataAssignment> assignments = serviceDependency.getAssignedDatas();
        return assignments != null ? assignments : Collections.emptyList();
    }
}
