package lorlara.tresos.rte2.ecuc;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.internal.Assert;

/**
 * A RteRipsPluginFillFlushRoutineFnc container: a RIPS plugin routine that an event-to-task
 * mapping calls before (fill) or after (flush) its executable.
 */
public class RipsPluginFillFlushRoutine
{
    private final String m_symbol;
    private final String m_osSchedulePoint;
    private final boolean m_considerModeDisabling;

    public RipsPluginFillFlushRoutine(DCtxt routine)
    {
        // All values are read once, here; the routine container must not be null.
        Assert.assertNotNull("routine", routine);
        final DCtxt symbol = routine.get("RteRipsPluginFillFlushRoutineFncSymbol");
        // Without a symbol the container name is the C function name: a container "Fill1" gives
        // the function Fill1.
        m_symbol = symbol != null ? symbol.var.getValue() : routine.getName();
        final DCtxt schedulePoint = routine.get("RteOsSchedulePoint");
        m_osSchedulePoint = schedulePoint != null ? schedulePoint.var.getValue() : "NONE";
        // Read through the shared boolean accessor of the EcuC data model.
        m_considerModeDisabling = EcuCDataModelAccessor.getBoolean(routine, "RteRipsConsiderModeDisabling");
    }

    /**
     * The C function name of the routine; the container name when no symbol is set.
     */
    public String getFillFlushRoutineSymbol()
    {
        return m_symbol;
    }

    /**
     * RteOsSchedulePoint: NONE, CONDITIONAL or UNCONDITIONAL; NONE when missing.
     */
    public String getOsSchedulePoint()
    {
        return m_osSchedulePoint;
    }

    /**
     * True when the routine runs only while the executable is not disabled by a mode.
     */
    public boolean isConsiderModeDisabling()
    {
        return m_considerModeDisabling;
    }
}
