package lorlara.tresos.rte2.model.api.senderreceiver.implicit;

import lorlara.tresos.rte2.cobjects.CStatements;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.helpers.types.SendWriteRequest;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.datatypes.LeafValue;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.RVariableDataInstance;

/**
 * Invalidation policy of a data element: what happens to a value that equals the invalid value.
 * The receiver's policy decides how an implicit write hands such a value to an IP channel.
 */
public enum HandleInvalidEnum {
   /** No invalidation: the value is passed as it is. */
   NONE,
   /** The invalid value is kept; the receiver sees it with status RTE_E_INVALID. */
   KEEP,
   /** The invalid value is replaced by the receiver's init value. */
   REPLACE,
   /** The invalid value is replaced by a value provided outside of the RTE. */
   EXTERNAL_REPLACEMENT;

   /**
    * Generates the write of an implicit write request into its IP channel. NONE and KEEP write the
    * data as it is; the replacing policies write the receiver's replacement value instead when the
    * data equals the invalid value.
    */
   public void generateWriteIPChannelForImplicitWrite(ICallingContext context, CStatements output,
                                                      SendWriteRequest.IPSendWriteRequest request,
                                                      boolean generateLocks) {
      CVariable data = request.getData();
      LeafValue invalid = request.getInvalid();
      // Without an invalid value there is nothing to compare against, so even a replacing policy
      // writes the data unchanged.
      if (this == NONE || this == KEEP || invalid == null) {
         request.ipChn.generateSRIPSendWrite(context, output, data, null, generateLocks);
      } else {
         // The comparison is emitted into the generated C code and checked at run time, so both
         // branches are always generated.
         IfBlock invalidBlock = output.ifBlock(invalid.vd.findLeaf(data).isEqualTo(invalid.value));
         // The replacement value is resolved against the invalid branch, not the outer output.
         ICValue replaceValue = ((RVariableDataInstance) request.getRvdi()).getActualReplaceValue(invalidBlock, context);
         request.ipChn.generateSRIPSendWrite(context, invalidBlock, replaceValue, null, generateLocks);
         // The else branch writes the original data, so each path of the generated code writes the
         // channel exactly once.
         request.ipChn.generateSRIPSendWrite(context, invalidBlock.elseBlock(), data, null, generateLocks);
      }
   }
}
