/*
 * Generates Rte_DebugInitExt plus the partition name, a void function with a uint8 flags argument.
 * It reuses the inherited start generation with false as the second argument, but each start step
 * is redirected into an if block that tests one flag bit. Bit 1 gates extended tasks, bit 2 gates
 * both schedule tables and alarms, and bit 4 gates the intra- and inter-partition initial mode
 * switches. The function is declared in the main partition header.
 */
package lorlara.tresos.rte2.model.api.lifecycle;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteMainPartitionHeader;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.VoidImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.AbstractSwcBswInstance;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.Collection;

public class RtePartitionDebugInitExt extends AbstractInitializePartitionAPI {

	/**
	 * The values are distinct single bits, so a caller can combine them. Example: flags 5 enables
	 * extended tasks and mode switches but not schedule tables or alarms.
	 */
	public static final CDefine START_EXTENDED_TASKS = new CDefine("DEBUGINIT_START_EXTENDED_TASKS",1L);
	public static final CDefine START_SCHEDULE_TABLES = new CDefine("DEBUGINIT_START_SCHEDULE_TABLES",2L);  
	public static final CDefine INIT_MODE_SWITCH = new CDefine("DEBUGINIT_INIT_MODE_SWITCH",4L);

	private static final String FLAGS = "flags";

	
	public RtePartitionDebugInitExt(Partition aPartition) {
		super(aPartition, CFunctionPrototype.Builder.create("Rte_DebugInitExt" + aPartition.getName(), VoidImplementationDataType.VOID)
				.addArgument(new Argument(ImplementationDataTypes.getInstance().getUint8(), FLAGS, ArgumentDirectionType.IN))
				.build());
	}
		
	@Override
	protected void generateCFunctionImplementation() {			
		generateRteReStart(getFunctionBlock(),false);
	}

	@Override
	protected boolean generateStartRteAutostartTasks(CBlock aOutput) {
		return super.generateStartRteAutostartTasks(insertIfFlag(aOutput, START_EXTENDED_TASKS, "start extended tasks"));		
	}
	
	@Override
	protected boolean generateStartScheduleTables(CBlock aOutput) {
		return super.generateStartScheduleTables(insertIfFlag(aOutput, START_SCHEDULE_TABLES, "start schedule tables"));
	}	

	@Override
	protected boolean generateStartAlarms(CBlock aOutput) {
		// Alarm-based scheduling shares the schedule-table bit, so bit 2 turns on both together.
		return super.generateStartAlarms(insertIfFlag(aOutput, START_SCHEDULE_TABLES, "start alarm-based scheduling"));
	}	

	@Override
	public boolean generateInitialModeSwitch(CBlock aOutput, boolean aRestart) {
		return super.generateInitialModeSwitch(insertIfFlag(aOutput, INIT_MODE_SWITCH, "initialize mode machines"), aRestart);
	}
	
	@Override
	protected void generateTriggerInitialInterPartitionModeSwitchEvent(
			CBlock aOutput, Collection<? extends AbstractSwcBswInstance> aSwcBswInstances) {
		super.generateTriggerInitialInterPartitionModeSwitchEvent(insertIfFlag(aOutput, INIT_MODE_SWITCH, "initialize inter-partition mode machines"), aSwcBswInstances);
	}	
	

	/**
	 * Each call adds a new if block to aOutput, with the condition (flags & flag) != 0u and the
	 * given comment. The block is handed to the superclass step so that its code lands inside the
	 * condition. A step that is generated more than once gets a separate if block each time.
	 */
	private IfBlock insertIfFlag(CBlock aOutput, CDefine aFlag, String aComment) {
		Argument flagsArg = getFunctionBlock().getArguments().get(FLAGS);     						
		CPrimitiveVariable flags = (CPrimitiveVariable) flagsArg.getCVariable();
		IfBlock ifBlock = aOutput.ifBlock(flags.bitAnd(aFlag).isNotEqualTo(CPrimitiveValue.unsignedValue(0L)));
		ifBlock.comment(aComment);
		return ifBlock;
	}
 		
	@Override
	public Class<? extends RteCHeader> getDeclaredHeaderFile() {
		return RteMainPartitionHeader.class;
	}

}
