package lorlara.tresos.rte2.model.datatypes.internal;

import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;

/**
 * The type of the client data structure (CDS) of the clients of an operation: the client id and,
 * for clients that detect timeouts by polling, the timestamp of the request.
 */
public class ClientDataStructureType extends StructureImplementationDataType {

	public static final String CLIENT_ID = "clientId";
	public static final String TIMESTAMP = "timestamp";

	/**
	 * @param withTimestamp
	 *            true if the clients need a timestamp field
	 */
	public ClientDataStructureType(String name, boolean withTimestamp) {
		super(name, true);
		addElement(CLIENT_ID, ImplementationDataTypes.getInstance().getTransactionHandleType().getClientIdType());
		if (withTimestamp) {
			addElement(TIMESTAMP, ImplementationDataTypes.getInstance().getStdOsType(ImplementationDataTypes.StdOsType.TickType));
		}
	}

	/** @return true if the structure has a timestamp field */
	public boolean hasTimestamp() {
		return getElement(TIMESTAMP) != null;
	}
}
