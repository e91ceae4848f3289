/*
 * Generates the body of a task that loops on OS events until a shutdown event arrives, then
 * terminates. It first collects the events to wait for. The shutdown event comes first, then the
 * RTE shutdown event if the task has one, then timing events and triggering non-timing events that
 * need an OS event. The LinkedHashSet drops duplicates and keeps this order. Each loop pass gets
 * and clears events, reads the internal event buffer, and either sets the shutdown flag or calls
 * the executables.
 */
package lorlara.tresos.rte2.model.os;

import lorlara.tresos.rte2.IRteEvents;
import lorlara.tresos.rte2.cobjects.CFunctionBlock;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.WhileBlock;
import lorlara.tresos.rte2.cobjects.api.OsAPI;
import lorlara.tresos.rte2.cobjects.api.RteAPI;
import lorlara.tresos.rte2.cobjects.values.CDefine;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.events.AbstractEventInstance;
import lorlara.tresos.rte2.model.events.AbstractNonTimingEventInstance;
import lorlara.tresos.rte2.model.events.TimingEventInstance;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Helper class for generating the body of B2 task-mapped SWCs. 
 */
class B2TaskBody extends AbstractTaskBody {
	public B2TaskBody(OsTask osTask) {
		super(osTask);
	}
	
	@Override
	public void generate(CFunctionBlock function) {

		final OsTask task = getTask();

		// generate list of OS events to react upon (only non-timing events that trigger an executable
		// and need an OS event are regarded).
        Set<ICPrimitive> osEvents = new LinkedHashSet<>();
        // A SchM task exits on the SchM shutdown event. If it also has an RTE shutdown event, both
        // are waited for. For a non-SchM task, the set absorbs the duplicate RTE shutdown event.
        ICPrimitive shutdownEvent = task.isSchMTask()
                ? IRteEvents.SCHM_SHUTDOWN_EVENT_NAME
                : IRteEvents.RTE_SHUTDOWN_EVENT_NAME;
        osEvents.add(shutdownEvent);
        if (task.hasRteShutdownEvent()) {
            osEvents.add(IRteEvents.RTE_SHUTDOWN_EVENT_NAME);
        }
        for (AbstractEventInstance aei : task.getEventInstances()) {
			// Timing events are always added. Non-timing events need both the triggering flag and
			// the OS-event flag.
			if (aei instanceof TimingEventInstance
					|| (aei instanceof AbstractNonTimingEventInstance && aei.isTriggeringExecutable()
							&& ((AbstractNonTimingEventInstance) aei).isNeedsOsEvent())) {
				osEvents.add(aei.getOsEvent());
			}
		}

		CPrimitiveVariable currentEvent = (CPrimitiveVariable) function.addLocalVariable(task.getCurrentEventVariable());
		CPrimitiveVariable shutdownFlag = (CPrimitiveVariable) function.addLocalVariable(
	        	ImplementationDataTypes.getInstance().getBoolean(),
	            "Rte_ShutdownFlag", CDefine.FALSE);
		// The flag starts FALSE and is set TRUE only in the shutdown branch. The loop runs until
		// that happens.
		WhileBlock whileNoShutdown = function.whileBlock(shutdownFlag.logicalNot());
		
		// A background task does not block. It yields through Schedule, then reads and clears
		// whatever events are set. Other tasks wait on the collected event list.
		if (task.isBackgroundTask()) {
			whileNoShutdown.appendsn(OsAPI.Schedule());
			whileNoShutdown.appendsn(OsAPI.GetEvent(task, currentEvent));
			whileNoShutdown.appendsn(OsAPI.ClearEvent(currentEvent));
		} else {
			whileNoShutdown.appendsn(RteAPI.RteWaitGetClearEvent(task.getPartition(), currentEvent, task,
					osEvents.toArray(new ICPrimitive[osEvents.size()])));
		}

		// Passes the just-received events to the buffer read, which is repeated on every loop
		// pass.
		generateRteInternalEventBufferGetClearEvents(function, whileNoShutdown, currentEvent);
		
		// Only the event chosen as shutdownEvent ends the loop.
		IfBlock shutdownBlock = whileNoShutdown.ifBlock(
				RteAPI.checkEvent(currentEvent, shutdownEvent));
		shutdownBlock.comment("shutdown notification arrived");
		shutdownBlock.appendsn(shutdownFlag.assignValue(CDefine.TRUE));

		// Executables run only on passes without shutdown, so the pass that sees shutdown calls
		// none of them.
		callExecutables(function, shutdownBlock.elseBlock());
		
		// prettify generated code
		function.appendln();
		// Reached only after the loop exits on shutdown.
		function.appendsn(OsAPI.TerminateTask(task));
	}

}
