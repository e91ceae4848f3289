/*
 * Builds the structure layout of a client request buffer, either for the server side from an
 * operation-invoked event or for the client side from a required operation. Each constructor adds
 * the state field first and then adds further fields only when the event or operation asks for
 * them. Argument fields go through addServerArgElement, which also records their names in order,
 * so getServerArgumentName can map a position to a field name. selectArgumentsFromPOperations
 * merges the arguments of several provided operations into one list by position. createCVariable
 * makes ClientRequestDataInstance objects of this type.
 */
package lorlara.tresos.rte2.model.datatypes.internal;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.helpers.comparators.CVariableAlignmentComparator;
import lorlara.tresos.rte2.helpers.methods.ModelHelpers;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.clientserver.argument.RArgumentInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractPOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractROperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.POperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.ROperationInstance;
import lorlara.tresos.rte2.model.com.transformers.RteTransformerErrorType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.ArrayImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;
import lorlara.tresos.rte2.model.events.OperationInvokedEventInstance;
import lorlara.tresos.rte2.model.events.TaskEventMapping;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.IArgument;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.PortArgumentValue;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * A DataType for the Operation Invocation Buffer.
 */
public class ClientRequestDataType extends StructureImplementationDataType {
		public static final String FIELD_CLIENT_ID = "rteClientId";
		public static final String FIELD_SEQUENCE_NUMBER = "rteSequenceNumber";
		public static final String FIELD_SEND_SIGNAL_ID = "rteSendSignalId";
		public static final String FIELD_STATE = "rteState";
		public static final String FIELD_STATUS = "rteStatus";
		public static final String FIELD_RETURN_VALUE = "returnValue";
		public static final String FIELD_IS_EXTERNAL_CLIENT = "rteIsExternalClient";
		public static final String FIELD_TRANSFORMER_ERROR = "rteTransformerError";
		public static final String FIELD_META_DATA = "rteMetaData";
		public static final String FIELD_ACTIVATION_REASON = "rteActivationReason";
		public static final String FIELD_E2EXF_CS_TRANSACTION_HANDLE = "e2eXfCSTransactionHandle";

		/**
		 * Argument element names in the order they were added; a name's list index is the position
		 * that getServerArgumentName takes.
		 */
		private final List<String> m_serverArgNames = new ArrayList<String> ( );

		/**
		 * Creates a new OperationInstanceBufferType for the specified Operation.
		 * @param name the name of this buffer type.
		 * @param ei the operation invoked event whose server operations define the buffer elements.
		 */
		public ClientRequestDataType (String name, OperationInvokedEventInstance ei) {
			// This layout is built with a reversed CVariableAlignmentComparator, while the
			// client-side constructor uses plain super(name).
			super (name, new StructureImplementationDataType ("", new CVariableAlignmentComparator().reversed()), true);
			Assert.assertNotNull ("OperationInvokedEventInstance", ei);
			final PrimitiveImplementationDataType uint8 = ImplementationDataTypes.getInstance ().getUint8 ();
			final PrimitiveImplementationDataType uint16 = ImplementationDataTypes.getInstance ().getUint16 ();
			final PrimitiveImplementationDataType bool = ImplementationDataTypes.getInstance ().getBoolean ();
			final PrimitiveImplementationDataType stdReturn = ImplementationDataTypes.getInstance ().getStdReturnType ();
			final TransactionHandleDataType transactionHandleType = ImplementationDataTypes.getInstance().getTransactionHandleType();

			addElement (FIELD_STATE, uint8);
			// The sequence number takes the transaction handle's sequence counter type, so both
			// share one width.
			addElement (FIELD_SEQUENCE_NUMBER, transactionHandleType.getSequenceCounterType());

			// store an argument as pointer where possible, otherwise by value
			for (IArgument arg : selectArgumentsFromPOperations (ei.getOperationInstances ())) {
				final AbstractImplementationDataType clientRequestElementIDT ;
				// When the argument can be stored as a pointer, the field takes the raw C variable
				// type that Argument builds for its direction; otherwise it takes the argument's
				// own implementation type.
				if (ei.canStoreArgAsPtr(arg)) {
                    clientRequestElementIDT =  new Argument(arg, arg.getDirection()).getRawCVariable().getDataType();
				} else {
				    clientRequestElementIDT = arg.getImplementationDataType();
				}
				addServerArgElement (arg.getName(), clientRequestElementIDT);
			}

			if (ei.isClientIdRequired ()) {
				// The client id width is the smallest suitable unsigned type for the client count,
				// widened to the transaction handle's client id type if that one is larger. For
				// example, a 1-byte suitable type against a 2-byte handle type gives the 2-byte
				// type.
				PrimitiveImplementationDataType clientIdType = ModelHelpers.getSuitableUnsignedIntegerType(ei.getNumberOfClients(), false);
				PrimitiveImplementationDataType transactionHandleClientIdType = transactionHandleType.getClientIdType();
				if (transactionHandleClientIdType.getSizeOf() > clientIdType.getSizeOf()) {
					clientIdType = transactionHandleClientIdType;
				}
				addElement (FIELD_CLIENT_ID, clientIdType);
			}
			if (ei.isStatusRequired ()) {
				addElement (FIELD_STATUS, stdReturn);
			}
			if (ei.getBswRetValArg () != null) {
				addElement (FIELD_RETURN_VALUE, ei.getBswRetValArg ().getImplementationDataType());
			}
			
			if (ei.hasInterEcuClients ()) {
				addElement (FIELD_SEND_SIGNAL_ID, uint16);
			}
			// A transformer error field is needed when the event requires it or when any provided
			// operation has a transformer hard error event.
			if (ei.isTransformerErrorRequired() || ei.getOperationInstances().stream().anyMatch(op -> {
				return (op instanceof POperationInstance)
						&& (((POperationInstance)op).getTransformerHardErrorEventInstance() != null);
			})) {
				addElement (FIELD_TRANSFORMER_ERROR, RteTransformerErrorType.getInstance());
			}

			if (ei.isExternalClientFlagRequired()) {
				addElement (FIELD_IS_EXTERNAL_CLIENT, bool);
			}
			if (ei.isMetaDataRequired()) {
			    addElement(FIELD_META_DATA, uint16);
			}
			if (ei.isActivationReasonRequired()) {
			    Optional<TaskEventMapping> eventMapping =
			    		ei.getMappings()
			    			.stream()
			    			.filter(mapping -> mapping.getActivationReason() != null)
			    			.findAny();

			    // get() throws NoSuchElementException when no mapping has an activation reason.
			    // The type comes from the executable of whichever matching mapping findAny
			    // returns.
			    addElement(FIELD_ACTIVATION_REASON, eventMapping.get().getExecutableInstance().getActivationReasonDataType());
			}
			if (ei.isE2EXfCSTransactionHandleRequired()) {
			    addElement(FIELD_E2EXF_CS_TRANSACTION_HANDLE, ImplementationDataTypes.getE2EXfCSTransactionHandleType());
			}
		}

		public static List<IArgument>
		selectArgumentsFromPOperations (Set<? extends AbstractPOperationInstance<?,?>> ois) {
			// The set must not be empty, because next() throws NoSuchElementException on an empty
			// set. The first operation fixes the order and names: its port argument values come
			// first, then its own arguments.
			final AbstractPOperationInstance<?,?> oi1 = ois.iterator ().next ();
			// create a list
			final List<IArgument> listOfArguments = new ArrayList<IArgument> ();
			listOfArguments.addAll (oi1.getPortInstance ().getPortArgumentValues ());
			listOfArguments.addAll (oi1.getArguments ());

            // short circuit for only one op
            final List<IArgument> result;
            // With a single operation, that operation's list is returned unchanged.
            if (ois.size() == 1) {
                result = listOfArguments;
            } else {
                result = new ArrayList<IArgument> ();

                // prepare raw ordered list of arguments
                final Map<String, List<IArgument>> map = new LinkedHashMap<String, List<IArgument>> ();
                // For each position i, this collects the argument at i from every operation.
                // Positions below an operation's port argument count read its port argument
                // values; the rest read its arguments at i minus that count. So every operation
                // needs at least as many arguments in total as the first one.
                for (int i = 0; i < listOfArguments.size(); i++) {
                    final List<IArgument> argVariants = new ArrayList<IArgument>();
                    for (AbstractPOperationInstance<?,?> poi : ois) {
                        final List<PortArgumentValue> pdavs = poi.getPortInstance().getPortArgumentValues();
                        argVariants.add (i < pdavs.size () ?
                                pdavs.get(i) : poi.getArguments().get(i-pdavs.size()));
                    }
                    // Variants are keyed by the first operation's argument name at that position.
                    map.put(listOfArguments.get(i).getName(), argVariants);
                }

                // select per variant the best type
                for(IArgument arg : listOfArguments) {
                    List<IArgument> variants = map.get(arg.getName());
                    long maxSize = 0, currentSize = 0;
                    IArgument bestFit = null;
                    for (IArgument argument : variants) {
                        AbstractImplementationDataType implementationDataType = argument.getImplementationDataType();
                        // The first non-array variant wins at once. Among arrays, the one with the
                        // most elements in all dimensions wins, and a tie keeps the earlier
                        // variant. For example, arrays of lengths 4, 8 and 8 select the first
                        // length-8 variant.
                        if (!implementationDataType.isArrayType()) {
                           bestFit = argument; break;
                        } else {
                            currentSize = ((ArrayImplementationDataType) implementationDataType).getLengthOfAllDimensions();
                            if (currentSize > maxSize) {
                                bestFit = argument;
                                maxSize = currentSize;
                            }
                        }
                    }
                    result.add(bestFit);
                }
            }
            return result;
		}

		/**
		 * Client-side layout, built without the reversed alignment comparator used by the
		 * server-side constructor.
		 */
		public ClientRequestDataType (String name, AbstractROperationInstance<?,?,?> roi) {
			super (name);
			Assert.assertNotNull ("AbstractROperationInstance", roi);

			final PrimitiveImplementationDataType uint8 = ImplementationDataTypes.getInstance ().getUint8 ();
			final PrimitiveImplementationDataType stdReturn = ImplementationDataTypes.getInstance ().getStdReturnType ();
			final TransactionHandleDataType transactionHandleType = ImplementationDataTypes.getInstance().getTransactionHandleType();


			addElement (FIELD_STATE, uint8);

			// intra-ECU calls get a sequence number, inter-ECU calls carry arguments, client id and status
			if (!roi.isInterEcuCall()) {
    			// Intra-ECU calls carry only a sequence number besides the state.
    			PrimitiveImplementationDataType sequenceCounterType = transactionHandleType.getSequenceCounterType();
    			addElement (FIELD_SEQUENCE_NUMBER, sequenceCounterType);
			} else {
				// Inter-ECU calls carry the arguments, a client id and a status instead.
				for(RArgumentInstance arg : roi.getArguments()) {
					addServerArgElement(arg.getName(), arg.getImplementationDataType());
				}
				// An inter-ECU call is cast to ROperationInstance, and the client count is the
				// number of required operation instances that share its call signal.
				int numClients = ((ROperationInstance) roi).getCallSignal().getROperationInstances().size();
				PrimitiveImplementationDataType clientIdType = ModelHelpers.getSuitableUnsignedIntegerType(numClients, false);
				PrimitiveImplementationDataType transactionHandleClientIdType = transactionHandleType.getClientIdType();
				if (transactionHandleClientIdType.getSizeOf() > clientIdType.getSizeOf()) {
					clientIdType = transactionHandleClientIdType;
				}

				addElement(FIELD_CLIENT_ID, clientIdType);
				addElement(FIELD_STATUS, stdReturn);
				// The transformer error field is added only when the port asks to receive
				// transformer errors.
				if (roi.getPortInstance().isGetTransformerErrors()) {
					addElement (FIELD_TRANSFORMER_ERROR, RteTransformerErrorType.getInstance());
				}
			}
		}

		/** Factory with arguments to allow sub classes to create instances of sub types of CVariable */
		@Override
		public ClientRequestDataInstance createCVariable(CharSequence name, EnumSet<CVariable.Options> options, CScope scope) {
			// Only the name and scope are passed on; the options argument is not forwarded.
			return new ClientRequestDataInstance (this, name, scope);
		}

		private void addServerArgElement(String name, AbstractImplementationDataType type) {
			// Recording the name before adding the element keeps m_serverArgNames in step with the
			// argument element order.
			m_serverArgNames.add(name);
			addElement(name, type);
		}

		/**
		 * Gets the name of this server field.
		 * @param position the index of the server field for an ROperation.
		 * @return the name of the structure element associated with position.
		 */
		public String getServerArgumentName(int position) {
			// A position outside the recorded names throws IndexOutOfBoundsException.
			return m_serverArgNames.get(position);
		}
	}
