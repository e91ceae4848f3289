package lorlara.tresos.rte2.model.api.clientserver;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.AbstractExplicitPortAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.argument.RArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.com.transformers.XfrmUtils;
import lorlara.tresos.rte2.model.datatypes.internal.ClientDataStructureInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;

import java.util.EnumSet;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Base of the client APIs of a client/server operation (Rte_Call, Rte_Result). Its static helpers
 * give the local variables shared by the code generated for one function.
 */
public abstract class AbstractExplicitCSAPIFunction extends AbstractExplicitPortAPIFunction {

   /**
    * Serialized as a reference to the ID of the operation instance, not as a nested element.
    */
   @XmlElement(name = "rOperationInstanceRef")
   @XmlIDREF
   private final ROperationInstance m_operationInstance;

   /** The transformer error argument; set when the arguments are built. */
   protected XfrmErrorVariable m_transformerError = null;

   public AbstractExplicitCSAPIFunction(AtomicSoftwareComponentInstance swci, String name, ROperationInstance roi) {
      super(swci, name);
      // The operation instance is required, because the port, the name, the timeout and the
      // arguments all come from it.
      Assert.assertNotNull("roi", roi);
      m_operationInstance = roi;
   }

   public ROperationInstance getOperationInstance() {
      return m_operationInstance;
   }

   @Override
   protected SwcRPortInstance getPortInstance() {
      return m_operationInstance.getPortInstance();
   }

   @Override
   public String getVariableOperationName() {
      return m_operationInstance.getName();
   }

   /**
    * @return the argument directions the API passes
    */
   protected abstract EnumSet<ArgumentDirectionType> getArgumentDirections();

   /**
    * The operation arguments of the directions of the API, then the transformer error if the port
    * uses transformers.
    */
   @Override
   public Arguments getInternalArguments() {
      Arguments arguments = new Arguments();
      // Only arguments of the directions returned by getArgumentDirections are included, so the
      // asynchronous call leaves out OUT.
      arguments.putAll(m_operationInstance.getArguments(getArgumentDirections(), null));
      // The transformer error argument is appended after the operation arguments. The field is
      // overwritten on every call, and subclasses read it when they generate the body.
      m_transformerError = XfrmUtils.addTransformerErrorArgument(arguments, getPortInstance());
      return arguments;
   }

   /**
    * @return the client timeout of the operation
    */
   public long getTimeout() {
      return m_operationInstance.getTimeout();
   }

   /**
    * @return the client data structure the generated function works on
    */
   protected ClientDataStructureInstance getClientInstanceVariable() {
      return m_operationInstance.getClientInstanceVariable(function);
   }

   /**
    * Unconnected client APIs are elided to RTE_E_UNCONNECTED under function elision.
    */
   @Override
   protected boolean isElided() {
      // Elided only if the base class allows elision and the operation is unconnected, either
      // forced or actually.
      return super.isElided() && (isForceUnconnected() || !m_operationInstance.isConnected());
   }

   @Override
   protected ICValue getElidedMapping(boolean usePtr2ArrayType, Arguments macroArguments) {
      // When usePtr2ArrayType is set, no mapping is returned even for an elided API.
      return (isElided() && !usePtr2ArrayType) ? IRteErrorCodes.RTE_E_UNCONNECTED : null;
   }

   /**
    * The body of an unconnected client API: it returns RTE_E_UNCONNECTED.
    */
   protected void generateUnconnected() {
      function.comment("Unconnected");
      function.setReturn(IRteErrorCodes.RTE_E_UNCONNECTED);
   }

   /**
    * @return the local variable holding the task the function runs in
    */
   public static CPrimitiveVariable getCurrentTaskVariable(CFunctionBlock function) {
      // Fixed local names let every generator that works on one function refer to the same
      // variable.
      return (CPrimitiveVariable) function.addLocalVariable(
               ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.TaskType),
               "Rte_CurrentTask", null);
   }

   /**
    * @return the local variable receiving the return value of an inter-partition read
    */
   public static CPrimitiveVariable getRetVariable(CBlock block) {
      return (CPrimitiveVariable) block.addLocalVariable(ImplementationDataTypes.getInstance().getStdReturnType(),
               "Rte_Ret", null);
   }

   /**
    * @return the local variable receiving the sequence number of a server result
    */
   public static CPrimitiveVariable getSequenceNoVariable(CBlock block) {
      // The type is taken from the transaction handle's sequence counter, so assignments from it
      // keep the same width.
      return (CPrimitiveVariable) block.addLocalVariable(
               ImplementationDataTypes.getInstance().getTransactionHandleType().getSequenceCounterType(),
               "Rte_SequenceNo", null);
   }

   /**
    * @return the local flag telling whether a valid result was received, initially FALSE
    */
   public static CPrimitiveVariable getResultAvailableVariable(CFunctionBlock function) {
      // Starts as FALSE, so the flag stays false unless the generated code sets it.
      return (CPrimitiveVariable) function.addLocalVariable(ImplementationDataTypes.getInstance().getBoolean(),
               "Rte_ResultAvailable", CDefine.FALSE);
   }

   /**
    * @return the argument of the function that passes the operation argument
    */
   public static Argument getFunctionArgument(RArgumentInstance argument, CFunctionBlock function) {
      // Looked up by the name of the operation argument, so the function arguments must keep the
      // names of the operation arguments.
      return function.getArguments().get(argument.getName());
   }
}
