package lorlara.tresos.rte2.model.api.trigger;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.preprocessor.DataMappingsAllocator;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.ISystemSignal;

import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * Common base of the releasing (P) and receiving (R) sides of a trigger owned by a software
 * component or BSW module instance.
 */
public abstract class AbstractTriggerInstance extends AbstractUUID {

   private final String m_name;

   private final AbstractSwcBswInstance m_swcBswInstance;

   /**
    * @param name unqualified name of the trigger
    * @param swcBswInstance Swc/Bsw instance owning the trigger
    */
   protected AbstractTriggerInstance(String name, AbstractSwcBswInstance swcBswInstance) {
      // The owner is mandatory because qualified names are built from it; the name itself is not
      // checked.
      Assert.assertNotNull("swcBswInstance", swcBswInstance);
      m_name = name;
      m_swcBswInstance = swcBswInstance;
   }

   @Override
   @XmlAttribute(name = "name")
   public String getName() {
      return m_name;
   }

   public AbstractSwcBswInstance getSwcBswInstance() {
      return m_swcBswInstance;
   }

   /**
    * @return the name of the trigger, unique within the model
    */
   public abstract String getQualifiedName();

   /**
    * @return true if the trigger has a counterpart it is connected to
    */
   public abstract boolean isConnected();

   /**
    * Maps a COM signal to the trigger. Only triggers of software component ports are
    * transmitted over COM; the others take no signals.
    */
   public void mapSignal(SignalContainer signalContainer) {
      // triggers of BSW modules and internal triggers are never mapped to signals
   }

   /**
    * @return the COM and LdCom signals of the system signal that this trigger may be mapped to;
    *         none for triggers that are not transmitted over COM
    */
   public List<SignalContainer> getComAndLdComSignals(DataMappingsAllocator dma, ISystemSignal signal) {
      // Collections.emptyList() is immutable, so callers must not add to the result.
      return Collections.emptyList();
   }
}
