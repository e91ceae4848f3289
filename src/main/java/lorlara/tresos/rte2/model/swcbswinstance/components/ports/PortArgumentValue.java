/*
 * Wraps a C value as a named, typed input argument that belongs to a port. Printing and value
 * traversal are passed on to the wrapped value. The argument's name inside a client request type
 * comes from its position in the port's argument list. With XmlAccessType.NONE, JAXB writes only
 * the annotated name, type and value members, and it writes the type as an ID reference.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.values.CValue;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.api.clientserver.ServerArgumentImplPolicyType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.DataTypePairImpl;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;
import lorlara.tresos.rte2.model.datatypes.internal.ClientRequestDataType;

import java.util.Iterator;
import java.util.Set;
import java.util.function.Predicate;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

@XmlAccessorType(XmlAccessType.NONE)
public class PortArgumentValue extends CValue implements IArgument{

	@XmlElement(name="name")
	private final String  m_name;
	private final CValue m_value;
	@XmlElement(name="type")
	@XmlIDREF
	private final AbstractImplementationDataType m_datatype;
	private final AbstractSwcPortInstance m_pPort; 
	public PortArgumentValue(String name, CValue value, AbstractImplementationDataType datatype, AbstractSwcPortInstance swcPPortInstance)
	{
		// Name, value and data type must not be null; the port is not checked and is used only by
		// getNameInClientRequestType.
		Assert.assertNotNull("name", name);
		Assert.assertNotNull("value", value);
		Assert.assertNotNull("datatype", datatype);
		
		m_name = name;
		m_value=value;
		m_datatype = datatype;
		m_pPort = swcPPortInstance;
	}
	@Override
	public String getName()
	{
		return m_name;
	}
	public CValue getValue()
	{
		return m_value;
	}

	@Override
	public String toString() {
		return m_value.toString();
	}
	
	@XmlElement(name="value")
	public String getValueString() {
		return this.toString();
	}

	public ArgumentDirectionType getDirection()
	{
		return ArgumentDirectionType.IN;
	}

	public IDataTypePair getDataTypes()
	{
		// Only the implementation side of the pair is known, so the first slot is null.
		return new DataTypePairImpl(null,m_datatype);
	}
	public AbstractImplementationDataType getImplementationDataType()
	{
		return m_datatype;
	}
	
	@Override
	public ServerArgumentImplPolicyType getServerArgImplPolicy()
	{
		return ServerArgumentImplPolicyType.ARGUMENT_TYPE;
	}
	@Override
	public String getNameInClientRequestType(ClientRequestDataType crdt)
	{
		// Walks the port's argument values in order, comparing by identity, and maps the matching
		// position to a server argument name. For example, as the third entry, i is 2 and
		// crdt.getServerArgumentName(2) is returned; if this object is not in the list, the result
		// is null.
		String result = null;
		int i=0;
		Iterator<PortArgumentValue> pdavIter = m_pPort.getPortArgumentValues().iterator();
		while(pdavIter.hasNext())
		{
			PortArgumentValue nextPdav = pdavIter.next();
			if(nextPdav == this)
			{
				result = crdt.getServerArgumentName(i);
				break;
			}
			i++;
		}
		return result;
	}
	@Override
	public void traverseCValues(Set<ICValue> cValues, Predicate<ICValue> predicate)
	{
		m_value.traverseCValues(cValues, predicate);
	}


}
