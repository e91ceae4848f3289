/*
 * Builds intermediate-model data types from the AUTOSAR model. allocate walks every package,
 * collects application and implementation data types, converts all application types first, and
 * converts implementation types only if the status is still ok. Implementation types and elements
 * are dispatched by category to model classes that receive this allocator; primitive base types
 * come from a cache keyed by base type and enumerations. While processing, the class records
 * header files for types not emitted by the RTE, and reports two typedef-creating types that share
 * a short name but generate different typedef text. Model errors arrive as
 * OperationStatusException and are added to the status, while IllegalArgumentException marks a
 * type that is skipped.
 */
package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.datatypes.AbstractApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.CTypesEnum;
import lorlara.tresos.rte2.model.datatypes.CompoundPrimitiveApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.Enumerations;
import lorlara.tresos.rte2.model.datatypes.FunctionImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.RecordApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.UnionImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VSALinearArrayApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.VSALinearDataType;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.basetypes.ISwBaseType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataTypeElement;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.arpackage.IARPackage;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationArrayDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationPrimitiveDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IApplicationRecordDataType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.datatypes.IAutosarDataType;

import eb.tresos.swcutils.api.asr40.AbstractBaseTypePropertiesAccessor;
import eb.tresos.swcutils.api.asr40.DataTypeUtils;
import eb.tresos.swcutils.api.asr40.IConstants;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class DataTypesAllocator extends AbstractAllocator {
    private final AbstractBaseTypePropertiesAccessor m_baseTypePropertiesAccessor;
    /**
     * Cache for addNativeCType; the same base type with different enumerations (including null)
     * gets separate entries.
     */
    private final Map<Pair<ISwBaseType, Enumerations>, PrimitiveImplementationDataType> m_baseTypes = new LinkedHashMap<>();
    /**
     * Custom attribute path read to find an explicit providing header file for a type.
     */
    private static final String SDG_EB_PROVIDING_HEADER_FILE = "AdminDataSd.EB:PROVIDING-HEADER-FILE0.PROVIDING-HEADER-FILE0";
    /**
     * Maps short name to the first typedef-creating type seen under it; entries persist for the
     * allocator's lifetime and are used to detect clashes.
     */
    private final Map<String, AbstractImplementationDataType> existingIDTs = new LinkedHashMap<String, AbstractImplementationDataType>();

    public DataTypesAllocator(final IAUTOSAR autosarRoot, final AbstractBaseTypePropertiesAccessor baseTypePropertiesAccessor,
            final String ecuId) {
        super(autosarRoot, ecuId);
        m_baseTypePropertiesAccessor = baseTypePropertiesAccessor;
        // Construction registers this allocator with the IntermediateModel singleton as a side
        // effect.
        IntermediateModel.getInstance().setDataTypeAllocator(this);
    }

    public void allocate(final APIOperationStatus status) {
        final Set<IApplicationDataType> allApplicationDataTypes = new LinkedHashSet<IApplicationDataType>();
        final Set<IImplementationDataType> allImplementationDataTypes = new LinkedHashSet<IImplementationDataType>();
        // LinkedHashSets keep discovery order and drop types reached twice.
        getAllDatatypes(allApplicationDataTypes, allImplementationDataTypes);

        for (final IApplicationDataType dataType : allApplicationDataTypes) {
            try {
                // A failing type adds its status and the loop continues, so all application errors
                // are gathered in one pass.
                createApplicationDataType(dataType);
            }
            catch (final OperationStatusException ose) {
                status.addStatus(ose.getStatus());
            }
        }

        // isOk covers the whole status, including entries present before this call, so any error
        // blocks implementation-type processing.
        if(status.isOk()) {
            for (final IImplementationDataType dataType : allImplementationDataTypes) {
                try {
                    processImplementationDataType(dataType);
                }
                catch (final IllegalArgumentException iae) {
                    // unsupported category or incomplete definition: data type is skipped
                }
                catch (final OperationStatusException ose) {
                    status.addStatus(ose.getStatus());
                }
            }
        }
    }

    public AbstractBaseTypePropertiesAccessor getBaseTypePropertiesAccessor() {
        return m_baseTypePropertiesAccessor;
    }

    /**
     * Returns null for application types of any other kind; otherwise returns whatever the model's
     * addOrGetApplicationDataType call yields for the new instance.
     */
    public static AbstractApplicationDataType createApplicationDataType(final IApplicationDataType dataType)
            throws OperationStatusException {
        AbstractApplicationDataType adt = null;

        if (dataType instanceof IApplicationPrimitiveDataType) {
            // Compound primitive categories are tested first; the rest of the primitive types
            // become plain primitive types.
            if (IConstants.isCompoundPrimitiveCategory(dataType.getCategory(), true, true)) {
                adt = new CompoundPrimitiveApplicationDataType((IApplicationPrimitiveDataType) dataType);
            } else {
                adt = new PrimitiveApplicationDataType((IApplicationPrimitiveDataType) dataType);
            }
        } else if (dataType instanceof IApplicationArrayDataType) {
            // VSA-linear arrays get their own model type; other arrays use the plain array type.
            if (DataTypeUtils.isVSALinear((IApplicationArrayDataType) dataType)) {
                adt = new VSALinearArrayApplicationDataType((IApplicationArrayDataType) dataType);
            } else {
                adt = new ArrayApplicationDataType((IApplicationArrayDataType) dataType);
            }
        } else if (dataType instanceof IApplicationRecordDataType) {
            adt = new RecordApplicationDataType((IApplicationRecordDataType) dataType);
        }

        return adt != null ? IntermediateModel.getInstance().addOrGetApplicationDataType(adt) : null;
    }

    public AbstractImplementationDataType processImplementationDataType(final IImplementationDataType dataType)
            throws OperationStatusException {
        final String shortName = dataType.getShortName();
        final String category = dataType.getCategory();
        final ISwDataDefProps swDataDefProps = dataType.getSwDataDefProps();

        // Only non-RTE-emitted types record headers. A providing-header attribute other than
        // "Std_Types.h" wins; otherwise an emitter ending in ".h" is added. Example: emitter
        // "Foo.h" with no attribute adds "Foo.h", while emitter "XYZ" adds nothing.
        if (!DataTypesAllocator.isRteTypeEmitter(dataType)) {
            final String providedHeaderFile = dataType.getCustomAttribute(SDG_EB_PROVIDING_HEADER_FILE);
            final Set<String> typeHeaderFiles = IntermediateModel.getInstance().getTypeHeaderFiles();

            if (providedHeaderFile != null && !providedHeaderFile.equals("Std_Types.h")) {
                // explicit Override with SDG EB:PROVIDING HEADER FILE
                typeHeaderFiles.add(providedHeaderFile);
            } else if (isTypeEmitterSetToNameOfHeaderFile(dataType)) {
                typeHeaderFiles.add(dataType.getTypeEmitter());
            }
        }

        final AbstractImplementationDataType implDt;

        if ("VALUE".equals(category) && swDataDefProps != null
                && swDataDefProps.getBaseType() != null) {
            // VALUE types use the cached primitive with no enumerations, then wrap it as a type
            // reference carrying this type's identity.
            final PrimitiveImplementationDataType baseImplType = addNativeCType(swDataDefProps.getBaseType(), null,
                    dataType);
            implDt = baseImplType.createTypeReference(dataType);
        } else if ("TYPE_REFERENCE".equals(category) && swDataDefProps != null
                && swDataDefProps.getImplementationDataType() != null) {
            // Referenced types are resolved recursively, so a chain of TYPE_REFERENCE types ends
            // at the first non-reference category.
            final AbstractImplementationDataType refDataType = processImplementationDataType(swDataDefProps
                    .getImplementationDataType());
            implDt = refDataType.createTypeReference(dataType);
        } else if ("ARRAY".equals(category) && dataType.getSubElements().size() > 0) {
            // Only the first sub-element is passed as the array element.
            implDt = new ArrayImplementationDataType(dataType, this,
                    (IImplementationDataTypeElement) dataType.getSubElements().values().iterator().next());
        } else if ("STRUCTURE".equals(category) && dataType.getSubElements().size() > 0) {
            // VSAL support
            if (DataTypeUtils.isVSALinear(dataType)) {
                implDt = new VSALinearDataType(dataType, this);
            } else {
                implDt = new StructureImplementationDataType(dataType, this);
            }
        } else if ("UNION".equals(category) && dataType.getSubElements().size() > 0) {
            implDt = new UnionImplementationDataType(dataType, this);
        } else if ("DATA_REFERENCE".equals(category) && swDataDefProps != null
                && swDataDefProps.getSwPointerTargetProps() != null) {
            implDt = new PointerImplementationDataType(dataType, this);
        } else if ("FUNCTION_REFERENCE".equals(category) && swDataDefProps != null
                && swDataDefProps.getSwPointerTargetProps() != null
                && swDataDefProps.getSwPointerTargetProps().getFunctionPointerSignature() != null) {
            implDt = new FunctionImplementationDataType(dataType, this);
        } else {
            // Reached for unknown categories or when a required property or sub-element is
            // missing; allocate ignores this exception.
            throw new IllegalArgumentException("Invalid");
        }

        if(implDt.isCreateTypeDefinition()) {
            // putIfAbsent keeps the first type. A later type with the same name passes only if its
            // generated typedef equals the first one's; otherwise the error names both paths and
            // both definitions.
            final AbstractImplementationDataType existing = existingIDTs.putIfAbsent(shortName, implDt);

            if(existing != null) {
                if(!implDt.generateTypeDefinition().equals(existing.generateTypeDefinition())) {
                    throw new OperationStatusException(
                            RteOperationStatus.DATA_TYPES_WITH_SAME_NAME_BUT_DIFFERENT_TYPEDEF(
                                    DataModelAccess.getASPath(implDt.getSrcType()),
                                    implDt.generateTypeDefinition(),
                                    DataModelAccess.getASPath(existing.getSrcType()),
                                    existing.generateTypeDefinition()));
                }
            }
        }

        // Only typedef-creating types are checked for clashes, but every processed type is handed
        // to the model.
        return IntermediateModel.getInstance().addOrGetImplementationDataType(implDt);
    }

    /**
     * Unlike processImplementationDataType, this resolves enumerations for VALUE, returns a
     * referenced type itself instead of a new type reference, accepts DATA_REFERENCE without
     * pointer target props, has no FUNCTION_REFERENCE case, does no clash check and does not
     * register its result with the model.
     */
    public AbstractImplementationDataType processImplementationDataTypeElement(
            final IImplementationDataTypeElement implDataTypeElement) throws OperationStatusException {
        final String category = implDataTypeElement.getCategory();
        final ISwDataDefProps swDataDefProps = implDataTypeElement.getSwDataDefProps();
        final AbstractImplementationDataType result;

        if ("VALUE".equals(category) && swDataDefProps != null
                && swDataDefProps.getBaseType() != null) {
            result = addNativeCType(swDataDefProps.getBaseType(),
                    Enumerations.resolveEnumerations(swDataDefProps),implDataTypeElement);
        } else if ("TYPE_REFERENCE".equals(category) && swDataDefProps != null
                && swDataDefProps.getImplementationDataType() != null) {
            result = processImplementationDataType(swDataDefProps.getImplementationDataType());
        } else if ("ARRAY".equals(category) && implDataTypeElement.getSubElements().size() > 0) {
            result = new ArrayImplementationDataType((IImplementationDataTypeElement) implDataTypeElement.getSubElements().values().iterator().next(),
                    this);
        } else if ("STRUCTURE".equals(category) && implDataTypeElement.getSubElements().size() > 0) {
            result = new StructureImplementationDataType(implDataTypeElement, this);
        } else if ("UNION".equals(category) && implDataTypeElement.getSubElements().size() > 0) {
            result = new UnionImplementationDataType(implDataTypeElement, this);
        } else if ("DATA_REFERENCE".equals(category)) {
            // SwPointerTargetProps are optional in this case
            result = new PointerImplementationDataType(implDataTypeElement, this);
        } else {
            throw new IllegalArgumentException("Invalid");
        }

        return result;
    }

    /**
     * The native declaration comes from the base type, then from a standard type named by
     * valueDataType's short name, then is an error for RTE-emitted implementation types; otherwise
     * the short name itself is used and atomic access is disabled.
     */
    public PrimitiveImplementationDataType addNativeCType(final ISwBaseType baseType,
            final Enumerations enumerations,final IIdentifiable valueDataType)
            throws OperationStatusException {
        final Pair<ISwBaseType, Enumerations> key = new Pair<ISwBaseType, Enumerations>(baseType, enumerations);
        PrimitiveImplementationDataType implType = m_baseTypes.get(key);

        if (implType == null) {
            boolean allowAtomicAccess = true;
            String nativeDeclaration = baseType.getNativeDeclaration();

            if (nativeDeclaration == null) {
                // With a null valueDataType, the lookup uses the empty short name.
                final String valueTypeShortname = valueDataType != null ? valueDataType.getShortName() : "";

                nativeDeclaration = getBaseTypePropertiesAccessor().getNativeDeclarationOfStandardType(
                        valueTypeShortname);

                if (nativeDeclaration == null) {

                    // isRteTypeEmitter is false for null or non-implementation identifiables, so
                    // those fall through to the short-name fallback.
                    if (isRteTypeEmitter(valueDataType)) {
                        throw new OperationStatusException(
                                RteOperationStatus.IMPLEMENTATION_DATA_TYPE_DOES_NOT_REPRESENT_PLATFORM_TYPE(
                                        valueDataType != null ? DataModelAccess.getASPath(valueDataType) : "",
                                        DataModelAccess.getASPath(baseType)));
                    }

                    nativeDeclaration = valueTypeShortname;
                    allowAtomicAccess = false;
                } 
            }

            // Remove leading or trailing whitespaces and reduce substrings of 2 or more whitespaces into one
            nativeDeclaration = nativeDeclaration.trim().replaceAll("( )+", " ").toLowerCase();
            // After normalization, a declaration such as " Unsigned  Char " becomes "unsigned
            // char"; a declaration that CTypesEnum cannot parse is treated as LONG.
            CTypesEnum baseCDataType = CTypesEnum.parse(nativeDeclaration);
            if (baseCDataType == null) {
                baseCDataType = CTypesEnum.LONG;
            }
            // Atomic access needs both the fallback flag and the accessor's answer for the
            // lowercased enum name.
            final boolean isAtomicAccess = allowAtomicAccess
                    && getBaseTypePropertiesAccessor().isAtomicAccess(baseCDataType.name().toLowerCase());

            final boolean isUnsigned = DataTypeUtils.isUnsigned(baseType);
            implType = new PrimitiveImplementationDataType(baseType, baseCDataType, nativeDeclaration, isAtomicAccess,
                    isUnsigned,enumerations);

            // The result is cached even when the LONG fallback was used, so later calls with the
            // same key skip resolution.
            m_baseTypes.put(key, implType);
        }
        return implType;
    }

    private void getAllDatatypes(final Set<IApplicationDataType> applDatatypes,
            final Set<IImplementationDataType> implDatatypes) {
        // An explicit stack walks nested packages depth-first without recursion; the last package
        // pushed is processed first.
        final Stack<IARPackage> packages = new Stack<IARPackage>();
        packages.addAll(m_autosarRoot.getArPackages().values());

        while (!packages.isEmpty()) {
            final IARPackage p = packages.pop();

            // other data types are ignored
            for (IAutosarDataType dataType : p.getAutosarDataTypes().values()) {
                if (dataType instanceof IApplicationDataType) {
                    applDatatypes.add((IApplicationDataType) dataType);
                } else if (dataType instanceof IImplementationDataType) {
                    implDatatypes.add((IImplementationDataType) dataType);
                }
            }

            for (final IARPackage sp : p.getArPackages().values()) {
                packages.push(sp);
            }
        }
    }

    /**
     * 
     * @param dataType the data type to check
     * @return true if the data type is an implementation data type without type emitter or with type emitter "RTE".
     */
    public static boolean isRteTypeEmitter(final IIdentifiable dataType) {
        // null and non-implementation types give false, so callers may pass null.
        if (dataType instanceof IImplementationDataType) {
            String typeEmitter = ((IImplementationDataType) dataType).getTypeEmitter();
            return typeEmitter == null || typeEmitter.isEmpty() || typeEmitter.equals("RTE");
        } else {
            return false;
        }
    }

    private static boolean isTypeEmitterSetToNameOfHeaderFile(final IImplementationDataType dataType) {
        String typeEmitter = dataType.getTypeEmitter();
        // The check only looks for a case-sensitive ".h" suffix, so "Foo.H" is not treated as a
        // header name.
        if (typeEmitter != null && typeEmitter.endsWith(".h")) {
            return true;
        }
        return false;
    }
}
