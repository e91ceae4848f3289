/*
 * Holds the ECUC settings of one Com signal group together with the list of its group signal
 * containers. The signal-to-IPdu mapping reference is resolved once in the constructor. The size
 * is recomputed on each call from the bytes the current group signals occupy, so it follows
 * changes made to the list.
 */
package lorlara.tresos.rte2.ecuc;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.com.Endianness;
import lorlara.tresos.rte2.model.com.signalgroups.AbstractComSignalGroup;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.IISignalToIPduMapping;

import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

/**
 * The SignalGroupContainer collects ECUC related information about a signal
 * group
 */
public class SignalGroupContainer extends ComContainer {

    private final DCtxt m_signalGroup;
    private final IISignalToIPduMapping m_signalToIPduMapping;

    @XmlElementWrapper(name = "groupSignalContainers")
    @XmlElement(name = "signalContainer")
    private final List<SignalContainer> m_groupSignals = new LinkedList<SignalContainer>();

    /** the signal group this communication object refers to */
    public DCtxt getSignalGroup() {
        return m_signalGroup;
    }

    /**
     * returns the group signals associated with this container
     */
    public List<SignalContainer> getGroupSignals() {
        return m_groupSignals;
    }

    /**
     * Bytes occupied by the current group signals, as counted by Endianness, times 8; for example,
     * 3 occupied bytes give 24 bits.
     */
    public long getSizeInBits() {
        final List<SignalContainer> groupSignalList = getGroupSignals();
        final long occupiedBytes = Endianness.getNumberOfOccupiedBytes(groupSignalList);
        return (8l * occupiedBytes);
    }

    @Override
    public IISignalToIPduMapping getSignalToIPduMapping() {
        return m_signalToIPduMapping;
    }

    public SignalGroupContainer(DCtxt signalGroup, long id, DCtxt signalToIPduMapDefRef, final boolean signalGroupHasUpdateBitPosition,
            double timeout, final boolean isTx, DCtxt mainFunction, DCtxt ecucPdu, DCtxt ipdu) {
        // The Com configuration node comes from the intermediate model's ECUC accessor rather than
        // from a constructor argument.
        super(isTx, signalGroup, id, signalGroupHasUpdateBitPosition, timeout, mainFunction, ecucPdu,
                IntermediateModel.getInstance().getEcucAccessor().getComConfigurationNode(), ipdu);
        m_signalGroup = signalGroup;
        IISignalToIPduMapping signalToIPduMapping = null;
        // Same rule as for signals: null stays stored unless the reference exists, is a reference,
        // and targets an IISignalToIPduMapping.
        if (signalToIPduMapDefRef != null) {
            if (signalToIPduMapDefRef.ref.isRef()) {
                IEntity entity = DataModelAccess.getReferencedEntity(signalToIPduMapDefRef);
                if (entity instanceof IISignalToIPduMapping) {
                    signalToIPduMapping = (IISignalToIPduMapping) entity;
                }
            }
        }
        m_signalToIPduMapping = signalToIPduMapping;
    }

    public CDefine getHandleId() {
        return new CDefine(AbstractComSignalGroup.getSignalGroupHandleId(getName()), getId());
    }

    /**
     * Always the default endianness, regardless of the endianness of the group signals.
     */
    public Endianness getEndianness() {
        return Endianness.getDefault();
    }


}
