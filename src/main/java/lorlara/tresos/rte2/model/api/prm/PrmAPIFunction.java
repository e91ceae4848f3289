/*
 * Models the Rte_Prm read API for one required calibration parameter element of an atomic
 * component instance, and the constructor registers the function with that parameter data
 * instance. There are three outcomes. When the API is elided it maps straight to the parameter
 * buffer variable, which is the connected provider's variable if there is a connection. When the
 * data instance is handled by the RIPS plugin it maps to a plugin call. Otherwise a C function is
 * generated that returns the same value. A second variant returns a pointer to an array type, and
 * a macro under the older "Calprm" name maps onto the same definition.
 */
package lorlara.tresos.rte2.model.api.prm;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CStatement;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.api.RIPSApi;
import lorlara.tresos.rte2.cobjects.preprocessor.CFunctionLikeMacro;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICAddress;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.api.AbstractExplicitPortAPIFunction;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PrimitiveImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.RParameterDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortParameterDataInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractSwcPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.SwcRPortInstance;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

public class PrmAPIFunction extends AbstractExplicitPortAPIFunction {

  /**
   * With JAXB's IDREF this field is written as a reference to the data instance's XML ID instead
   * of an embedded copy.
   */
  @XmlElement( name = "parameterDataInstanceRef")
  @XmlIDREF
  private final RParameterDataInstance m_prmDataInstance;

  public PrmAPIFunction(
      final AtomicSoftwareComponentInstance _swci,
      final String _name,
      final RParameterDataInstance _rParameterDataInstance)
  {
    super(_swci, _name);
    Assert.assertNotNull("rParameterDataInstance", _rParameterDataInstance);
    m_prmDataInstance = _rParameterDataInstance;
    m_prmDataInstance.setPrmAPIFunction(this);
  }

  public RParameterDataInstance getPrmDataInstance() {
    return m_prmDataInstance;
  }

  /**
   * This API needs no OS objects, so the method is empty.
   */
  @Override
  public void allocateOsObjects() {
  }

  @Override
  public String getAPIName() {
    return "Prm";
  }

  public String getASR32APIName() {
    return "Calprm";
  }

  /**
   * The pointer-to-array variant exists only for components that support multiple instantiation
   * and have an array-typed parameter, and null is returned in every other case. Example: a
   * single-instance component asked for the pointer variant gets null. When the variant applies,
   * the plain mapping is computed first and then cast to a pointer to the array type.
   */
  @Override
  protected ICValue getMapping(final boolean usePtr2ArrayType, final Arguments macroArguments, final CFunctionPrototype<ICValue> targetFunction) {
    if (usePtr2ArrayType && (!isSupportsMultipleInstantiation() || !getPrmDataInstance().getImplementationDataType().isArrayType())) {
      return null;
    } else {
      ICValue mapping = super.getMapping(false, macroArguments, targetFunction);
      if (isSupportsMultipleInstantiation() && usePtr2ArrayType
          && m_prmDataInstance.getImplementationDataType().isArrayType()) {
        mapping = ((ICAddress) mapping).castTo( new PointerImplementationDataType(m_prmDataInstance.getImplementationDataType(), true));
      }
      return mapping;
    }
  }

  @Override
  public Arguments getInternalArguments() {
    return new Arguments();
  }

  /**
   * Elision needs all three conditions: the base class allows it, the function is not forced
   * unconnected, and the parameter data instance is connected.
   */
  @Override
  protected boolean isElided() {
    if (super.isElided()) {
      if (!isForceUnconnected() && getPrmDataInstance().isConnected()) {
        return true;
      }
    }

    return false;
  }

  /**
   * Chooses the source of the value. The RIPS branch always uses this function's own data
   * instance, passing primitive types directly and wrapping other types in a pointer type. The
   * buffer branch reads from the connected provider's data instance when there is one.
   */
  private ICValue getCommonAPIImplementation( final boolean usePtr2ArrayType ) {
    final AbstractPortParameterDataInstance<? extends AbstractSwcPortInstance> connectedPrmDataInstance
          = getPrmDataInstance().isConnected() ? getPrmDataInstance().getConnectedParameterDataInstance() : getPrmDataInstance();
    if(m_prmDataInstance.isHandledByRipsPlugin()) {
      return RIPSApi.callRteRipsPrm(
          m_prmDataInstance,
          m_prmDataInstance.getImplementationDataType() instanceof PrimitiveImplementationDataType
              ? m_prmDataInstance.getImplementationDataType()
              : new PointerImplementationDataType(m_prmDataInstance.getImplementationDataType(), true) );
    } else {
      return connectedPrmDataInstance.getActualParameterBufferVariable(usePtr2ArrayType, true);
    }
  }

  @Override
  protected ICValue getElidedMapping(final boolean usePtr2ArrayType, final Arguments macroArguments) {
    // Unlike getMapping, this does not check multiple instantiation: the pointer variant needs
    // only an array type.
    if (isElided() && (!usePtr2ArrayType || getPrmDataInstance().getImplementationDataType().isArrayType())) {
      return getCommonAPIImplementation( usePtr2ArrayType );
    } else {
      return null;
    }
  }

  @Override
  protected AbstractImplementationDataType getReturnType(final boolean isPtr2ArrayType) {
    return getPrmDataInstance().getReturnType(isPtr2ArrayType);
  }

  @Override
  public String getVariableOperationName() {
    return getPrmDataInstance().getName();
  }

  @Override
  protected SwcRPortInstance getPortInstance() {
    return getPrmDataInstance().getPortInstance();
  }

  /**
   * Example: port "Cal" with element "Gain" gives "Rte_Calprm_Cal_Gain".
   */
  public String getExternalASR32FunctionName() {
    return "Rte_" + getASR32APIName() + "_" + getPortInstance().getName() + "_" + getVariableOperationName();
  }

  /**
   * Builds a function-like macro under the older name. It uses the plain mapping of the current
   * API and takes the raw argument variables of the external function as its macro parameters.
   */
  public CStatement getASR32APIMapping() {
    final Arguments macroArguments = getExternalArguments(false).createMacroArguments();
    final ICValue commonDefinition = getMapping( false, macroArguments, getExternalFunctionPrototype() );
    return new CFunctionLikeMacro(getExternalASR32FunctionName(),
        commonDefinition,
        getReturnType(),  directMacroToFunctionMapping(), getExternalArguments(false).getRawCVariables().toArray( new CVariable[0] ));
  }

  @Override
  protected void generateCFunctionImplementation() {
    // The generated function body always returns the plain value, never the pointer-to-array
    // variant.
    function.setReturn( getCommonAPIImplementation( false ) );
  }

  @Override
  public int getDetServiceId() {
    return 32;
  }


}
