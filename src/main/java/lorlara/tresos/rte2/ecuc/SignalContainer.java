/*
 * Holds the ECUC settings of one Com signal or group signal (type, init and invalid values,
 * length, bit position and size, metadata flags, endianness) and exposes them for XML binding and
 * for building send and receive signal objects. The constructor resolves the signal-to-IPdu
 * reference into a mapping entity once. It keeps null when the reference is absent, is not a
 * reference, or points to another kind of entity. getSizeInBits picks its source by type: byte
 * arrays use the length, floats use their fixed width, and all other types use the configured bit
 * size. The metadata-required flag is the only mutable field; it starts false and only
 * allocateMetaDataRequired can set it after construction.
 */
package lorlara.tresos.rte2.ecuc;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.jaxb.IdentifiableAdapter;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.com.Endianness;
import lorlara.tresos.rte2.model.com.signals.AbstractComSignal;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.IISignal;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.IISignalToIPduMapping;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.EnumSet;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * A signal container collects ECUC relevant information for a signal
 */
public class SignalContainer extends ComContainer implements Endianness.IComSignalPositionAndSize {
    
    /**
     * Each constant gives the implementation data type used as the signal's buffer and the bit
     * width of that base type; the two byte array constants return the caller's own type instead
     * of a fixed one.
     */
    public static enum SignalType {
        UINT8 {
            @Override public AbstractImplementationDataType getBufferType(AbstractImplementationDataType idt) {
                return ImplementationDataTypes.getInstance().getUint8();
            }
            @Override public int getBaseTypeSize() { return 8; }
        },        
        UINT16 {
            @Override public AbstractImplementationDataType getBufferType(AbstractImplementationDataType idt) {
                return ImplementationDataTypes.getInstance().getUint16();
            }
            @Override public int getBaseTypeSize() { return 16; }
        },
        UINT32 {
            @Override public AbstractImplementationDataType getBufferType(AbstractImplementationDataType idt) {
                return ImplementationDataTypes.getInstance().getUint32();
            }
            @Override public int getBaseTypeSize() { return 32; }
        },
        UINT64 {
            @Override public AbstractImplementationDataType getBufferType(AbstractImplementationDataType idt) {
                return ImplementationDataTypes.getInstance().getUint64();
            }
            @Override public int getBaseTypeSize() { return 64; }
        },
        SINT8 {
            @Override public AbstractImplementationDataType getBufferType(AbstractImplementationDataType idt) {
                return ImplementationDataTypes.getInstance().getSint8();
            }
            @Override public int getBaseTypeSize() { return 8; }
        },
        SINT16 {
            @Override public AbstractImplementationDataType getBufferType(AbstractImplementationDataType idt) {
                return ImplementationDataTypes.getInstance().getSint16();
            }
            @Override public int getBaseTypeSize() { return 16; }
        },
        SINT32 {
            @Override public AbstractImplementationDataType getBufferType(AbstractImplementationDataType idt) {
                return ImplementationDataTypes.getInstance().getSint32();
            }
            @Override public int getBaseTypeSize() { return 32; }
        },
        SINT64 {
            @Override public AbstractImplementationDataType getBufferType(AbstractImplementationDataType idt) {
                return ImplementationDataTypes.getInstance().getSint64();
            }
            @Override public int getBaseTypeSize() { return 64; }
        },
        FLOAT32 {
            @Override public AbstractImplementationDataType getBufferType(AbstractImplementationDataType idt) {
                return ImplementationDataTypes.getInstance().getFloat32();
            }
            @Override public int getBaseTypeSize() { return 32; }
        },
        FLOAT64 {
            @Override public AbstractImplementationDataType getBufferType(AbstractImplementationDataType idt) {
                return ImplementationDataTypes.getInstance().getFloat64();
            }
            @Override public int getBaseTypeSize() { return 64; }
        },
        BOOLEAN {
            @Override public AbstractImplementationDataType getBufferType(AbstractImplementationDataType idt) {
                return ImplementationDataTypes.getInstance().getBoolean();
            }
            @Override public int getBaseTypeSize() { return 8; }
        },
        /**
         * Byte array buffers use the data type passed in unchanged, so the result is null whenever
         * null is passed.
         */
        UINT8_N {
            @Override public AbstractImplementationDataType getBufferType(AbstractImplementationDataType idt) {
                return idt;
            }
            @Override public int getBaseTypeSize() { return 8; }
        },
        UINT8_DYN {
            @Override public AbstractImplementationDataType getBufferType(AbstractImplementationDataType idt) {
                return idt;
            }
            @Override public int getBaseTypeSize() { return 8; }
        };
        
        /**
         * Any text that valueOf rejects falls back to UINT32 instead of failing, including null,
         * which throws a NullPointerException that is caught here; because valueOf is
         * case-sensitive, "SINT16" gives SINT16 but "sint16" gives UINT32.
         */
        public static SignalType parse(final String signalType) {
            try { return valueOf(signalType); }
            catch(RuntimeException iae) {
                return UINT32;
            }
        }

        /**
         * Both sizes are first rounded through GeneralHelpers.getSuitableBitSize, and only the
         * rounded values are compared, so two different sizes count as compatible whenever they
         * round to the same width.
         */
        public static boolean isCeiledBitsizeCompatible(long baseTypeSize1, long baseTypeSize2) {
            baseTypeSize1 = GeneralHelpers.getSuitableBitSize(baseTypeSize1);
            baseTypeSize2 = GeneralHelpers.getSuitableBitSize(baseTypeSize2);
            return baseTypeSize1 == baseTypeSize2;
        }

        public abstract AbstractImplementationDataType getBufferType(AbstractImplementationDataType idt);
        public abstract int getBaseTypeSize();

        /** bit set containing all the types that support byte array data transport in signals */
        public static final EnumSet<SignalType> BYTE_ARRAY_TYPES = EnumSet.of(UINT8_N, UINT8_DYN);
    };    
    
    /**
     * Serialized through IdentifiableAdapter; stays null when the constructor cannot resolve a
     * mapping entity.
     */
    @XmlJavaTypeAdapter(IdentifiableAdapter.class)
    @XmlElement(name = "iSignalToIPduMapping")
    private final IISignalToIPduMapping m_signalToIPduMapping;    
    @XmlElement(name = "signalInitValue")
    private final String m_signalInitValue;
    @XmlElement(name = "signalInvalidValue")
    private final String m_signalInvalidValue;
    /**
     * For byte array types getSizeInBits treats this as a byte count and multiplies it by 8; null
     * yields size 0.
     */
    @XmlElement(name = "signalLength")
    private final Long m_signalLength;
    /**
     * Used as the size only for types that are neither floats nor byte arrays; null yields size 0.
     */
    @XmlElement(name = "bitSize")
    private final Long m_bitSize;
    @XmlElement(name = "bitPosition")
    private final long m_bitPosition;
    @XmlElement(name = "metaDataPresent")
    private final boolean m_isMetaDataPresent;
    /**
     * Not final because allocateMetaDataRequired sets it after construction; no code sets it back
     * to false.
     */
    @XmlElement(name = "metaDataRequired")
    private boolean m_isMetaDataRequired;
    @XmlElement(name = "endianness")
    private final Endianness m_endianness;
    @XmlElement(name = "type")
    private final SignalType m_type;
    @XmlElement(name = "groupSignal")
    private final boolean m_isGroupSignal;
    
    public Long getSignalLength() { return m_signalLength; }
    public String getInitValue() { return m_signalInitValue; }
    public String getInvalidValue() { return m_signalInvalidValue; }
    @Override public long getBitPosition() { return m_bitPosition; }
    /**
     * Examples: UINT8_N with length 4 gives 32, FLOAT64 gives 64 whatever m_bitSize holds, and
     * SINT16 with bit size 12 gives 12.
     */
    @Override public long getSizeInBits() {
        if(SignalType.BYTE_ARRAY_TYPES.contains(m_type)) {
            return (m_signalLength != null) ? m_signalLength * 8l : 0;
        }
        else {
            if((SignalType.FLOAT32 == m_type) || (SignalType.FLOAT64 == m_type)) {
                return m_type.getBaseTypeSize();
            }
            else {
                return (m_bitSize != null) ? m_bitSize : 0;
            }
        }
    }
    
    @Override public IISignalToIPduMapping getSignalToIPduMapping() {
        return m_signalToIPduMapping;
    }
    
    /**
     * Returns null when no mapping was resolved; otherwise it delegates to the mapping.
     */
    public IISignal getISignal() {
        return (m_signalToIPduMapping != null) ? m_signalToIPduMapping.getISignal() : null;
    }
    
    public SignalContainer(final DCtxt signal, long id, SignalType type, String initValue, String invalidValue,
            Long signalLength, DCtxt signalToPduRef, boolean isTx, boolean isGroupSignal,
            long bitPosition, Long bitSize, boolean isUpdateBitPositionRef, double timeout, DCtxt mainFunction,
            boolean isMetaDataPresent, DCtxt ecucPdu, DCtxt com, DCtxt ipdu, Endianness endianness) {
        super(isTx, signal, id, isUpdateBitPositionRef, timeout, mainFunction, ecucPdu, com, ipdu);
        // Only the type is checked here; every other argument may be null.
        Assert.assertNotNull("type", type);
        m_type = type;
        m_signalInitValue = initValue;
        m_signalInvalidValue = invalidValue;
        m_signalLength = signalLength;
        m_bitPosition = bitPosition;
        m_bitSize = bitSize;
        m_isMetaDataPresent = isMetaDataPresent;
        m_endianness = endianness;
        IISignalToIPduMapping signalToIPduMapping = null;
        // A mapping is stored only when the reference context exists, is an actual reference, and
        // its target is an IISignalToIPduMapping; any other target leaves the field null.
        if(signalToPduRef != null) {
            if(signalToPduRef.ref.isRef()) {
                IEntity entity = DataModelAccess.getReferencedEntity(signalToPduRef);
                if(entity instanceof IISignalToIPduMapping) {
                    signalToIPduMapping = (IISignalToIPduMapping) entity;
                }
            }
        }
        m_signalToIPduMapping = signalToIPduMapping;
        m_isGroupSignal = isGroupSignal;
    }
    
    public SignalType getType() { return m_type; }
    
    /**
     * The handle name depends on the group-signal flag, while the value is always this container's
     * id; a new CDefine is built on each call.
     */
    @XmlElement public CDefine getHandleId() {
        return new CDefine(m_isGroupSignal ?
                AbstractComSignal.getGroupSignalHandleId(getName()) : AbstractComSignal.getSignalHandleId(getName()), 
                getId());
    }
    
    @Override public String toString() {
        return getName();
    }
    
    /**
     * Each call creates a new signal object backed by this container, with null as the second
     * constructor argument.
     */
    public SendSignal createSendSignal(final Partition p) {
        return new SendSignal(p, null, getName(), this);
    }
    
    public ReceiveSignal createReceiveSignal(final Partition p) {
        return new ReceiveSignal(p, null, getName(), this);
    }

    /**
     * Always uint16, whatever this signal's type or length.
     */
    public AbstractImplementationDataType getDynamicLengthDataType() {
        return ImplementationDataTypes.getInstance().getUint16();
    }

    public boolean isMetaDataRequired() {
        return m_isMetaDataRequired;
    }

    /**
     * The flag becomes true if either container has metadata present, and later calls never clear
     * it. If this container has no metadata, the argument is dereferenced, so a null argument then
     * throws NullPointerException.
     */
    public void allocateMetaDataRequired(SignalContainer signalContainer) {
        if (m_isMetaDataPresent || signalContainer.m_isMetaDataPresent) {
            m_isMetaDataRequired = true;
        }
    }

    /**
     * Always returns null.
     */
    public CDefine getEcucHandleId() {
        return null;
    }

    public Endianness getEndianness() {
        return m_endianness;
    }

    
}
