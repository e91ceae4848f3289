/*
 * Models the SchM switch API of a BSW module entity for one provided mode group. The constructor
 * registers the function with the group and adds a single IN argument named mode, typed by the
 * group's data type. Body generation hands that argument and a status variable to the group, and
 * the filled status becomes the C return value. The group must be non-null, since registration and
 * the argument type both use it.
 */
package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.api.AbstractSchMAPIFunction;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswSchedulerNamePrefix;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractBswModuleEntity;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * SchM_Switch of a provided mode group of a BSW module: requests a mode switch of the group.
 */
public class SchMSwitchAPIFunction extends AbstractSchMAPIFunction {

   /**
    * Package-visible name shared by the constructor, which adds the argument, and the body
    * generator, which looks it up again.
    */
   static final String ARGUMENT_MODE = "mode";

   @XmlElement(name = "pModeDeclarationGroupInstanceRef")
   @XmlIDREF
   private final BswPModeDeclarationGroupInstance m_mdgi;

   public SchMSwitchAPIFunction(BswSchedulerNamePrefix bsnp, String name, BswPModeDeclarationGroupInstance mdgi,
                                AbstractBswModuleEntity entity) {
      super(bsnp, name, entity);
      Assert.assertNotNull("mdgi", mdgi);
      m_mdgi = mdgi;
      // Registration happens during construction, so the group knows its switch API as soon as
      // this object exists.
      mdgi.setSwitchAPIFunction(this);
      intArgs.add(new Argument(mdgi.getDatatype(), ARGUMENT_MODE, ArgumentDirectionType.IN));
   }

   public BswPModeDeclarationGroupInstance getModeDeclarationGroupInstance() {
      return m_mdgi;
   }

   @Override
   public String getAPIName() {
      return "Switch";
   }

   @Override
   protected void generateCFunctionImplementation() {
      CPrimitiveVariable status = getStatusVariable();
      m_mdgi.generateSwitch(this, function, function.getArguments().get(ARGUMENT_MODE), status);
      function.setReturn(status);
   }

   @Override
   public int getDetServiceId() {
      return 6;
   }
}
