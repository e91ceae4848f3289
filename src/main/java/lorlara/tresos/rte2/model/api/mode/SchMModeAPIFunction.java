/*
 * Represents the SchM mode API of a BSW module entity bound to one mode declaration group
 * instance. That group instance is checked non-null at construction. It supplies the return type
 * and generates the C body, so this class only fixes the API name and the DET service id.
 */
package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.model.api.AbstractSchMAPIFunction;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * SchM_Mode of a provided or required mode group of a BSW module: returns the current mode.
 */
public class SchMModeAPIFunction extends AbstractSchMAPIFunction {

   /**
    * JAXB writes only the ID of the referenced group instance here, not a nested copy.
    */
   @XmlElement(name = "modeDeclarationGroupInstanceRef")
   @XmlIDREF
   private final AbstractModeDeclarationGroupInstance m_mdgi;

   public SchMModeAPIFunction(BswSchedulerNamePrefix bsnp, String name, AbstractModeDeclarationGroupInstance mdgi,
                              AbstractBswModuleEntity entity) {
      super(bsnp, name, entity);
      // Fails early on a null group, because getReturnType and generateCFunctionImplementation
      // dereference it without a check.
      Assert.assertNotNull("mdgi", mdgi);
      m_mdgi = mdgi;
   }

   public AbstractModeDeclarationGroupInstance getModeDeclarationGroupInstance() {
      return m_mdgi;
   }

   @Override
   public String getAPIName() {
      return "Mode";
   }

   @Override
   protected AbstractImplementationDataType getReturnType() {
      return m_mdgi.getDatatype();
   }

   @Override
   protected void generateCFunctionImplementation() {
      m_mdgi.generateMode(this, function);
   }

   @Override
   public int getDetServiceId() {
      // SchMEnhancedModeAPIFunction does not override this, so it reports the same service id.
      return 8;
   }
}
