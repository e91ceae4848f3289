/*
 * Describes one argument of a generated call: its name, implementation data type, direction and
 * data type pair, how a server implements it, and which member name it takes inside a client
 * request type.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components.ports;

import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.api.clientserver.ServerArgumentImplPolicyType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.IDataTypePair;
import lorlara.tresos.rte2.model.datatypes.internal.ClientRequestDataType;

public interface IArgument
{

	String getName();

	AbstractImplementationDataType getImplementationDataType();

	ArgumentDirectionType getDirection();

	IDataTypePair getDataTypes();
	public ServerArgumentImplPolicyType getServerArgImplPolicy();
	public String getNameInClientRequestType(ClientRequestDataType crdt);
}
