package lorlara.tresos.rte2.model.datatypes.internal;

import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;

import java.util.EnumSet;

/**
 * The type of the client data structure (CDS) of the clients of an operation: the client id, for
 * clients that detect timeouts by polling the timestamp of the request, and the pointer to the
 * client's request buffer once one is allocated. A variable of the type is a
 * {@link ClientDataStructureInstance}, also where the RTE reaches it through a pointer.
 */
public class ClientDataStructureType extends StructureImplementationDataType {

	public static final String CLIENT_ID = "clientId";
	public static final String TIMESTAMP = "timestamp";
	public static final String REQUEST_BUFFER = "requestBuffer";

	/**
	 * @param withTimestamp
	 *            true if the clients need a timestamp field
	 */
	public ClientDataStructureType(String name, boolean withTimestamp) {
		super(name, true);
		// The client id has the client id type of the transaction handle type.
		addElement(CLIENT_ID, ImplementationDataTypes.getInstance().getTransactionHandleType().getClientIdType());
		if (withTimestamp) {
			// The timestamp is an OS tick count.
			addElement(TIMESTAMP, ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.TickType));
		}
	}

	@Override
	public CStructure createCVariable(final CharSequence name, final EnumSet<CVariable.Options> options, final CScope scope) {
		// Every variable of this type is a ClientDataStructureInstance, so casts to it hold.
		return new ClientDataStructureInstance(this, name, options, scope);
	}

	/** @return true if the structure has a timestamp field */
	public boolean hasTimestamp() {
		// Fixed at construction by withTimestamp; the request buffer element is added later.
		return getElement(TIMESTAMP) != null;
	}
}
