/*
 * Adds an event action and event-buffer bit positions to the event instance, and generates the C
 * macros that set and test the event. triggerEvent builds one Rte_SetEvent_ macro per OS task and
 * caches it in the source partition. When an event buffer is used, that macro calls an
 * Rte_InternalSetEvent_ macro, which flips or sets buffer bits. getExecutionCondition reads those
 * bits back through an Rte_EventIsSet_ macro cached in the destination partition. Bit positions
 * for the event and for each foreign source partition must be assigned before any macro is
 * generated, because lookups of unknown partitions fail an assertion.
 */
package lorlara.tresos.rte2.model.events;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.CriticalSectionBlock;
import lorlara.tresos.rte2.cobjects.preprocessor.CArrayMacroVariable;
import lorlara.tresos.rte2.cobjects.preprocessor.CFunctionLikeMacro;
import lorlara.tresos.rte2.cobjects.preprocessor.CPrimitiveMacroVariable;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.helpers.methods.ModelHelpers;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.mode.AbstractModeDisablingDependency;
import lorlara.tresos.rte2.model.api.senderreceiver.implicit.IReadAPIFunction;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.TaskMappingScenarioType;
import lorlara.tresos.rte2.util.JAXBNoArgConstructorException;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;

public abstract class AbstractNonTimingEventInstance extends AbstractEventInstance {

  /**
   * JAXB default constructor
   */
  public AbstractNonTimingEventInstance() {
    // Always throws, so instances come only from the full constructor.
    throw new JAXBNoArgConstructorException();
  }

  public AbstractNonTimingEventInstance(final Partition destPartition, final EventType eventType, final String namePrefix, final String key, final EventActionType action) {
    super(destPartition, eventType, namePrefix, key);

    Assert.assertNotNull("action", action);
    m_action = action;
  }

  /**
   * Action, i.e., EventType: wait for event or set event
   */
  @XmlElement(name = "action")
  final private EventActionType m_action;
  
  /**
   * Gives each source partition its own bit position in the event buffer; cross-partition macro
   * generation reads it through getBitPositionOfSrcPartition.
   */
  private final Map<Partition, Long> srcPartitionAndBitPositionMap = new LinkedHashMap<>();

  /**
   * Is set if, e.g., WaitEvent action is used for this action.
   */
  public EventActionType getAction() {
    return m_action;
  }
  
  public boolean isNeedsOsEvent() {
    // Defaults to true; subclasses may override it.
    return true;
  }
  
  @Override
  public boolean isTriggeringExecutable() {
    return getAction()==EventActionType.TRIGGER_EXECUTABLE;
  }

  /**
   * >= 1 if an event buffer is used, 0 otherwise
   */
  @XmlElement(name = "eventBitPosition")
  private long m_eventBitPosition;

  public void setEventBitPosition(final long eventBitPosition) {
    m_eventBitPosition = eventBitPosition;
  }

  public long getEventBitPosition() {
    return m_eventBitPosition;
  }

  public void setSrcPartitionBitPosition(final Partition srcPartition, final long bitPosition) {
    srcPartitionAndBitPositionMap.put(srcPartition, bitPosition);
  }

  public long getBitPositionOfSrcPartition(final Partition srcPartition) {
    final Long bitPos = srcPartitionAndBitPositionMap.get(srcPartition);
    // Fails for a partition that never got a position; callers that can't be sure check
    // hasBitPositionOfSrcPartition first.
    Assert.assertNotNull("Requested bit position of unknown source partition", bitPos);
    return bitPos.longValue();
  }
  public boolean hasBitPositionOfSrcPartition(final Partition srcPartition) {
    return srcPartitionAndBitPositionMap.containsKey(srcPartition);
  }

  public boolean isEventBufferUsage() {
    // Any positive position means a buffer is used; the default 0, or any negative value, means
    // none.
    return m_eventBitPosition > 0L;
  }

  @Override
  public ICBoolean getExecutionCondition() {
    // Uses the first task in insertion order; the branches that dereference it expect at least one
    // task to be mapped.
    final OsTask task = getOneOsTask();
    ICBoolean executionCondition;
    // Three cases: with a mapped timing event, its condition applies, ANDed with the buffer test
    // if a buffer is used; in scenario B2, a buffer test or an OS event bit test applies;
    // otherwise there is no condition.
    if (getMappedTiming() != null) {
      final ICBoolean mappedTimingEventExecutionCondition = getMappedTiming().getExecutionCondition();
      if (isEventBufferUsage()) {
        // If the timing event has no condition of its own, the buffer test alone is used.
        executionCondition = mappedTimingEventExecutionCondition != null ? mappedTimingEventExecutionCondition.logicalAnd((ICPrimitive) getEventIsSetMacro(task).call(task.getCurrentRteEventsVariable()))
            : (ICPrimitive) getEventIsSetMacro(task).call(task.getCurrentRteEventsVariable());
      }
      else {
        executionCondition = mappedTimingEventExecutionCondition;
      }
    }
    else if (task.getMappingScenario() == TaskMappingScenarioType.B2) {
      if (isEventBufferUsage()) {
        executionCondition = (ICPrimitive) getEventIsSetMacro(task).call(task.getCurrentRteEventsVariable());
      }
      else {
        // True when the bits of the task's current event variable overlap this instance's OsEvent.
        executionCondition = task.getCurrentEventVariable().bitAnd(getOsEvent()).isNotEqualTo(CPrimitiveValue.unsignedValue(0L));
      }
    }
    else {
      // Null means callers add no execution guard.
      executionCondition = null;
    }
    return executionCondition;
  }

  public static CPrimitiveValue getSegment(long eventBitPosition) {
    // Turns the count that ModelHelpers.getRequiredIntegers gives for this position into a
    // zero-based index into the event buffer array.
    return CPrimitiveValue.signedValue(ModelHelpers.getRequiredIntegers(eventBitPosition) - 1);
  }

  public CPrimitiveValue getSegment() {
    return getSegment(m_eventBitPosition);
  }

  public static CPrimitiveValue getIdMask(long eventBitPosition) {
    // Picks one bit within its segment from the 1-based position: if getMaxBitsInteger returned 8,
    // position 10 gives (9 % 8) = 1, so the mask is 0x2, and position 1 gives 0x1.
    return CPrimitiveValue.unsignedHexValue(1L << (int) ((eventBitPosition - 1L) % ModelHelpers.getMaxBitsInteger()));
  }

  public CPrimitiveValue getIdMask() {
    return getIdMask(getEventBitPosition());
  }

  private CFunctionLikeMacro getEventIsSetMacro(final OsTask task) {
    // The macro name comes from getName(task), so tasks that yield the same name share one cached
    // macro in the destination partition.
    final String macroName = "Rte_EventIsSet_" + getName(task);
    final Partition destPartition = task.getPartition();
    CFunctionLikeMacro macro = destPartition.getEventMacro(macroName);
    if (macro == null) {
      // The macro is meaningful only with an event buffer, so building it without one fails the
      // assertion.
      Assert.assertTrue("Rte_EventIsSet macro is not applicable", isEventBufferUsage());
      final ImplementationDataTypes imp = ImplementationDataTypes.getInstance();
      // The parameter is a uint8 array of unspecified length, which receives the task's current
      // RTE events variable at the call site.
      final ArrayImplementationDataType eventArrayType = new ArrayImplementationDataType(imp.getUint8(), -1L);
      final CArrayMacroVariable eventCopy = new CArrayMacroVariable(eventArrayType, "eventCopy");
      ICValue macroExpression;

      // Across partitions, an event counts as set when a source buffer bit differs from the copied
      // bit. The test for each source partition is ORed, and a source equal to the destination
      // uses the plain bit test.
      if (!isIntraPartitionEvent()) {
        /*
         * List of (partition event buffer eventId bit XOR destination event
         * buffer eventId bit) & destination event buffer id bit ...
         */
        final Set<ICBoolean> srcEventBufferConditions = new LinkedHashSet<ICBoolean>();
        for (final Partition srcPartition : getSrcPartitions()) {
          if (srcPartition != getDestPartition()) {
            final long bitPosOfSrcPartition = getBitPositionOfSrcPartition(srcPartition);
            final CPrimitiveValue segment = getSegment(bitPosOfSrcPartition);
            final ICPrimitive srcEventBuffer = (CPrimitiveVariable) task.getEventBuffer(srcPartition).getElement(segment);
            final ICPrimitive destEventBuffer = (ICPrimitive) eventCopy.getElement(segment);

            // A non-zero XOR at the source partition's mask means the source toggled the bit since
            // the destination last consumed it.
            final ICPrimitive condition = srcEventBuffer.bitXor(destEventBuffer).bitAnd(getIdMask(bitPosOfSrcPartition));
            srcEventBufferConditions.add(condition.isNotEqualTo(CPrimitiveValue.unsignedValue(0L)));
          }
          else {
            srcEventBufferConditions.add(getEventIsSetExprIntraPartition(eventCopy));
          }
        }
        macroExpression = ICBoolean.getORedConditions(srcEventBufferConditions);
      }
      else {
        // Within one partition, the event is set when its bit in the copy is 1.
        macroExpression = getEventIsSetExprIntraPartition(eventCopy);
      }
      macro = new CFunctionLikeMacro(macroName, macroExpression, imp.getBoolean(), new CVariable[] {eventCopy});
      destPartition.addEventMacro(macro);
    }
    return macro;
  }

  private ICBoolean getEventIsSetExprIntraPartition(final CArrayMacroVariable eventCopy) {
    final ICBoolean condition = ((ICPrimitive) eventCopy.getElement(getSegment())).bitAnd(getIdMask()).isNotEqualTo(CPrimitiveValue.unsignedValue(0L));
    return condition;
  }

  private CFunctionLikeMacro getInternalSetEventMacro(final Partition srcPartition, final OsTask task) {
    final String macroName = "Rte_InternalSetEvent_" + getName(task);
    // Cached per source partition, so each source gets its own body.
    CFunctionLikeMacro macro = srcPartition.getEventMacro(macroName);
    if (macro == null) {
      Assert.assertTrue("Rte_InternalSetEvent macro is not applicable", isEventBufferUsage());
      final CStatements statements = new CStatements();
      final Partition destPartition = task.getPartition();

      // In the same partition, the bit is simply ORed into the buffer segment.
      if (srcPartition == destPartition) {
        final CPrimitiveVariable srcEventBuffer = (CPrimitiveVariable) task.getEventBuffer(srcPartition).getElement(getSegment());
        statements.appendsn(srcEventBuffer.assignByBitOr(getIdMask()));
      }
      else {
        final long bitPositionOfSrcPartition = getBitPositionOfSrcPartition(srcPartition);
        final CPrimitiveValue idMaskOfSrcPartition = getIdMask(bitPositionOfSrcPartition);
        final CPrimitiveValue segment = getSegment(bitPositionOfSrcPartition);

        final CPrimitiveVariable srcEventBuffer = (CPrimitiveVariable) task.getEventBuffer(srcPartition).getElement(segment);
        final CPrimitiveVariable destEventBuffer = (CPrimitiveVariable) task.getEventBuffer(destPartition).getElement(segment);

        // The source bit is toggled only while it still equals the destination bit, that is, only
        // when the previous activation was consumed; several sets before consumption collapse into
        // one.
        final IfBlock eventActivationConsumed = statements.ifBlock((srcEventBuffer.bitAnd(idMaskOfSrcPartition)).isEqualTo(destEventBuffer.bitAnd(idMaskOfSrcPartition)));
        eventActivationConsumed.appendsn(srcEventBuffer.assignByBitXor(idMaskOfSrcPartition));
      }

      macro = new CFunctionLikeMacro(macroName, statements, new CPrimitiveMacroVariable[0]);
      srcPartition.addEventMacro(macro);
    }
    return macro;
  }

  public CStatements triggerEvent(final Partition srcPartition) {
    final CStatements eventCalls = new CStatements();
    // Emits one macro call per OS task; each macro body is built once per source partition and
    // name, then reused.
    for (final OsTask task : getOsTasks()) {
      final String macroName = "Rte_SetEvent_" + getName(task);

      CFunctionLikeMacro macro = srcPartition.getEventMacro(macroName);
      if (macro == null) {
        CStatements statements = new CStatements();

        // The mode guard applies only without a mapped timing event. Reassigning statements puts
        // every later statement inside the if block.
        if (getMappedTiming() == null && hasModeDisablingDependencys()) {
          statements = statements.ifBlock(generateModeDisablingDependCondition(task));
        }

        // The internal buffer update runs only for triggering executables that use a buffer, and
        // it is wrapped in a critical section.
        if (isTriggeringExecutable()) {
          if (isEventBufferUsage()) {
            final CriticalSectionBlock criticalSection = RteAPI.criticalSectionBlock(statements);
            criticalSection.appendsn(getInternalSetEventMacro(srcPartition, task).call());
          }
        }

        // Timing events triggered by Osti have no effect
        if (getMappedTiming() != null) {
          // With a mapped timing event no OS activation is emitted, since the period drives the
          // task.
          statements.comment("No Os events triggered because the EventToTaskMapping defines a period");
        }
        else {
          // Scenario B1 activates the task; every other scenario sets the OS event. In both, an
          // RTE-level call comes before the OS call.
          if (task.getMappingScenario()==TaskMappingScenarioType.B1) {
            statements.appendsn(RteAPI.RteTaskActivate(task));
            statements.appendsn(OsAPI.ActivateTask(task, isAsynchOsApiApplicable(task.getPartition(), srcPartition)));
          }
          else {
            statements.appendsn(RteAPI.RteTaskSetEvent(task, getOsEvent()));
            statements.appendsn(OsAPI.SetEvent(task, getOsEvent(), isAsynchOsApiApplicable(task.getPartition(), srcPartition)));
          }
        }

        macro = new CFunctionLikeMacro(macroName, statements, new CPrimitiveMacroVariable[0]);
        srcPartition.addEventMacro(macro);
      }
      eventCalls.appendsn(macro.call());
    }
    return eventCalls;
  }

  public static boolean isAsynchOsApiApplicable(final Partition destPartition, final Partition srcPartition) {
    // The asynchronous OS API is chosen only when the two partitions sit on different cores and
    // the ECUC rte setting enables it.
    return destPartition.getCoreId() != srcPartition.getCoreId() && IntermediateModel.getInstance().getEcucAccessor().rte.isOsAsynchronousAPIEnabled();
  }

  @Override
  public ICBoolean generateModeDisablingDependConditionInTaskBody(ICallingContext context) {
    // Non-timing events add no mode condition inside the task body.
    return null;
  }

  public boolean isRealOsEventAlwaysRequired() {
    // Defaults to false; subclasses may override it.
    return false;
  }

  @Override
  public void addModeDisablingDependencies(final Collection<AbstractModeDisablingDependency> mdds) {
    // The superclass registers the dependencies with every source partition; the destination is
    // added below only when a mapped executable uses read APIs.
    super.addModeDisablingDependencies(mdds);
    // if any mapped executable uses read APIs, the mode disabling dependencies
    // are also registered for the destination partition
    if (getMappings().stream().map(e->e.getExecutableInstance()).
      anyMatch(e->e.collectAPIsForCallingContext(IReadAPIFunction.class).size()>0)) {
      mdds.forEach(mdd->mdd.addIsSetModeDisablingDependency(getDestPartition()));
    }
  }
}
