/*
 * Models Rte_Mode for a software component: the mode group instance given at construction supplies
 * the port, the name, the return type and the generated body, so this class mostly forwards to it.
 * The enhanced variant shown here overrides only the arguments and the body.
 */
package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.model.api.AbstractExplicitPortAPIFunction;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Rte_Mode of a provided or required mode group of a software component: returns the current mode.
 */
public class RteModeAPIFunction extends AbstractExplicitPortAPIFunction {

   @XmlElement(name = "modeDeclarationGroupInstanceRef")
   @XmlIDREF
   private final AbstractModeDeclarationGroupInstance m_mdgi;

   public RteModeAPIFunction(AtomicSoftwareComponentInstance swci, String name, AbstractModeDeclarationGroupInstance mdgi) {
      super(swci, name);
      Assert.assertNotNull("mdgi", mdgi);
      m_mdgi = mdgi;
   }

   public AbstractModeDeclarationGroupInstance getModeDeclarationGroupInstance() {
      return m_mdgi;
   }

   /**
    * The group's port is cast to a component port, so a group whose port is not a component port
    * fails here with a ClassCastException.
    */
   @Override
   protected AbstractSwcPortInstance getPortInstance() {
      return (AbstractSwcPortInstance) m_mdgi.getPortInstance();
   }

   @Override
   public String getVariableOperationName() {
      return m_mdgi.getName();
   }

   @Override
   public String getAPIName() {
      return "Mode";
   }

   @Override
   public Arguments getInternalArguments() {
      return new Arguments();
   }

   /**
    * The mode type is returned whether or not a pointer-to-array type is asked for.
    */
   @Override
   protected AbstractImplementationDataType getReturnType(boolean isPtr2ArrayType) {
      return m_mdgi.getDatatype();
   }

   @Override
   protected void generateCFunctionImplementation() {
      m_mdgi.generateMode(this, function);
   }

   /**
    * Fixed service identifier of this API; Rte_Switch reports a different one.
    */
   @Override
   public int getDetServiceId() {
      return 0x2C;
   }
}
