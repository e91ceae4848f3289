package lorlara.tresos.rte2.model.events;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.ExecutableEntityActivationReason;
import lorlara.tresos.rte2.preprocessor.TriggerExecutableEventInstanceInfo;
import lorlara.tresos.rte2.util.JAXBNoArgConstructorException;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Maps an event to the executable it triggers, with the activation reason the executable sees.
 */
public abstract class AbstractEventMapping extends AbstractUUID {

	@XmlElement(name = "executable")
	@XmlIDREF
	private final AbstractExecutableInstance m_executableInstance;

	private final ExecutableEntityActivationReason m_activationReason;

	/** Jaxb constructor, must not be used. */
	protected AbstractEventMapping() {
		// This always throws. Mappings are built only from trigger info, so the executable is
		// never null.
		throw new JAXBNoArgConstructorException();
	}

	protected AbstractEventMapping(TriggerExecutableEventInstanceInfo teeii) {
		// A null info or a null executable is rejected, but the activation reason may still be
		// null.
		Assert.assertNotNull("teeii", teeii);
		Assert.assertNotNull("executableInstance", teeii.getExecutableInstance());
		m_executableInstance = teeii.getExecutableInstance();
		m_activationReason = teeii.getExecutableEntityActivationReason();
	}

	public AbstractExecutableInstance getExecutableInstance() {
		return m_executableInstance;
	}

	/** @return the activation reason set when the event triggers the executable, or null */
	public ExecutableEntityActivationReason getActivationReason() {
		return m_activationReason;
	}

	/** @return true if the executable is started by a task, false for a direct call */
	public abstract boolean isMappedToTask();
}
