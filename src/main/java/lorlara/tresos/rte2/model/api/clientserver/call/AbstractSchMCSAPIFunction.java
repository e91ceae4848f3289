package lorlara.tresos.rte2.model.api.clientserver.call;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.model.api.AbstractSchMAPIFunction;
import lorlara.tresos.rte2.model.api.clientserver.operation.BswROperationInstance;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Base of the SchM client APIs (SchM_Call, SchM_Result) of a required client/server entry of a
 * BSW module.
 */
public abstract class AbstractSchMCSAPIFunction extends AbstractSchMAPIFunction {

	/** The required operation instance the API is a client of. */
	@XmlElement(name = "rOperationInstanceRef")
	@XmlIDREF
	protected final BswROperationInstance roi;

	/**
	 * The required operation instance must not be null. It is serialized as an ID reference.
	 */
	public AbstractSchMCSAPIFunction(BswSchedulerNamePrefix bsnp, String name, BswROperationInstance roi,
			AbstractBswModuleEntity entity) {
		super(bsnp, name, entity);
		Assert.assertNotNull("roi", roi);
		this.roi = roi;
	}

	public BswROperationInstance getOperationInstance() {
		return roi;
	}
}
