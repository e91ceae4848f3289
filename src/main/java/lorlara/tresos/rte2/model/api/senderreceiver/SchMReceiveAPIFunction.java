/*
 * Generates the C body of a BSW module's SchM receive function for one required data element. The
 * constructor links this function and the data element to each other and declares a single OUT
 * argument named "data", typed by the element. Generation later looks that argument up by the same
 * name. It then either sets the status to the no-data code or hands the read and the status to the
 * data element, and in both cases returns the status.
 */
package lorlara.tresos.rte2.model.api.senderreceiver;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.api.AbstractSchMAPIFunction;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.BswRVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * SchM_Receive of a required data element of a BSW module: takes the oldest element of its
 * queue; an empty queue gives SCHM_E_NO_DATA.
 */
public class SchMReceiveAPIFunction extends AbstractSchMAPIFunction {

   private static final String ARGUMENT_DATA = "data";

   @XmlElement(name = "variableDataInstanceRef")
   @XmlIDREF
   private final BswRVariableDataInstance m_rvdi;

   /**
    * Registers the API as the receive API of the data element.
    */
   public SchMReceiveAPIFunction(BswSchedulerNamePrefix bsnp, String name, BswRVariableDataInstance rvdi,
                                 AbstractBswModuleEntity entity) {
      super(bsnp, name, entity);
      // The instance is dereferenced right below and again during generation, so a null is
      // rejected here.
      Assert.assertNotNull("rvdi", rvdi);
      m_rvdi = rvdi;
      // The back-reference lets the data element reach its receive function.
      rvdi.setReceiveApiFunction(this);
      // The name must match the ARGUMENT_DATA lookup in generateCFunctionImplementation, or that
      // lookup finds no argument.
      intArgs.add(new Argument(rvdi.getDataTypes(), ARGUMENT_DATA, ArgumentDirectionType.OUT));
   }

   public BswRVariableDataInstance getVariableDataInstance() {
      return m_rvdi;
   }

   @Override
   public String getAPIName() {
      return "Receive";
   }

   /** Unconnected, the data is left unchanged and SCHM_E_NO_DATA returned. */
   @Override
   protected void generateCFunctionImplementation() {
      final CPrimitiveVariable status = getStatusVariable();
      final Argument data = function.getArguments().get(ARGUMENT_DATA);
      // Forced unconnected wins even when the element is connected.
      if (isForceUnconnected() || !m_rvdi.isConnected()) {
         // Nothing writes the OUT argument in this branch, so it is marked unused.
         function.addUnusedArgument(data.getRawCVariable());
         function.appendsn(status.assignValue(getConstantProvider().getENoData()));
      } else {
         // The data element generates the read into the argument's C variable and sets status;
         // whether interrupt locking may be omitted is passed along.
         m_rvdi.generateReceive(this, function, function, data.getCVariable(), status, null, true,
               isNoInterruptLockingRequired());
      }
      function.setReturn(status);
   }

   @Override
   public int getDetServiceId() {
      // Fixed DET service id reported for this API.
      return 11;
   }
}
