/*
 * Wraps a model application error for XML output, exposing its short name as errorName and its
 * numeric code as errorCode. E_OK is a special instance that wraps no model error and takes its
 * name and code from RTE_E_OK.
 */
package lorlara.tresos.rte2.model.api.clientserver.operation;

import lorlara.tresos.rte2.IRteErrorCodes;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.portinterface.IApplicationError;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.NONE)
public class ApplicationError {

	/**
	 * No null check is made; only E_OK overrides the getters, so any other instance built with
	 * null throws NullPointerException from getName or getErrorCode.
	 */
	public ApplicationError(IApplicationError applError) {
		this.m_applError = applError;

	}

	/**
	 * getApplicationError returns null for E_OK, because it was built with null.
	 */
	public static final ApplicationError E_OK = new ApplicationError(null) {
		@Override
		public String getName() {
			return IRteErrorCodes.RTE_E_OK.getName();
		}

		@Override
		public long getErrorCode() {
			return IRteErrorCodes.RTE_E_OK.getNumericalValue().longValue();
		}
	};

	@XmlElement(name = "errorName")
	public String getName() {
		return m_applError.getShortName();
	}

	@XmlElement(name = "errorCode")
	public long getErrorCode() {
		return m_applError.getErrorCode();
	}

	public IApplicationError getApplicationError() {
		return m_applError;
	}

	private final IApplicationError m_applError;

}
