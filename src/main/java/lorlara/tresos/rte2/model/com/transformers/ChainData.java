package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.rte2.ecuc.ComContainer;

/**
 * Data shared by all transformers of one transformer chain: the chain (data transformation) name
 * and the COM signal or signal group the chain belongs to.
 */
public final class ChainData {

   /**
    * All fields are final and the class is final, so one instance can be shared by every
    * transformer of a chain.
    */
   private final String m_chainName;

   private final String m_signalName;

   private final String m_signalPath;

   private final ComContainer m_comContainer;

   /**
    * No argument is checked; null values are stored and returned as they are.
    */
   public ChainData(String chainName, String signalName, String signalPath, ComContainer comContainer) {
      m_chainName = chainName;
      m_signalName = signalName;
      m_signalPath = signalPath;
      m_comContainer = comContainer;
   }

   /**
    * @return short name of the data transformation
    */
   public String getChainName() {
      return m_chainName;
   }

   /**
    * @return name of the signal or signal group
    */
   public String getSignalName() {
      return m_signalName;
   }

   /**
    * @return configuration path of the signal or signal group
    */
   public String getSignalPath() {
      return m_signalPath;
   }

   /**
    * @return the COM or LdCom container of the signal
    */
   public ComContainer getComContainer() {
      return m_comContainer;
   }
}
