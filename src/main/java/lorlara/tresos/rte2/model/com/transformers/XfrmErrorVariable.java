package lorlara.tresos.rte2.model.com.transformers;

import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.values.ICComplex;

import java.util.EnumSet;

/**
 * A variable of the structure type Rte_TransformerError: the error code and the class of the
 * transformer that reported it.
 */
public class XfrmErrorVariable extends CStructure {

   public XfrmErrorVariable(RteTransformerErrorType dataType, CharSequence name, ICComplex initialValue,
                            EnumSet<Options> options, CScope scope) {
      super(dataType, name, initialValue, options, scope);
   }

   /**
    * @return the errorCode member
    */
   public CPrimitiveVariable getErrorCode() {
      // The member is looked up by name, so this string must match the member name in
      // RteTransformerErrorType.
      return getElement("errorCode");
   }

   /**
    * @return the transformerClass member
    */
   public CPrimitiveVariable getTransformerClass() {
      return getElement("transformerClass");
   }

   /**
    * Resets both members to their defaults (RTE_E_OK, RTE_TRANSFORMER_UNSPECIFIED).
    */
   public void generateDefaultValueAssignment(CStatements statements) {
      // Each reset is a separate statement appended to the given statements: errorCode first, then
      // transformerClass.
      statements.appendsn(getErrorCode().assignValue(RteTransformerErrorType.DEFAULT_VALUE_ERROR_CODE));
      statements.appendsn(getTransformerClass().assignValue(RteTransformerErrorType.DEFAULT_VALUE_TRANSFORMER_CLASS));
   }
}
