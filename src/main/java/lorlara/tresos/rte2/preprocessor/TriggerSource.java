package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.rte2.model.api.trigger.AbstractExternalPTrigger;
import lorlara.tresos.rte2.model.api.trigger.SwcExternalRTrigger;
import lorlara.tresos.rte2.model.com.signals.ReceiveSignal;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Identifies a distinct trigger source by its source: It might be one trigger 
 * (P-TPort) with several signals (no trigger provide port, but a set of important signals), or a trigger which is connected to another trigger (no receive signals, but a trigger provide port). 
 */
public class TriggerSource {
	/**
	 * Null when the required trigger has no connected released trigger; the key then comes from
	 * the signals only.
	 */
	private final AbstractExternalPTrigger provideTrigger;
	/** Receive signals that are transformed on the receivers' side. */
	private final Set<ReceiveSignal> transformedReceiveSignals;
	
	public TriggerSource(SwcExternalRTrigger requiredTrigger) {
		provideTrigger = requiredTrigger.getConnectedReleasedTrigger();
		// Copied into a LinkedHashSet so that iteration order, and with it the identifier, follows
		// the source order.
		transformedReceiveSignals = new LinkedHashSet<>( requiredTrigger.getTransformedReceiveSignals() );
	}
	
	/**
	 * The key is the trigger's qualified name followed by the signal names in insertion order,
	 * with no separator; with no trigger and no signals it is the empty string.
	 */
	public String getUniqueIdentifier() {
		String key = "";
		if ( provideTrigger != null ) {
			key = provideTrigger.getQualifiedName();
		}
		
		for (ReceiveSignal receiveSignal : transformedReceiveSignals) {
			key += receiveSignal.getName();
		}
		
		return key;
	}
}
