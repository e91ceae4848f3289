package lorlara.tresos.rte2.model.ipchannel;

import lorlara.tresos.rte2.cobjects.CVariable;

import java.util.List;

/**
 * A generated file that holds the SMC variables of one partition id list of {@link SmcBuffers}.
 * Each method returns the variables of one kind for the list, empty if there are none.
 */
public interface ISmcDataPartition {

	/** @return the variables the producers of single channels write */
	default List<CVariable> addSrcSmcBuffers(final SmcBuffers smcBuffers, final String pidList) {
		// pidList is a key built by SmcBuffers.getIds, e.g. "_1_3". Any other string gives an
		// empty list, not an error.
		return SmcBuffers.get(smcBuffers.getSrcSmcBuffers(), pidList);
	}

	/** @return the variables the consumers of single channels write */
	default List<CVariable> addDestSmcBuffers(final SmcBuffers smcBuffers, final String pidList) {
		return SmcBuffers.get(smcBuffers.getDestSmcBuffers(), pidList);
	}

	/** @return the variables the producers of channel groups write */
	default List<CVariable> addSrcSmcGroupBuffers(final SmcBuffers smcBuffers, final String pidList) {
		// Group buffers are kept apart from single-channel buffers, so the same pidList can return
		// different lists here and in addSrcSmcBuffers.
		return SmcBuffers.get(smcBuffers.getSrcSmcGroupBuffers(), pidList);
	}

	/** @return the variables the consumers of channel groups write */
	default List<CVariable> addDestSmcGroupBuffers(final SmcBuffers smcBuffers, final String pidList) {
		return SmcBuffers.get(smcBuffers.getDestSmcGroupBuffers(), pidList);
	}
}
