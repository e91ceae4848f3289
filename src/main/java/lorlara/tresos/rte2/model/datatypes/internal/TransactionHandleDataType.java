package lorlara.tresos.rte2.model.datatypes.internal;

import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;

import java.util.EnumSet;

/**
 * Rte_Cs_TransactionHandleType: the client id and sequence counter that identify a client/server
 * request. The element types are those of E2EXf_CSTransactionHandleType if the E2E transformer
 * defines it, otherwise uint16.
 */
public class TransactionHandleDataType extends StructureImplementationDataType {

	public static final String CLIENT_ID = "clientId";
	public static final String SEQUENCE_COUNTER = "sequenceCounter";

	/**
	 * A transaction handle variable: a structure of this type that can be passed as value (e.g. to
	 * the transformers) and gives access to its members.
	 */
	public static final class TransactionHandleInstance extends CStructure {

		private TransactionHandleInstance(TransactionHandleDataType type, CharSequence name, EnumSet<CVariable.Options> options,
				CScope scope) {
			super(type, name, null, options, scope);
		}

		/** Adds a local variable Rte_TransactionHandle to the block (or returns the existing one). */
		public static TransactionHandleInstance createAndAddLocalVar(CStatements block) {
			// The local is always named Rte_TransactionHandle. The cast relies on createCVariable
			// producing TransactionHandleInstance variables for this type.
			final TransactionHandleDataType type = ImplementationDataTypes.getInstance().getTransactionHandleType();
			return (TransactionHandleInstance) block.blockify().addLocalVariable(type, "Rte_TransactionHandle", null);
		}

		/** @return this handle as structure variable */
		public CStructure getVariable() {
			return this;
		}

		public CPrimitiveVariable getClientId() {
			return (CPrimitiveVariable) getElement(CLIENT_ID);
		}

		public CPrimitiveVariable getSequenceCounter() {
			return (CPrimitiveVariable) getElement(SEQUENCE_COUNTER);
		}
	}

	public TransactionHandleDataType() {
		super("Rte_Cs_TransactionHandleType", true);
		// The E2E type may be missing or may not be a structure. Each element falls back to uint16
		// on its own, so the two elements can end up with different types.
		final AbstractImplementationDataType e2eType = ImplementationDataTypes.getE2EXfCSTransactionHandleType();
		addElement(CLIENT_ID, elementType(e2eType, CLIENT_ID));
		addElement(SEQUENCE_COUNTER, elementType(e2eType, SEQUENCE_COUNTER));
	}

	private static AbstractImplementationDataType elementType(AbstractImplementationDataType e2eType, String name) {
		// The reference chain is followed to its end, so a typedef of the E2E structure also
		// supplies the element types. An element name the structure lacks yields uint16.
		if (e2eType instanceof StructureImplementationDataType
				&& ((StructureImplementationDataType) e2eType).getLastTypeOfTypeReferenceChain() instanceof StructureImplementationDataType) {
			final AbstractImplementationDataType type = ((StructureImplementationDataType) e2eType.getLastTypeOfTypeReferenceChain()).getElementType(name);
			if (type != null) {
				return type;
			}
		}
		return ImplementationDataTypes.getInstance().getUint16();
	}

	/** Variables of this type are transaction handle instances. */
	@Override
	public TransactionHandleInstance createCVariable(final CharSequence name, final EnumSet<CVariable.Options> options,
			final CScope scope) {
		return new TransactionHandleInstance(this, name, options, scope);
	}

	public PrimitiveImplementationDataType getClientIdType() {
		// This throws ClassCastException if the E2E structure gives a non-primitive element type.
		return (PrimitiveImplementationDataType) getElementType(CLIENT_ID);
	}

	public PrimitiveImplementationDataType getSequenceCounterType() {
		// This throws ClassCastException if the E2E structure gives a non-primitive element type.
		return (PrimitiveImplementationDataType) getElementType(SEQUENCE_COUNTER);
	}
}
