/*
 * Builds the ordered list of transformation technologies for one signal, signal group or data
 * transformation, and turns it into linked transformer objects on demand. The constructors take
 * each technology from the data model once, in model order, as a TransformerData, and all of them
 * share one ChainData. The create methods then use the first entry as the serializer or
 * deserializer head and wrap every later entry around it in list order. The chain must hold at
 * least one technology: with an empty list, every create method fails at iterator().next() with
 * NoSuchElementException.
 */
package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.rte2.ecuc.ComContainer;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.ecuc.SignalGroupContainer;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractOperationInstance;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.IISignal;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.IISignalGroup;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.transformer.IDataTransformation;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.transformer.ITransformationTechnology;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

/**
 * Data Transformers can be used to transform communication data. This way, the data typically supports safety and
 * security concepts, such as E2E protection or freshness values. For every signal and signal group that it syntactically
 * represents this class supports the generation of serializers (i.e. transformation at sender) and inverse transformers
 * (i.e. invers transformation at receiver).
 */
public final class TransformerChain extends AbstractUUID {
   /** The chain data. */
   @XmlElement(name = "chainData")
   private final ChainData m_data;

   /**
    * One entry per transformation technology, in the order getTransformerChains returned them;
    * index 0 becomes the head of every chain built here.
    */
   @XmlElementWrapper(name = "transformers")
   @XmlElement(name = "transformer")
   private final List<TransformerData> m_transformers;

   /**
    * Copied once from the data transformation at construction; later changes in the model are not
    * seen.
    */
   @XmlElement(name = "executeDespiteDataUnavailability")
   private final boolean m_executeDespiteDataUnavailability;

   //
   // ==============================================================================================
   // Constructors
   // ==============================================================================================
   //

   /**
    * Creates the data transformers for the specified data transformation.
    */
   public TransformerChain(IDataTransformation dataTransformation) {
      // With no signal, the transformation's own short name is used as the signal name, and both
      // path and COM container are null.
      this(dataTransformation.getShortName(), dataTransformation, null, null);
   }

   /**
    * Creates the data transformers for the specified Signal.
    */

   public TransformerChain(IISignal signal,
                           SignalContainer sigContainer) {
      this(signal.getShortName(), signal.getDataTransformation(), DataModelAccess.getASPath(signal), sigContainer);
   }

   /**
    * Creates the data transformers for the specified Signal Group.
    */

   public TransformerChain(IISignalGroup group,
                           SignalGroupContainer sigGrpContainer) {
      this(group.getShortName(),
           group.getComBasedSignalGroupTransformation(),
           DataModelAccess.getASPath(group),
           sigGrpContainer);
   }

   /**
    * Creates the data transformers for the specified Signal or Signal Group.
    */
   private TransformerChain(String signalName,
                            IDataTransformation transformation,
                            String signalPath,
                            ComContainer comContainer) {
      // Chain name and signal name end up in getName, so the same transformation used for two
      // signals yields two different names.
      m_data = new ChainData(transformation.getShortName(), signalName, signalPath, comContainer);

      Collection<? extends ITransformationTechnology> transformers = transformation.getTransformerChains();

      m_transformers = new ArrayList<>(transformers.size());

      for (ITransformationTechnology tech : transformers) {
         // Each TransformerData gets the same ChainData instance, so all transformers of this
         // chain read one shared signal name, path and container.
         m_transformers.add(new TransformerData(tech, m_data));
      }

      m_executeDespiteDataUnavailability = transformation.getExecuteDespiteDataUnavailability();
   }

   @Override
   public String getName() {
      // Example: chain "XfChain" on signal "Speed" gives "XfChain_Speed". A chain built from a
      // data transformation alone repeats its name, as in "XfChain_XfChain".
      return getChainData().getChainName() + "_" + getChainData().getSignalName();
   }

   //
   // ==============================================================================================
   // Chain Creating
   // ==============================================================================================
   //

   /**
    * Creates the chained transformers for the operation instance, starting with a {@link CSSerializer}, and returns
    * that serializer.
    */
   public CSSerializer createChainedTransformers(AbstractOperationInstance<?, ? extends AbstractPortInstance> oi,
                                                 SendSignal sendSignal) {
      // The client/server serializer is built from the first technology and always gets false for
      // code forwarding, so this path never creates an E2EErrorForwardTransformer.
      final CSSerializer serializer = new CSSerializer(m_transformers.iterator().next(), oi, sendSignal);
      createChainedTransformers(serializer, false);

      return serializer;
   }

   public SRSerializer createChainedTransformers(AbstractVariableDataInstance<? extends AbstractSwcPortInstance> vdi,
                                                 AbstractSwcPortInstance portInstance) {
      final SRSerializer serializer = new SRSerializer(m_transformers.iterator().next(),
                                                       vdi,
                                                       portInstance.getParent().getPartition());
      // Only sender/receiver chains take the forwarding flag from the port instance, which decides
      // how E2E steps are built.
      createChainedTransformers(serializer, portInstance.isTransformerCodeForwarding());

      return serializer;
   }

   private void createChainedTransformers(AbstractStdTransformer current,
                                          boolean isTransformerCodeForwarding) {

      for (TransformerData transformerData : m_transformers) {
         // Skips the head by identity with the first list element; it is already wrapped by the
         // serializer passed in.
         if (transformerData == m_transformers.iterator().next()) {
            // initial serializer already exists
            continue;
         }

         // The original-data policy is checked before the E2E test, so an E2E technology set to
         // USE_ORIGINAL_DATA becomes an OriginalDataTransformer even when forwarding is on.
         if (transformerData.getOriginalDataPolicy() == OriginalDataPolicy.USE_ORIGINAL_DATA) {
            current = new OriginalDataTransformer(current, transformerData);
         } else if (transformerData.isE2E() && isTransformerCodeForwarding) {
            current = new E2EErrorForwardTransformer(current, transformerData);
         } else {
            // Each new transformer receives the previous one as its first argument, so the links
            // follow list order; only the head is returned to the caller.
            current = new StdTransformer(current, transformerData);
         }
      }
   }

   //
   // ==============================================================================================
   // Inverse Transformer Chain Creating
   // ==============================================================================================
   //

   public SRDeserializer createChainedInvTransformers(AbstractVariableDataInstance<? extends AbstractSwcPortInstance> vdi,
                                                      AbstractSwcPortInstance portInstance) {
      // The inverse head takes null as its first argument because nothing precedes it; it is built
      // from the same first technology as the serializer.
      final SRDeserializer deserializer = new SRDeserializer(null,
                                                             m_transformers.iterator().next(),
                                                             vdi,
                                                             portInstance.getParent().getPartition());
      createChainedInvTransformers(deserializer);

      return deserializer;
   }

   public CSDeserializer createChainedInvTransformers(AbstractOperationInstance<?, ? extends AbstractPortInstance> oi) {
      final CSDeserializer deserializer = new CSDeserializer(null, m_transformers.iterator().next(), oi);
      createChainedInvTransformers(deserializer);

      return deserializer;
   }

   private void createChainedInvTransformers(AbstractInvTransformer current) {
      for (TransformerData transformerData : m_transformers) {
         // Later technologies are appended in the same list order as on the sending side. This
         // loop does not reverse the list.
         if (transformerData == m_transformers.iterator().next()) {
            // initial deserializer already exists
            continue;
         }

         // Every later inverse step is a plain InvTransformer, whatever its data policy or
         // protocol.
         current = new InvTransformer(current, transformerData);
      }
   }

   /**
    *
    * Returns true, if the callee must be called even if the function was called with invalid input pointer data.
    *
    */
   public boolean isExecuteDespiteDataUnavailability() {
      return m_executeDespiteDataUnavailability;
   }

   public ChainData getChainData() {
      return m_data;
   }

   public List<TransformerData> getTransformerData() {
      // Returns the internal list itself, in chain order, and not a copy.
      return m_transformers;
   }

}
