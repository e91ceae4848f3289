/*
 * Keeps an insertion-ordered map from names to implementation data types, shared through the
 * IntermediateModel singleton, and offers getters that look up or lazily create the standard
 * AUTOSAR, OS, TS, NvM, PduR and transformer types. The primitive base types such as uint8, sint32
 * and float64 must already be in the map: getStandardImplementationDataType throws
 * IllegalStateException with the missing name, and verifyStdImplementationDataType turns those
 * failures into status entries. Derived types such as Std_ReturnType are created over a base type
 * on first request and stored, so later calls return that same object. Std_VersionInfoType and
 * PduInfoType are built anew on each call and never stored.
 */
package lorlara.tresos.rte2.model;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.CPointer;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.UnknownPrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.internal.TransactionHandleDataType;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;

import java.util.EnumSet;
import java.util.LinkedHashMap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Holds all ImplementationDataTypes to be generated.
 */
@XmlAccessorType(XmlAccessType.NONE)
public class ImplementationDataTypes extends LinkedHashMap<String, AbstractImplementationDataType> {
    /**
     * Construction is limited to this package and subclasses; other callers obtain the shared map
     * through getInstance.
     */
    protected ImplementationDataTypes () {};

    /**
     * @return The instance of {@link ImplementationDataTypes}, stored in {@link IntermediateModel}
     */
    public static ImplementationDataTypes getInstance() {
        return IntermediateModel.getInstance().getImplementationDataTypes();
    }

    /**
     * Special type for the autosar standard type
     */
    public class StdVersionInfoType extends StructureImplementationDataType {

        /**
         * Element types come from the enclosing map, so uint16 and uint8 must be registered
         * beforehand or construction throws IllegalStateException.
         */
        protected StdVersionInfoType() {
            super("Std_VersionInfoType");

            addElement("vendorID", getUint16());
            addElement("moduleID", getUint16());
            addElement("sw_major_version", getUint8());
            addElement("sw_minor_version", getUint8());
            addElement("sw_patch_version", getUint8());
        }
    }
    /*
     *  --- Standard types for OS, NvM, BSW_scheduler, ... ---
     */

    enum StdBaseType {
        UINT8,
        UINT16,
        UINT32,
        UINT64,
        SINT8,
        SINT16,
        SINT32,
        SINT64,
        FLOAT32,
        FLOAT64
    };

    /** get the boolean type */
    public PrimitiveImplementationDataType getBoolean() {
        return getStandardImplementationDataType("boolean");
    }

    /** get the 8 bit unsigned integral type */
    public PrimitiveImplementationDataType getUint8() {
        return getStandardImplementationDataType("uint8");
    }

    /** get the 8 bit signed integral type */
    public PrimitiveImplementationDataType getSint8() {
        return getStandardImplementationDataType("sint8");
    }

    /** get the 16 bit unsigned integral type */
    public PrimitiveImplementationDataType getUint16() {
        return getStandardImplementationDataType("uint16");
    }

    /** get the 16 bit signed integral type */
    public PrimitiveImplementationDataType getSint16() {
        return getStandardImplementationDataType("sint16");
    }

    /** get the 32 bit unsigned integral type */
    public PrimitiveImplementationDataType getUint32() {
        return getStandardImplementationDataType("uint32");
    }

    /** get the 32 bit signed integral type */
    public PrimitiveImplementationDataType getSint32() {
        return getStandardImplementationDataType("sint32");
    }

    /** get the 32 bit float type */
    public PrimitiveImplementationDataType getFloat32() {
        return getStandardImplementationDataType("float32");
    }

    /** get the 64 bit float type */
    public PrimitiveImplementationDataType getFloat64() {
        return getStandardImplementationDataType("float64");
    }

    /** get the 64 bit unsigned integral type */
    public PrimitiveImplementationDataType getUint64() {
        // If no uint64 is registered, the 32-bit unsigned type is returned instead; if uint32 is
        // missing as well, the exception from getUint32 propagates to the caller.
        try {
            return getStandardImplementationDataType("uint64");
        } catch (IllegalStateException e) {
            return getUint32();
        }
    }

    /** get the 64 bit signed integral type */
    public PrimitiveImplementationDataType getSint64() {
        try {
            return getStandardImplementationDataType("sint64");
        } catch (IllegalStateException e) {
            return getSint32();
        }
    }

    /**
     * Returns the entry stored under "VoidPtr", or null; unlike the primitive getters, this getter
     * neither throws nor creates a type.
     */
    public AbstractImplementationDataType getVoidPtr() {
        return get("VoidPtr");
    }

    /*
     *  --- Standard types for modules and autosar ---
     */
    
    /** get the std return type */
    public PrimitiveImplementationDataType getStdReturnType() {
        // uint8 is only needed the first time, when no Std_ReturnType is stored yet; later calls
        // return the stored entry without resolving uint8.
        return addOrGetStdImplementationDataType("Std_ReturnType", StdBaseType.UINT8);
    }

    /** get the std forward code type */
    public PrimitiveImplementationDataType getStdTransformerForwardCode() {
        return addOrGetStdImplementationDataType("Std_TransformerForwardCode", StdBaseType.UINT8);
    }

    /** get the status type */
    public PrimitiveImplementationDataType getStatusType() {
        return addOrGetStdImplementationDataType("StatusType", StdBaseType.UINT8);
    }

    /** get the std version info type */
    public StructureImplementationDataType getStdVersionInfoType() {
        // A new instance is built on each call and is not put in the map, so two calls give two
        // distinct objects.
        return new StdVersionInfoType();
    }

    /*
     * --- Types for OS ---
     */
    /** get the application type */
    public PrimitiveImplementationDataType getApplicationType() {
        return addOrGetStdImplementationDataType("ApplicationType", StdBaseType.UINT8);
    }

    /**
     * Each constant's name is used unchanged as the map key in getStdOsType.
     */
    public static enum StdOsType {
        TaskType, 
        TickType, 
        AlarmType, 
        EventMaskType, 
        Atomic_t, 
        Atomic_value_t,
        ResourceType, 
        ScheduleTableType, 
        SpinLockType, 
        CounterType, 
        ApplicationType,
        CoreIdType;
    };

    public UnknownPrimitiveImplementationDataType getStdOsType(final StdOsType stdOsType) {
        final AbstractImplementationDataType customImplDt = get(stdOsType.name());

        // A fresh type is returned on every call and never stored; for TickType, an entry stored
        // under "TickType" supplies its atomic-access flag and bit size, otherwise only the name
        // is set.
        return (customImplDt != null) ? 
                new UnknownPrimitiveImplementationDataType(stdOsType.name(), customImplDt.isAtomicAccess(), customImplDt.getSizeOfBits())
                : new UnknownPrimitiveImplementationDataType(stdOsType.name());

    }

    /*
     *  --- Types for TS ---
     */
    public PrimitiveImplementationDataType getTSIntStatusType() {
        return addOrGetStdImplementationDataType("TS_IntStatusType", StdBaseType.UINT8);
    }

    /*
     * --- Types for NvM ---
     */
    /** get the nvm block id type */
    public PrimitiveImplementationDataType getNvMblockIdType() {
        return addOrGetStdImplementationDataType("NvM_BlockIdType", StdBaseType.UINT16);
    }

    /** get the nvm request type */
    public PrimitiveImplementationDataType getNvMRequestResultType() {
        return addOrGetStdImplementationDataType("NvM_RequestResultType", StdBaseType.UINT8);
    }

    /**
     * Returns the E2EXf_CSTransactionHandleType if it is defined by E2EXf module.
     * 
     * @return E2EXf_CSTransactionHandleType or null
     * @see TransactionHandleDataType
     */
    public static AbstractImplementationDataType getE2EXfCSTransactionHandleType() {
        // Static, so it reads the shared map through getInstance; it returns null when the E2EXf
        // module defined no such type.
        return getInstance().get("E2EXf_CSTransactionHandleType");
    }

    /**
     * Returns the Rte_Cs_TransactionHandleType 
     * 
     * @return Rte_Cs_TransactionHandleType
     * @see TransactionHandleDataType
     */
    public TransactionHandleDataType getTransactionHandleType() {
        // Created on first call and stored under the fixed key; the key must hold a
        // TransactionHandleDataType or nothing, because the result is cast on return.
        AbstractImplementationDataType result = get("Rte_Cs_TransactionHandleType");
        if(result == null) {
            result = new TransactionHandleDataType();
            put("Rte_Cs_TransactionHandleType", result);
        }
        return (TransactionHandleDataType)result;
    }

    /**
     * The exception message is the bare type name, such as "uint16";
     * verifyStdImplementationDataType passes it into the status entry.
     */
    private PrimitiveImplementationDataType getStandardImplementationDataType (final String name) {

        final PrimitiveImplementationDataType dt = (PrimitiveImplementationDataType) get(name);

        if (dt == null) {
            throw new IllegalStateException(name);
        }

        return dt;
    }

    private PrimitiveImplementationDataType addOrGetStdImplementationDataType (
            final String name,
            final StdBaseType baseType
            ) {

        // Any entry already stored under this name must be a PrimitiveImplementationDataType
        // because of the cast.
        PrimitiveImplementationDataType customImplDt = (PrimitiveImplementationDataType) get(name);

        if (customImplDt == null) {

            // The base type is resolved only here, so a missing base primitive throws
            // IllegalStateException only when the derived type is first created.
            customImplDt = new PrimitiveImplementationDataType(name, getStdBaseType(baseType), false);
            put(name, customImplDt);
        }

        return customImplDt;
    }

    /**
     * Exceptions from the getters propagate to the caller; the default branch, which is
     * unreachable with the current constants, would return null.
     */
    private PrimitiveImplementationDataType getStdBaseType (
            final StdBaseType baseType
            ) {

        PrimitiveImplementationDataType dataType = null;

        switch (baseType) {
        case UINT8:
            dataType = getUint8();
            break;
        case UINT16:
            dataType = getUint16();
            break;
        case UINT32:
            dataType = getUint32();
            break;
        case UINT64:
            dataType = getUint64();
            break;
        case SINT8:
            dataType = getSint8();
            break;
        case SINT16:
            dataType = getSint16();
            break;
        case SINT32:
            dataType = getSint32();
            break;
        case SINT64:
            dataType = getSint64();
            break;
        case FLOAT32:
            dataType = getFloat32();
            break;
        case FLOAT64:
            dataType = getFloat64();
            break;

        default:
            break;
        }
        return dataType;
    }

    /**
     * Checks all base types without stopping at the first failure; because the 64-bit getters fall
     * back, a missing uint32 is reported twice, for UINT32 and for UINT64, both with the message
     * "uint32".
     */
    public void verifyStdImplementationDataType(final APIOperationStatus status) {

        for (StdBaseType stdBaseType : StdBaseType.values()) {

            try {
                getStdBaseType(stdBaseType);
            } catch (final IllegalStateException ex) {
                status.addStatus(RteOperationStatus.NO_STANDARD_IMPLEMENTATION_DATA_TYPES_FOUND(ex.getMessage()));
            }
        }
    }

    /**
     * A structure with SduDataPtr, a pointer to uint8, and SduLength of PduLengthType;
     * getPduInfoType builds a new one on each call.
     */
    public class PduInfoType extends StructureImplementationDataType {
        private static final String PDU_INFO_TYPE_NAME = "PduInfoType";
        private static final String SDU_DATA_PTR       = "SduDataPtr";
        private static final String SDU_LENGTH         = "SduLength";
        public static final String PDU_INFO_ARGUMENT_NAME = "SduInfoPtr";

        private PduInfoType () {
            super(PDU_INFO_TYPE_NAME);

            super.addElement(SDU_DATA_PTR, new PointerImplementationDataType(getUint8(), false));
            // getPduLengthType may create PduLengthType and store it in the enclosing map as a
            // side effect.
            super.addElement(SDU_LENGTH, getPduLengthType());
        }

        @Override
        public PduInfoInstance createCVariable(CharSequence name, EnumSet<CVariable.Options> options, CScope scope) {
            return new PduInfoInstance(this, name, options);
        }

        public class PduInfoInstance extends CStructure {

            public PduInfoInstance(PduInfoType dataType, CharSequence name, EnumSet<CVariable.Options> options) {
                super(dataType, name, null, options, CScope.LOCAL);
            }

            public CPointer getSduDataPtr() {
                // Looks the member up by element name; the casts follow the element types added in
                // the PduInfoType constructor.
                return (CPointer)getElement(SDU_DATA_PTR);
            }

            public CPrimitiveVariable getSduLength() {
                return (CPrimitiveVariable)getElement(SDU_LENGTH);
            }
        }
    }

    public PduInfoType getPduInfoType() {
        return new PduInfoType();
    }

    public PrimitiveImplementationDataType getPduLengthType() {
        // Since the type is stored on its first call, only the width configured at that moment
        // takes effect.
        return addOrGetStdImplementationDataType("PduLengthType", getStdBaseTypeForPduLength());
    }

    /**
     * "UINT32" selects UINT32 and "UINT8" selects UINT8; any other value, null included, gives
     * UINT16, because equals is called on the literal.
     */
    private StdBaseType getStdBaseTypeForPduLength() {
        StdBaseType stdType;
        String pduLength = IntermediateModel.getInstance().getEcucAccessor().ecuc.getPduLengthType();
        if("UINT32".equals(pduLength)){
            stdType = StdBaseType.UINT32;
        } else if ("UINT8".equals(pduLength)){
            stdType = StdBaseType.UINT8;
        } else {
            stdType = StdBaseType.UINT16;
        }
        return stdType;
    }

    /** get the buffer request type of PduR */
    public PrimitiveImplementationDataType getBufReq_ReturnType() {
        return addOrGetStdImplementationDataType("BufReq_ReturnType", StdBaseType.UINT8);
    }

    /** get the notification result type of PduR */
    public PrimitiveImplementationDataType getNotifResultType() {
        return addOrGetStdImplementationDataType("NotifResultType", StdBaseType.UINT8);
    }

    /** get a external struct type */
    public StructureImplementationDataType getExternalStructType(final String name) {
        // Any type already stored under this name is returned and must be a structure; otherwise
        // an empty structure is created and stored.
        AbstractImplementationDataType externalStructType = get(name);

        if (externalStructType == null) {
            externalStructType = new StructureImplementationDataType(name, false);

            put(name, externalStructType);
        }
        return (StructureImplementationDataType)externalStructType;
    }
    
    public PrimitiveImplementationDataType getImplementationDataTypeForXfrmBufferLengthType() {
        PrimitiveImplementationDataType dataType;
        // Only the exact value "UINT32" selects uint32; anything else gives uint16, and no named
        // buffer-length type is created.
        if("UINT32".equals(IntermediateModel.getInstance().getEcucAccessor().xfrm.getTransformerBufferLengthType())){
            dataType = getUint32();
        } else {
            dataType = getUint16();
        }
        return dataType;
    }

    /**
     * Fast search for an {@link AbstractImplementationDataType} with the given name
     *
     * @param shortname
     * @return the data type or null
     */
    public AbstractImplementationDataType get(final String shortname) {
        // Exact-key lookup in the map; returns null when nothing is stored under the name.
        return super.get(shortname);
    }

    /**
     * Fast search for the data type stored under the AUTOSAR path of the given IImplementationDataType
     * @param rteImpDtProps
     * @return the data type or null
     */
    public AbstractImplementationDataType get(final IImplementationDataType rteImpDtProps) {
        // The key is the AUTOSAR path of the given element, so this finds only entries whose key
        // equals that path string, not entries stored under a short name such as "uint8".
        return super.get(DataModelAccess.getASPath(rteImpDtProps));
    }

}
