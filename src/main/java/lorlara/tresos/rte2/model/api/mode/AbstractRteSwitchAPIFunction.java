/*
 * Holds a required reference to the component's provided mode group instance and derives from it
 * both the port the API belongs to and the name used as its variable/operation part, so each
 * switch function follows its group.
 */
package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.model.api.AbstractExplicitPortAPIFunction;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcPPortInstance;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Base of Rte_Switch and Rte_SwitchAck of a provided mode group of a software component.
 */
public abstract class AbstractRteSwitchAPIFunction extends AbstractExplicitPortAPIFunction {

   @XmlElement(name = "pModeDeclarationGroupInstanceRef")
   @XmlIDREF
   private final RtePModeDeclarationGroupInstance m_mdgi;

   public AbstractRteSwitchAPIFunction(AtomicSoftwareComponentInstance swci, String name, RtePModeDeclarationGroupInstance mdgi) {
      super(swci, name);
      // Rejecting null here lets getPortInstance and getVariableOperationName dereference m_mdgi
      // without checks.
      Assert.assertNotNull("mdgi", mdgi);
      m_mdgi = mdgi;
   }

   public RtePModeDeclarationGroupInstance getModeDeclarationGroupInstance() {
      return m_mdgi;
   }

   @Override
   protected SwcPPortInstance getPortInstance() {
      return m_mdgi.getPortInstance();
   }

   /**
    * The API name uses the mode group instance's name.
    */
   @Override
   public String getVariableOperationName() {
      return m_mdgi.getName();
   }
}
