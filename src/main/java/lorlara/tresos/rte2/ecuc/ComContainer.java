/*
 * Abstract base for a Com signal or signal group entry that works out its main function name, its
 * ECUC partition and the matching intermediate-model Partition once, in the constructor, and keeps
 * them unchanged afterwards. The constructor reads through the IntermediateModel singleton's EcuC
 * accessor and its partition list, so that model must be populated before any subclass instance is
 * built. Most fields are written to XML through JAXB, with the partition stored as an ID
 * reference. The transformer chain is the only field that can be set after construction.
 * Subclasses supply size, signal-to-IPdu mapping and endianness.
 */
package lorlara.tresos.rte2.ecuc;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.com.Endianness;
import lorlara.tresos.rte2.model.com.transformers.TransformerChain;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.util.DCtxtAdapter;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswSchedulableEntity;
import lorlara.tresos.tresosdb.api.model.v2.systemtemplate.fibex.fibexcore.corecommunication.IISignalToIPduMapping;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

public abstract class ComContainer extends AbstractUUID {

  @XmlElement(name = "tx")
  private final boolean m_isTx;
  @XmlElement(name = "name")
  private final String m_name;
  @XmlElement(name = "origin")
  @XmlJavaTypeAdapter(value = DCtxtAdapter.class)
  private final DCtxt m_dctxt;
  @XmlElement(name = "id")
  private final long m_id;
  @XmlElement(name = "transformerChain")
  private TransformerChain m_chain;
  /**
   * Empty when there is no main function or when the IPdu's signal processing is IMMEDIATE.
   * identifyPartition matches BSW entry short names against this value.
   */
  private final String m_mainFunctionName;
  private final DCtxt m_ipdu;
  /**
   * First non-null of three lookups: the main function's partition, the partition dedicated to the
   * BSW module, then the PDU's default partition. It is null when all three are null.
   */
  private final DCtxt m_ecucPartition;
  @XmlElement(name = "partitionRef")
  @XmlIDREF
  private final Partition m_partition;
  @XmlElement(name = "hasUpdateBitPosition")
  private final boolean m_hasUpdateBitPosition;
  private final double m_timeout;

  public TransformerChain getTransformerChain() {
    return m_chain;
  }

  public void setTransformerChain(final TransformerChain chain) {
    m_chain = chain;
  }

  public boolean isTx() {
    return m_isTx;
  }

  @Override
  public String getName() {
    return m_name;
  }

  public DCtxt getDCtxt() {
    return m_dctxt;
  }

  public long getId() {
    return m_id;
  }

  public boolean hasUpdateBitPosition() {
    return m_hasUpdateBitPosition;
  }

  public double getTimeout() {
    return m_timeout;
  }

  @Override
  public String toString() {
    return getName();
  }

  public ComContainer(final boolean isTx, final DCtxt dctxt, final long id, final boolean hasUpdateBit,
      final double timeout, final DCtxt mainFunction, final DCtxt ecucPdu, final DCtxt bswModuleConfigurationNode,
      final DCtxt ipdu) {
    // The name is copied into m_name and returned by toString, so both the context and its name
    // must be non-null.
    Assert.assertNotNull("dctxt", dctxt);
    Assert.assertNotNull("signalName", dctxt.getName());

    final EcuCDataModelAccessor ecucAccessor = IntermediateModel.getInstance().getEcucAccessor();
    // Each partition lookup runs only when its input is non-null, so a missing main function or
    // ECUC PDU simply drops that candidate from the precedence below.
    final DCtxt mainFunctionEcucPartition = mainFunction != null ? ecucAccessor.com
        .getMainFunctionEcucPartition(mainFunction) : null;
    final DCtxt dedicatedEcucPartitionForBswModule = ecucPdu != null ? ecucAccessor.ecuc.getDedicatedEcucPartition(
        ecucPdu, bswModuleConfigurationNode) : null;
    final DCtxt defaultEcucPartition = ecucPdu != null ? ecucAccessor.ecuc.getDefaultEcucPartition(ecucPdu) : null;
    final String iPduSignalProcessing = ecucAccessor.com.getComIPduSignalProcessing(ipdu);

    m_isTx = isTx;
    m_name = dctxt.getName();
    m_dctxt = dctxt;
    m_id = id;
    // For example, main function MF with processing IMMEDIATE gives an empty name. With any other
    // value, or with null, it gives MF.
    m_mainFunctionName = mainFunction != null && !"IMMEDIATE".equals(iPduSignalProcessing) ? mainFunction.getName()
        : "";
    m_ipdu = ipdu;
    m_hasUpdateBitPosition = hasUpdateBit;
    m_timeout = timeout;
    m_ecucPartition = mainFunctionEcucPartition != null ? mainFunctionEcucPartition
        : (dedicatedEcucPartitionForBswModule != null ? dedicatedEcucPartitionForBswModule : defaultEcucPartition);

    // Must stay after the other assignments, because identifyPartition reads m_ecucPartition and
    // m_mainFunctionName.
    m_partition = identifyPartition();
  }

  public DCtxt getIpdu() {
    return m_ipdu;
  }

  public DCtxt getEcucPartition() {
    return m_ecucPartition;
  }

  /**
   * Three-step fallback. First, the first Partition whose ECUC partition equals m_ecucPartition.
   * Next, the first Partition with a BSW module instance whose schedulable entity implements an
   * entry named like the main function. Otherwise, the model's BSW partition.
   */
  private Partition identifyPartition() {
    if (m_ecucPartition != null) {
      for (final Partition partition : IntermediateModel.getInstance().getPartitions()) {
        if (GeneralHelpers.nullSafeEquals(partition.getEcucPartition(), m_ecucPartition)) {
          return partition;
        }
      }
    }
    // When m_mainFunctionName is empty, this search can only match an implemented entry whose
    // short name is also empty.
    for (final Partition partition : IntermediateModel.getInstance().getPartitions()) {
      if (partition.getBswModuleInstances().stream()
          .flatMap(bswmi -> bswmi.getInternalBehavior().getEntitys().values().stream())
          .filter(e -> e instanceof IBswSchedulableEntity).map(e -> e.getImplementedEntry())
          .filter(entry -> entry.getShortName().equals(m_mainFunctionName)).count() > 0) {
        return partition;
      }
    }

    return IntermediateModel.getInstance().getBswPartition();
  }

  public Partition getPartition() {
    return m_partition;
  }

  public String getMainFunctionName() {
    return m_mainFunctionName;
  }

  public abstract long getSizeInBits();

  public abstract IISignalToIPduMapping getSignalToIPduMapping();

  public abstract Endianness getEndianness();

}
