/*
 * Shared base for lifecycle functions bound to one partition, which also act as the calling
 * context for the code they generate. It can emit a DET check that reports an uninit error while
 * the partition state is uninitialized, stopped or terminated. It finds the mode groups of other
 * partitions whose switch acknowledgements this partition's receivers depend on, grouped by
 * providing partition, and emits those acknowledgement events only while the provider is active.
 * It also sets up the initial mode-disabling dependencies of a mode group.
 */
package lorlara.tresos.rte2.model.api.lifecycle;

import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.RteConstantProvider;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.mode.AbstractPModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.AbstractRModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.api.mode.ModeDisablingDependencyType;
import lorlara.tresos.rte2.model.api.mode.RtePModeDeclarationGroupInstance;
import lorlara.tresos.rte2.model.ipchannel.AbstractIPChannel;
import lorlara.tresos.rte2.model.ipchannel.DetErrorIpChannel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public abstract class AbstractPartitionLifecycleAPI extends AbstractLifecycleAPI implements ICallingContext {
	/**
	 * Supplies the state variable and component instances for every generated check, and is the
	 * partition reported as the calling context.
	 */
	protected final Partition m_partition;
	
	public AbstractPartitionLifecycleAPI(Partition aPartition, CFunctionPrototype<?> aPrototype) {
		super(aPrototype);
		m_partition = aPartition;
	}
	

	/**
	 * Nothing is emitted unless both DET switches are on. When they are, the body reports
	 * RTE_E_DET_UNINIT with the service id written as an unsigned hex value.
	 */
	protected void addDetUninitCheck(int aServiceID) {
		if(isDetUninitCheck()) {
			IfBlock ifErrorBlock = ifBlock(
					m_partition.getRteStateVariable().isEqualTo(IRteDefines.RTE_PARTITION_UNINITIALIZED)
					.logicalOr(m_partition.getRteStateVariable().isEqualTo(IRteDefines.RTE_PARTITION_STOPPED))
					.logicalOr(m_partition.getRteStateVariable().isEqualTo(IRteDefines.RTE_PARTITION_TERMINATED)));
			ifErrorBlock.appendsn(RteAPI.RteDetReportError(m_partition).call(
					CPrimitiveValue.unsignedHexValue(aServiceID),
					IRteDefines.RTE_E_DET_UNINIT));		

			// The channel is looked up by name and may be absent, so the sanity check runs only
			// when it exists. It is passed this function as the context and false as the read
			// flag.
			DetErrorIpChannel detIpChannel = (DetErrorIpChannel) getIntermediateModel().getIpChannels().get("Rte_Det_ReportError");
			if(detIpChannel != null) {
				detIpChannel.sanityCheck(this,false);		
			}
		}		
	}
	

	protected boolean isDetUninitCheck() {
		return getIntermediateModel().getEcucAccessor().rte.isDetUsageEnabled() 
               && getIntermediateModel().getEcucAccessor().rte.isDetUninitCheckEnabled();
	}
	
	/**
	 * Expects the map built by getInterPartitionModeSwitchAckEvents. A providing partition without
	 * a partition-state IP channel adds no code. Example: if two providers are listed and one has
	 * the channel, one local copy and one if block are emitted for that provider, and the block
	 * holds the ack events of all its groups.
	 */
	protected CStatements generateInterPartitionModeSwitchAckEvents(Map<Partition, Set<RtePModeDeclarationGroupInstance>> aPartition2Pmdgis) {
		CStatements statements = new CStatements();			
		for(Partition partition : aPartition2Pmdgis.keySet()) {			
			if(partition.getRtePartitionStateIPChannel() != null) {
				// The local is declared on this function, not in the returned statements, and gets
				// no initial value; its name is the provider's state variable name plus "_local".
				CPrimitiveVariable localStateVar = (CPrimitiveVariable) addLocalVariable(
					partition.getRtePartitionStateIPChannel().getImplementationDataType(), 
						partition.getRteStateVariable().getName()+"_local", null);				
				// The provider's state is read into the local first, because the active check
				// below tests that local copy.
				partition.getRtePartitionStateIPChannel().generateIPReceiveRead(this, statements, null, new CVariable[]{localStateVar});
				IfBlock partitionActiveBlock = statements.ifBlock(RteAPI.checkRtePartitionActive(localStateVar));
				Set<RtePModeDeclarationGroupInstance> result = aPartition2Pmdgis.get(partition);
				for(AbstractPModeDeclarationGroupInstance pmdgi: result) {
					partitionActiveBlock.appendsn(pmdgi.generateModeSwitchAckEvents(this, null, false, true, false));	
				}			
			}			
		}
		return statements;
	}

	/**
	 * A group is kept only if it is reached across partitions, has mode-switched-ack enabled and
	 * has at least one ack event. The linked map and sets keep first-seen order and hold each
	 * group once, even when several ports reach the same provider.
	 */
	protected Map<Partition, Set<RtePModeDeclarationGroupInstance>> getInterPartitionModeSwitchAckEvents() {
		Map<Partition, Set<RtePModeDeclarationGroupInstance>> mdgiPerPartition = new LinkedHashMap<Partition, Set<RtePModeDeclarationGroupInstance>>();		
		for(AtomicSoftwareComponentInstance swci : m_partition.getAtomicComponentInstances() ) {
			for(SwcRPortInstance rPort : swci.getRequirePortInstances()) {		
				AbstractRModeDeclarationGroupInstance rMdgi = rPort.getModeDeclarationGroupInstance();
				if(rMdgi != null) { 
					RtePModeDeclarationGroupInstance interPartitionMdgi = (RtePModeDeclarationGroupInstance) rMdgi.getConnectedInterPartitionModeDeclarationGroupInstance();
					if(interPartitionMdgi != null 
							&& interPartitionMdgi.isModeSwitchedAck()
							&& interPartitionMdgi.getModeSwitchedAckEvents().size() > 0) {
						
						Set<RtePModeDeclarationGroupInstance> result = mdgiPerPartition.get(interPartitionMdgi.getPartition());
						if(result==null) {
							result = new LinkedHashSet<RtePModeDeclarationGroupInstance>();
							mdgiPerPartition.put(interPartitionMdgi.getPartition(), result);
						}
						result.add(interPartitionMdgi);				
					}
				}
			}
		}
		return mdgiPerPartition;
	}

	@Override
	public Partition getPartition() {
		return m_partition;
	}

	@Override
	public void sanityCheck(AbstractIPChannel aIpChannel, boolean aRead, AbstractIPChannel.RuntimeExecutionHistory aRuntimeExecutionContextState)  {
		// A channel used from a lifecycle function must be flagged as read or written during
		// start; otherwise generation stops with an IllegalStateException. On success the
		// partition is recorded as initialized in the given history.
		if(!aIpChannel.isReadWrittenDuringStart()) {
			throw new IllegalStateException("The " + aIpChannel.getClass().getSimpleName() + " " + this.getName() + " is called from the lifecycle API "+this.getName()+" but the isReadWrittenDuringStart flag is not set");
		}		
		aRuntimeExecutionContextState.initialized(getPartition());
	}

	@Override
	public IConstantProvider getConstantProvider() {
		return RteConstantProvider.getInstance();
	}

		
	/**
	 * Emits code only when the group's init mode has mode-disabling dependencies. The output is
	 * blockified, a zero-initialised local Rte_EnabledModeDisablingDep of the model's dependency
	 * type is declared in it, and the group fills in the initial enabling through that local.
	 */
	public void generateMDDInit(CBlock aOutput, AbstractPModeDeclarationGroupInstance aPmdgi) {
		if(!aPmdgi.getInitMode().getModeDisablingDependencys().isEmpty()) {
			CBlock block = aOutput.blockify();			
			ModeDisablingDependencyType mddType = IntermediateModel.getInstance().getModeDisablingDependencyType();
			CVariable variable = block.addLocalVariable(mddType, "Rte_EnabledModeDisablingDep", mddType.getZeroInitializationValue());			
			aPmdgi.generateInitialEnableModeDisablingDependencies(this, block, variable);
		}	
	}	
	
	
}
