/*
 * Generates the SchM_ActMainFunction API for a BSW internal trigger. The constructor checks that
 * the trigger is not null and registers itself with it. The return type, the C body and the
 * directly called executables are all taken from that trigger. The function takes no arguments.
 */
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

public class SchMActMainFunctionAPIFunction extends AbstractSchMAPIFunction implements IDirectCallable {
	
	private final BswInternalPTrigger m_bswInternalTriggerPoint;

	/**
	 * Constructor
	 * 
	 * @param bsnp owning the API function
	 * @param name AUTOSAR API name of the function
	 * @param bswInternalTriggerPoint BswInternalTrigger that is wrapped by the API function.
	 * @param actMainEntity BSW module entity the API function belongs to
	 */
	public SchMActMainFunctionAPIFunction(BswSchedulerNamePrefix bsnp, String name, BswInternalPTrigger bswInternalTriggerPoint, AbstractBswModuleEntity actMainEntity) {
		super(bsnp, name, actMainEntity);
		// The check runs before the trigger is dereferenced below, so a null trigger fails here
		// with the argument's name.
		Assert.assertNotNull("BswInternalPTrigger", bswInternalTriggerPoint);
		m_bswInternalTriggerPoint = bswInternalTriggerPoint;
		m_bswInternalTriggerPoint.setTriggerAPI(this);
	}
	
	/**
	 * @return BswInternalTrigger that is wrapped by the API function.
	 */
	public BswInternalPTrigger getBswInternalTriggerPoint() {
		return m_bswInternalTriggerPoint;
	}
	
	@Override
	public String getAPIName() {
		return "ActMainFunction";
	}
	
	@Override
	protected PrimitiveImplementationDataType getReturnType() {
		// The return type follows the wrapped trigger, so it changes together with the trigger's
		// policy.
		return getBswInternalTriggerPoint().getReturnType();
	}
	
	@Override
	public Arguments getInternalArguments() {
		return new Arguments();
	}
	
	@Override
	protected void generateCFunctionImplementation() {
		// The body is produced by the internal trigger itself.
		getBswInternalTriggerPoint().generateTrigger();		
	}
	
	@Override
	public int getDetServiceId() {
		return 5;
	}
	@Override
	@XmlElementWrapper(name="directCalledExecutables")
	@XmlElement(name="executableRef")
	@XmlIDREF
	public Set<? extends AbstractExecutableInstance> getDirectCalledExecutables() {
		// Exposes the executables the trigger calls directly. They are serialised as executableRef
		// elements inside directCalledExecutables.
		return AbstractPTrigger.getDirectCalledExecutables(m_bswInternalTriggerPoint);
	}
}
