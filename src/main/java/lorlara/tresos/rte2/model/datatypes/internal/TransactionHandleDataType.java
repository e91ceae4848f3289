package lorlara.tresos.rte2.model.datatypes.internal;

import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;

/**
 * Rte_Cs_TransactionHandleType: the client id and sequence counter that identify a client/server
 * request. The element types are those of E2EXf_CSTransactionHandleType if the E2E transformer
 * defines it, otherwise uint16.
 */
public class TransactionHandleDataType extends StructureImplementationDataType {

	public static final String CLIENT_ID = "clientId";
	public static final String SEQUENCE_COUNTER = "sequenceCounter";

	/**
	 * A local transaction handle variable of a block.
	 */
	public static final class TransactionHandleInstance {

		private final CStructure m_variable;

		private TransactionHandleInstance(CStructure variable) {
			m_variable = variable;
		}

		/** Adds a local variable Rte_TransactionHandle to the block. */
		public static TransactionHandleInstance createAndAddLocalVar(CStatements block) {
			final TransactionHandleDataType type = ImplementationDataTypes.getInstance().getTransactionHandleType();
			return new TransactionHandleInstance((CStructure) block.blockify().addLocalVariable(type, "Rte_TransactionHandle", null));
		}

		public CStructure getVariable() {
			return m_variable;
		}

		public CPrimitiveVariable getClientId() {
			return (CPrimitiveVariable) m_variable.getElement(CLIENT_ID);
		}

		public CPrimitiveVariable getSequenceCounter() {
			return (CPrimitiveVariable) m_variable.getElement(SEQUENCE_COUNTER);
		}
	}

	public TransactionHandleDataType() {
		super("Rte_Cs_TransactionHandleType", true);
		final AbstractImplementationDataType e2eType = ImplementationDataTypes.getE2EXfCSTransactionHandleType();
		addElement(CLIENT_ID, elementType(e2eType, CLIENT_ID));
		addElement(SEQUENCE_COUNTER, elementType(e2eType, SEQUENCE_COUNTER));
	}

	private static AbstractImplementationDataType elementType(AbstractImplementationDataType e2eType, String name) {
		if (e2eType instanceof StructureImplementationDataType
				&& ((StructureImplementationDataType) e2eType).getLastTypeOfTypeReferenceChain() instanceof StructureImplementationDataType) {
			final AbstractImplementationDataType type = ((StructureImplementationDataType) e2eType.getLastTypeOfTypeReferenceChain()).getElementType(name);
			if (type != null) {
				return type;
			}
		}
		return ImplementationDataTypes.getInstance().getUint16();
	}

	public PrimitiveImplementationDataType getClientIdType() {
		return (PrimitiveImplementationDataType) getElementType(CLIENT_ID);
	}

	public PrimitiveImplementationDataType getSequenceCounterType() {
		return (PrimitiveImplementationDataType) getElementType(SEQUENCE_COUNTER);
	}
}
