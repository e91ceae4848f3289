/*
 * Models the server-side invocation event for BSW operations. Its key ties a task to one
 * executable, and the event narrows the inherited operation instances to BswPOperationInstance. It
 * generates no external-client notification, takes the server return value straight from the
 * client request, and replaces the inherited call generation with a direct server runnable call,
 * using SchM constants.
 */
package lorlara.tresos.rte2.model.events;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.SchMConstantProvider;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.api.clientserver.argument.PArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswPOperationInstance;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.datatypes.internal.ClientRequestDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.preprocessor.AbstractTimeableEventInstanceKey;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class BswOperationInvokedEventInstance extends OperationInvokedEventInstance {

  public static class BswOperationInvokedEventInstanceKey extends AbstractTimeableEventInstanceKey {

    public BswOperationInvokedEventInstanceKey(String taskName, AbstractExecutableInstance calledInstance, String usedOsEventName, long period,
        long activationOffset) {
      // Event type is always BSW, no mode-disabling dependencies are set, and the partition is the
      // called instance's parent partition.
      super(taskName, EventType.BSW, Collections.emptySet(), calledInstance, calledInstance.getParent().getPartition(), usedOsEventName, period,
          activationOffset);
      Assert.assertNotNull("calledInstance", calledInstance);
      // Appending the executable entity's AUTOSAR path keeps keys for different executables in the
      // same task distinct.
      appendToUniqueIdentifier("_" + DataModelAccess.getASPath(calledInstance.getExecutableEntity()));
    }
  }

  public BswOperationInvokedEventInstance(BswOperationInvokedEventInstanceKey key) {
    super(EventType.BSW, key);
  }

  @Override
  public Set<BswPOperationInstance> getOperationInstances() {
    // The cast through Set<?> is unchecked; it holds only while every operation instance added is
    // a BswPOperationInstance.
    return (Set<BswPOperationInstance>) (Set<?>) super.getOperationInstances();
  }

  @Override
  protected StringBuilder generateNotifyExternalClients(ICallingContext context, CStatements statements, CVariable clientId, CVariable sequenceNumber,
      CVariable signalId, List<ICValue> resultVariables, ICValue serverStatus, CPrimitiveVariable rteStatus, CPrimitiveVariable metaData,
      CVariable e2eXfCSTransactionHandle, XfrmErrorVariable clientRequestXfrmError) {
    // Returns the statements unchanged, adding no notification code.
    return statements.toStringBuilder();
  }

  @Override
  public PArgumentInstance getBswRetValArg() {
    // Picks the first operation instance with a non-null BSW return argument in set order, or null
    // if none has one.
    return getOperationInstances().stream().filter((oi) -> oi.getBswRetValArg() != null).map((oi) -> oi.getBswRetValArg()).findFirst().orElse(null);
  }

  @Override
  protected CVariable getServerExecutableRetVal(ClientRequestDataInstance clientRequest) {
    return clientRequest.getReturnValue();
  }

  @Override
  public void generateCall(ICallingContext context, CStatements statements, AbstractExecutableInstance executable, TaskEventMapping mapping, boolean considerModeDisablingDependencies, boolean generateImplicitIrvUpdate) {
    // Ignores the executable and both flags; the call depends only on context, statements and
    // mapping.
    generateServerRunnableCall(context, statements, mapping);
  }

  @Override
  public IConstantProvider getConstantProvider() { return SchMConstantProvider.getInstance(); }
}
