/*
 * Models one Com signal for C code generation. It is backed by a SignalContainer from the ECU
 * configuration, from which it derives the signal type, invalid value, handle id, send queue
 * length and network representation, using the container's ISignal where one exists. It also emits
 * the trace hook call into generated statements. Subclasses supply the trace hook, the
 * service-needs request operation and the array size check, while the constructor names the shared
 * SignalEntry after the signal.
 */
package lorlara.tresos.rte2.model.com.signals;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CExternalDefine;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.ecuc.ComTaskConfigContainer;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.helpers.methods.SenderReceiverHelpers;
import lorlara.tresos.rte2.model.api.TraceHookFunction;
import lorlara.tresos.rte2.model.com.mainfunctions.AbstractComMainFunction;
import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VariableDescriptor;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.basetypes.ISwBaseType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.communication.HandleOutOfRangeEnum;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.datamapping.DataTypePolicyEnum;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.IISignal;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.IISignalProps;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.transformer.CSTransformerErrorReactionEnum;

import eb.tresos.com.svcneeds.ComSignal;

import java.util.List;
import java.util.Optional;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

public abstract class AbstractComSignal extends Transformable {
    /**
     * Configuration this signal is generated from; every derived property below reads through
     * getComContainer(), which LdCom subclasses override to return the container as an
     * LdComSignalContainer.
     */
    private final SignalContainer m_signalContainer;

    /**
     * Infixes for the generated handle-id macro names built by the static helpers below.
     */
    private static final String COM_SIGNAL_HANDLE_ID_INFIX = "ComSignal";
    private static final String LDCOM_SIGNAL_HANDLE_ID_INFIX = "LdComIPdu";
    private static final String ECUC_PDU_ID_INFIX = "Pdu";
    protected static final String COM_GROUP_SIGNAL_HANDLE_ID_INFIX = "ComGroupSignal";

    public AbstractComSignal(Partition partition, String name, SignalContainer container,
            final AbstractComMainFunction mainFunction) {
        super(partition, name, mainFunction);
        m_signalContainer = container;
        // m_svcAsEntry is declared further down, but its field initializer runs before this
        // constructor body, so it is already non-null here.
        m_svcAsEntry.setName(this.getName());
    }

    @Override
    @XmlElement(name = "signalContainerRef")
    @XmlIDREF
    public SignalContainer getComContainer() {
        return m_signalContainer;
    }

    /**
     * Service-needs entry for this signal, visible to subclasses; its name is set to the signal
     * name at construction.
     */
    protected final ComSignal.SignalEntry m_svcAsEntry = new ComSignal.SignalEntry();

    /**
     * Uses the container's configured invalid value when it is neither null nor empty, otherwise
     * falls back to "0". Both cases are converted by SenderReceiverHelpers against the signal
     * type, so the result always matches that type.
     */
    public CValue getInvalidValue() {
        SignalContainer signalContainer = getComContainer();
        if (signalContainer.getInvalidValue() != null && !"".equals(signalContainer.getInvalidValue())) {
            return SenderReceiverHelpers.generateSignalInvalidValue(signalContainer.getInvalidValue(), getType());
        }
        return SenderReceiverHelpers.generateSignalInvalidValue("0", getType());
    }

    @XmlElement(name = "type")
    public SignalContainer.SignalType getType() {
        return getComContainer().getType();
    }

    /**
     * Delegates to the signal type, which picks the reception/transmission buffer type for the
     * given implementation data type.
     */
    public AbstractImplementationDataType getBufferType(AbstractImplementationDataType idt) {
        return getType().getBufferType(idt);
    }

    /**
     * @param signalName
     *            ComSignal Name
     * @return the ComConf ID for Signal Handle
     */
    public static String getSignalHandleId(final String signalName) {
        // Example: "Speed" gives "ComConf_ComSignal_Speed".
        return "ComConf_" + COM_SIGNAL_HANDLE_ID_INFIX + "_" + signalName;
    }

    /**
     * @param signalName
     *            LdCom Signal Name
     * @return the LdComConf ID for Signal Handle
     */
    public static String getLdComSignalHandleId(final String signalName) {
        // Example: "Speed" gives "LdComConf_LdComIPdu_Speed", so the LdCom id refers to the I-PDU
        // infix rather than a signal infix.
        return "LdComConf_" + LDCOM_SIGNAL_HANDLE_ID_INFIX + "_" + signalName;
    }

    /**
     * @param pduName
     *            ECUC PDU Name
     * @return the EcuCConf ID for PDU Handle
     */
    public static String getEcuCPduId(final String pduName) {
        // Example: "Pdu1" gives "EcuCConf_Pdu_Pdu1".
        return "EcuCConf_" + ECUC_PDU_ID_INFIX + "_" + pduName;
    }

    /**
     * Example: "Grp" gives "ComConf_ComGroupSignal_Grp".
     */
    public static String getGroupSignalHandleId(final String groupSignalName) {
        return "ComConf_" + COM_GROUP_SIGNAL_HANDLE_ID_INFIX + "_" + groupSignalName;
    }

    /**
     * The result depends on the ISignal's data type policy. OVERRIDE or LEGACY gives the network
     * representation props, or the system signal's physical props if those are absent.
     * NETWORKREPRESENTATIONFROMCOMSPEC takes the props from the instance's ComSpec for the
     * element. No ISignal, or any other policy, gives null.
     */
    public ISwDataDefProps getNetworkRepresentationOrPhysicalProps(AbstractVariableDataInstance<?> vdi,
            VariableDescriptor element) {
        IISignal signal = getComContainer().getISignal();
        if (signal != null) {
            // Precondition: an ISignal must reference a system signal, checked before
            // getPhysicalProps() dereferences it.
            Assert.assertNotNull("A valid system signal reference is mandatory for an ISignal",
                    signal.getSystemSignal());
            ISwDataDefProps physicalProps = signal.getSystemSignal().getPhysicalProps();
            if (signal.getDataTypePolicy() == DataTypePolicyEnum.OVERRIDE
                    || signal.getDataTypePolicy() == DataTypePolicyEnum.LEGACY) {
                // With OVERRIDE or LEGACY, the network representation props win, and the system
                // signal's physical props are only the fallback.
                return signal.getNetworkRepresentationProps() != null ? signal.getNetworkRepresentationProps()
                        : physicalProps;
            } else if (signal.getDataTypePolicy() == DataTypePolicyEnum.NETWORKREPRESENTATIONFROMCOMSPEC) {
                return vdi.getNetworkRepresentationPropsFromComSpec(element);
            }
        }
        return null;
    }

    /**
     * Base type of the network representation under the same policy rules as above, but without
     * the physical-props fallback. OVERRIDE or LEGACY without network representation props, a
     * missing ComSpec representation, or no ISignal all leave the result null.
     */
    public ISwBaseType getBaseTypeFromNetworkRepresentation(AbstractVariableDataInstance<?> vdi,
            VariableDescriptor element) {
        ISwBaseType networkRepBaseType = null;
        IISignal signal = getComContainer().getISignal();
        if (signal != null) {
            if ((signal.getDataTypePolicy() == DataTypePolicyEnum.OVERRIDE
                    || signal.getDataTypePolicy() == DataTypePolicyEnum.LEGACY)
                    && signal.getNetworkRepresentationProps() != null) {
                networkRepBaseType = signal.getNetworkRepresentationProps().getBaseType();
            } else if (signal.getDataTypePolicy() == DataTypePolicyEnum.NETWORKREPRESENTATIONFROMCOMSPEC
                    && vdi.getNetworkRepresentationPropsFromComSpec(element) != null) {
                networkRepBaseType = vdi.getNetworkRepresentationPropsFromComSpec(element).getBaseType();

            }
        }
        return networkRepBaseType;
    }

    abstract public TraceHookFunction getTraceHookFunction();

    /**
     * Appends a call to the subclass's trace hook, built from the hook's name and arguments and
     * called with dest. Nothing is appended when getTraceHookFunction() returns null, as the LdCom
     * subclasses do.
     */
    public void generateComHookSignal(CStatements stmts, CVariable dest) {
        TraceHookFunction hook = getTraceHookFunction();
        if (hook != null) {
            stmts.appendsn(
                    CFunctionPrototype.Builder.create(hook.getName())
                            .setArguments(hook.getArguments())
                            .build()
                            .call(dest));
        }
    }

    /**
     * Common operations that can be performed on transformed value:
     * - Map the boolean constants to 0 and 1
     * - Remove braces and spaces from struct values and separate the elements by spaces
     * - Remove the 'U' and 'f' literal suffixes
     */
    public static String formatTransformedValue(ICValue value) {
        // A null value is handled as an empty string and comes back as "".
        String s = value != null ? value.toString() : "";
        // change boolean constants to int constants
        if ("FALSE".equals(s))
            return "0";
        if ("TRUE".equals(s))
            return "1";

        // Example: "{1U, 2U}" loses braces and spaces to become "1U,2U", then commas become spaces
        // giving "1U 2U", and the U step yields "1 2".
        if (s.contains("{")) {
            s = s.replaceAll("[{} ]", "");
            s = s.replace(',', ' ');
        }
        if (s.contains("U")) {
            s = s.replace("U", "");
        }
        // Example: "1.5f" becomes "1.5". The replacement removes every 'f' in the string, not just
        // a trailing suffix.
        if (s.contains("f")) {
            s = s.replace("f", "");
        }

        return s;
    }

    public abstract void allocateSvcAsRequestOperation(List<ComSignal.SignalEntry> signalEntries,
            APIOperationStatus status);

    @Override
    public CExternalDefine getHandleId() {
        return getComContainer().getHandleId();
    }

    @Override
    public long getSendQueueLength() {
        // Uses the configured send signal queue length when a ComTask config container exists,
        // otherwise a queue of length 1.
        Optional<ComTaskConfigContainer> comConfigContainer = getComTaskConfigContainer();
        return comConfigContainer.isPresent() ? comConfigContainer.get().sendSignalQueueLength : 1;
    }

    public abstract boolean isArraySizeCompatibleToSignalLength(long filterThreshold);

    public boolean hasAutonomousErrorReaction() {
        IISignal iSignal = this.getComContainer().getISignal();
        // True only if an ISignal exists and at least one of its transformation props has an
        // AUTONOMOUS error reaction; false for no ISignal or an empty props list.
        return iSignal != null && iSignal.getTransformationISignalPropss().stream()
                .filter(p -> p.getCsErrorReaction() == CSTransformerErrorReactionEnum.AUTONOMOUS)
                .count() > 0;
    }

    @XmlElement
    public boolean isHandleOutOfRange() {
        // True only when the ISignal props set a handle-out-of-range mode other than NONE; a
        // missing ISignal, missing props or a null mode all give false.
        IISignal iSignal = this.getComContainer().getISignal();
        if (iSignal != null) {
            IISignalProps signalProps = iSignal.getISignalProps();
            if (signalProps != null && signalProps.getHandleOutOfRange() != null
                    && !HandleOutOfRangeEnum.NONE.equals(signalProps.getHandleOutOfRange())) {
                return true;
            }
        }
        return false;
    }
}
