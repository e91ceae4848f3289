/*
 * Prepends to a transformer's argument list and to its caller value list the extra parameters an
 * E2E transformer needs when it runs directly after a client/server transformer and E2E for
 * methods is enabled. Both public methods apply the same check, so declarations and call values
 * are added together. Each insertion uses index 0, so the function pointer ends up first and a
 * transaction handle, if any, second. A new function pointer object is built on every call.
 */
package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CFunctionPointer;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.POperationInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortInstance;

import java.util.LinkedList;
import java.util.List;

/**
 * Adds the extra arguments and caller values needed by E2E transformers
 * that follow a client/server transformer.
 *
 */
public class CSE2ETransformerHelper {

    /**
     * Marks client/server transformers; addArguments reads the operation instance to decide
     * whether a transaction handle parameter is declared.
     */
    public static interface ICSTransformer {
        AbstractOperationInstance<?,? extends AbstractPortInstance> getOperationInstance();
    }

    /**
     * Mutates the given list in place. For a POperationInstance the handle is inserted first and
     * then pushed to index 1 by the pointer, giving [extractProtocolHeaderFields,
     * csTransactionHandle, ...previous arguments]; otherwise only the pointer is prepended.
     */
    public static void addArguments(TransformerData transformerData, AbstractTransformer previousTransformer,
            LinkedList<Argument> arguments) {
        if (isCSE2ETransformer(transformerData, previousTransformer)) {

            // The cast cannot fail here because isCSE2ETransformer already required
            // previousTransformer to be an ICSTransformer.
            if (((ICSTransformer)previousTransformer).getOperationInstance() instanceof POperationInstance) {
                arguments.add(0, new Argument(ImplementationDataTypes.getE2EXfCSTransactionHandleType(), "csTransactionHandle", ArgumentDirectionType.OUT));
            }
            arguments.add(0, new Argument(getExtractProtocolHeaderFieldsFunctionPointer(), "extractProtocolHeaderFields", ArgumentDirectionType.INOUT));
        }
    }

    /**
     * Mirrors addArguments on the calling side. Here the handle is added whenever the variable is
     * non-null rather than by operation type, so callers keep the value count equal to the
     * declared arguments only by passing a handle exactly when addArguments declared one.
     */
    public static void addCallerValues(List<ICValue> callerValues, CVariable e2eXfCSTransactionHandle,
            TransformerData transformerData, AbstractTransformer previousTransformer) {
        if (isCSE2ETransformer(transformerData, previousTransformer)) {
            if (e2eXfCSTransactionHandle != null){
                callerValues.add(0, e2eXfCSTransactionHandle);
            }
            // The address of the function pointer is passed, matching the INOUT function pointer
            // argument declared in addArguments.
            callerValues.add(0, getExtractProtocolHeaderFieldsFunctionPointer().getAddress());
        }
    }

    /**
     * Both conditions are required: E2E for methods on this transformer's data and a client/server
     * transformer as its predecessor.
     */
    private static boolean isCSE2ETransformer(TransformerData transformerData,
            AbstractTransformer previousTransformer) {
        return transformerData.isE2EforMethods() && previousTransformer instanceof ICSTransformer;
    }

    /**
     * Builds the pointer type from a prototype with the fixed function name and a uint8 return
     * type.
     */
    private static CFunctionPointer getExtractProtocolHeaderFieldsFunctionPointer() {
        return new CFunctionPointer( //
                CFunctionPrototype.Builder.create( //
                        "SomeIpXf_ExtractProtocolHeaderFields", //XXX HOWTO GET THE INFORMATION ABOUT THE USED XFTPYE??
                        ImplementationDataTypes.getInstance().getUint8()).build().getPointerDataType()
                );
    }
}
