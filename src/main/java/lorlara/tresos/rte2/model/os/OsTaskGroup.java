package lorlara.tresos.rte2.model.os;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * A group of OS tasks that schedule cooperatively (do not preempt each other).
 */
public class OsTaskGroup extends LinkedHashSet<OsTask> {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "taskRef")
	@XmlIDREF
	public List<OsTask> getTasks() {
		// A new list on each call, so changing it does not change the group. The order is
		// insertion order.
		return new ArrayList<>(this);
	}
}
