package lorlara.tresos.rte2.model.api.trigger;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.model.api.AbstractSchMAPIFunction;
import lorlara.tresos.rte2.model.api.IDirectCallable;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * SchM_Trigger API function for a BSW-external triggering point.
 *
 */
public class SchMTriggerAPIFunction extends AbstractSchMAPIFunction implements IDirectCallable {
	
	private final BswExternalPTrigger m_issuedTrigger;

	/**
	 * Constructor
	 * 
	 * @param bsnp owning the API function
	 * @param name AUTOSAR API name of the function
	 * @param issuedTrigger BswExternalTrigger that is wrapped by the API function.
	 * @param entity BSW module entity the API function belongs to
	 */
	public SchMTriggerAPIFunction(BswSchedulerNamePrefix bsnp, String name, BswExternalPTrigger issuedTrigger, AbstractBswModuleEntity entity) {
		super(bsnp, name, entity);
		// Rejects null before setTriggerAPI dereferences the trigger.
		Assert.assertNotNull("issuedTrigger", issuedTrigger);
		m_issuedTrigger = issuedTrigger;
		// Links the trigger back to this API function.
		m_issuedTrigger.setTriggerAPI(this);
	}
	
	/**
	 * @return BswExternalTrigger that is wrapped by the API function.
	 */
	public BswExternalPTrigger getIssuedTrigger() {
		return m_issuedTrigger;
	}
	
	@Override
	public String getAPIName() {
		return "Trigger";
	}

	@Override
	protected PrimitiveImplementationDataType getReturnType() {
		// The return type follows the wrapped external trigger.
		return getIssuedTrigger().getReturnType();
	}
	
	@Override
	public Arguments getInternalArguments() {
		return new Arguments();
	}
	
	@Override
	protected void generateCFunctionImplementation() {
		// The body is produced entirely by the wrapped trigger. No arguments are taken.
		getIssuedTrigger().generateTrigger();
	}

	@Override
	public int getDetServiceId() {
		return 9;
	}

	@Override
	@XmlElementWrapper(name="directCalledExecutables")
	@XmlElement(name="executableRef")
	@XmlIDREF
	public Set<? extends AbstractExecutableInstance> getDirectCalledExecutables() {
		// These are the executables the external trigger calls directly.
		return AbstractPTrigger.getDirectCalledExecutables(m_issuedTrigger);
	}
}
