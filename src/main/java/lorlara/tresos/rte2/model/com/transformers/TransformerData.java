/*
 * Takes one transformation technology of the data model and keeps a snapshot of what chain
 * building and buffer handling need: class, data and buffer policies, header length, protocol and
 * model path. All values are read in the constructor, so later changes to the technology are not
 * seen; the technology reference itself is also kept. TransformerChain creates one per technology
 * and passes every one the same ChainData. The chain then branches on getOriginalDataPolicy and
 * isE2E to choose the transformer type.
 */
package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.jaxb.IdentifiableAdapter;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.computationmethod.ICompuScale;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.transformer.ITransformationTechnology;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.transformer.TransformerClassEnum;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Contains the information from the data-model for a single technology within the transformation process.
 *
 */
public final class TransformerData extends AbstractUUID {
   /** Original data policy. */
   @XmlElement(name = "originalDataPolicy")
   private final OriginalDataPolicy m_originalDataPolicy;

   /** Buffer policy. */
   @XmlElement(name = "bufferPolicy")
   private final BufferPolicy m_bufferPolicy;

   /** Name of this transformer. */
   @XmlElement(name = "name")
   private final String m_name;

   /** Protocol. */
   @XmlElement(name = "protocol")
   private final String m_protocol;

   /** Buffer computation. */
   private final ICompuScale m_bufferComputation;

   /** Length of the header. */
   @XmlElement(name = "headerLength")
   private final long m_headerLength;

   /** Transformer class enum. */
   @XmlElement(name = "transformerClass")
   private final TransformerClassEnum m_transformerClass;

   /** Path within data model. */
   @XmlElement(name = "transformerPath")
   private final String m_transformerPath;

   /** Transformation technology data model element. */
   @XmlElement(name = "transformationTechnology")
   @XmlJavaTypeAdapter(IdentifiableAdapter.class)
   private final ITransformationTechnology m_transformationTechnology;

   /** Chain Data */
   private final ChainData m_chainData;

   //
   // ==============================================================================================
   // Constructors
   // ==============================================================================================
   //

   public TransformerData(ITransformationTechnology tech,
                          ChainData chainData) {
      m_transformerClass = tech.getTransformerClass();
      m_originalDataPolicy = OriginalDataPolicy.from(tech);
      // Header length comes from the technology's buffer properties. TransformerBuffer adds these
      // lengths as bit counts when computing data offsets.
      m_headerLength = tech.getBufferProperties().getHeaderLength();
      m_bufferPolicy = BufferPolicy.from(tech);
      m_name = tech.getShortName();
      m_protocol = tech.getProtocol();
      // The buffer properties are asked twice, once for the header length and once for the buffer
      // computation, so both values come from the same properties object of the technology.
      m_bufferComputation = tech.getBufferProperties().getBufferComputation();
      m_transformerPath = DataModelAccess.getASPath(tech);
      m_transformationTechnology = tech;
      // The ChainData is not copied, so it is the same instance held by the owning
      // TransformerChain and by every sibling entry.
      m_chainData = chainData;
   }

   //
   // ==============================================================================================
   // Functional
   // ==============================================================================================
   //

   public ChainData getChainData() {
      return m_chainData;
   }

   public ITransformationTechnology getTransformationTechnology() {
      return m_transformationTechnology;
   }

   public OriginalDataPolicy getOriginalDataPolicy() {
      return m_originalDataPolicy;
   }

   public BufferPolicy getBufferPolicy() {
      return m_bufferPolicy;
   }

   public long getHeaderLength() {
      return m_headerLength;
   }

   @Override
   public String getName() {
      return m_name;
   }

   public String getProtocol() {
      return m_protocol;
   }

   public ICompuScale getBufferComputation() {
      return m_bufferComputation;
   }

   public TransformerClassEnum getTransformerClass() {
      return m_transformerClass;
   }

   public String getTransformerPath() {
      return m_transformerPath;
   }

   public boolean isE2E() {
      // The check is case-sensitive and must match exactly, so "e2e" does not count; a null
      // protocol gives false because equals is called on the literal.
      return "E2E".equals(getProtocol());
   }

   public boolean isE2EforMethods() {
      // True only when the protocol is E2E and a client/server transaction handle type is defined;
      // if that type is missing, an E2E entry gives false here while isE2E still gives true.
      return isE2E() && ImplementationDataTypes.getE2EXfCSTransactionHandleType() != null;
   }
}
