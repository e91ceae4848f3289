/*
 * Models a trigger that a BSW module raises inside itself, built from an internal triggering point
 * and the module instance that owns it. The super call takes the name, owner, policy and
 * configured queue length from the triggering point. addOrGetConnectedRequireTrigger creates the
 * matching require trigger lazily from the same triggering point and registers it as
 * intra-partition. The name, the partition check and the constants come from the triggering point
 * and from SchM.
 */
package lorlara.tresos.rte2.model.api.trigger;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.IConstantProvider;
import lorlara.tresos.rte2.SchMConstantProvider;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.api.BswPartitionIfActiveBlock;
import lorlara.tresos.rte2.jaxb.IdentifiableAdapter;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswInternalTriggeringPoint;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * {@link AbstractInternalPTrigger} specialized for BSW modules.
 *
 */
@SuppressWarnings("restriction")
public class BswInternalPTrigger extends AbstractInternalPTrigger {
	
	/**
	 * JAXB serialises this field under the element triggerPoint through IdentifiableAdapter. It is
	 * also the source of getName and of any require trigger created later.
	 */
	@XmlJavaTypeAdapter(IdentifiableAdapter.class)
	@XmlElement(name="triggerPoint")
	private final IBswInternalTriggeringPoint m_triggerPoint;

	/**
	 * Constructor
	 * @param triggerPoint trigger point source for this object
	 * @param bswmi {@link BswModuleInstance} that owns this object
	 */
	public BswInternalPTrigger(IBswInternalTriggeringPoint triggerPoint, BswModuleInstance bswmi) {
		super(
			triggerPoint.getShortName(),
			bswmi,
			triggerPoint.getSwImplPolicy(),
			IntermediateModel.getInstance().getEcucAccessor().schM.getRteBswInternalTriggerSourceQueueLength(bswmi, triggerPoint));
		Assert.assertNotNull("triggerPoint", triggerPoint);
		m_triggerPoint = triggerPoint;
	}

	@Override
	public String getName() {
		// The name is read from the stored triggering point each time it is asked for, rather than
		// from the name given to super.
		return m_triggerPoint.getShortName();
	}
	
	@Override
	@XmlElement(name="bswInternalRTrigger")
	public BswInternalRTrigger getConnectedRequireTrigger() {
		// The cast relies on the connected require trigger being a BswInternalRTrigger, which is
		// the type addOrGetConnectedRequireTrigger registers. It is serialised as
		// bswInternalRTrigger.
		return (BswInternalRTrigger) super.getConnectedRequireTrigger();
	}

	@Override
	public BswInternalRTrigger addOrGetConnectedRequireTrigger() {
		BswInternalRTrigger rTrigger = getConnectedRequireTrigger();
		// If no require trigger is connected yet, one is built from the same triggering point and
		// owning instance and registered as intra-partition. Otherwise the existing one is
		// returned, so later calls reuse it.
		if (rTrigger == null) {
			rTrigger = new BswInternalRTrigger(m_triggerPoint, getSwcBswInstance());
			addConnectedIntraPartitionRequireTrigger(rTrigger);
		}
		return rTrigger;
	}

	@Override
	protected IfBlock getPartitionActiveBlock(CBlock block) {
		// Generated code is guarded by a check that the owning instance's partition is active.
		return new BswPartitionIfActiveBlock(block, getSwcBswInstance().getPartition());
	}

	@Override
	protected IConstantProvider getConstantProvider() {
		return SchMConstantProvider.getInstance();
	}
}
