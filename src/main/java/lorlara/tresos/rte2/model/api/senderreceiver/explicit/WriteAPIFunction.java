package lorlara.tresos.rte2.model.api.senderreceiver.explicit;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.swcbswinstance.DataHandleVariable;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Rte_Write of a last-is-best sender: passes the data to all receivers (buffers, IP channels,
 * COM). The data is also written directly into the data handle variables that implicit accesses
 * share with this writer.
 */
public class WriteAPIFunction extends AbstractExplicitSRAPIFunction {

   static final String ARGUMENT_DATA = "data";

   @XmlElementWrapper(name = "directDataHandleBufferAccesses")
   @XmlElement(name = "dataHandleVariableRef")
   @XmlIDREF
   private final Set<DataHandleVariable> m_directDataHandleBufferAccesses = new LinkedHashSet<>();

   /**
    * Registers the API as the send/write API of the sender.
    */
   public WriteAPIFunction(AtomicSoftwareComponentInstance swci, String name, PVariableDataInstance pvdi) {
      super(swci, name, pvdi);
      pvdi.setSendWriteAPI(this);
   }

   @Override
   public PVariableDataInstance getVariableDataInstance() {
      return (PVariableDataInstance) super.getVariableDataInstance();
   }

   @Override
   public String getAPIName() {
      return "Write";
   }

   @Override
   public int getDetServiceId() {
      return 0x14;
   }

   @Override
   public Arguments getInternalArguments() {
      return new Arguments(new Argument(getVariableDataInstance().getDataTypes(), ARGUMENT_DATA, ArgumentDirectionType.IN));
   }

   /**
    * Lets this writer write the data handle variable directly; the variable then has this API's
    * partition as explicit writer.
    *
    * @return true if the variable was not yet written by this API
    */
   public boolean addDirectDataHandleBufferAccess(DataHandleVariable dhv) {
      if (!m_directDataHandleBufferAccesses.add(dhv)) {
         return false;
      }
      dhv.setWriterPartition(getPartition(), true, true);
      return true;
   }

   public Set<DataHandleVariable> getDirectDataHandleBufferAccesses() {
      return Collections.unmodifiableSet(m_directDataHandleBufferAccesses);
   }

   /**
    * Unconnected, the data is ignored and RTE_E_OK returned. Otherwise the shared data handle
    * variables are written (under an interrupt lock unless the API needs none), then the data is
    * sent.
    */
   @Override
   protected void generateCFunctionImplementation() {
      final CPrimitiveVariable status = getStatusVariable();
      final Argument data = function.getArguments().get(ARGUMENT_DATA);
      final PVariableDataInstance pvdi = getVariableDataInstance();
      if (isForceUnconnected() || !pvdi.isConnected()) {
         function.addUnusedArgument(data.getRawCVariable());
      } else {
         if (!m_directDataHandleBufferAccesses.isEmpty()) {
            final CStatements dhvWrites = isNoInterruptLockingRequired() ? function : RteAPI.criticalSectionBlock(function);
            m_directDataHandleBufferAccesses.forEach(dhv -> dhvWrites.appendsn(dhv.getValue().assignValue(data.getCVariable())));
         }
         pvdi.generateSend(this, function, data, null, isNoInterruptLockingRequired(), status);
      }
      function.setReturn(status);
   }
}
