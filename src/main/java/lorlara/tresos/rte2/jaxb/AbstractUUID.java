package lorlara.tresos.rte2.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlID;

/**
 * Base of the model objects that other objects refer to in the model export. Each object gets an
 * XML ID, built from its class and name by the {@link IDCounterSingleton} when it is first asked
 * for, which {@code @XmlIDREF} references then use.
 */
@XmlAccessorType(XmlAccessType.NONE)
public abstract class AbstractUUID {

	private String m_uuid;

	/**
	 * @return the XML ID of this object, unique within one export
	 */
	@XmlID
	@XmlAttribute(name = "uuid")
	public String getUUID() {
		// Lazily assigned. The counter only advances for objects whose ID is actually requested,
		// and later calls return the same string.
		if (m_uuid == null) {
			m_uuid = IDCounterSingleton.getInstance().getNextId(this);
		}
		return m_uuid;
	}

	/**
	 * @return the name the XML ID is built from; null for objects without a name of their own,
	 *         whose IDs then consist of the class name and a counter
	 */
	public String getName() {
		// Subclasses with a name override this. The default null gives class-name-and-counter IDs.
		return null;
	}
}
