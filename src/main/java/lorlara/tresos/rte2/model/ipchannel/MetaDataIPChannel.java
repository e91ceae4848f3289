package lorlara.tresos.rte2.model.ipchannel;

import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;

/**
 * Transports the uint16 Com meta data of the data sent through a {@link VariableDataIPChannel}
 * to the partition that sends the signal. The channel is named after the data channel with the
 * suffix "_MetaData" and is attached to it, so that writing the data channel also writes the meta
 * data.
 */
public class MetaDataIPChannel extends AbstractCompanionIpChannel {

	public static final String NAME_SUFFIX = "_MetaData";

	public MetaDataIPChannel(final VariableDataIPChannel channel) {
		super(channel, NAME_SUFFIX);
		// The data channel learns of its companion only here, so constructing this channel is what
		// attaches it.
		channel.setMetaDataIPChannel(this);
	}

	@Override
	public PrimitiveImplementationDataType getImplementationDataType() {
		// Always uint16, whatever type the data channel carries.
		return ImplementationDataTypes.getInstance().getUint16();
	}
}
