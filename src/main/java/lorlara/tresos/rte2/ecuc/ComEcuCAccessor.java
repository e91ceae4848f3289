/*
 * Builds Com signal and signal group containers from the Com configuration node and caches them by
 * direction, receive or send. Each of the four lazy getters scans every IPdu under ComConfig on
 * its first call and keeps only PDUs whose direction matches. It stores the resulting containers
 * in an insertion-ordered map keyed by name, or caches an empty map when Com is not configured.
 * Once set, the caches are not reset in this class, so later configuration changes are not picked
 * up. Because the access type is NONE, only the annotated getters appear in XML output.
 */
package lorlara.tresos.rte2.ecuc;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.com.Endianness;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

@XmlAccessorType(XmlAccessType.NONE)
public class ComEcuCAccessor {

  protected final EcuCDataModelAccessor m_ecuCDataModelAccessor;
  /**
   * Each cache stays null until its getter first runs. After that it holds either the shared
   * immutable empty map or a LinkedHashMap.
   */
  private Map<String, SignalContainer> m_rxSignalInfos = null;
  private Map<String, SignalGroupContainer> m_txSignalGroupInfos = null;
  private Map<String, SignalGroupContainer> m_rxSignalGroupInfos = null;
  private Map<String, SignalContainer> m_txSignalInfos = null;

  public ComEcuCAccessor(final EcuCDataModelAccessor ecuCDataModelAccessor) {
    m_ecuCDataModelAccessor = ecuCDataModelAccessor;
  }

  public Map<String, SignalGroupContainer> getComRxSignalGroupInfos() {
    if (m_rxSignalGroupInfos == null) {
      if (!m_ecuCDataModelAccessor.isComConfigured()) {
        m_rxSignalGroupInfos = Collections.emptyMap();
      } else {
        final Collection<SignalGroupContainer> signalGroups = processSignalGroups(false);
        // Sizing at 1.35 times the count avoids rehashing. For example, 20 groups ask for capacity
        // 27, which rounds to a table of 32 holding 24 entries before it grows. Containers with
        // the same name overwrite earlier ones, so the map can hold fewer entries than were built.
        m_rxSignalGroupInfos = new LinkedHashMap<String, SignalGroupContainer>((int) (signalGroups.size() * 1.35));
        for (final SignalGroupContainer container : signalGroups) {
          m_rxSignalGroupInfos.put(container.getName(), container);
        }
      }
    }
    return m_rxSignalGroupInfos;
  }

  @XmlElementWrapper(name = "rxSignalGroupInfos")
  @XmlElement(name = "signalGroupContainer")
  public Collection<SignalGroupContainer> getRxSignalGroupInfos() {
    // The values view is backed by the cached map and follows PDU order, then reference order
    // within each PDU.
    return getComRxSignalGroupInfos().values();
  }

  public Map<String, SignalContainer> getComRxSignalInfos() {
    if (m_rxSignalInfos == null) {

      if (!m_ecuCDataModelAccessor.isComConfigured()) {
        // Assigns the cache and returns it in one expression. The result matches the other three
        // getters, which assign first and return afterwards.
        return m_rxSignalInfos = Collections.emptyMap();
      } else {
        final Collection<SignalContainer> signals = processSignals(false);
        m_rxSignalInfos = new LinkedHashMap<String, SignalContainer>((int) (signals.size() * 1.35));
        for (final SignalContainer container : signals) {
          m_rxSignalInfos.put(container.getName(), container);
        }
      }
    }
    return m_rxSignalInfos;
  }

  @XmlElementWrapper(name = "rxSignalInfos")
  @XmlElement(name = "signalContainer")
  public Collection<SignalContainer> getRxSignalInfos() {
    return getComRxSignalInfos().values();
  }

  public Map<String, SignalGroupContainer> getComTxSignalGroupInfos() {
    if (m_txSignalGroupInfos == null) {
      if (!m_ecuCDataModelAccessor.isComConfigured()) {
        m_txSignalGroupInfos = Collections.emptyMap();
      } else {
        final Collection<SignalGroupContainer> signalGroups = processSignalGroups(true);
        m_txSignalGroupInfos = new LinkedHashMap<String, SignalGroupContainer>((int) (signalGroups.size() * 1.35));
        for (final SignalGroupContainer container : signalGroups) {
          m_txSignalGroupInfos.put(container.getName(), container);
        }
      }
    }
    return m_txSignalGroupInfos;
  }

  @XmlElementWrapper(name = "txSignalGroupInfos")
  @XmlElement(name = "signalGroupContainer")
  public Collection<SignalGroupContainer> getTxSignalGroupInfos() {
    return getComTxSignalGroupInfos().values();
  }

  public Map<String, SignalContainer> getComTxSignalInfos() {
    if (m_txSignalInfos == null) {
      if (!m_ecuCDataModelAccessor.isComConfigured()) {
        m_txSignalInfos = Collections.emptyMap();
      } else {
        final Collection<SignalContainer> signals = processSignals(true);
        m_txSignalInfos = new LinkedHashMap<String, SignalContainer>((int) (signals.size() * 1.35));
        for (final SignalContainer container : signals) {
          m_txSignalInfos.put(container.getName(), container);
        }
      }
    }
    return m_txSignalInfos;
  }

  @XmlElementWrapper(name = "txSignalInfos")
  @XmlElement(name = "signalContainer")
  public Collection<SignalContainer> getTxSignalInfos() {
    return getComTxSignalInfos().values();
  }

  /**
   * A null signal gives false. Otherwise the result is true only for the exact value TRIGGERED, so
   * TRIGGERED_ON_CHANGE, for example, gives false.
   */
  public boolean isComSignalTriggered(final DCtxt signal) {
    if (signal == null) {
      return false;
    }
    return "TRIGGERED".equals(signal.var.getValue("ComTransferProperty"));
  }

  /**
   * Tries the ComIPduDirection spelling first, then ComIpduDirection. A PDU with neither is
   * treated as SEND and so lands in the transmit lists.
   */
  private String getIPduDirection(final DCtxt ipdu) {
    if (ipdu.get("ComIPduDirection") != null) {
      return ipdu.get("ComIPduDirection").var.getString();
    } else if (ipdu.get("ComIpduDirection") != null) {
      return ipdu.get("ComIpduDirection").var.getString();
    } else {
      return "SEND";
    }
  }

  private Collection<SignalContainer> processSignals(final boolean send) {
    final List<SignalContainer> result = new ArrayList<SignalContainer>();

    // The pattern matches every IPdu under every ComConfig entry. A null result leaves the list
    // empty rather than failing.
    final List<DCtxt> iPdus = m_ecuCDataModelAccessor.getComConfigurationNode().xpath.getAll("ComConfig/*/ComIPdu/*");
    if (iPdus != null) {
      for (final DCtxt ipdu : iPdus) {
        result.addAll(getSignalContainersOfIPdu(ipdu, send));
      }
    }

    return result;
  }

  public Collection<SignalContainer> getSignalContainersOfIPdu(final DCtxt ipdu, final boolean send) {
    final List<SignalContainer> result = new ArrayList<SignalContainer>();
    // Compares SEND-ness with the requested direction. For example, a RECEIVE PDU with send false
    // gives false == false, so it is included. Signal references that do not resolve are skipped.
    if ("SEND".equals(getIPduDirection(ipdu)) == send) {
      final List<DCtxt> entries = ipdu.ref.getEntries("ComIPduSignalRef");
      if (entries != null) {
        for (final DCtxt comSignalRef : entries) {
          final DCtxt comSignal = comSignalRef.ref.getRef();
          if (comSignal != null) {
            final SignalContainer signalContainer = createSignalContainer(comSignal, send, false, ipdu);
            result.add(signalContainer);
          }
        }
      }
    }
    return result;
  }

  private Collection<SignalGroupContainer> processSignalGroups(final boolean send) {
    final List<SignalGroupContainer> result = new ArrayList<SignalGroupContainer>();

    final List<DCtxt> iPdus = m_ecuCDataModelAccessor.getComConfigurationNode().xpath.getAll("ComConfig/*/ComIPdu/*");
    if (iPdus != null) {
      for (final DCtxt ipdu : iPdus) {
        result.addAll(getSignalGroupContainersOfIPdu(ipdu, send));
      }
    }

    return result;
  }

  public Collection<SignalGroupContainer> getSignalGroupContainersOfIPdu(final DCtxt ipdu, final boolean send) {
    final List<SignalGroupContainer> result = new ArrayList<SignalGroupContainer>();
    final boolean isTx = "SEND".equals(getIPduDirection(ipdu));

    // For each resolved group reference, this builds a SignalGroupContainer from the group-level
    // parameters. It then appends one SignalContainer per ComGroupSignal child, each flagged as a
    // group signal.
    if (isTx == send) {
      final List<DCtxt> comSignalGroupRefs = ipdu.ref.getEntries("ComIPduSignalGroupRef");
      if (comSignalGroupRefs != null) {
        for (final DCtxt comSignalGroupRef : comSignalGroupRefs) {
          final DCtxt comSignalGroup = comSignalGroupRef.ref.getRef();
          if (comSignalGroup != null) {
            // ComHandleId is read without an existence check, so every referenced group must
            // define it, unlike the optional parameters below.
            final long id = comSignalGroup.get("ComHandleId").var.getInt();
            // Falls back to the shorter parameter name. The reference stays null if neither
            // parameter exists.
            DCtxt signalToIPduMappingRef = comSignalGroup.get("ComSystemTemplateSignalGroupRef");
            if (signalToIPduMappingRef == null) {
              signalToIPduMappingRef = comSignalGroup.get("SystemTemplateSignalGroupRef");
            }
            final boolean hasUpdateBitPos = comSignalGroup.isExisting("ComUpdateBitPosition");
            double timeout = 0.0;
            if (comSignalGroup.isExisting("ComTimeout")) {
              timeout = comSignalGroup.get("ComTimeout").var.getFloat();
            }

            final SignalGroupContainer sigGroupSigCtr = new SignalGroupContainer(comSignalGroup, id,
                signalToIPduMappingRef, hasUpdateBitPos, timeout, send, getMainFunction(ipdu), getEcucPdu(ipdu), ipdu);
            final List<DCtxt> comGroupSignals;
            // The assignment inside the condition runs only when the ComGroupSignal container
            // exists. A missing container or entry list leaves the group with no signals.
            if ((comSignalGroup.ctr.get("ComGroupSignal") != null)
                && ((comGroupSignals = comSignalGroup.ctr.get("ComGroupSignal").ctr.getEntries()) != null)) {
              for (final DCtxt groupSig : comGroupSignals) {
                final SignalContainer signalContainer = createSignalContainer(groupSig, send, true, ipdu);
                // Group signals are appended to the list returned by getGroupSignals, so that list
                // must accept additions.
                sigGroupSigCtr.getGroupSignals().add(signalContainer);
              }
            }
            result.add(sigGroupSigCtr);
          }
        }
      }
    }
    return result;
  }

  /**
   * ComHandleId, ComSignalType and ComSignalEndianness are read unconditionally and must exist. A
   * missing init value, invalid value, length or bit size stays null, the bit position defaults to
   * 0 and the timeout defaults to 0.0.
   */
  private SignalContainer createSignalContainer(final DCtxt comSignal, final boolean send, final boolean isGroupSignal,
      final DCtxt ipdu) {
    final long signalId = comSignal.get("ComHandleId").var.getInt();
    final String signalType = comSignal.get("ComSignalType").var.getValue();
    final SignalContainer.SignalType type = SignalContainer.SignalType.parse(signalType);
    String initValue = null;
    if (comSignal.get("ComSignalInitValue") != null) {
      initValue = comSignal.get("ComSignalInitValue").var.getValue();
    }
    String invalidValue = null;
    if (comSignal.isExisting("ComSignalDataInvalidValue")) {
      invalidValue = comSignal.get("ComSignalDataInvalidValue").var.getValue();
    }

    DCtxt signalToIPduMappingRef = comSignal.get("ComSystemTemplateSystemSignalRef");
    if (signalToIPduMappingRef == null) {
      signalToIPduMappingRef = comSignal.get("SystemTemplateSystemSignalRef");
    }

    // Boxed so that an absent length stays distinct from 0, whereas the bit position below uses a
    // primitive with 0 as its default.
    Long signalLength = null;
    if (comSignal.isExisting("ComSignalLength")) {
      signalLength = comSignal.get("ComSignalLength").var.getInt();
    }

    long bitPosition = 0l;
    if (comSignal.isExisting("ComBitPosition")) {
      bitPosition = comSignal.get("ComBitPosition").var.getInt();
    }

    Long bitSize = null;
    if (comSignal.isExisting("ComBitSize")) {
      bitSize = comSignal.get("ComBitSize").var.getInt();
    }

    final boolean hasUpdateBitPosition = comSignal.isExisting("ComUpdateBitPosition");
    double timeout = 0.0;
    if (comSignal.isExisting("ComTimeout")) {
      timeout = comSignal.get("ComTimeout").var.getFloat();
    }
    final Endianness endianness = Endianness.parse(comSignal.get("ComSignalEndianness").var.getValue());
    // Every signal built here passes a fixed false after the main function. The Com configuration
    // node is taken from the IntermediateModel singleton's accessor, not from
    // m_ecuCDataModelAccessor.
    return new SignalContainer(comSignal, signalId, type, initValue, invalidValue, signalLength,
        signalToIPduMappingRef, send, isGroupSignal, bitPosition, bitSize, hasUpdateBitPosition, timeout,
        getMainFunction(ipdu), false, getEcucPdu(ipdu), IntermediateModel.getInstance().getEcucAccessor()
            .getComConfigurationNode(), ipdu, endianness);
  }

  /**
   * Returns null when ComMainFunctionRef is absent or does not resolve.
   */
  public DCtxt getMainFunction(final DCtxt ipdu) {
    final DCtxt mainFunctionRef = ipdu.ref.get("ComMainFunctionRef");
    DCtxt mainFunction = null;
    if (mainFunctionRef != null) {
      mainFunction = mainFunctionRef.ref.getRef();
    }
    return mainFunction;
  }

  @XmlElement
  public boolean isMultipleComInstances() {
    // True when any ComConfig lacks ComTimeBase or has it disabled. For example, one config with
    // an enabled time base and one without gives true. An unconfigured Com, or no ComConfig
    // entries, gives false.
    if (!m_ecuCDataModelAccessor.isComConfigured()) {
      return false;
    }
    final List<DCtxt> comConfigs = m_ecuCDataModelAccessor.getComConfigurationNode().xpath.getAll("ComConfig/*");
    if (comConfigs != null) {
      return comConfigs.stream().anyMatch(
          c -> (c.get("ComTimeBase") == null) || (!c.get("ComTimeBase").any.isEnabled()));
    } else {
      return false;
    }
  }

  /**
   * Follows the PDU's ComPduIdRef. A null PDU or a missing reference parameter gives null.
   */
  public DCtxt getEcucPdu(final DCtxt comPdu) {
    DCtxt regularComPdu = comPdu;
    if (regularComPdu != null) {
      regularComPdu = regularComPdu.get("ComPduIdRef");
      if (regularComPdu != null) {
        return regularComPdu.ref.getRef();
      }
    }
    return null;
  }

  /**
   * No null check here, so callers must pass a non-null main function.
   */
  public DCtxt getMainFunctionEcucPartition(final DCtxt mainFunction) {
    return mainFunction.ref.getRef("ComPartitionRef");

  }

  /**
   * Calling this triggers all four lazy builds. The set keeps the order rx signals, tx signals, rx
   * groups, tx groups, drops any container equal to an earlier one, and is returned as a read-only
   * view.
   */
  public Set<ComContainer> getComSignalsAndSignalGroups() {
    final Set<ComContainer> allContainers = new LinkedHashSet<ComContainer>();
    allContainers.addAll(getRxSignalInfos());
    allContainers.addAll(getTxSignalInfos());
    allContainers.addAll(getRxSignalGroupInfos());
    allContainers.addAll(getTxSignalGroupInfos());
    return Collections.unmodifiableSet(allContainers);
  }

  /**
   * Gives null for a null PDU or when the PDU has no ComIPduSignalProcessing parameter.
   */
  public String getComIPduSignalProcessing(final DCtxt comPdu) {
    DCtxt cip = comPdu;
    if (cip != null) {
      cip = cip.get("ComIPduSignalProcessing");
      if (cip != null) {
        return cip.var.getValue();
      }
    }
    return null;
  }

}
