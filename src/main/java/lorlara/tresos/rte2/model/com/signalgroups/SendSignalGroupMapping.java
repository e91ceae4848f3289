/*
 * Links one sending data instance to a SendSignalGroup and to the group signals it maps. The
 * constructor resolves the names into shared SendSignal objects and adds itself to the group. The
 * mapping also records the IP channels mapped to it. generateUpdateShadowSignalCalls turns each
 * matched pair of variable element and signal into a hook call plus a shadow-signal update,
 * converting into a local network-representation variable first when the signal has a formula.
 */
package lorlara.tresos.rte2.model.com.signalgroups;

import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.conversion.ConversionFormula;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VariableDescriptor;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

public class SendSignalGroupMapping extends AbstractSignalGroupMapping {

    public SendSignalGroupMapping(PVariableDataInstance parent, SendSignalGroup signalGroup, List<String> mappedGroupSignals) {
        // Unknown signal names fail the assert in addOrGetSendSignal before super runs; the
        // mapping then adds itself to the group.
        super(parent, signalGroup, getGroupSignals(signalGroup, mappedGroupSignals));
        signalGroup.addSendSignalGroupMapping(this);
    }

    /**
     * Keeps name order; a repeated name yields the same SendSignal instance twice.
     */
    private static List<SendSignal> getGroupSignals(SendSignalGroup signalGroup, List<String> signalNames) {
        List<SendSignal> signals = new ArrayList<SendSignal>(signalNames.size());

        for (String signalName : signalNames) {
            SendSignal signal = signalGroup.addOrGetSendSignal(signalName);
            signals.add(signal);
        }

        return signals;
    }

    @Override
    public List<SendSignal> getMappedGroupSignals() {
        // The cast holds because the constructor only ever passes a list of SendSignal.
        return (List<SendSignal>) super.getMappedGroupSignals();
    }

    @Override
    @XmlElement(name = "sendSignalGroupRef")
    @XmlIDREF
    public SendSignalGroup getSignalGroup() {
        return (SendSignalGroup) super.getSignalGroup();
    }

    @Override
    @XmlElement(name = "variableDataInstanceRef")
    @XmlIDREF
    public PVariableDataInstance getVariableDataInstance() {
        return (PVariableDataInstance) super.getVariableDataInstance();
    }

    /**
     * Keeps insertion order and ignores duplicate channels.
     */
    private final Set<VariableDataIPChannel> m_mappedIPChannels = new LinkedHashSet<VariableDataIPChannel>();

    public Set<VariableDataIPChannel> getMappedIPChannels() {
        return Collections.unmodifiableSet(m_mappedIPChannels);
    }

    public void addMappedIPChannel(VariableDataIPChannel dataIPChannel) {
        m_mappedIPChannels.add(dataIPChannel);
    }

    /**
     * Matches the variable's elements, in depth-first order, against the group signals and always
     * passes the instance's data types. All calls go into the block returned by blockify, and that
     * block is what the method returns.
     */
    public CStatements generateUpdateShadowSignalCalls(CStatements statements, CVariable dataElementTypedVariable) {
        PVariableDataInstance dataInstance = getVariableDataInstance();
        List<Pair<CVariable, SendSignal>> list = match(getMappedGroupSignals(), dataInstance.getDataTypesOfOuterPort(), dataInstance.getDataTypes(),
                dataElementTypedVariable.getElementsInDepthFirstTraversal());
        CBlock statementsBlock = statements.blockify();
        for (Pair<CVariable, SendSignal> p : list) {
            CVariable tempVariable = p.getFirst();
            SendSignal signal = p.getLast();
            AbstractImplementationDataType signalType = signal.getBufferType(tempVariable.getDataType());
            // The formula is looked up while tempVariable is still the matched element itself.
            ConversionFormula formula = signal.getNetworkRepresentationFormula(dataInstance, tempVariable, signalType, new VariableDescriptor(tempVariable, dataElementTypedVariable));
            // With a formula, tempVariable is swapped for a local of the signal's buffer type and
            // filled by converting from the element. The hook and the update then use the
            // converted value.
            if (formula != null) {
                tempVariable = statementsBlock.addLocalVariable(signalType, "Rte_NetworkRepresentation_" + signal.getName(), null);
                statementsBlock.addLocalVariable(tempVariable);
                formula.generateNetworkConversion(statementsBlock, dataElementTypedVariable, tempVariable, p.getFirst(), dataInstance);
            }
            // The hook runs before the update call, on whichever variable holds the value to be
            // sent.
            signal.generateComHookSignal(statementsBlock, tempVariable);
            statementsBlock.appendsn(comAPI.updateShadowSignal(signal.getHandleId(), tempVariable));

        }
        statementsBlock.appendln();
        return statementsBlock;
    }

    @Override
    public String toString() {
        // Shows the name of the mapped signal group.
        return getSignalGroup().getName();
    }

}
