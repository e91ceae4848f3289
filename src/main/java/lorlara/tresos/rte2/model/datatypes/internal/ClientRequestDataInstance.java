/*
 * Wraps one C structure variable that acts as a client request buffer and gives typed access to
 * its fields by the names that ClientRequestDataType defines. Each getter looks up a structure
 * element by name and casts it to the expected variable kind. The first constructor makes a static
 * global buffer and registers it with its client. The second constructor, used by the type's
 * factory method, leaves the client unset until setClient is called.
 */
package lorlara.tresos.rte2.model.datatypes.internal;

import lorlara.tresos.rte2.IRteDefines;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.model.api.clientserver.AbstractClient;
import lorlara.tresos.rte2.model.com.transformers.XfrmErrorVariable;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.IArgument;
import lorlara.tresos.rte2.preprocessor.ShortenedName;

import java.util.EnumSet;

public class ClientRequestDataInstance extends CStructure {
	/**
	 * Client linked to this buffer; it stays null after the scope-based constructor until
	 * setClient is called.
	 */
	private AbstractClient m_client;

	/**
	 * constructor to create a client request buffer
	 * @param dataType     the data type of the buffer
	 * @param instanceName shortened name and original name of buffer
	 * @param client      the client requesting this buffer
	 */
	public ClientRequestDataInstance (
			ClientRequestDataType dataType,
			ShortenedName instanceName,
			AbstractClient client) {
		// The shortened name becomes the C identifier, and the original name is kept only as the
		// variable's comment.
		super (dataType, instanceName.getShortenedName(), null, EnumSet.of (Options.STATIC), CScope.GLOBAL);
		this.setComment(instanceName.getOriginalName());
		m_client = client;
		// Registering with the client links buffer and client in both directions, so the client
		// can reach this buffer without a separate lookup.
		m_client.setClientRequestBuffer (this);
	}

	public ClientRequestDataInstance (
            ClientRequestDataType dataType,
            CharSequence instanceName,
            CScope scope) {
	    // No initial value and no options are passed, and no client is linked here.
	    super (dataType, instanceName, null, null, scope);
	}

	public void setClient (AbstractClient client) {
		m_client = client;
	}

	public AbstractClient getClient () {
		return m_client;
	}

	public CPrimitiveVariable getState () {
        return (CPrimitiveVariable) getElement (
                ClientRequestDataType.FIELD_STATE);
    }

	public CPrimitiveVariable getSequenceNumber () {
        return (CPrimitiveVariable) getElement (
                ClientRequestDataType.FIELD_SEQUENCE_NUMBER);
    }

    public CPrimitiveVariable getMetaData() {
        return (CPrimitiveVariable) getElement(ClientRequestDataType.FIELD_META_DATA);
    }

    public CPrimitiveVariable getActivationReason() {
        return (CPrimitiveVariable) getElement(ClientRequestDataType.FIELD_ACTIVATION_REASON);
    }

    public CVariable getE2EXfCsTransactionHandle() {
        return getElement(ClientRequestDataType.FIELD_E2EXF_CS_TRANSACTION_HANDLE);
    }

	/**
	 * The element name is resolved through this buffer's own data type, so the argument must have
	 * been added to that type as a server argument element.
	 */
	public CVariable getArgument (final IArgument argument) {
		return getElement(argument.getNameInClientRequestType (getDataType()));
	}

	public CPrimitiveVariable getClientId() {
		return (CPrimitiveVariable) getElement(ClientRequestDataType.FIELD_CLIENT_ID);
	}

	public CPrimitiveVariable getStatus() {
		return (CPrimitiveVariable) getElement(ClientRequestDataType.FIELD_STATUS);
	}
	
	public CVariable getReturnValue() {
		return getElement(ClientRequestDataType.FIELD_RETURN_VALUE);
	}

	@Override
	public ClientRequestDataType getDataType () {
		return (ClientRequestDataType) super.getDataType ();
	}

	public CVariable getResultSignalId () {
		return getElement (ClientRequestDataType.FIELD_SEND_SIGNAL_ID);
	}

	public CPrimitiveVariable getIsExternalClient() {
		return (CPrimitiveVariable) getElement(ClientRequestDataType.FIELD_IS_EXTERNAL_CLIENT);
	}

	public XfrmErrorVariable getTransformerError() {
		return (XfrmErrorVariable) getElement(ClientRequestDataType.FIELD_TRANSFORMER_ERROR);
	}

    /**
     * Generates code to mark this client as unused
     */
    public void generateEmpty (CStatements stat) {
        // The sequence number is added only for some buffer layouts, for example not for inter-ECU
        // client buffers, hence the null check.
        if (this.getSequenceNumber () != null) {
            stat.appendsn ( this.getSequenceNumber ().assignValue (CPrimitiveValue.unsignedValue(0L)) );
        }
        // Setting the state to ready is what marks the buffer as free again, whether or not a
        // sequence number exists.
        stat.appendsn ( this.getState ().assignValue (IRteDefines.RTE_CLIENT_REQUEST_READY) );
    }
}
