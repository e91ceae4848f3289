/*
 * Abstract base for a named record element with an optional flag. With field access set to NONE,
 * JAXB writes only the annotated getters.
 */
package lorlara.tresos.rte2.model.datatypes;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

@XmlAccessorType(XmlAccessType.NONE)
public abstract class AbstractApplicationRecordSubElement {

	private final String m_name;

	private final boolean m_optional;

	public AbstractApplicationRecordSubElement(String _name, boolean _optional) {
		m_name = _name;
		m_optional = _optional;
	}

	@XmlElement(name = "name")
	public String getName() {
		return m_name;
	}

	@XmlElement(name = "optional")
	public boolean isOptional() {
		return m_optional;
	}

	/**
	 * Subclasses supply the element's type, which JAXB writes as the referenced object's ID.
	 */
	@XmlElement(name = "dataTypeRef")
	@XmlIDREF
	abstract public AbstractApplicationDataType getDataType();

}
