package lorlara.tresos.rte2.cobjects.api.exclusiveareas;

import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICVoid;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractVariableDataInstance;

/**
 * Encloses its statements between the RIPS start and stop calls, chosen by the APIType for read or
 * write access.
 */
public class RteRipsStartStopBlock extends CStatements
{

	private final AbstractVariableDataInstance<?> m_vdi;
	private final APIType m_apiType;

	public RteRipsStartStopBlock(
			final CStatements parent,
			final AbstractVariableDataInstance<?> vdi,
			final APIType apiType)
	{
		super(parent);
		this.m_vdi = vdi;
		this.m_apiType = apiType;
		setGenerateIfEmpty(false);
	}

	@Override
	protected void preStatementGeneration(StringBuilder out)
	{
		out.append(this.m_apiType.callRteRipsStart(this.m_vdi));
		out.append(";");
		out.append("\n");
	}

	@Override
	protected void postStatementGeneration(StringBuilder out)
	{
		out.append(this.m_apiType.callRteRipsStop(this.m_vdi));
		out.append(";");
		out.append("\n");
	}

	/**
	 * Generates the API call for start or stop of RTE RIPS event guarded code
	 */
	public enum APIType
	{

		EXPLICIT_WRITE
		{

			@Override
			public ICVoid callRteRipsStart(AbstractVariableDataInstance<?> vdi)
			{
				// The start and stop names must come in pairs: StartWrite with StopWrite,
				// StartRead with StopRead.
				return generateRteRipsStartStopApiCall(vdi, "StartWrite");
			}

			@Override
			public ICVoid callRteRipsStop(AbstractVariableDataInstance<?> vdi)
			{
				return generateRteRipsStartStopApiCall(vdi, "StopWrite");
			}
		},
		EXPLICIT_READ
		{
			@Override
			public ICVoid callRteRipsStart(AbstractVariableDataInstance<?> vdi)
			{
				return generateRteRipsStartStopApiCall(vdi, "StartRead");
			}

			@Override
			public ICVoid callRteRipsStop(AbstractVariableDataInstance<?> vdi)
			{
				return generateRteRipsStartStopApiCall(vdi, "StopRead");
			}
		};

		/**
		 * Generates the API call for an event guarded start for the respective vdi and APIType
		 *
		 * @param vdi - vdi to generate call for
		 * @return the function prototype call generating the API call
		 */
		public abstract ICVoid callRteRipsStart(AbstractVariableDataInstance<?> vdi);

		/**
		 * Generates the API call for an event guarded stop for the respective vdi and APIType
		 *
		 * @param vdi - vdi to generate call for
		 * @return the function prototype call generating the API call
		 */
		public abstract ICVoid callRteRipsStop(AbstractVariableDataInstance<?> vdi);

		protected ICVoid generateRteRipsStartStopApiCall(AbstractVariableDataInstance<?> vdi, String apiName)
		{
			return CFunctionPrototype.Builder
					.create(String.format("Rte_Rips_%s_%s_%s_%s", vdi.getRipsContainer().getName(), apiName, vdi
							.getPortInstance().getParent().getSwcBswInstanceName(), vdi.getRipsEnabledFIDName())).build()
					.call();
		}
	}
}
