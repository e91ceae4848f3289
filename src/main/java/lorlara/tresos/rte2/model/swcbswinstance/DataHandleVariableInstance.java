/*
 * Wraps a DataHandleVariable as a shareable buffer that is initialized only once an initial value
 * is set, and reports which header declares the variable.
 */
package lorlara.tresos.rte2.model.swcbswinstance;

import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.generator.modules.rte.RteComponentsSharedHeader;
import lorlara.tresos.rte2.model.AbstractShareableBuffer;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;

public class DataHandleVariableInstance extends AbstractShareableBuffer {


    public DataHandleVariableInstance(CVariable variable, ISwDataDefProps swDataDefProps, Partition creatorPartition) {
        super(variable, swDataDefProps, creatorPartition);
        // This runs after the super constructor, so the buffer starts out needing no
        // initialization.
        needsInitialization = false;
    }

    @Override
    public void setInitValue(ICValue initValue) {
        // Any assigned initial value, even one equal to the default, switches initialization on.
        needsInitialization = true;
        super.setInitValue(initValue);
    }

    @Override
    public DataHandleVariable getVariable() {
        return (DataHandleVariable) super.getVariable();
    }

    @Override
    public Class<?> getDeclaredFile() {
        // Null means no header declaration; otherwise the shared components header is returned.
        if (this.getVariable().isStatic() || this.getVariable().isImplicitSenderReceiverBufferHandlingManagedByRipsPlugin()) {
            // the cds calls are inlined and the buffer not understood as "variable".
            return null;
        }
        return RteComponentsSharedHeader.class;
    }
}
