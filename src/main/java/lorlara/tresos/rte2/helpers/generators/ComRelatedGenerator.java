/*
 * Collects C macro definitions of Com, LdCom and IP channel handle IDs that are relevant to one
 * partition, reading signal and channel data from the IntermediateModel singleton. getComIDDefines
 * is the entry point: it runs the private generators in a fixed order and each appends to the same
 * list, so the order of calls sets the order of the emitted macros. Two pieces of state are
 * shared: the partition given to the constructor, compared by reference, and a cache of group
 * signal names. The cache is never cleared, so a group signal emitted once is skipped by every
 * later call on the same instance.
 */
package lorlara.tresos.rte2.helpers.generators;

import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.preprocessor.AbstractCMacro;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CExternalDefine;
import lorlara.tresos.rte2.ecuc.LdComSignalContainer;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.ecuc.SignalGroupContainer;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.com.ComIPChannel;
import lorlara.tresos.rte2.model.com.signals.SendSignal;
import lorlara.tresos.rte2.model.ipchannel.AbstractIPChannel;
import lorlara.tresos.rte2.model.ipchannel.VariableDataIPChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;

/** This class contains helper method to generate data structure code. */
public class ComRelatedGenerator {
  private Partition m_partition = null;
  /**
   * Keyed by group signal name; the first signal seen under a name wins, and later groups
   * containing a signal of the same name add no second define for it.
   */
  private final Map<String,SignalContainer> m_groupSignalCache = new LinkedHashMap<>();

  /**
   * Constructor
   *
   * @param partition partition
   */
  public ComRelatedGenerator(Partition partition) {
    m_partition = partition;
  }

  // Finds abstract network ID defines of signals, signal group signals and ipc.
  public List<AbstractCMacro> getComIDDefines() {
    // The order of the calls below is the order of macros in the result: Rx before Tx, signals
    // before groups, then IP channels, then ECUC PDU handles.
    List<AbstractCMacro> macros = new ArrayList<>();
    // Com signals
    generateSignalDefines(macros,
            IntermediateModel.getInstance().getEcucAccessor().com.getComRxSignalInfos().values());
    // LdCom signals
    generateSignalDefines(macros,
            IntermediateModel.getInstance().getEcucAccessor().ldcom.getLdComRxSignalInfos());
    // External Com signals
    generateSignalDefines(macros,
            IntermediateModel.getInstance().getEcucAccessor().com.getComTxSignalInfos().values());
    // External LdCom signals
    generateSignalDefines(macros,
            IntermediateModel.getInstance().getEcucAccessor().ldcom.getLdComTxSignalInfos());
    // Com signal groups
    generateSignalGroupDefines(macros,
        IntermediateModel.getInstance().getEcucAccessor().com.getComRxSignalGroupInfos().values());
    // External Com signal groups
    generateSignalGroupDefines(macros,
            IntermediateModel.getInstance().getEcucAccessor().com.getComTxSignalGroupInfos().values());

    // ComIP channels
    generateComIpChannelDefines(macros);
    // Sdu -> EcuPdu
    generateEcucPduDefines(macros,
        IntermediateModel.getInstance().getEcucAccessor().ldcom.getLdComRxSignalInfos());
    generateEcucPduDefines(macros,
        IntermediateModel.getInstance().getEcucAccessor().ldcom.getLdComTxSignalInfos());

    return macros;
  }

  /**
   * The TreeMap sorts the collected defines by CDefine's own ordering; they are emitted only after
   * every channel is scanned, and only those whose channels touch this partition.
   */
  private void generateComIpChannelDefines(List<AbstractCMacro> macros) {
    // Finds abstract network ID defines of ipc.
    Map<CDefine,Pair<VariableDataIPChannel,ComIPChannel>> defines2IPChns =
        new TreeMap<CDefine,Pair<VariableDataIPChannel,ComIPChannel>>();
    for (AbstractIPChannel ipChannel : IntermediateModel.getInstance().getIpChannelValues()) {
      if (ipChannel instanceof ComIPChannel) {
        ComIPChannel comIPChannel = (ComIPChannel) ipChannel;

        // find vd ip channels of source rde vdi's (PDE)
        Set<VariableDataIPChannel> mappedSrcDataIPChns = new LinkedHashSet<VariableDataIPChannel>();
        // The LinkedHashSet drops variable data channels reached from more than one instance,
        // while keeping the order in which they were found.
        comIPChannel.getSrcProvideVariableDataInstances() //
            .flatMap(pvdi -> pvdi.getMappedIPChannels().stream())
            .forEachOrdered(vdIPchn -> mappedSrcDataIPChns.add(vdIPchn));
        // find vd ip channels of source opi/roi's (I/E)
        Stream.concat(comIPChannel.getSrcROIs(), comIPChannel.getSrcPOIs())
            .flatMap(oi -> oi.getMappedIPChannels().stream())
            .forEachOrdered(vdIPchn -> mappedSrcDataIPChns.add(vdIPchn));

        // Signals and signal groups are numbered separately, and each call starts its own
        // numbering at 0.
        addSendSigOrGrpDefine(mappedSrcDataIPChns, comIPChannel, false, defines2IPChns);
        addSendSigOrGrpDefine(mappedSrcDataIPChns, comIPChannel, true, defines2IPChns);
      }
      // This is a separate check rather than an else, so a channel of both types goes through both
      // branches.
      if (ipChannel instanceof VariableDataIPChannel) {
        VariableDataIPChannel vdIPchn = (VariableDataIPChannel) ipChannel;
        // These sender ID defines go straight into the result, ahead of the sorted Com IP defines
        // and without the partition filter applied to those.
        vdIPchn.getChannelsHandledByIPSenderId().stream()
            .forEachOrdered(chn -> macros.add(chn.getIPSenderId().generateDefinition(true)));
      }
    }
    for (Map.Entry<CDefine,Pair<VariableDataIPChannel,ComIPChannel>> cDefine : defines2IPChns.entrySet()) {
      // A define is kept if this partition is a destination of the Com channel or a source of the
      // variable data channel behind it.
      if (cDefine.getValue().getLast().getDestPartitions().contains(m_partition)
          || cDefine.getValue().getFirst().getSrcPartitions().contains(m_partition)) {
        macros.add(cDefine.getKey().generateDefinition(true));
      }
    }
  }

  private void addSendSigOrGrpDefine(Set<VariableDataIPChannel> mappedSrcDataIPChns,
      ComIPChannel comIPChannel, boolean sigGrp,
          Map<CDefine, Pair<VariableDataIPChannel,ComIPChannel>> defines2IPChns) {
    // Sorting by identifier makes the numbering independent of the order of channels in the set;
    // an identifier shared by two channels keeps only the later channel.
    Map<CExternalDefine,VariableDataIPChannel> sendSigIdDefine2VDIPChn =
        new TreeMap<CExternalDefine,VariableDataIPChannel>();
    for (VariableDataIPChannel vdchn : mappedSrcDataIPChns) {
      CExternalDefine comSendSigId = sigGrp
          ? vdchn.getComSendSignalGroupIdentifier(comIPChannel)
          : vdchn.getComSendSignalIdentifier(comIPChannel);
      // A null identifier means the channel has no send signal (or group) for this Com channel, so
      // it uses up no number.
      if (comSendSigId != null) {
        sendSigIdDefine2VDIPChn.put(comSendSigId, vdchn);
      }
    }
    int ipSendSignalId = 0;
    // Numbers follow the sorted order: identifiers A, B, C become defines with values 0, 1 and 2.
    for (Map.Entry<CExternalDefine,VariableDataIPChannel> entry : sendSigIdDefine2VDIPChn.entrySet()) {
      defines2IPChns.put(new CDefine(entry.getKey(), ipSendSignalId),
          new Pair<VariableDataIPChannel,ComIPChannel>(entry.getValue(), comIPChannel));
      ipSendSignalId++;
    }

  }

  private void generateSignalDefines(List<AbstractCMacro> macros,
          Collection<? extends SignalContainer> signalInfos) {
    for (SignalContainer signal : signalInfos) {
      // Signals owned by another partition can still get a define through the send-signal check
      // below.
      if (signal.getPartition() == m_partition) {
        macros.add(signal.getHandleId().generateDefinition(true));
      } else {
        generateSignalHandleIdDefines(macros, signal);
      }
    }
  }

  private void generateSignalHandleIdDefines(List<AbstractCMacro> macros, SignalContainer signal) {
    // Searches the send signals of every partition by name and takes the first match, in partition
    // order.
    SendSignal sendSignal =
        IntermediateModel.getInstance().getPartitions().stream()
        .flatMap(partition -> partition.getSendSignals().stream())
        .filter(s -> s.getName().equals(signal.getName()))
        .findFirst()
        .orElse(null);

    // sendSignal is null for ComSignals
    if (sendSignal != null) {
      if (sendSignal.getPOperationInstance() != null) {
        // The define is added only when the operation instance runs in this partition and that
        // partition differs from the send signal's own one.
        if (sendSignal.getPOperationInstance().getPartition() == m_partition
            && sendSignal.getPOperationInstance().getPartition() != sendSignal.getPartition()) {
          macros.add(signal.getHandleId().generateDefinition(true));
        }
      }
    }
  }

  private void generateSignalGroupDefines(List<AbstractCMacro> macros,
          Collection<SignalGroupContainer> signalGroupInfos) {
    for (SignalGroupContainer signalGroup : signalGroupInfos) {
      // Unlike single signals, groups owned by other partitions add nothing here.
      if (signalGroup.getPartition() == m_partition) {
        addSignalGroupMacros(macros, signalGroup);
      }
    }
  }

  private void addSignalGroupMacros(List<AbstractCMacro> macros, SignalGroupContainer signalGroup) {
    macros.add(signalGroup.getHandleId().generateDefinition(true));
    for (SignalContainer signal : signalGroup.getGroupSignals()) {
      String groupSignalName = signal.getName();
      // containsKey is checked before put, so only the first signal of a given name adds a handle
      // define.
      if (!m_groupSignalCache.containsKey(groupSignalName)) {
        m_groupSignalCache.put(groupSignalName, signal);
        macros.add(signal.getHandleId().generateDefinition(true));
      } else {
        // signal was already added to define ID's due to another signalGroup.
        // but the handle id must be unique.
        if (signal.getId() != m_groupSignalCache.get(groupSignalName).getId()) {
        }
      }
    }
  }

  private void generateEcucPduDefines(List<AbstractCMacro> macros, Collection<? extends LdComSignalContainer> signalInfos) {
    for (LdComSignalContainer signal : signalInfos) {
      if (signal.getPartition() == m_partition) {
        // Within this partition an ECUC PDU handle define is emitted only for signals that require
        // metadata.
        if (signal.isMetaDataRequired()) {
          macros.add(signal.getEcucHandleId().generateDefinition(true));
        }
      } else {
        /* signals from other partitions */
        generateSignalHandleIdDefines(macros, signal);
      }
    }
  }

}
