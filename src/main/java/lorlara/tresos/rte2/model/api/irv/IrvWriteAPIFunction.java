/*
 * Builds the explicit write API of an inter-runnable variable. One IN argument carries the value,
 * and the body assigns it to the variable's buffer inside the block returned by lock(function).
 * When trace hooks are enabled, start and return hook calls wrap that assignment. When the call is
 * elided, the same assignment is built directly from the macro argument.
 */
package lorlara.tresos.rte2.model.api.irv;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

/**
 * Rte_IrvWrite of an explicit inter-runnable variable: writes the data into the IRV buffer under
 * the lock of its data consistency mechanism.
 */
public class IrvWriteAPIFunction extends AbstractExplicitIrvAPIFunction {

   private static final String ARGUMENT_DATA = "data";

   public IrvWriteAPIFunction(AtomicSoftwareComponentInstance swci, String name, ExplicitInterRunnableVariable irv) {
      super(swci, name, irv);
   }

   @Override
   public void allocateTraceHooks() {
      allocateStartAndReturnHooks(hasTraceHooks());
   }

   @Override
   public String getAPIName() {
      return "IrvWrite";
   }

   @Override
   public int getDetServiceId() {
      return 0x29;
   }

   @Override
   public Arguments getInternalArguments() {
      // The single argument has the variable's implementation data type. The body finds it by
      // name, and the elided mapping takes it as the first macro argument.
      return new Arguments(new Argument(getInterRunnableVariable().getImplementationDataType(), ARGUMENT_DATA,
               ArgumentDirectionType.IN));
   }

   @Override
   protected AbstractImplementationDataType getReturnType(boolean isPtr2ArrayType) {
      // Void return type: the function only writes the buffer and has no status to report.
      return VoidImplementationDataType.VOID;
   }

   @Override
   protected void generateCFunctionImplementation() {
      if (hasTraceHooks()) {
         function.appendsn(generateTraceHookCall(getTraceHookStart(), null));
      }
      // The start hook is appended before the locked block and the return hook after it, so
      // neither hook call runs inside the lock.
      lock(function).appendsn(getIrvBufferVariable().assignValue(function.getArguments().get(ARGUMENT_DATA).getCVariable()));
      if (hasTraceHooks()) {
         function.appendsn(generateTraceHookCall(getTraceHookReturn(), null));
      }
   }

   /** Elided, the data is assigned to the buffer directly. */
   @Override
   protected ICValue getElidedMapping(boolean usePtr2ArrayType, Arguments macroArguments) {
      // With the pointer-to-array form no elided mapping is built, and null is returned.
      if (usePtr2ArrayType) {
         return null;
      }
      // The first macro argument is used, which is correct because the data argument is the only
      // one.
      return getIrvBufferVariable().assignValue(macroArguments.values().iterator().next().getCVariable());
   }
}
