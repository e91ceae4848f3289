package lorlara.tresos.rte2.model.swcbswinstance.executables;

import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.events.DirectCallEventMapping;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswCalledEntity;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An instance of a BSW called entity: a function of a BSW module that the RTE or SchM calls,
 * e.g. as server of a client/server entry.
 */
public class BswCalledInstance extends AbstractBswModuleEntity {

	/**
	 * The bsnp prefix and the entity are only passed on to the base class; this class adds
	 * argument names and the server call.
	 */
	public BswCalledInstance(BswSchedulerNamePrefix bsnp, IBswCalledEntity calledEntity) {
		super(bsnp, calledEntity);
	}

	/**
	 * @return the names of the arguments of the implemented entry, in their order; empty if the
	 *         entity implements no entry
	 */
	public List<String> getArgumentNames() {
		final IBswModuleEntry entry = getBswModuleEntity().getImplementedEntry();
		// The copy follows the key order of the entry's argument map and can be changed by the
		// caller, but the empty list returned without an entry is immutable.
		return entry == null ? Collections.emptyList() : new ArrayList<>(entry.getArguments().keySet());
	}

	/**
	 * Generates the direct call of this entity as server, the result assigned to returnValue if
	 * given, with the activation reason of the mapping.
	 */
	public void generateServerExecutableCall(CVariable returnValue, DirectCallEventMapping mapping, List<? extends ICValue> arguments,
			CStatements statements) {
		// A null mapping gives a null activation reason instead of failing.
		generateServerExecutableCall(statements, mapping, returnValue, arguments,
				mapping != null ? mapping.getActivationReason() : null);
	}
}
