package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.api.AbstractExplicitPortAPIFunction;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Rte_Switch of a provided mode group of a software component: requests a mode switch.
 */
public class RteSwitchAPIFunction extends AbstractExplicitPortAPIFunction {

   private static final String ARGUMENT_MODE = "mode";

   @XmlElement(name = "pModeDeclarationGroupInstanceRef")
   @XmlIDREF
   private final RtePModeDeclarationGroupInstance m_mdgi;

   public RteSwitchAPIFunction(AtomicSoftwareComponentInstance swci, String name, RtePModeDeclarationGroupInstance mdgi) {
      super(swci, name);
      Assert.assertNotNull("mdgi", mdgi);
      m_mdgi = mdgi;
      mdgi.setSwitchAPIFunction(this);
   }

   public RtePModeDeclarationGroupInstance getModeDeclarationGroupInstance() {
      return m_mdgi;
   }

   @Override
   public String getAPIName() {
      return "Switch";
   }

   @Override
   protected SwcPPortInstance getPortInstance() {
      return m_mdgi.getPortInstance();
   }

   @Override
   public String getVariableOperationName() {
      return m_mdgi.getName();
   }

   @Override
   public Arguments getInternalArguments() {
      return new Arguments(new Argument(m_mdgi.getDatatype(), ARGUMENT_MODE, ArgumentDirectionType.IN));
   }

   /**
    * The switch always needs its function: it writes queues and mode variables.
    */
   @Override
   protected boolean isElided() {
      return false;
   }

   @Override
   protected void generateCFunctionImplementation() {
      CPrimitiveVariable status = getStatusVariable();
      m_mdgi.generateSwitch(this, function, function.getArguments().get(ARGUMENT_MODE), status);
      function.setReturn(status);
   }

   @Override
   public int getDetServiceId() {
      return 0x1B;
   }
}
