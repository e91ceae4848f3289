/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces;

import java.util.Map;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.serviceprocesstask.ISwServiceArg;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.serviceprocesstask.SwServiceImplPolicyEnum;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.identifiable.IIdentifiable;

/** AUTOSAR BswModuleEntry (ARXML element BSW-MODULE-ENTRY). */
public interface IBswModuleEntry extends IIdentifiable {

	/** @return the arguments */
	Map<String, ? extends ISwServiceArg> getArguments();

	/** @param argument the argument to add */
	void addArgument(ISwServiceArg argument);

	/** @return the return type */
	ISwServiceArg getReturnType();

	/** @param returnType the new return type */
	void setReturnType(ISwServiceArg returnType);

	/** @param callType the new call type */
	void setCallType(BswCallType callType);

	/** @param context the new execution context */
	void setExecutionContext(BswExecutionContext context);

	/** @return the is reentrant */
	Boolean getIsReentrant();

	/** @param reentrant the new is reentrant */
	void setIsReentrant(boolean reentrant);

	/** @param synchronous the new is synchronous */
	void setIsSynchronous(boolean synchronous);

	/** @param policy the new sw service impl policy */
	void setSwServiceImplPolicy(SwServiceImplPolicyEnum policy);

	/**
	 * @param key   the special data in the administrative data, as "AdminDataSd.&lt;SDG GID&gt;&lt;n&gt;.&lt;SD GID&gt;&lt;n&gt;"
	 * @param value the value of that special data
	 */
	void setCustomAttribute(String key, String value);
}
