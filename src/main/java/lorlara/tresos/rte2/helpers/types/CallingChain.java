package lorlara.tresos.rte2.helpers.types;

import lorlara.tresos.rte2.model.api.DirectCallType;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractPOperationInstance;
import lorlara.tresos.rte2.model.api.clientserver.operation.AbstractROperationInstance;
import lorlara.tresos.rte2.model.os.OsTask;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.AbstractPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.ports.IPortInstance;
import lorlara.tresos.rte2.model.swcbswinstance.executables.AbstractExecutableInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * A chain of executables that call each other directly: each element calls the one before it
 * through a direct server call, so the last element is the outermost caller, whose context all
 * executables of the chain run in.
 */
public class CallingChain extends LinkedList<AbstractExecutableInstance> {

  private static final long serialVersionUID = 1L;

  /** Creates an empty chain. */
  public CallingChain() {
    super();
  }

  /**
   * Creates a chain starting with the given executable.
   *
   * @param first the first executable of the chain
   */
  public CallingChain(AbstractExecutableInstance first) {
    super();
    add(first);
  }

  private CallingChain(Collection<AbstractExecutableInstance> executables) {
    super(executables);
  }

  /**
   * @return the tasks the outermost caller of this chain is mapped to
   */
  public Set<OsTask> getMappedTasksOfLastExecutableInstance() {
    // The chain must not be empty, because getLast throws on an empty list.
    return getLast().getMappedTasks(AbstractExecutableInstance.EventMappingFilter.All);
  }

  /**
   * Calculates all chains of executables that call the given executable directly, each ending
   * with an executable that is not called directly.
   *
   * @param executable the called executable, not part of the chains unless it calls itself
   * @return the chains, empty if the executable is not called directly
   */
  public static List<CallingChain> calculateCallingChains(AbstractExecutableInstance executable) {
    // Starting from an empty chain keeps the called executable out of the result.
    return calculateCallingChains(executable, new CallingChain());
  }

  /**
   * Extends the given chain by all chains of direct callers of the given executable. A chain stops
   * at an executable that is not called directly, or at a caller that is already part of the
   * chain (a cycle).
   *
   * @param executable the executable whose callers extend the chain
   * @param chain the chain calculated so far
   * @return the extended chains; the given chain alone if the executable has no direct caller
   */
  public static List<CallingChain> calculateCallingChains(AbstractExecutableInstance executable, CallingChain chain) {
    final List<CallingChain> result = new ArrayList<>();
    final Set<AbstractExecutableInstance> callers = getDirectCallers(executable);
    if (callers.isEmpty()) {
      // An empty chain means the start executable has no direct caller, so the result is an empty
      // list.
      if (!chain.isEmpty()) {
        result.add(chain);
      }
      return result;
    }
    for (AbstractExecutableInstance caller : callers) {
      // Each caller gets its own copy, so branches never share elements.
      final CallingChain extended = new CallingChain(chain);
      extended.add(caller);
      // On a cycle, the caller is added once more and the recursion stops. Example: if A is called
      // only by B and B only by A, the chains of A are [B, A, B].
      if (chain.contains(caller)) {
        result.add(extended);
      } else {
        result.addAll(calculateCallingChains(caller, extended));
      }
    }
    return result;
  }

  /**
   * @return the executables whose server calls invoke the given executable directly
   */
  private static Set<AbstractExecutableInstance> getDirectCallers(AbstractExecutableInstance executable) {
    // The linked set keeps the callers in order and drops duplicates, so each caller starts only
    // one branch.
    final Set<AbstractExecutableInstance> callers = new LinkedHashSet<>();
    for (IPortInstance port : executable.getParent().getProvidePortInstances()) {
      for (AbstractOperationInstance<?, ?> oi : ((AbstractPortInstance) port).getOperationInstances()) {
        // Only operations whose direct-call executable is exactly this one count as calling it.
        if (oi instanceof AbstractPOperationInstance
            && ((AbstractPOperationInstance<?, ?>) oi).getDirectCallExecutableInstance() == executable) {
          for (AbstractROperationInstance<?, ?, ?> roi : ((AbstractPOperationInstance<?, ?>) oi).getConnectedOperationInstances()) {
            // Requirer operations without a call API function, or with no direct call, do not call
            // directly. Every executable of the call API function becomes a caller.
            if (roi.getCallAPIFunction() != null && !DirectCallType.NONE.equals(roi.getDirectCall())) {
              callers.addAll(roi.getCallAPIFunction().getExecutables());
            }
          }
        }
      }
    }
    return callers;
  }

  @Override
  public String toString() {
    final StringBuilder out = new StringBuilder();
    for (AbstractExecutableInstance executable : this) {
      if (out.length() > 0) {
        // The arrow reads from called to caller, e.g. "X.a <- Y.b" means b of Y calls a of X.
        out.append(" <- ");
      }
      out.append(executable.getParent()).append('.').append(executable.getName());
    }
    return out.toString();
  }
}
