/*
 * Models the non-blocking SchM switch acknowledgement API for one provided mode group of a BSW
 * module entity. The constructor registers the function with the group. The C body asks the group
 * for a single non-blocking check that writes into a status variable, and that variable becomes
 * the function's return value. The function adds no arguments of its own.
 */
package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.model.api.AbstractSchMAPIFunction;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * SchM_SwitchAck of a provided mode group of a BSW module: tells whether the last mode switch has
 * been processed by all mode users (non-blocking).
 */
public class SchMSwitchAckAPIFunction extends AbstractSchMAPIFunction {

   @XmlElement(name = "pModeDeclarationGroupInstanceRef")
   @XmlIDREF
   private final BswPModeDeclarationGroupInstance m_mdgi;

   public SchMSwitchAckAPIFunction(BswSchedulerNamePrefix bsnp, String name, BswPModeDeclarationGroupInstance mdgi,
                                   AbstractBswModuleEntity entity) {
      super(bsnp, name, entity);
      // Checked before registration, so a null group fails with a named assertion instead of
      // inside setSwitchAckAPIFunction.
      Assert.assertNotNull("mdgi", mdgi);
      m_mdgi = mdgi;
      mdgi.setSwitchAckAPIFunction(this);
   }

   public BswPModeDeclarationGroupInstance getModeDeclarationGroupInstance() {
      return m_mdgi;
   }

   @Override
   public String getAPIName() {
      return "SwitchAck";
   }

   @Override
   protected void generateCFunctionImplementation() {
      CPrimitiveVariable status = getStatusVariable();
      m_mdgi.generateNonBlockingSwitchAck(this, function, status);
      function.setReturn(status);
   }

   @Override
   public int getDetServiceId() {
      return 7;
   }
}
