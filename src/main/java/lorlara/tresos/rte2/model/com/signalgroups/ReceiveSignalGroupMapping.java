/*
 * Links one receiving data instance to a ReceiveSignalGroup and to the group signals it maps. The
 * constructor resolves the signal names into shared ReceiveSignal objects of the group and then
 * adds itself to the group's mapping list. generateReceiveShadowSignalsCall pairs each group
 * signal with a C variable and emits one shadow-signal receive per pair. When the signal has a
 * network-representation formula, it receives into a temporary local buffer and then converts into
 * the element.
 */
package lorlara.tresos.rte2.model.com.signalgroups;

import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;
import lorlara.tresos.rte2.model.conversion.ConversionFormula;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;
import lorlara.tresos.rte2.model.datatypes.VariableDescriptor;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

public class ReceiveSignalGroupMapping extends AbstractSignalGroupMapping {

    public ReceiveSignalGroupMapping(RVariableDataInstance parent, ReceiveSignalGroup receiveSignalGroup, List<String> mappedGroupSignals) {
        // The names are resolved before the super constructor runs; a name unknown to the group
        // fails the assert in addOrGetReceiveSignal.
        super(parent, receiveSignalGroup, getGroupSignals(receiveSignalGroup, mappedGroupSignals));
        // Registration happens after super, so the group sees a fully initialised mapping.
        receiveSignalGroup.addReceiveSignalGroupMapping(this);
    }

    /**
     * Keeps the order of the names; a repeated name yields the same ReceiveSignal instance twice.
     */
    private static List<ReceiveSignal> getGroupSignals(ReceiveSignalGroup signalGroup, List<String> signalNames) {
        List<ReceiveSignal> signals = new ArrayList<ReceiveSignal>(signalNames.size());

        for (String signalName : signalNames) {
            ReceiveSignal signal = signalGroup.addOrGetReceiveSignal(signalName);
            signals.add(signal);
        }

        return signals;
    }

    @Override
    public List<ReceiveSignal> getMappedGroupSignals() {
        // The cast holds because the constructor only ever passes a list of ReceiveSignal.
        return (List<ReceiveSignal>) super.getMappedGroupSignals();
    }

    @Override
    @XmlElement(name = "receiveSignalGroupRef")
    @XmlIDREF
    public ReceiveSignalGroup getSignalGroup() {
        return (ReceiveSignalGroup) super.getSignalGroup();
    }

    @Override
    @XmlElement(name = "variableDataInstanceRef")
    @XmlIDREF
    public RVariableDataInstance getVariableDataInstance() {
        return (RVariableDataInstance) super.getVariableDataInstance();
    }

    public void generateReceiveShadowSignalsCall(CStatements conversion, CVariable dataElementTypedVariable) {
        RVariableDataInstance dataInstance = getVariableDataInstance();
        List<Pair<CVariable, ReceiveSignal>> list;
        VariableDescriptor vDType = dataInstance.getInterEcuMappedDataTypeElement();
        // With an inter-ECU mapped data type element, no variables are passed to match, and each
        // pair is kept only if its variable matches that descriptor. The whole
        // dataElementTypedVariable is then the receive target.
        if (vDType != null) {
            list = match(getMappedGroupSignals(), dataInstance.getDataTypesOfOuterPort(), null, null);

        } else {
            IDataTypePair dataTypes;
            // When the outer port's types already equal the variable's, no type pair is passed to
            // match.
            if (dataInstance.getDataTypesOfOuterPort().areDataTypesEqualTo(dataElementTypedVariable)) {
                dataTypes = null;
            } else {
                dataTypes = dataInstance.getDataTypes();
            }
            // The variable's elements are passed to match in depth-first order.
            List<CVariable> variablesToReceive = dataElementTypedVariable.getElementsInDepthFirstTraversal();
            list = match(getMappedGroupSignals(), dataInstance.getDataTypesOfOuterPort(), dataTypes, variablesToReceive);
        }

        for (Pair<CVariable, ReceiveSignal> p : list) {
            CVariable element = null;
            if (vDType == null) {
                element = p.getFirst();
            } else {
                Boolean matches = vDType.matches(p.getFirst());
                if (matches) {
                    element = dataElementTypedVariable;
                }
            }
            // A null element means the pair was filtered out by the descriptor check and produces
            // no code.
            if (element != null) {
                ReceiveSignal signal = p.getLast();
                AbstractImplementationDataType signalType = signal.getBufferType(element.getDataType());
                // The temporary buffer uses the signal's buffer type for the element's data type
                // and is named after the signal.
                CVariable tempReceiveBuffer = signalType.createCVariable("Rte_NetworkRepresentation_" + signal.getName(), null, CScope.LOCAL);

                ConversionFormula formula = signal.getNetworkRepresentationFormula(dataInstance, tempReceiveBuffer, element, new VariableDescriptor(element, dataElementTypedVariable));

                if (formula != null) {
                    // The nested block scopes the temporary buffer. The receive and the hook see
                    // the raw network value before the formula converts it into the element.
                    CBlock internalBufferBlock = conversion.block();

                    internalBufferBlock.addLocalVariable(tempReceiveBuffer);
                    internalBufferBlock.appendsn(comAPI.receiveShadowSignal(signal.getHandleId(), tempReceiveBuffer));
                    signal.generateComHookSignal(internalBufferBlock, tempReceiveBuffer);

                    formula.generateNetworkConversion(internalBufferBlock, tempReceiveBuffer, element, p.getFirst(), dataInstance);
                } else {
                    // Without a formula, the signal is received straight into the element and the
                    // hook sees that same element.
                    conversion.appendsn(comAPI.receiveShadowSignal(signal.getHandleId(), element));
                    signal.generateComHookSignal(conversion, element);
                }
            }
        }
        conversion.appendln();
    }

}
