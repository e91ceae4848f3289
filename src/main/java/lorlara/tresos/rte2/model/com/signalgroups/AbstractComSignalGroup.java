/*
 * Models a Com signal group that is bound to its ECUC signal group container and builds
 * service-needs entries for its group signals. createSvcAsGroupSignalEntries pairs group signals
 * with data elements through AbstractSignalGroupMapping.match. It fills init values in the same
 * order from getLeafElements, which walks the init value depth-first. That walk uses a stack of
 * iterators shared across repeated getValueFor calls, so each call resumes where the previous one
 * stopped. Subclasses supply allocateSvcAsRequestOperation.
 */
package lorlara.tresos.rte2.model.com.signalgroups;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CComplexValue;
import lorlara.tresos.rte2.cobjects.values.CExternalDefine;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.ecuc.ComTaskConfigContainer;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.ecuc.SignalGroupContainer;
import lorlara.tresos.rte2.model.com.mainfunctions.AbstractComMainFunction;
import lorlara.tresos.rte2.model.com.signals.AbstractComSignal;
import lorlara.tresos.rte2.model.com.transformers.Transformable;
import lorlara.tresos.rte2.model.datatypes.LeafValue;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;

import eb.tresos.com.svcneeds.ComSignalGroup;
import eb.tresos.svclib.api.event.SingleValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Stack;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

public abstract class AbstractComSignalGroup extends Transformable
{
	/**
	 * Service-needs entry for this group; the constructor only sets its name, and any further
	 * content is left to subclasses.
	 */
	protected final ComSignalGroup.SignalGroupEntry m_svcAsEntry = new ComSignalGroup.SignalGroupEntry();
	private static final String COM_SIGNAL_GROUP_HANDLE_ID_INFIX = "ComSignalGroup";

	/**
	 * The signal group container according to ECUC
	 */
	private final SignalGroupContainer m_signalGroupContainer;

	public AbstractComSignalGroup(Partition i_parentPartition, String i_name, SignalGroupContainer signalGroupContainer, AbstractComMainFunction i_comMainFunction)
	{
		super(i_parentPartition, i_name, i_comMainFunction);
		m_svcAsEntry.setName(getName());
		m_signalGroupContainer = signalGroupContainer;
	}

	/** the handle id of the signal group container */
	@Override
	public CExternalDefine getHandleId()
	{
		return m_signalGroupContainer.getHandleId();
	}

	public ICPrimitive generateCall()
	{
		// Delegates to the two-argument overload with null for both arguments.
		return generateCall(null, null);
	}

	public abstract void allocateSvcAsRequestOperation(List<ComSignalGroup.SignalGroupEntry> signalGroupEntries, APIOperationStatus status);

	/**
	 * Create group signal entries for SWVars
	 */
	protected List<ComSignalGroup.ComGroupSignalEntry> createSvcAsGroupSignalEntries(AbstractVariableDataInstance<?> vdi, List<? extends AbstractComSignal> groupSignals)
	{
		List<ComSignalGroup.ComGroupSignalEntry> result = new ArrayList<>();
		ICValue actualInitValue = vdi.getActualInitValue(false);
		// Leaf values are consumed one per matched pair in order; if there are fewer leaves than
		// matches, the remaining entries get no init value.
		Iterator<ICValue> initValIterator = getLeafElements(actualInitValue, groupSignals).iterator();
		LeafValue invalid = vdi.getInvalid(APIOperationStatus.getOkStatus());
		// match returns an empty list when the signal count and element count disagree, and then
		// no entries are produced; null var elements means the matched variable is the port's own
		// element.
		List<Pair<CVariable, AbstractComSignal>> matches = AbstractSignalGroupMapping.match(groupSignals, vdi.getDataTypesOfOuterPort(), vdi.getDataTypes(), null);
		for (Pair<CVariable, AbstractComSignal> pair : matches)
		{
			AbstractComSignal signal = pair.getLast();
			ComSignalGroup.ComGroupSignalEntry comGroupSignalEntry = new ComSignalGroup.ComGroupSignalEntry();
			comGroupSignalEntry.setName(signal.getName());
			result.add(comGroupSignalEntry);
			
			if (initValIterator.hasNext())
			{
				ICValue initValue = initValIterator.next();
				comGroupSignalEntry.setInitValue(new SingleValue(AbstractComSignal.formatTransformedValue(initValue)));
			}
			
			if (invalid != null)
			{
				// The invalid value is set only on the entry whose matched element fits the
				// invalid value's variable descriptor.
				if (invalid.vd.matches(pair.getFirst()))
				{
					comGroupSignalEntry.setDataInvalidValue(new SingleValue(AbstractComSignal.formatTransformedValue(invalid.value)));
				}
			}
		}
		return result;
	}

	protected List<ICValue> getLeafElements(ICValue value, List<? extends AbstractComSignal> groupSignals)
	{
		List<ICValue> valuesInDepthFirstTraversal = new ArrayList<>();
		Stack<Iterator<ICValue>> iterators = new Stack<>();
		// The stack starts with a one-element iterator over the whole value, so a primitive init
		// value serves the first signal and later signals get null.
		iterators.push(Collections.singleton(value).iterator());
		for (AbstractComSignal nextSignal : groupSignals)
		{
			// A null result means the value tree is exhausted; it is skipped, so the returned list
			// can be shorter than groupSignals.
			ICValue nextVal = getValueFor(nextSignal.getType(), iterators);
			if (nextVal != null)
			{
				valuesInDepthFirstTraversal.add(nextVal);
			}
		}
		return valuesInDepthFirstTraversal;
	}

	private ICValue getValueFor(SignalContainer.SignalType type, Stack<Iterator<ICValue>> iterators)
	{
		// Exhausted iterators are popped, which climbs back to the parent level and continues with
		// its next sibling.
		while (iterators.size() > 0)
		{
			Iterator<ICValue> currentIter = iterators.peek();
			if (currentIter.hasNext())
			{
				ICValue currentValue = currentIter.next();
				if (currentValue instanceof CComplexValue)
				{
					CComplexValue complexValue = (CComplexValue)currentValue;
					iterators.push(complexValue.iterator());

					// Recursion descends into the children of the complex value.
					ICValue found = getValueFor(type, iterators);
					// For a uint8[N] signal whose first leaf is primitive, the array's iterator is
					// popped and the whole array is returned. For example, init {1,2,3} yields the
					// array rather than 1, so this one signal consumes all three bytes.
					if (type == SignalContainer.SignalType.UINT8_N && found instanceof CPrimitiveValue)
					{
						// For uint8[N] each uint8 is an own signal, but the initValue of an array is the whole array value
						iterators.pop();
						return complexValue;
					}
					else
					{
						return found;
					}
				}
				else
				{
					return currentValue;
				}
			}
			else
			{
				iterators.pop();
			}
		}
		return null;
	}

	@Override
	public long getSendQueueLength()
	{
		Optional<ComTaskConfigContainer> comConfigContainer = getComTaskConfigContainer();
		// Falls back to a queue length of 1 when no task configuration container is present.
		return comConfigContainer.isPresent() ? comConfigContainer.get().sendSignalGroupQueueLength : 1;
	}

	/**
	 * @return the name of the ComSignalGroup handle ID for the given signal group name
	 */
	public static String getSignalGroupHandleId(String signalGroupName)
	{
		// For example, the group name "Engine" gives "ComConf_ComSignalGroup_Engine".
		return "ComConf_" + COM_SIGNAL_GROUP_HANDLE_ID_INFIX + "_" + signalGroupName;
	}

	/**
	 * @return the ComSignalGroup configuration container according to ECUC
	 */
	@Override
	@XmlElement(name = "signalGroupContainerRef")
	@XmlIDREF
	public SignalGroupContainer getComContainer()
	{
		return m_signalGroupContainer;
	}

	protected SignalContainer getComContainer(String groupSignalName)
	{
		// Linear search by exact name; the first match wins, and the result is null when no group
		// signal has that name.
		for (SignalContainer groupSignal : m_signalGroupContainer.getGroupSignals())
		{
			if (groupSignal.getName().equals(groupSignalName))
			{
				return groupSignal;
			}
		}
		return null;
	}
}
