/*
 * An ordered row of OS tasks started in one chain slot; list equality lets TaskChain merge
 * identical rows.
 */
package lorlara.tresos.rte2.model.os;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

@XmlAccessorType(XmlAccessType.NONE)
@SuppressWarnings("serial")
public class TaskList extends ArrayList<OsTask> {

	public TaskList() {
	}

	/**
	 * Returns the list itself, so JAXB writes each task as an ID reference inside a tasks wrapper.
	 */
	@XmlElementWrapper(name = "tasks")
	@XmlElement(name = "taskRef")
	@XmlIDREF
	private List<OsTask> getTasks() {
		return this;
	}
}
