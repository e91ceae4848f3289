package lorlara.tresos.rte2.model.callbacks.com;

import lorlara.tresos.lib2.api.util.Pair;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.api.trigger.SwcExternalRTrigger;
import lorlara.tresos.rte2.model.events.ExternalTriggerOccurredEventInstance;

/**
 * Reception of a signal that transmits a trigger: when the signal was received, the trigger
 * occurred events of the required triggers mapped to the signal are raised.
 */
public class TriggerSignalReceptionCallbackImpl extends AbstractSignalReceptionCallbackImpl {

	@Override
	public void generateCallbackImplementation(IfBlock statements) {
		// The events go into the block of a successful reception, so a failed reception raises no
		// trigger.
		IfBlock received = generateReception(statements);
		for (SwcExternalRTrigger requiredTrigger : getReceiveSignal().getRequiredTriggers()) {
			for (ExternalTriggerOccurredEventInstance event : requiredTrigger.getTriggerOccurredEventInstances()) {
				// Every occurred event of every required trigger is raised, each for the partition
				// of the callback.
				received.appendsn(event.triggerEvent(getPartition()));
			}
		}
	}

	/**
	 * Receives the signal; the value of a trigger signal carries no information, so a serialized
	 * signal is received into its raw buffer and any other into a byte.
	 *
	 * @return the block that runs if the signal was received
	 */
	protected IfBlock generateReception(IfBlock statements) {
		// Non-serialized signals need only one byte, since the value is discarded.
		Pair<CVariable, ICPrimitive> buffer = getReceiveSignal().isSerialized()
				? callback.generateInternalBuffer(statements)
				: new Pair<CVariable, ICPrimitive>(
						callback.addLocalVariable(ImplementationDataTypes.getInstance().getUint8(), "Rte_InternalBuffer", null), null);
		// The length is null for the byte buffer; only the serialized buffer has a length.
		return callback.generateReceiveSignalBlock(statements, buffer.getFirst(), buffer.getSecond());
	}
}
