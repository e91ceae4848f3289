/*
 * Generates the C code for the implicit invalidate API of a provided data element. The code
 * assigns an invalid value to the data handle, either as a macro mapping or as a one-statement C
 * function body; both paths go through getInvalidate. getInvalidate starts from the data element's
 * own invalid value. When the RTE handles inter-ECU invalidation, it replaces that value with one
 * taken from a send signal or a group signal. Zero initialization of the target element is the
 * last fallback. The API returns void and allocates no OS objects.
 */
package lorlara.tresos.rte2.model.api.senderreceiver.implicit;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.com.signalgroups.AbstractSignalGroupMapping;
import lorlara.tresos.rte2.model.com.signalgroups.SendSignalGroupMapping;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.LeafValue;
import lorlara.tresos.rte2.model.datatypes.VariableDescriptor;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;

import java.util.List;

public class IInvalidateAPIFunction extends AbstractImplicitSRAPIFunction {

    public IInvalidateAPIFunction(AtomicSoftwareComponentInstance swci, String aName, PVariableDataInstance vdi) {
        super(swci, aName, vdi);
        // Registers this API on the data element instance, so the instance can reach it from the
        // port side.
        vdi.addIInvalidateAPI(this);
    }

    @Override
    public PVariableDataInstance getVariableDataInstance() {
        return (PVariableDataInstance) super.getVariableDataInstance();
    }

    @Override
    public void allocateOsObjects() {
        // no OS objects
    }

    @Override
    protected ICValue getMapping(boolean usePtr2ArrayType, Arguments macroArguments) {
        // A pointer-to-array mapping is never produced for invalidation, so null is returned for
        // that variant and only the plain mapping yields the assignment.
        return usePtr2ArrayType ? null : getInvalidate(getDataHandleVariableInstance(macroArguments).getValue());
    }

    @Override
    protected void generateImplicitCFunctionImplementation() {
        // The function body is the same assignment expression that the macro mapping yields.
        function.appendsn(getInvalidate(getDataHandleVariableInstance(function.getArguments()).getValue()));
    }

    private ICValue getInvalidate(CVariable dataHandleValue) {
        // Invalidate the data (in the DataHandle) with its invalid value (if specified), otherwise with zero.
        // VariableDescriptor specifies the nodes to be invalidated
        PVariableDataInstance vdi = getVariableDataInstance();

        // Strategy is:
        // (1) take the invalidValue from the descriptor (if it's available) as upper default
        // (2) We will overwrite this (if communication is involved) with the invalidValue 
        //     directly from the send signal.

        LeafValue invalidValue = vdi.getInvalid(APIOperationStatus.getOkStatus());
        // With no invalid value on the data element, value stays null and the descriptor defaults
        // to VariableDescriptor.FLAT.
        CValue value = invalidValue != null ? invalidValue.value : null;
        VariableDescriptor vd = invalidValue != null ? invalidValue.vd : VariableDescriptor.FLAT;

        // Signal invalid values are consulted only when the ECU configuration has the RTE handle
        // inter-ECU invalidation; otherwise the data element's value or zero is used.
        if (IntermediateModel.getInstance().getEcucAccessor().rte.isInterECUInvalidationHandledByRte()) {
            
            // affected send signals for intra- and inter-partition communication
            if (vdi.getIntraPartitionSendSignals().size() > 0) {
                // Only the first intra-partition signal is read, and its invalid value overrides
                // the data element's value even when it is null, in which case the zero fallback
                // applies.
                SendSignal sendSignal = vdi.getIntraPartitionSendSignals().iterator().next();
                value = sendSignal.getInvalidValue();
            } else {
                if (vdi.getInterPartitionSendSignals().size() > 0) {
                    SendSignal sendSignal = vdi.getInterPartitionSendSignals().iterator().next();
                    value = sendSignal.getInvalidValue();
                } else {
                    // if no signal is available: check signal group
                    if (vdi.getIntraPartitionSendSignalGroupMappings().size() > 0
                            || vdi.getInterPartitionSendSignalGroupMappings().size() > 0) {
                        // Intra-partition group mappings take precedence over inter-partition ones
                        // when both exist.
                        SendSignalGroupMapping sendSigGroup = vdi.getIntraPartitionSendSignalGroupMappings().size() > 0 
                                ? vdi.getIntraPartitionSendSignalGroupMappings().iterator().next()
                                : vdi.getInterPartitionSendSignalGroupMappings().iterator().next();

                        List<Pair<CVariable, SendSignal>> match;
                        match = AbstractSignalGroupMapping.match(sendSigGroup.getMappedGroupSignals(), vdi
                                .getDataTypesOfOuterPort(), vdi.getDataTypes(), null);

                        // The first matched pair whose signal has an invalid value wins; its
                        // variable becomes the descriptor, so the assignment targets the leaf that
                        // descriptor selects rather than the original one.
                        for (Pair<CVariable, SendSignal> p : match) {
                            CValue invalidVal = p.getLast().getInvalidValue();
                            if (invalidVal != null) {
                                value = invalidVal;
                                vd = new VariableDescriptor(p.getFirst());
                                break;
                            }
                        }
                    }
                }
            }
        }

        // The descriptor picks which element inside the data handle value receives the assignment.
        CVariable elementToInvalidate = vd.findLeaf(dataHandleValue);

        // The zero fallback uses the leaf's own data type, so a selected struct member gets its
        // member type's zero initializer rather than the whole struct's.
        if (null == value) {
            value = elementToInvalidate.getDataType().getZeroInitializationValue();
        }

        return elementToInvalidate.assignValue(value);
    }

    @Override
    protected AbstractImplementationDataType getReturnType() {
        return VoidImplementationDataType.VOID;
    }

    @Override
    public String getAPIName() {
        return "IInvalidate";
    }

    @Override
    protected String getTraceHookPrefix() {
        // No trace hook prefix is defined for this API.
        return null;
    }

    @Override
    public int getDetServiceId() {
        return 36;
    }
}
