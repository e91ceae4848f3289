// Stand-in for the maker's service library API: eb.tresos.svclib.api.legacy.SvcAsLegacyBackend.
package eb.tresos.svclib.api.legacy;

import java.util.ArrayList;
import java.util.List;

import eb.tresos.svclib.api.pushservice.AbstractSvcRequestOperation;
import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.lib2.api.log.APIOperationStatus;

/**
 * Runs requesting and providing service operations against each other within one generator run.
 */
public final class SvcAsLegacyBackend {

    private SvcAsLegacyBackend() {
    }

    /**
     * First every requester adds its needs to one list, then every provider serves that list.
     *
     * @param context the generator run
     * @param providers the providing operations
     * @param requesters the requesting operations
     * @return one status per operation, requesters first, each holding that operation's problems
     */
    public static List<APIOperationStatus> doRun(final CodeGeneratorContext context,
                                                 final List<? extends AbstractSvcRequestOperation> providers,
                                                 final List<? extends AbstractSvcRequestOperation> requesters) {
        final List<Object> needs = new ArrayList<>();
        final List<APIOperationStatus> statuses = new ArrayList<>();
        for (final AbstractSvcRequestOperation requester : requesters) {
            final APIOperationStatus status = APIOperationStatus.createInfoStatus(null, "Service request of {0}",
                requester.getName());
            requester.request(context, needs, status);
            statuses.add(status);
        }
        for (final AbstractSvcRequestOperation provider : providers) {
            final APIOperationStatus status = APIOperationStatus.createInfoStatus(null, "Service provision of {0}",
                provider.getName());
            provider.provide(context, needs, status);
            statuses.add(status);
        }
        return statuses;
    }
}
