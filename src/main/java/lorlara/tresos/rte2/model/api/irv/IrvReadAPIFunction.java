package lorlara.tresos.rte2.model.api.irv;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;

/**
 * Rte_IrvRead of an explicit inter-runnable variable: reads the IRV buffer under the lock of its
 * data consistency mechanism. Primitive values are returned, complex ones copied to the OUT
 * argument.
 */
public class IrvReadAPIFunction extends AbstractExplicitIrvAPIFunction {

   private static final String ARGUMENT_DATA = "data";

   public IrvReadAPIFunction(AtomicSoftwareComponentInstance swci, String name, ExplicitInterRunnableVariable irv) {
      super(swci, name, irv);
   }

   @Override
   public void allocateTraceHooks() {
      allocateStartAndReturnHooks(hasTraceHooks());
   }

   @Override
   public String getAPIName() {
      return "IrvRead";
   }

   @Override
   public int getDetServiceId() {
      return 0x28;
   }

   private boolean isComplexType() {
      return getInterRunnableVariable().getImplementationDataType().isComplexType();
   }

   @Override
   public Arguments getInternalArguments() {
      // A complex type is passed back through this OUT argument, and getReturnType then gives
      // void. The two methods must keep agreeing.
      if (isComplexType()) {
         return new Arguments(new Argument(getInterRunnableVariable().getImplementationDataType(), ARGUMENT_DATA,
                  ArgumentDirectionType.OUT));
      }
      return new Arguments();
   }

   @Override
   protected AbstractImplementationDataType getReturnType(boolean isPtr2ArrayType) {
      return isComplexType() ? VoidImplementationDataType.VOID : getInterRunnableVariable().getImplementationDataType();
   }

   /**
    * Complex values are copied to the data argument under the lock; primitive values are read
    * into a local variable under the lock (or with trace hooks) and returned.
    */
   @Override
   protected void generateCFunctionImplementation() {
      // The start hook is emitted before any buffer access.
      if (hasTraceHooks()) {
         function.appendsn(generateTraceHookCall(getTraceHookStart(), null));
      }
      ICValue result = getIrvBufferVariable();
      if (isComplexType()) {
         lock(function).appendsn(function.getArguments().get(ARGUMENT_DATA).getCVariable().assignValue(result));
      } else if (isLockRequired() || hasTraceHooks()) {
         final CVariable value = function.addLocalVariable(getInterRunnableVariable().getImplementationDataType(),
                  "Rte_IrvValue", null);
         lock(function).appendsn(value.assignValue(result));
         result = value;
      }
      // The return hook runs after the read and before the return statement.
      if (hasTraceHooks()) {
         function.appendsn(generateTraceHookCall(getTraceHookReturn(), null));
      }
      // Complex reads return void, since the value was already written to the data argument.
      if (!isComplexType()) {
         function.setReturn(result);
      }
   }

   /** Elided, the buffer is read directly. */
   @Override
   protected ICValue getElidedMapping(boolean usePtr2ArrayType, Arguments macroArguments) {
      // Pointer-to-array use has no elided form and gives null.
      if (usePtr2ArrayType) {
         return null;
      }
      if (isComplexType()) {
         // The data argument is the only macro argument, so the first value is the OUT target.
         return macroArguments.values().iterator().next().getCVariable().assignValue(getIrvBufferVariable());
      }
      return getIrvBufferVariable();
   }
}
