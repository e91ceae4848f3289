package lorlara.tresos.rte2.model.os;

import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import javax.xml.bind.annotation.XmlElement;

/**
 * An OS interrupt service routine of a partition that executables are mapped to like to a task.
 */
public class OsInterrupt extends OsTask {

	/** Category of an ISR: category 1 ISRs must not use OS services. */
	public enum IsrCategory {
		CATEGORY_1,
		CATEGORY_2
	}

	public OsInterrupt(Partition parent, String name) {
		super(parent, name);
	}

	/** @return the category configured for this ISR in the OS configuration */
	@XmlElement(name = "isrCategory")
	public IsrCategory getIsrCategory() {
		// Not stored: looked up by ISR name in the OS configuration on every call.
		return IntermediateModel.getInstance().getEcucAccessor().os.getIsrCategory(getName());
	}
}
