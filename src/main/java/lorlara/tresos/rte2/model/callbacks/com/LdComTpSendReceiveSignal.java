package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.CArray;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.model.AbstractBuffer;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.SimpleBuffer;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

/**
 * The data an LdCom TP signal shares between its callbacks: the callback buffer the EcuC TP
 * library copies the data into or out of, and the EcuC control info of the transfer.
 */
public class LdComTpSendReceiveSignal {

	/**
	 * A TP signal using the shared callback buffer; it decides which length the PduInfo of the
	 * buffer announces.
	 */
	public interface ILdComTpSendReceiveSignal {

		/**
		 * Appends the assignment of the SduLength of the PduInfo pointing to the callback buffer.
		 */
		void generateCbkBufferPduInfoSduLengthAssignment(ImplementationDataTypes.PduInfoType.PduInfoInstance pduInfo,
				CStatements statements);
	}

	private final CVariable m_cbkControlInfo;

	private final CArray m_cbkBuffer;

	private final ILdComTpSendReceiveSignal m_signal;

	private LdComTpSendReceiveSignal(CVariable cbkControlInfo, CArray cbkBuffer, ILdComTpSendReceiveSignal signal) {
		m_cbkControlInfo = cbkControlInfo;
		m_cbkBuffer = cbkBuffer;
		m_signal = signal;
	}

	/**
	 * Creates the control info Rte_LdComTpCbkControlInfo_&lt;signal&gt; and the callback buffer
	 * Rte_LdComTpCbkBuffer_&lt;signal&gt;, which becomes a buffer of the partition.
	 */
	public static LdComTpSendReceiveSignal newInstance(Partition partition, String signalName, String controlInfoTypeName,
			ArrayImplementationDataType bufferDataType, ILdComTpSendReceiveSignal signal) {
		// Checked first because the buffer variable is created from this type; the control info
		// type name is not checked.
		Assert.assertNotNull("bufferDataType", bufferDataType);
		// Both names are global and derived from the signal name, so signal "Sig1" yields
		// Rte_LdComTpCbkControlInfo_Sig1 and Rte_LdComTpCbkBuffer_Sig1; signal names must
		// therefore be unique.
		CVariable controlInfo = ImplementationDataTypes.getInstance().getExternalStructType(controlInfoTypeName)
				.createCVariable("Rte_LdComTpCbkControlInfo_" + signalName, null, CScope.GLOBAL);
		CArray buffer = bufferDataType.createCVariable("Rte_LdComTpCbkBuffer_" + signalName, null, CScope.GLOBAL);
		// Only the buffer is added to the partition's buffers; the control info is not.
		partition.addBuffer(new SimpleBuffer(buffer, partition, AbstractBuffer.BufferType.RTE));
		return new LdComTpSendReceiveSignal(controlInfo, buffer, signal);
	}

	public CVariable getCbkControlInfo() {
		return m_cbkControlInfo;
	}

	public CArray getCbkBuffer() {
		return m_cbkBuffer;
	}

	/**
	 * Declares a local PduInfo in the block that points to the callback buffer, with the length
	 * the signal announces.
	 *
	 * @return the PduInfo
	 */
	public ImplementationDataTypes.PduInfoType.PduInfoInstance generateCbkBufferPduInfo(CBlock block) {
		// The local is always named Rte_CbkBufferPduInfo, so a block can hold only one such
		// PduInfo. The cast relies on the PduInfo type creating a PduInfoInstance.
		ImplementationDataTypes.PduInfoType.PduInfoInstance pduInfo = (ImplementationDataTypes.PduInfoType.PduInfoInstance) block
				.addLocalVariable(ImplementationDataTypes.getInstance().getPduInfoType()
						.createCVariable("Rte_CbkBufferPduInfo", null, CScope.LOCAL));
		block.appendsn(pduInfo.getSduDataPtr().assignValue(m_cbkBuffer));
		// Appended after the data pointer assignment, so the PduInfo is complete once both
		// statements have run.
		m_signal.generateCbkBufferPduInfoSduLengthAssignment(pduInfo, block);
		return pduInfo;
	}
}
