package lorlara.tresos.rte2.model.api.senderreceiver.explicit;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.model.AbstractBuffer;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PVariableDataInstance;
import lorlara.tresos.rte2.preprocessor.ShortenedName;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Holds the transmission status of a sender within its partition: a write resets it to
 * RTE_E_NO_DATA, the COM notifications store the acknowledgement or error, and the feedback APIs
 * read it. It starts with RTE_E_NO_DATA (nothing transmitted yet).
 */
public class FeedbackStatusBuffer extends AbstractBuffer {

   @XmlElement(name = "variableDataInstanceRef")
   @XmlIDREF
   private final PVariableDataInstance m_pvdi;

   /**
    * Registers the buffer at the sender.
    */
   public FeedbackStatusBuffer(Partition partition, ShortenedName name, PVariableDataInstance pvdi) {
      // The status always has the standard return type, whatever the data type of the sender is.
      super(name.getShortenedName(), ImplementationDataTypes.getInstance().getStdReturnType(), null, partition);
      // The variable carries the shortened name; its comment keeps the original name.
      getVariable().setComment(name.getOriginalName());
      setInitValue(IRteErrorCodes.RTE_E_NO_DATA);
      m_pvdi = pvdi;
      // The feedback API reads this buffer only when the sender has no feedback channel.
      pvdi.setFeedbackStatusBuffer(this);
   }

   @Override
   public CPrimitiveVariable getVariable() {
      return (CPrimitiveVariable) super.getVariable();
   }

   public PVariableDataInstance getVariableDataInstance() {
      return m_pvdi;
   }

   @Override
   protected boolean isVariableDataPrototype() {
      return false;
   }

   @Override
   public BufferType getBufferType() {
      return BufferType.RTE;
   }
}
