package lorlara.tresos.rte2.model.api.irv;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.model.api.AbstractExplicitAPIFunction;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Base of the explicit inter-runnable variable APIs (Rte_IrvRead, Rte_IrvWrite).
 */
public abstract class AbstractExplicitIrvAPIFunction extends AbstractExplicitAPIFunction {

   @XmlElement(name = "interRunnableVariableRef")
   @XmlIDREF
   private final ExplicitInterRunnableVariable m_irv;

   public AbstractExplicitIrvAPIFunction(AtomicSoftwareComponentInstance swci, String name,
                                         ExplicitInterRunnableVariable irv) {
      super(swci, name);
      Assert.assertNotNull("irv", irv);
      m_irv = irv;
      irv.addExplicitIrvAPIFunction(this);
   }

   public ExplicitInterRunnableVariable getInterRunnableVariable() {
      return m_irv;
   }
}
