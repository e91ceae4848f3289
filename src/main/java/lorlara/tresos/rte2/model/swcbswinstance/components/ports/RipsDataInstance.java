/*
 * Pairs a flat instance descriptor with the RIPS container found for it through the intermediate
 * model's ECUC accessor. newInstance returns null when no container exists for the descriptor, so
 * any instance that does exist always has a container. The nested interface lets a data instance
 * fall back from its own RIPS data to a connected one.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import lorlara.tresos.rte2.ecuc.RipsContainer;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.flatmap.IFlatInstanceDescriptor;

public class RipsDataInstance
{
	private final RipsContainer ripsContainer;
	private final IFlatInstanceDescriptor fid;
	
	private RipsDataInstance(RipsContainer ripsContainer, IFlatInstanceDescriptor fid)
	{
		this.ripsContainer = ripsContainer;
		this.fid = fid;
	}

	public static RipsDataInstance newInstance(IFlatInstanceDescriptor fid)
	{
		RipsContainer ripsContainer = IntermediateModel.getInstance().getEcucAccessor().rte.getRipsContainer(fid);
		return ripsContainer == null ? null : new RipsDataInstance(ripsContainer, fid);
	}

	protected RipsContainer getRipsContainer()
	{
		return ripsContainer;
	}

	protected IFlatInstanceDescriptor getFID()
	{
		return fid;
	}

	public interface IRipsDataInstance
	{
		RipsDataInstance getRipsDataInstance();

		Partition getRipsDataInstancePartition();

		RipsDataInstance getConnectedRipsDataInstance();
		
		/**
		 * Prefers this element's own RIPS data and uses the connected one only when its own is
		 * null; if both are null, the result is null.
		 */
		default RipsDataInstance getThisOrConnectedRipsDataInstance()
		{
			RipsDataInstance ripsDataInstance = getRipsDataInstance();
			return ripsDataInstance != null? ripsDataInstance : getConnectedRipsDataInstance();
		}

		default RipsContainer getRipsContainer()
		{
			RipsDataInstance ripsDataInstance = getThisOrConnectedRipsDataInstance();
			return ripsDataInstance != null? ripsDataInstance.getRipsContainer() : null;
		}

		/**
		 * Needs a RIPS instance on this side or the connected side, because getRipsEnabledFID
		 * returns null otherwise.
		 */
		default String getRipsEnabledFIDName()
		{
			return getRipsEnabledFID().getShortName();
		}

		default IFlatInstanceDescriptor getRipsEnabledFID()
		{
			RipsDataInstance ripsDataInstance = getThisOrConnectedRipsDataInstance();
			return ripsDataInstance != null? ripsDataInstance.getFID() : null;
		}
	}
}
