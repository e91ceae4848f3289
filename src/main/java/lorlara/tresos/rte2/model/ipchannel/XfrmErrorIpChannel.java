package lorlara.tresos.rte2.model.ipchannel;

import lorlara.tresos.rte2.model.com.transformers.RteTransformerErrorType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;

/**
 * Transports the Rte_TransformerError of the data sent through a {@link VariableDataIPChannel},
 * so that the receiver gets the transformer error that belongs to the data. The channel is named
 * after the data channel with the suffix "_XfrmError".
 */
public class XfrmErrorIpChannel extends AbstractCompanionIpChannel {

	public static final String NAME_SUFFIX = "_XfrmError";

	public XfrmErrorIpChannel(final VariableDataIPChannel channel) {
		// Unlike MetaDataIPChannel, this constructor sets no link back on the data channel.
		super(channel, NAME_SUFFIX);
	}

	@Override
	public AbstractImplementationDataType getImplementationDataType() {
		// The transformer error type, independent of the data channel's own type.
		return RteTransformerErrorType.getInstance();
	}
}
