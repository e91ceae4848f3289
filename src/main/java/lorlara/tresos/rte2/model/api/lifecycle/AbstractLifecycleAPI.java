/*
 * Base for generated C lifecycle functions. It gives subclasses the singleton intermediate model
 * and a way to declare a standard-return-type status local that starts at the OK code. Each
 * subclass names the header that declares its function.
 */
package lorlara.tresos.rte2.model.api.lifecycle;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.IntermediateModel;

public abstract class AbstractLifecycleAPI extends CFunctionBlock {

	public AbstractLifecycleAPI(CFunctionPrototype<?> aPrototype) {
		super(aPrototype);
	}
	
	protected IntermediateModel getIntermediateModel() {
		return IntermediateModel.getInstance();
	}
	
	/**
	 * The object returned by addLocalVariable is cast to CPrimitiveVariable, so a standard return
	 * type must yield a primitive variable or the cast fails.
	 */
	protected CPrimitiveVariable getRteStatusVariable() {
		return (CPrimitiveVariable) addLocalVariable(
				ImplementationDataTypes.getInstance().getStdReturnType(), "Rte_Status",
				IRteErrorCodes.RTE_E_OK);
	}

	public abstract Class<? extends RteCHeader> getDeclaredHeaderFile();
	
}
