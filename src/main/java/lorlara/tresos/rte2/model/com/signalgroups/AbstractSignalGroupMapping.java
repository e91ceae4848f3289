package lorlara.tresos.rte2.model.com.signalgroups;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.ecuc.SignalContainer;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.ComAPI;
import lorlara.tresos.rte2.model.com.signals.AbstractComSignal;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;
import lorlara.tresos.rte2.model.datatypes.VariableDescriptor;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;

import eb.tresos.swcutils.api.asr40.DataTypeUtils;
import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Mapping between a {@link AbstractVariableDataInstance} and a list of {@link AbstractComSignal} signals of a  {@link AbstractComSignalGroup}.
 */
public abstract class AbstractSignalGroupMapping extends AbstractUUID
{

	/**
	 * Equality and hashing depend on these fields, so they are final and set once.
	 */
	private final AbstractComSignalGroup m_signalGroup;
	private final AbstractVariableDataInstance<?> m_variableDataInstance;
	protected final ComAPI comAPI;
	
	@XmlElementWrapper(name = "mappedGroupSignals")
	@XmlElement(name = "signalRef")
	@XmlIDREF
	private final List<? extends AbstractComSignal> m_mappedGroupSignals;
	
	public AbstractSignalGroupMapping(AbstractVariableDataInstance<?> i_parent, AbstractComSignalGroup i_signalGroup, List<? extends AbstractComSignal> i_mappedGroupSignals)
	{
		Assert.assertNotNull("parent", i_parent);
		Assert.assertNotNull("signalGroup", i_signalGroup);
		Assert.assertNotNull("mappedGroupSignals", i_mappedGroupSignals);
		m_variableDataInstance = i_parent;
		m_signalGroup = i_signalGroup;
		m_mappedGroupSignals = i_mappedGroupSignals;
		comAPI = IntermediateModel.getInstance().getComAPI();
	}

	/**
	 * @return the group signals mapped to the variable data instance
	 */
	public List<? extends AbstractComSignal> getMappedGroupSignals()
	{
		return m_mappedGroupSignals;
	}

	/**
	 * @return the signal group, which maps the group signals and the variable data instance
	 */
	public AbstractComSignalGroup getSignalGroup()
	{
		return m_signalGroup;
	}

	/**
	 * @return the variable data instance
	 */
	public AbstractVariableDataInstance<?> getVariableDataInstance()
	{
		return m_variableDataInstance;
	}

	public boolean isIntraPartition()
	{
		return getParentPartition().equals(m_signalGroup.getPartition());
	}

	protected Partition getParentPartition()
	{
		return m_variableDataInstance.getPortInstance().getParent().getPartition();
	}

	@Override
	public int hashCode()
	{
		// Uses the same fields as equals (except the per-signal conversion check) so equal
		// mappings hash equally.
		int result = m_signalGroup.hashCode() + m_mappedGroupSignals.hashCode() + m_variableDataInstance.getImplementationDataType().hashCode()
				+ m_variableDataInstance.getDataTypesOfOuterPort().getDataType().hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		// Exact class comparison, so mappings of different subclasses are never equal even with
		// identical fields.
		if (!getClass().equals(obj.getClass()))
		{
			return false;
		}
		AbstractSignalGroupMapping other = (AbstractSignalGroupMapping)obj;
		if (!this.m_signalGroup.equals(other.m_signalGroup))
		{
			return false;
		}
		if (!this.m_mappedGroupSignals.equals(other.m_mappedGroupSignals))
		{
			return false;
		}
		if (!this.m_variableDataInstance.getImplementationDataType()
				.equals(other.m_variableDataInstance.getImplementationDataType()))
		{
			return false;
		}

		IDataTypePair myDataTypesOfOuterPort = this.m_variableDataInstance.getDataTypesOfOuterPort();
		IDataTypePair otherDataTypesOfOuterPort = other.m_variableDataInstance.getDataTypesOfOuterPort();
		if (!myDataTypesOfOuterPort.getDataType().equals(otherDataTypesOfOuterPort.getDataType()))
		{
			return false;
		}

		if (!GeneralHelpers.nullSafeEquals(//
				this.m_variableDataInstance.getInterEcuMappedDataTypeElement(), //
				other.m_variableDataInstance.getInterEcuMappedDataTypeElement()))
		{
			return false;
		}

		// if either outer port has application types, then all existing conversion properties of the mapped signals have to match
		if (myDataTypesOfOuterPort.hasApplDataType() || otherDataTypesOfOuterPort.hasApplDataType())
		{
			// Both descriptor lists are walked in step with the mapped signals; if either runs out
			// before the signals do, the mappings are treated as different.
			Iterator<VariableDescriptor> myVDIter = VariableDescriptor.getDepthFirstVariableDescriptors(myDataTypesOfOuterPort).iterator();
			Iterator<VariableDescriptor> otherVDIter = VariableDescriptor.getDepthFirstVariableDescriptors(otherDataTypesOfOuterPort).iterator();
			for (AbstractComSignal signal : this.m_mappedGroupSignals)
			{
				if (!myVDIter.hasNext() || !otherVDIter.hasNext())
				{
					return false;
				}
				ISwDataDefProps existingProps = signal.getNetworkRepresentationOrPhysicalProps( //
						this.m_variableDataInstance, //
						myVDIter.next());
				ISwDataDefProps otherProps = signal.getNetworkRepresentationOrPhysicalProps( //
						other.m_variableDataInstance, //
						otherVDIter.next());
				if (!DataTypeUtils.haveEqualConversionProps(existingProps, otherProps))
				{
					return false;
				}
			}
		}
		return true; // both objects are equal
	}

	/**
	 * Map signals in depth-first traversal order to variable data descriptors <br>
	 * - if inner and outer data types are equal (or no inner data types are given): internal and external
	 * (i.e. communicated) elements are the same <br>
	 * - otherwise each outer element is matched to the inner element with the same variable descriptor <br>
	 * - if var elements are given, they are used as internal elements
	 */
	public static <T extends AbstractComSignal> List<Pair<CVariable, T>> match(List<? extends T> groupSignals, IDataTypePair dataTypesOfOuterPort, IDataTypePair dataTypesOfInnerPort, List<CVariable> varElements)
	{
		// Outer elements are the communicated ones; inner elements are only computed when the
		// inner types differ, otherwise null means inner equals outer.
		List<CVariable> outerElements = dataTypesOfOuterPort.getDataType().getElementsInDepthFirstTraversal(dataTypesOfOuterPort.getApplDataType());
		List<CVariable> innerElements = (dataTypesOfInnerPort != null && !dataTypesOfInnerPort.areDataTypesEqualTo(dataTypesOfOuterPort)) ?
				dataTypesOfInnerPort.getDataType().getElementsInDepthFirstTraversal(dataTypesOfInnerPort.getApplDataType()) : //
				null;

		// Only a capacity hint: the result can be shorter when outer elements have no matching
		// inner element.
		int maxSizeResult = innerElements != null ? Math.min(innerElements.size(), outerElements.size()) : outerElements.size();
		List<Pair<CVariable, T>> result = new ArrayList<>(maxSizeResult);
		Iterator<CVariable> outerElemIter = outerElements.iterator();
		Iterator<? extends T> signalIter = groupSignals.iterator();
		int outerIdx = 0;
		while (outerElemIter.hasNext() && signalIter.hasNext())
		{
			CVariable outerElement = outerElemIter.next();
			T signal = signalIter.next();
			// True when a byte-array signal meets a single byte of an enclosing byte array, so the
			// whole array goes to this one signal.
			final boolean isByteArrayMappingToSingleSignal = SignalContainer.SignalType.BYTE_ARRAY_TYPES.contains(signal.getType()) && !isByteArray(outerElement) && isByteArray(outerElement.getReferencedBy());
			CVariable innerElement = mapOuterToInner(outerElement, outerIdx, isByteArrayMappingToSingleSignal, innerElements, varElements);
			if (innerElement != null)
			{
				result.add(new Pair<>(innerElement, signal));
			}

			if (isByteArrayMappingToSingleSignal)
			{
				// Now for byte arrays:
				// If we have a byte array which is mapped to a single
				// signal (and one signal leads to only one VariableDataInstance element)
				// we have to jump over all the bytes of the byte array (i.e over the given length)
				long i = ((CArray)outerElement.getReferencedBy()).getLengthOfCurrentDimension();
				// Skips the remaining bytes of the array; e.g. length 8 consumes the current byte
				// plus 7 more, advancing outerIdx by 7 here and 1 below.
				while (i > 1 && outerElemIter.hasNext())
				{
					outerElemIter.next();
					i--;
					outerIdx++;
				}
			}
			outerIdx++;
		}
		// Signals and outer elements must run out together; any leftover on either side means no
		// valid mapping and an empty list.
		if (outerElemIter.hasNext() || signalIter.hasNext())
		{
			return Collections.emptyList();
		}
		return result;
	}

	/**
	 * Finds the inner element for an outer one: by matching descriptor when inner elements differ,
	 * otherwise by position; returns null if no inner element matches.
	 */
	private static <T extends AbstractComSignal> CVariable mapOuterToInner(CVariable outerElement, int outerIdx, boolean isByteArrayMappingToSingleSignal, List<CVariable> innerElements, List<CVariable> varElements)
	{
		int innerIdx = -1;
		CVariable innerElement = null;
		if (innerElements != null)
		{
			VariableDescriptor outerVD = new VariableDescriptor(outerElement);
			
			for (CVariable ie : innerElements)
			{
				innerIdx++;
				// The first matching inner element wins; its index also selects the entry in
				// varElements.
				if (outerVD.matches(ie))
				{
					innerElement = ie;
					break;
				}
			}
			if (innerElement == null)
			{
				return null;
			}
		}
		else
		{
			innerElement = outerElement;
			innerIdx = outerIdx;
		}
		
		if (varElements != null)
		{
			// varElements must be indexable by the inner index, i.e. at least as long as the inner
			// (or outer) element list.
			innerElement = varElements.get(innerIdx);
		}
		if (isByteArrayMappingToSingleSignal)
		{
			// The whole byte array is mapped to the single signal
			innerElement = innerElement.getReferencedBy();
			Assert.assertType("Given inner port element not element of byte array", innerElement, CArray.class);
		}
		return innerElement;
	}

	private static boolean isByteArray(CVariable element)
	{
		return (element instanceof CArray) && ((CArray)element).getDataType().isByteArrayType();
	}

	@Override
	public String toString()
	{
		return m_signalGroup.getName() + "_"
				+ m_variableDataInstance.getImplementationDataType().getName() + "_"
				+ m_signalGroup.getHandleId().toString();
	}
}
