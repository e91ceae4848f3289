package lorlara.tresos.rte2.cobjects.api;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.api.exclusiveareas.RteRipsStartStopBlock;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICAddress;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.ecuc.RipsContainer;
import lorlara.tresos.rte2.ecuc.RipsPluginFillFlushRoutine;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.api.exclusivearea.ExclusiveArea;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.events.AbstractEventMapping;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.RParameterDataInstance;

/**
 * Factory methods building the calls of the RTE implementation plug-in services (RIPS), which take
 * over the buffers of the data they are responsible for. The names follow
 * "Rte_Rips_[plugin]_[service]_[component instance]_[data instance]".
 */
public class RIPSApi
{
	/**
	 * Builds "Rte_Rips_<container>_<service>_<instance>_<data>". Explicit services such as "Write"
	 * use this name unchanged. The call matches the plug-in's C function only through this exact
	 * text.
	 */
	private static String ripsName(final AbstractVariableDataInstance<?> vdi, final String service)
	{
		return String.format("Rte_Rips_%s_%s_%s_%s", vdi.getRipsContainer().getName(), service,
				vdi.getPortInstance().getParent().getSwcBswInstanceName(), vdi.getRipsEnabledFIDName());
	}

	/**
	 * Implicit services are provided per runnable, so the runnable name is part of their name.
	 */
	private static String ripsName(final AbstractVariableDataInstance<?> vdi, final String service,
			final String runnableName)
	{
		// The runnable name is appended with an underscore. For example, base
		// "Rte_Rips_P_IRead_Inst_Data" and runnable "Run1" give "Rte_Rips_P_IRead_Inst_Data_Run1".
		return ripsName(vdi, service) + "_" + runnableName;
	}

	/**
	 * @return the call returning the reference to the buffer the runnable writes implicitly
	 */
	public static ICAddress callRteRipsIWBufferRef(final AbstractVariableDataInstance<?> vdi, final String runnableName,
			final PointerImplementationDataType returnType)
	{
		// The prototype has no arguments, so the pointer return type is the only typed part of the
		// call.
		return CFunctionPrototype.Builder.create(ripsName(vdi, "IWBufferRef", runnableName), returnType).build().call();
	}

	/**
	 * @return the call returning the reference to the buffer the runnable reads implicitly
	 */
	public static ICAddress callRteRipsIRBufferRef(final AbstractVariableDataInstance<?> vdi, final String runnableName,
			final PointerImplementationDataType returnType)
	{
		return CFunctionPrototype.Builder.create(ripsName(vdi, "IRBufferRef", runnableName), returnType).build().call();
	}

	/**
	 * @return the call returning the implicitly read value
	 */
	public static ICValue callRteRipsIRead(final AbstractVariableDataInstance<?> vdi, final String runnableName,
			final AbstractImplementationDataType dataType)
	{
		// createGeneric is used because the return type here is an abstract implementation data
		// type rather than a pointer or primitive type.
		return CFunctionPrototype.Builder.createGeneric(ripsName(vdi, "IRead", runnableName), dataType).build().call();
	}

	/**
	 * @return the call implicitly writing the data
	 */
	public static ICVoid callRteRipsIWrite(final AbstractVariableDataInstance<?> vdi, final ICValue data,
			final String runnableName)
	{
		// The argument is typed with the data instance's own implementation data type, so the
		// passed value has to be of that type. The call returns nothing.
		return CFunctionPrototype.Builder.create(ripsName(vdi, "IWrite", runnableName))
				.addArgument(new Argument(vdi.getImplementationDataType(), "data", ArgumentDirectionType.IN)).build()
				.call(data);
	}

	/**
	 * @return the explicit write of the data, returning the status
	 */
	public static ICPrimitive callRteRipsWrite(final AbstractVariableDataInstance<?> vdi, final CVariable data,
			final PrimitiveImplementationDataType statusType)
	{
		// Explicit services carry no runnable suffix. The caller supplies the status type.
		return CFunctionPrototype.Builder.create(ripsName(vdi, "Write"), statusType)
				.addArgument(new Argument(vdi.getImplementationDataType(), "data", ArgumentDirectionType.IN)).build()
				.call(data);
	}

	/**
	 * @return the explicit read into the data, returning the status
	 */
	public static ICPrimitive callRteRipsRead(final AbstractVariableDataInstance<?> vdi, final CVariable data,
			final PrimitiveImplementationDataType statusType)
	{
		// This differs from Write only in its name and the OUT direction: the plug-in fills data
		// instead of reading it.
		return CFunctionPrototype.Builder.create(ripsName(vdi, "Read"), statusType)
				.addArgument(new Argument(vdi.getImplementationDataType(), "data", ArgumentDirectionType.OUT)).build()
				.call(data);
	}

	/**
	 * @return the call returning the calibration parameter (its value or, for complex types, a
	 *         reference to it)
	 */
	public static ICValue callRteRipsPrm(final RParameterDataInstance prm, final AbstractImplementationDataType returnType)
	{
		// Unlike the data services, this name has no component instance part. For example,
		// container "P1" and data "Gain" give "Rte_Rips_P1_Prm_Gain".
		final String name = String.format("Rte_Rips_%s_Prm_%s", prm.getRipsContainer().getName(),
				prm.getRipsEnabledFIDName());
		return CFunctionPrototype.Builder.createGeneric(name, returnType).build().call();
	}

	/**
	 * @return the call starting the plug-in when the RTE starts
	 */
	public static ICVoid callRteRipsRteStart(final RipsContainer ripsContainer)
	{
		// There is one start call per plug-in container. For example, container "P1" gives
		// "Rte_Rips_P1_RteStart".
		return CFunctionPrototype.Builder.create("Rte_Rips_" + ripsContainer.getName() + "_RteStart").build().call();
	}

	/**
	 * @return the call of the plug-in's fill or flush routine
	 */
	public static ICVoid callRteRipsFillFlushRoutine(final RipsPluginFillFlushRoutine routine)
	{
		// The configured symbol is called as it stands; no name pattern is applied.
		return CFunctionPrototype.Builder.create(routine.getFillFlushRoutineSymbol()).build().call();
	}

	/**
	 * @param enterExit "Enter" or "Exit"
	 * @return the call entering or leaving the exclusive area for the executable of the mapping
	 */
	public static ICVoid callRteRipsExclusiveAreaEnterExit(final ExclusiveArea exclusiveArea,
			final AbstractEventMapping mapping, final String enterExit)
	{
		// This name contains no plug-in container, and Enter or Exit comes before the area. For
		// example, area "EA1" and executable "Run1" give "Rte_Rips_Enter_EA1_Run1".
		return CFunctionPrototype.Builder.create(String.format("Rte_Rips_%s_%s_%s", enterExit, exclusiveArea.getName(),
				mapping.getExecutableInstance().getName())).build().call();
	}

	/**
	 * Adds a block enclosed by the plug-in's start and stop calls for the data instance to the
	 * output and returns it.
	 */
	public static CStatements createRteRipsStartStopBlock(final CStatements output,
			final AbstractVariableDataInstance<?> vdi, final RteRipsStartStopBlock.APIType apiType)
	{
		// The block is appended before it is returned, so statements added to it afterwards still
		// appear at this place in the output.
		final RteRipsStartStopBlock block = new RteRipsStartStopBlock(output, vdi, apiType);
		output.append(block);
		return block;
	}
}
