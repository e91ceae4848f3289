package lorlara.tresos.rte2.model.api.senderreceiver.explicit;

import lorlara.tresos.rte2.model.swcbswinstance.DataHandleVariable;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;
import lorlara.tresos.rte2.preprocessor.DataSource;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Base of the explicit reads of last-is-best data. Instead of the receive buffer or IP channel of
 * the receiver, the read may use a data handle variable written by the senders directly.
 */
public abstract class AbstractReadAPIFunction extends AbstractReadReceiveAPIFunction {

   /**
    * Null until applyReadFromDataHandleVariableIfPossible succeeds. Once set, it is never
    * replaced.
    */
   @XmlElement(name = "dataHandleVariableRef")
   @XmlIDREF
   private DataHandleVariable m_dataHandleVariable;

   public AbstractReadAPIFunction(AtomicSoftwareComponentInstance swci, String name, RVariableDataInstance rvdi) {
      super(swci, name, rvdi);
   }

   /** @return the data handle variable the API reads from, or null */
   public DataHandleVariable getDirectDataHandleBufferAccess() {
      return m_dataHandleVariable;
   }

   /**
    * Reads from the data handle variable if the API reads from no other one yet, the receiver has
    * the same data source and the variable can replace the receiver's buffer (see
    * {@link DataHandleVariable#isDirectAccessPossibleForExplicitReadAPI}).
    *
    * @return true if the API now reads from the variable
    */
   public boolean applyReadFromDataHandleVariableIfPossible(DataHandleVariable dhv, DataSource ds) {
      // The first accepted variable wins, and later calls return false. A forced unconnected API
      // never reads from a variable.
      if (m_dataHandleVariable != null || isForceUnconnected() || !ds.equals(getVariableDataInstance().getDataSource())
            || !dhv.isDirectAccessPossibleForExplicitReadAPI(this)) {
         return false;
      }
      m_dataHandleVariable = dhv;
      // The API's partition is registered as a reader only on success, after the reference is set.
      dhv.addReaderPartition(getPartition(), true);
      return true;
   }
}
