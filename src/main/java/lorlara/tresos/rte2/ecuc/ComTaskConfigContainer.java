package lorlara.tresos.rte2.ecuc;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.internal.Assert;

/**
 * One RteComTaskConfig container: the Os task that serves the Com callbacks of a partition and
 * the queue lengths of the signals sent from it.
 */
public class ComTaskConfigContainer
{
    /** The Com task. */
    public final DCtxt osTask;
    /** The Os application the Com task belongs to. */
    public final DCtxt osApplication;
    /** Send queue length of the signals. */
    public final long sendSignalQueueLength;
    /** Send queue length of the signal groups. */
    public final long sendSignalGroupQueueLength;

    public ComTaskConfigContainer(DCtxt osTask, DCtxt osApplication, long sendSignalQueueLength, long sendSignalGroupQueueLength)
    {
        // Task and application must not be null; the queue lengths are taken as given, without a
        // range check.
        Assert.assertNotNull("osTask", osTask);
        Assert.assertNotNull("osApplication", osApplication);
        this.osTask = osTask;
        this.osApplication = osApplication;
        this.sendSignalQueueLength = sendSignalQueueLength;
        this.sendSignalGroupQueueLength = sendSignalGroupQueueLength;
    }
}
